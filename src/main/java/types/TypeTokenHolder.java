package types;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/** Gson's TypeToken of a given type (TypeToken.get), as JsonCodec takes it. */
public final class TypeTokenHolder {
    public final TypeToken<?> token;

    public TypeTokenHolder(Type type) {
        this.token = TypeToken.get(type);
    }
}
