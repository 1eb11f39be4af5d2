/*
 * Holds one immutable snapshot of audio statistics: a codec type, channel and clock-rate settings,
 * and counters for bytes, packets, loss, jitter and samples. Any field may be null. equals,
 * hashCode and toString all cover the same nine fields. So two snapshots with identical values are
 * equal and hash alike, which lets them serve as map keys.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class AudioStats {
    public final Double bytesReceived;
    public final Double concealedSamples;
    public final String codecMimeType;
    public final Integer channels;
    public final Integer clockRate;
    public final Double packetsReceived;
    public final Double packetsLost;
    public final Double jitter;
    public final Double totalSamplesReceived;

    public AudioStats(String codecMimeType, Integer channels, Integer clockRate, Double bytesReceived, Double packetsReceived, Double packetsLost, Double jitter, Double concealedSamples, Double totalSamplesReceived) {
        this.codecMimeType = codecMimeType;
        this.channels = channels;
        this.clockRate = clockRate;
        this.bytesReceived = bytesReceived;
        this.packetsReceived = packetsReceived;
        this.packetsLost = packetsLost;
        this.jitter = jitter;
        this.concealedSamples = concealedSamples;
        this.totalSamplesReceived = totalSamplesReceived;
    }

    /**
     * Compares the fields in constructor order and stops at the first difference.
     * Intrinsics.areEqual treats two nulls as equal, and a null against a value as unequal.
     * Because the Doubles are compared with equals, two NaN values match while 0.0 and -0.0 do
     * not.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AudioStats)) {
            return false;
        }
        AudioStats audioStats = (AudioStats) obj;
        if (!Intrinsics.areEqual(this.codecMimeType, audioStats.codecMimeType)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.channels, audioStats.channels)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.clockRate, audioStats.clockRate)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.bytesReceived, audioStats.bytesReceived)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.packetsReceived, audioStats.packetsReceived)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.packetsLost, audioStats.packetsLost)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.jitter, audioStats.jitter)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.concealedSamples, audioStats.concealedSamples)) {
            return false;
        }
        return Intrinsics.areEqual(this.totalSamplesReceived, audioStats.totalSamplesReceived);
    }

    /**
     * Folds the fields with multiplier 31, and a null field adds 0. With only channels set to 2,
     * the value is 2 times 31 to the seventh, which wraps in int arithmetic to -809346626.
     */
    @Override
    public final int hashCode() {
        String str = this.codecMimeType;
        int result = (str == null ? 0 : str.hashCode()) * 31;
        Integer channelCount = this.channels;
        result = (result + (channelCount == null ? 0 : channelCount.hashCode())) * 31;
        Integer rate = this.clockRate;
        result = (result + (rate == null ? 0 : rate.hashCode())) * 31;
        Double bytes = this.bytesReceived;
        result = (result + (bytes == null ? 0 : bytes.hashCode())) * 31;
        Double received = this.packetsReceived;
        result = (result + (received == null ? 0 : received.hashCode())) * 31;
        Double lost = this.packetsLost;
        result = (result + (lost == null ? 0 : lost.hashCode())) * 31;
        Double jitterValue = this.jitter;
        result = (result + (jitterValue == null ? 0 : jitterValue.hashCode())) * 31;
        Double concealed = this.concealedSamples;
        result = (result + (concealed == null ? 0 : concealed.hashCode())) * 31;
        Double total = this.totalSamplesReceived;
        return result + (total != null ? total.hashCode() : 0);
    }

    /**
     * Labels the text Audio and lists every field by name, printing null for empty ones.
     */
    @Override
    public final String toString() {
        return "Audio(codecMimeType=" + this.codecMimeType + ", channels=" + this.channels + ", clockRate=" + this.clockRate + ", bytesReceived=" + this.bytesReceived + ", packetsReceived=" + this.packetsReceived + ", packetsLost=" + this.packetsLost + ", jitter=" + this.jitter + ", concealedSamples=" + this.concealedSamples + ", totalSamplesReceived=" + this.totalSamplesReceived + ")";
    }
}
