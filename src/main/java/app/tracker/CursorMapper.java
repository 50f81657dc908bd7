/*
 * Moves rows between SQLite and model objects by way of a Map and the database ObjectMapper.
 * readAs turns the cursor's current row into a column-name map typed by each column's storage
 * class and converts that map. toContentValues converts an object to a map and copies each entry
 * into ContentValues under a backtick-quoted key.
 */
package app.tracker;

import android.content.ContentValues;
import android.database.Cursor;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

final class CursorMapper {
    /**
     * Reads only the row the cursor is positioned on; integers come back as Long and reals as
     * Double, so target properties must accept those types, and an unrecognised storage type
     * throws IllegalArgumentException.
     */
    private static Map<String, Object> cursorToMap(Cursor cursor) {
        Map<String, Object> map = new HashMap<>();
        int count = cursor.getColumnCount();
        for (int i = 0; i < count; i++) {
            int type = cursor.getType(i);
            String columnName = cursor.getColumnName(i);
            switch (type) {
                case Cursor.FIELD_TYPE_BLOB:
                    map.put(columnName, cursor.getBlob(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    map.put(columnName, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    map.put(columnName, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_NULL:
                    map.put(columnName, null);
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    map.put(columnName, cursor.getString(i));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown cursor field type: " + type);
            }
        }
        return map;
    }

    static ContentValues toContentValues(Object obj) {
        Map<String, Object> map = JsonMapper.dbMapper.convertValue(
                obj, new TypeReference<Map<String, Object>>() {
                }
        );
        ContentValues cv = new ContentValues();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            // Backticks quote column names that are SQL keywords, such as from, to and order;
            // callers that remove a key must use the quoted form, for example "`formJson`".
            String key = "`" + e.getKey() + "`";
            Object value = e.getValue();
            if (value == null) {
                cv.putNull(key);
            } else if (value instanceof Boolean) {
                cv.put(key, (Boolean) value);
            } else if (value instanceof Byte) {
                cv.put(key, (Byte) value);
            } else if (value instanceof Short) {
                cv.put(key, (Short) value);
            } else if (value instanceof Long) {
                cv.put(key, (Long) value);
            } else if (value instanceof Integer) {
                cv.put(key, (Integer) value);
            } else if (value instanceof Float) {
                cv.put(key, (Float) value);
            } else if (value instanceof Double) {
                cv.put(key, (Double) value);
            } else if (value instanceof byte[]) {
                cv.put(key, (byte[]) value);
            } else {
                cv.put(key, String.valueOf(value));
            }
        }
        return cv;
    }

    static <T> T readAs(Cursor cursor, Class<T> cls) {
        Map<String, Object> map = cursorToMap(cursor);
        return JsonMapper.dbMapper.convertValue(map, cls);
    }
}
