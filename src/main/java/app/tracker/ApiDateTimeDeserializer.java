package app.tracker;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Parses the API's UTC text and returns the same instant, expressed in the zone given at
 * construction.
 */
public class ApiDateTimeDeserializer extends JsonDeserializer<DateTime> {

    private final DateTimeFormatter format;
    private final DateTimeZone zone;

    public ApiDateTimeDeserializer(final DateTimeZone zone) {
        // the API's text is in UTC, as ApiDateTimeSerializer writes it
        format = DateTimeFormat.forPattern(ApiDateTimeSerializer.PATTERN).withZoneUTC();
        this.zone = zone;
    }

    @Override
    public DateTime deserialize(final JsonParser parser, final DeserializationContext context) throws IOException {
        String text = parser.getValueAsString();
        // Null or empty text gives null rather than a parse failure.
        return text == null || text.isEmpty() ? null : format.parseDateTime(text).withZone(zone);
    }
}
