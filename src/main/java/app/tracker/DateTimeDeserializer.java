/*
 * Reads a JSON number of epoch milliseconds into a Joda DateTime in the zone given at
 * construction, matching what DateTimeSerializer writes.
 */
package app.tracker;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DateTimeDeserializer extends JsonDeserializer<DateTime> {

    /**
     * Decides only how the instant is split into fields; the instant itself comes straight from
     * the number.
     */
    private final DateTimeZone zone;

    public DateTimeDeserializer(final DateTimeZone zone) {
        this.zone = zone;
    }

    public DateTime readDateTime(final JsonParser parser, final DeserializationContext ctx) throws IOException {
        // getLongValue needs a numeric token; a text value makes the parser throw instead of
        // converting.
        return new DateTime(parser.getLongValue(), zone);
    }

    @Override
    public DateTime deserialize(final JsonParser parser, final DeserializationContext context)
            throws IOException, JsonProcessingException {
        return readDateTime(parser, context);
    }
}
