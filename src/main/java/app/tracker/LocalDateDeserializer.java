package app.tracker;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class LocalDateDeserializer extends JsonDeserializer<org.joda.time.n> {


    public org.joda.time.n readDate(final JsonParser parser, final DeserializationContext ctx) throws IOException {
        return org.joda.time.n.a(parser.getValueAsString(), DateFormats.forPattern("YYYY-MM-dd"));
    }

    @Override
    public org.joda.time.n deserialize(final JsonParser parser, final DeserializationContext context)
            throws IOException, JsonProcessingException {
        return readDate(parser, context);
    }

}
