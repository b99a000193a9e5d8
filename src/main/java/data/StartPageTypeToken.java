package data;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/** The Gson type of the start page list. */
public final class StartPageTypeToken extends TypeToken<List<StartPage>> {
    public final Type type = getType();
}
