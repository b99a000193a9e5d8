/*
 * Gson deserializer that maps loose JSON to a non-null Boolean. Null, objects, arrays and
 * unrecognised strings give false, and booleans pass through unchanged. A number is true when its
 * int value is nonzero, and a string is true only for "1" or a case-insensitive "true".
 */
package app.json;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Type;

import kotlin.text.StringsKt;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonDeserializationContext;

/**
 * 宽松的 Boolean 解析器。
 * 布尔值原样返回，数字非 0 为 true，字符串为 "1" 或 "true" 时为 true，其余一律为 false。
 * 输入规则比较宽松，输出一律规范化。
 */
public final class LenientBooleanDeserializer implements JsonDeserializer<Boolean> {
    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json instanceof JsonNull) {
            return false;
        } else if (json instanceof JsonPrimitive) {
            JsonPrimitive prim = json.getAsJsonPrimitive();
            if (prim.isBoolean()) {
                return prim.getAsBoolean();
            } else if (prim.isNumber()) {
                // intValue truncates before the comparison, so 0.5 gives false while 2 gives true.
                return prim.getAsNumber().intValue() != 0;
            } else if (prim.isString()) {
                return Intrinsics.areEqual(prim.getAsString(), "1") ||
                        StringsKt.equals(prim.getAsString(), "true", true);
            }
        }
        return false;
    }
}
