/*
 * Writes a Joda LocalDate as JSON text in the pattern YYYY-MM-dd, the form LocalDateDeserializer
 * parses back.
 */
package app.tracker;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

import org.joda.time.LocalDate;

public class LocalDateSerializer extends StdSerializer<LocalDate> {

    public LocalDateSerializer() {
        super(LocalDate.class);
    }

    public void writeDate(final LocalDate src, final JsonGenerator gen, final SerializerProvider data) throws IOException {
        // Changing this pattern without changing the deserializer's pattern stops stored dates
        // from reading back.
        gen.writeString(DateFormats.forPattern("YYYY-MM-dd").print(src));
    }

    @Override
    public void serialize(final LocalDate value, final JsonGenerator gen, final SerializerProvider provider)
            throws IOException {
        writeDate(value, gen, provider);
    }
}
