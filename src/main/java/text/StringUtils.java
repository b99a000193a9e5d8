package text;

import kotlin.text.StringsKt;

/** The app's name for the Kotlin text functions (kotlin.text.StringsKt) MainActivity uses. */
public final class StringUtils {
    private StringUtils() {
    }

    public static String removeSuffix(String text, CharSequence suffix) {
        return StringsKt.removeSuffix(text, suffix);
    }

    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(text, other, ignoreCase);
    }
}
