/*
 * Each static method forwards straight to the matching kotlin.text.StringsKt function, adding no
 * checks of its own.
 */
package app.range;

import kotlin.text.StringsKt;

/** The app's name for Kotlin's text functions (kotlin.text.StringsKt) it uses on strings. */
public final class TextOps {
    private TextOps() {
    }

    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }

    /**
     * Removes the suffix only when the text ends with it, else returns the text unchanged:
     * "photo.jpg" minus ".jpg" gives "photo", minus ".png" stays "photo.jpg".
     */
    public static String removeSuffix(String text, CharSequence suffix) {
        return StringsKt.removeSuffix(text, suffix);
    }

    public static String removePrefix(String text, CharSequence prefix) {
        return StringsKt.removePrefix(text, prefix);
    }

    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(text, other, ignoreCase);
    }
}
