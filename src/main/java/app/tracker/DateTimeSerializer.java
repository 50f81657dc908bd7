/*
 * Writes a Joda DateTime as a JSON number of epoch milliseconds, the form DateTimeDeserializer
 * reads back.
 */
package app.tracker;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

import org.joda.time.DateTime;

public class DateTimeSerializer extends StdSerializer<DateTime> {

    public DateTimeSerializer() {
        super(DateTime.class);
    }

    public void writeDateTime(final DateTime src, final JsonGenerator gen, final SerializerProvider data) throws IOException {
        // getMillis drops the zone, so a round trip keeps the instant but takes the zone
        // configured in the deserializer.
        gen.writeNumber(src.getMillis());
    }

    @Override
    public void serialize(final DateTime value, final JsonGenerator gen, final SerializerProvider provider)
            throws IOException {
        writeDateTime(value, gen, provider);
    }
}
