package emoji;

/**
 * The state kept for one emoji while text is processed: the low two bits hold its glyph state
 * and bit 4 marks it as excluded from replacement.
 */
public final class EmojiMetadata {
    private static final int GLYPH_STATE_MASK = 3;
    private static final int EXCLUSION_MASK = 4;

    private int cache;

    /** Marks or clears the exclusion; the glyph state is kept either way. */
    public void setExclusion(boolean exclude) {
        int glyphState = this.cache & GLYPH_STATE_MASK;
        this.cache = exclude ? glyphState | EXCLUSION_MASK : glyphState;
    }

    public boolean isExcluded() {
        return (this.cache & EXCLUSION_MASK) != 0;
    }
}
