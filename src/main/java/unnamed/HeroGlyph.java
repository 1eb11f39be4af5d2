package unnamed;

/**
 * Glyphs of the connect screen's hero card (one per session mode), each with its ARGB accent
 * colour.
 */
public enum HeroGlyph {
    /**
     * Packed ARGB ints; EXTEND and MIRROR share one colour, as do WEBCAM and REMOTE_CAMERA.
     */
    EXTEND(-12877066),
    MIRROR(-12877066),
    REMOTE(-7643914),
    WEBCAM(-1292135),
    REMOTE_CAMERA(-1292135),
    DECK(-680437);

    public final int accentColor;

    HeroGlyph(int accentColor) {
        this.accentColor = accentColor;
    }
}
