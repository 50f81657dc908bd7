package app.tracker;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class LocalDateSerializer extends StdSerializer<org.joda.time.n> {

    public LocalDateSerializer() {
        super(org.joda.time.n.class);
    }

    public void writeDate(final org.joda.time.n src, final JsonGenerator gen, final SerializerProvider data) throws IOException {
        gen.writeString(DateFormats.forPattern("YYYY-MM-dd").print(src));
    }

    @Override
    public void serialize(final org.joda.time.n value, final JsonGenerator gen, final SerializerProvider provider)
            throws IOException {
        writeDate(value, gen, provider);
    }
}
