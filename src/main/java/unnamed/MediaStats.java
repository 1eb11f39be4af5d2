/*
 * Immutable record of audio stream statistics: a codec name plus nullable numeric readings. Its
 * equality, hash and string form cover all seven fields in declaration order, and any of them may
 * be null.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class MediaStats {
    public final String codec;
    public final Integer channels;
    public final Integer sampleRateHz;
    public final Double kbps;
    public final Double jitterMs;
    public final Double lossPercent;
    public final Double concealedPercent;

    public MediaStats(String codec,
                      Integer channels,
                      Integer sampleRateHz,
                      Double kbps,
                      Double jitterMs,
                      Double lossPercent,
                      Double concealedPercent) {
        this.codec = codec;
        this.channels = channels;
        this.sampleRateHz = sampleRateHz;
        this.kbps = kbps;
        this.jitterMs = jitterMs;
        this.lossPercent = lossPercent;
        this.concealedPercent = concealedPercent;
    }

    /**
     * Two instances are equal only when all seven fields match. Intrinsics.areEqual treats two
     * nulls as equal and otherwise uses equals, so two Double NaN values match while 0.0 and -0.0
     * do not.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MediaStats)) return false;
        MediaStats that = (MediaStats) other;
        if (!Intrinsics.areEqual(this.codec, that.codec)) return false;
        if (!Intrinsics.areEqual(this.channels, that.channels)) return false;
        if (!Intrinsics.areEqual(this.sampleRateHz, that.sampleRateHz)) return false;
        if (!Intrinsics.areEqual(this.kbps, that.kbps)) return false;
        if (!Intrinsics.areEqual(this.jitterMs, that.jitterMs)) return false;
        if (!Intrinsics.areEqual(this.lossPercent, that.lossPercent)) return false;
        if (!Intrinsics.areEqual(this.concealedPercent, that.concealedPercent)) return false;
        return true;
    }

    /**
     * Uses multiply-by-31 chaining with null counted as 0, so a record whose fields are all null
     * hashes to 0. With only channels = 2 set, the trace is 2*31 = 62, then 1922, 59582, 1847042
     * and 57258302, which is the result.
     */
    @Override
    public final int hashCode() {
        int result = (codec == null ? 0 : codec.hashCode()) * 31;
        result = (result + (channels == null ? 0 : channels.hashCode())) * 31;
        result = (result + (sampleRateHz == null ? 0 : sampleRateHz.hashCode())) * 31;
        result = (result + (kbps == null ? 0 : kbps.hashCode())) * 31;
        result = (result + (jitterMs == null ? 0 : jitterMs.hashCode())) * 31;
        result = (result + (lossPercent == null ? 0 : lossPercent.hashCode())) * 31;
        result = result + (concealedPercent == null ? 0 : concealedPercent.hashCode());
        return result;
    }

    /**
     * The text is labelled "Audio", which differs from the class name.
     */
    @Override
    public final String toString() {
        return "Audio(codec=" + codec + ", channels=" + channels + ", sampleRateHz=" + sampleRateHz + ", kbps=" + kbps + ", jitterMs=" + jitterMs + ", lossPercent=" + lossPercent + ", concealedPercent=" + concealedPercent + ")";
    }
}
