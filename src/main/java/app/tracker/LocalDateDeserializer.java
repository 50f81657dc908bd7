/*
 * Parses JSON text in the pattern YYYY-MM-dd into a Joda LocalDate, the form LocalDateSerializer
 * writes.
 */
package app.tracker;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import org.joda.time.LocalDate;

public class LocalDateDeserializer extends JsonDeserializer<LocalDate> {


    public LocalDate readDate(final JsonParser parser, final DeserializationContext ctx) throws IOException {
        // The pattern must stay the same as in LocalDateSerializer so that a written date reads
        // back as the same day.
        return LocalDate.parse(parser.getValueAsString(), DateFormats.forPattern("YYYY-MM-dd"));
    }

    @Override
    public LocalDate deserialize(final JsonParser parser, final DeserializationContext context)
            throws IOException, JsonProcessingException {
        return readDate(parser, context);
    }

}
