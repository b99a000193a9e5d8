package text;

import kotlin.text.StringsKt;

/** kotlin's number parsing of strings, under the name its callers use. */
public final class StringParsing {
    private StringParsing() {
    }

    /** The decimal number the text is, or null when it is not one (StringsKt.toLongOrNull). */
    public static Long toLongOrNull(String text) {
        return StringsKt.toLongOrNull(text);
    }
}
