package app.range;

import kotlin.text.StringsKt;

/** The app's name for Kotlin's prefix test and replacement (kotlin.text.StringsKt). */
public final class TextMatch {
    private TextMatch() {
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }

    public static String replace(String text, String oldValue, String newValue) {
        return StringsKt.replace(text, oldValue, newValue, false);
    }
}
