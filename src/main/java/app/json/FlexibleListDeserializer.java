/*
 * Gson deserializer that turns loosely typed JSON into a list of strings. JSON null and any other
 * unhandled shape (objects, booleans, a blank lone string) give an empty list. For an array, only
 * its string and number elements are kept as text, in order; nulls, blank strings, booleans and
 * nested arrays or objects are dropped. A lone non-blank string or number becomes a one-element
 * list.
 */
package app.json;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonDeserializationContext;

import kotlin.collections.CollectionsKt;

/**
 * 更灵活的列表解析器。
 * 数组中的字符串与数字收集为字符串列表，空白字符串被忽略；
 * 单个字符串或数字包装为单元素列表，其余情况返回默认值。
 */
public final class FlexibleListDeserializer implements JsonDeserializer<List<String>> {
    @Override
    public List<String> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json instanceof JsonNull) {
            return CollectionsKt.emptyList();
        } else if (json instanceof JsonArray) {
            JsonArray jarr = (JsonArray) json;
            List<String> ret = new ArrayList<>();
            // Example: ["a", " ", 3, true, null, {}] gives ["a", "3"]. The blank string, the
            // boolean, the null and the object are all skipped.
            for (Object it : jarr) {
                String item = null;
                JsonElement jel = (JsonElement) it;
                if (jel instanceof JsonNull)
                    continue;
                if (jel instanceof JsonPrimitive) {
                    JsonPrimitive prim = jel.getAsJsonPrimitive();
                    if (prim.isString()) {
                        item = prim.getAsString();
                        // Kotlin's isBlank is true for empty and whitespace-only text, so such
                        // strings are dropped instead of added.
                        if (StringsKt.isBlank(item))
                            item = null;
                    } else if (prim.isNumber()) {
                        item = prim.getAsString();
                    }
                }
                if (item != null)
                    ret.add(item);
            }
            return ret;
        } else if (json instanceof JsonPrimitive) {
            JsonPrimitive prim = json.getAsJsonPrimitive();
            if (prim.isString()) {
                String item = prim.getAsString();
                if (StringsKt.isBlank(item))
                    item = null;
                if (item != null)
                    return CollectionsKt.listOf(item);
            } else if (!prim.isBoolean() &&
                    prim.isNumber()) {
                return CollectionsKt.listOf(prim.getAsString());
            }
        }
        return CollectionsKt.emptyList();
    }
}
