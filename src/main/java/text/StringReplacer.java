package text;

import kotlin.text.StringsKt;

/** The app's name for Kotlin's String.replace (kotlin.text.StringsKt). */
public final class StringReplacer {
    private StringReplacer() {
    }

    public static String replace(String text, String oldValue, String newValue) {
        return StringsKt.replace(text, oldValue, newValue, false);
    }
}
