/*
 * Holds one snapshot of received-audio statistics as an immutable value, with equality, hashing
 * and text built from all seven fields.
 */
package unnamed;

/**
 * The received audio of a remote session as the connection details show it. Every field may be
 * null: the row then shows "-".
 */
public final class AudioInfo {
    public final String codec;
    public final Integer channels;
    /** Hz. */
    public final Integer sampleRate;
    /** kbit/s. */
    public final Double bitrate;
    /** ms. */
    public final Double jitter;
    /** Percent of the packets. */
    public final Double loss;
    /** Percent of the samples. */
    public final Double concealed;

    /**
     * Stores each argument as given; a missing statistic stays null rather than becoming zero.
     */
    public AudioInfo(String codec, Integer channels, Integer sampleRate, Double bitrate, Double jitter, Double loss, Double concealed) {
        this.codec = codec;
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bitrate = bitrate;
        this.jitter = jitter;
        this.loss = loss;
        this.concealed = concealed;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AudioInfo)) {
            return false;
        }
        AudioInfo other = (AudioInfo) o;
        // Objects.equals treats two nulls as equal, so snapshots that both lack a value still
        // match; the Double fields use Double.equals, so 0.0 and -0.0 differ while NaN equals NaN.
        return java.util.Objects.equals(codec, other.codec) && java.util.Objects.equals(channels, other.channels)
                && java.util.Objects.equals(sampleRate, other.sampleRate) && java.util.Objects.equals(bitrate, other.bitrate)
                && java.util.Objects.equals(jitter, other.jitter) && java.util.Objects.equals(loss, other.loss)
                && java.util.Objects.equals(concealed, other.concealed);
    }

    @Override
    public final int hashCode() {
        // Hashes the same seven fields that equals compares, so equal snapshots hash alike; a null
        // field counts as 0.
        return java.util.Objects.hash(codec, channels, sampleRate, bitrate, jitter, loss, concealed);
    }

    @Override
    public final String toString() {
        // A null field prints as the text null.
        return "AudioInfo(codec=" + codec + ", channels=" + channels + ", sampleRate=" + sampleRate + ", bitrate=" + bitrate
                + ", jitter=" + jitter + ", loss=" + loss + ", concealed=" + concealed + ")";
    }
}
