/*
 * Gson factory for types other than collections, arrays, primitives, String, Number subtypes and
 * Boolean, and not annotated with JsonAdapter. For those, it wraps the next adapter in Gson's
 * chain in a kind-0 AtomicTypeAdapter, so a JSON array where such an object is expected reads as
 * null. Returning null hands the type on to Gson's other factories.
 */
package app.json;

import java.util.Collection;

import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;

/**
 * 非基本类型的适配器工厂。
 * 对集合、数组、基本类型、字符串、数字、布尔值以外的类型，
 * 用 AtomicTypeAdapter 包装委托适配器，使 JSON 数组被读为 null。
 */
public final class NonBasicTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<?> cls = type.getRawType();
        // 排除常用类型
        if (Collection.class.isAssignableFrom(cls) ||
                cls.isArray() ||
                cls.isPrimitive() ||
                cls.equals(String.class) ||
                Number.class.isAssignableFrom(cls) ||
                cls.equals(Boolean.class) ||
                cls.equals(Boolean.TYPE)) {
            return null;
        }
        // 跳过带有该注解的类
        if (cls.isAnnotationPresent(JsonAdapter.class))
            return null;
        // 取得后续的委托适配器
        TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        // 以 kind 0 包装委托适配器
        return new AtomicTypeAdapter(delegate, 0);
    }
}
