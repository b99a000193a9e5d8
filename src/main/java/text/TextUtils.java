package text;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

/** Kotlin's string and file-name helpers, as the app calls them. */
public final class TextUtils {
    private TextUtils() {
    }

    /** The text without leading and trailing whitespace. */
    public static CharSequence trim(String text) {
        return StringsKt.trim((CharSequence) text);
    }

    /** True when the text holds nothing but whitespace. */
    public static boolean isEmpty(String text) {
        return StringsKt.isBlank(text);
    }

    /** The part of the path's file name after its last dot, or "" when it has none. */
    public static String getExtension(String path) {
        return FilesKt.getExtension(new File(path));
    }
}
