package download;

import okhttp3.MediaType;

/** okhttp's media type parsing, under the name its callers use. */
public final class MediaTypeParser {
    private MediaTypeParser() {
    }

    /** The media type the text names (MediaType.get); a malformed text throws. */
    public static MediaType parse(String text) {
        return MediaType.get(text);
    }
}
