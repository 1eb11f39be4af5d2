package unnamed;

/** One click sound being mixed: its samples, its gain and how far it has played. */
public final class SoundRequest {
    public final float[] samples;
    public final float gain;
    public int position;

    public SoundRequest(float[] samples, float gain) {
        this.samples = samples;
        this.gain = gain;
    }
}
