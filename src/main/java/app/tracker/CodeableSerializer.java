/*
 * Writes any Codeable as a bare JSON number taken from getCode, the form the numeric branch of
 * CodeableEnumDeserializer reads back.
 */
package app.tracker;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.elralix.android.tracker.entity.Codeable;

import java.io.IOException;

public class CodeableSerializer extends StdSerializer<Codeable> {

    public CodeableSerializer() {
        super(Codeable.class);
    }

    /**
     * Only the code is written, so an enum constant's name never reaches the output, and the
     * provider argument goes unused.
     */
    public void writeCode(final Codeable src, final JsonGenerator gen, final SerializerProvider data) throws IOException {
        gen.writeNumber(src.getCode());
    }

    @Override
    public void serialize(final Codeable value, final JsonGenerator gen, final SerializerProvider provider)
            throws IOException {
        writeCode(value, gen, provider);
    }
}
