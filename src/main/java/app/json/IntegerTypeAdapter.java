/*
 * Gson adapter for a nullable Integer that returns null instead of failing on bad input. JSON
 * null, an empty string, or text that Integer.parseInt rejects all read as null. Writing emits
 * either null or the number.
 */
package app.json;

import java.io.IOException;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * 一个 int? 的自动解析器。
 * 将解析不了的 int 强制被解析为 null。
 */
public final class IntegerTypeAdapter extends TypeAdapter {
    @Override
    public Object read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // nextString also accepts a number token and returns its text, so both 42 and "42" give
        // 42. Values such as "4.5", "abc" or anything outside the int range give null.
        String item = in.nextString();
        if (item == null)
            throw new NullPointerException();
        if (item.length() == 0)
            return null;
        try {
            return Integer.parseInt(item);
        } catch (NumberFormatException ignored) {
        }
        return null;
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        Integer it = (Integer) value;
        if (it == null) {
            out.nullValue();
            return;
        }
        out.value(it);
    }
}
