package json;

import com.google.gson.Gson;

import java.io.Reader;

import types.TypeTokenHolder;

/** The app's JSON codec: Gson with its default settings. */
public final class JsonCodec {
    private final Gson gson = new Gson();

    public Object fromJson(Reader reader, TypeTokenHolder type) {
        return gson.fromJson(reader, type.token);
    }
}
