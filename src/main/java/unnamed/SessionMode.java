package unnamed;

/**
 * Session modes, each with its ARGB accent colour.
 */
public enum SessionMode {
    /**
     * Packed ARGB ints; EXTEND and MIRROR share one colour, as do WEBCAM and REMOTE_CAMERA.
     */
    EXTEND(-12877066),
    MIRROR(-12877066),
    REMOTE(-7643914),
    WEBCAM(-1292135),
    REMOTE_CAMERA(-1292135),
    DECK(-680437);

    public final int color;

    SessionMode(int color) {
        this.color = color;
    }
}
