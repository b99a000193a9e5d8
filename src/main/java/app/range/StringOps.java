package app.range;

import kotlin.text.StringsKt;

/**
 * Kotlin's string functions (kotlin.text.StringsKt) under the names the screens call them by.
 * TextChecks, PrefixMatcher and StringSearch are this class under other names.
 */
public class StringOps {
    protected StringOps() {
    }

    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(text, other, ignoreCase);
    }

    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }
}
