package app.tracker;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ApiDateTimeDeserializer extends JsonDeserializer<DateTime> {

    private final DateTimeFormatter format;

    public ApiDateTimeDeserializer(final DateTimeZone zone) {
        format = DateTimeFormat.forPattern(ApiDateTimeSerializer.PATTERN).withZone(zone);
    }

    @Override
    public DateTime deserialize(final JsonParser parser, final DeserializationContext context) throws IOException {
        String text = parser.getValueAsString();
        return text == null || text.isEmpty() ? null : format.parseDateTime(text);
    }
}
