package emoji;

/**
 * Called for each emoji found while text is processed (emoji2's EmojiProcessCallback; emoji2 is
 * not among the app's libraries).
 */
public interface EmojiProcessCallback {
    /** The result of the processing run; a callback that only marks emojis returns itself. */
    Object self();

    /** Handles the emoji at [start, end) of text; returns true to go on with the next one. */
    boolean handleEmoji(CharSequence text, int start, int end, EmojiMetadata metadata);
}
