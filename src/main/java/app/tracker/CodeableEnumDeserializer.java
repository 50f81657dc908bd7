/*
 * Turns a JSON value into a constant of enum T, taking either the numeric code each constant
 * reports through getCode or the constant's name as text. The constructor builds the code lookup
 * once, and deserialize passes every value to readEnum.
 */
package app.tracker;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.elralix.android.tracker.entity.Codeable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CodeableEnumDeserializer<T extends Enum<T> & Codeable> extends JsonDeserializer<T> {

    private final Class<T> enumClass;

    /**
     * Filled only in the constructor; if two constants share a code, the later one in declaration
     * order wins.
     */
    private final Map<Integer, T> codeMap = new HashMap<>();

    public CodeableEnumDeserializer(final Class<T> enumClass) {
        this.enumClass = enumClass;
        for (T value : enumClass.getEnumConstants()) {
            codeMap.put(value.getCode(), value);
        }
    }

    public T readEnum(final JsonParser parser, final DeserializationContext ctx) throws IOException {
        // A numeric token is looked up by code and yields null when no constant has it. Any other
        // token must match a constant name exactly, or Enum.valueOf throws
        // IllegalArgumentException.
        if (parser.getCurrentToken().isNumeric()) {
            int code = parser.getIntValue();
            return codeMap.get(code);
        }
        return Enum.valueOf(enumClass, parser.getValueAsString());
    }

    @Override
    public T deserialize(final JsonParser parser, final DeserializationContext context)
            throws IOException, JsonProcessingException {
        return readEnum(parser, context);
    }
}
