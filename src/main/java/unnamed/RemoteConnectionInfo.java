/*
 * Immutable holder of one connection's stats that turns them into labelled text rows for display.
 * The masked constructor nulls chosen arguments and leaves audio null, while the other stores all
 * eleven values as given. toDisplayRows reads the fields once, formats each with a unit or a dash
 * for missing data, and appends audio rows only when audio is set; equals, hashCode and toString
 * cover every field.
 */
package unnamed;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Stats for a connection to a remote device.
 *
 * All fields are optional.
 */
public final class RemoteConnectionInfo {
    public final Double rttMs;
    public final Integer frameDelayMs;
    public final Integer fps;
    public final Double mbps;
    public final Double lossPercent;
    public final String path;
    public final String codec;
    public final Integer width;
    public final Integer height;
    public final String decoder;
    /**
     * When null, toDisplayRows yields just the nine base rows; when set, seven audio rows follow.
     */
    public final AudioInfo audio;

    // Each set bit of defaultsMask replaces the matching argument (bit 0 = rttMs) with null.
    public RemoteConnectionInfo(
        Double rttMs,
        Integer frameDelayMs,
        Integer fps,
        Double mbps,
        Double lossPercent,
        String path,
        String codec,
        Integer width,
        Integer height,
        String decoder,
        int defaultsMask
    ) {
        // Example: a mask of 0x21 sets bits 0 and 5, so rttMs and path become null whatever was
        // passed. Audio is always null from here, since no parameter supplies it.
        this(
            (defaultsMask & 1) != 0 ? null : rttMs,
            (defaultsMask & 2) != 0 ? null : frameDelayMs,
            (defaultsMask & 4) != 0 ? null : fps,
            (defaultsMask & 8) != 0 ? null : mbps,
            (defaultsMask & 0x10) != 0 ? null : lossPercent,
            (defaultsMask & 0x20) != 0 ? null : path,
            (defaultsMask & 0x40) != 0 ? null : codec,
            (defaultsMask & 0x80) != 0 ? null : width,
            (defaultsMask & 0x100) != 0 ? null : height,
            (defaultsMask & 0x200) != 0 ? null : decoder,
            null);
    }

    /**
     * Stores each value as given; no range or null checks are made, so formatting must cope with
     * any of them being null.
     */
    public RemoteConnectionInfo(
        Double rttMs,
        Integer frameDelayMs,
        Integer fps,
        Double mbps,
        Double lossPercent,
        String path,
        String codec,
        Integer width,
        Integer height,
        String decoder,
        AudioInfo audio
    ) {
        this.rttMs = rttMs;
        this.frameDelayMs = frameDelayMs;
        this.fps = fps;
        this.mbps = mbps;
        this.lossPercent = lossPercent;
        this.path = path;
        this.codec = codec;
        this.width = width;
        this.height = height;
        this.decoder = decoder;
        this.audio = audio;
    }

    /**
     * Returns a list of (label, value) pairs for display.
     */
    public final ArrayList toDisplayRows() {
        // A NaN or infinite round-trip time shows a dash like a missing one; the other numeric
        // fields have no finiteness test.
        String rttStr = rttMs != null && Double.isFinite(rttMs)
            ? CodecNames.formatValue(rttMs) + " ms"
            : "-";

        String delayStr = frameDelayMs != null
            ? frameDelayMs + " ms"
            : "-";

        String fpsStr = fps != null
            ? fps + " FPS"
            : "-";

        String mbpsStr = mbps != null
            ? CodecNames.formatFixed(mbps) + " Mbps"
            : "-";

        // Unlike every other field, missing loss is formatted from 0.0 with a percent sign rather
        // than shown as a dash.
        String lossStr = CodecNames.formatFixed(lossPercent != null ? lossPercent : 0.0) + "%";

        String pathStr = path != null ? path : "-";

        String codecStr = codec != null ? codec : "-";

        // Both dimensions must be present and positive: 1920 by 1080 shows as 1920 × 1080, but
        // 1920 by 0 or a missing height shows a dash.
        String resStr = (width != null && height != null && width > 0 && height > 0)
            ? width + " × " + height
            : "-";

        String decoderStr = decoder != null ? decoder : "-";

        // The rows keep this fixed order, latency first and decoder ninth.
        ArrayList rows = CollectionsKt.arrayListOf(new Pair[]{
            new Pair(StatKey.NETWORK_LATENCY, rttStr),
            new Pair(StatKey.FRAME_DELAY, delayStr),
            new Pair(StatKey.FRAME_RATE, fpsStr),
            new Pair(StatKey.BANDWIDTH, mbpsStr),
            new Pair(StatKey.PACKET_LOSS, lossStr),
            new Pair(StatKey.CONNECTION, pathStr),
            new Pair(StatKey.CODEC, codecStr),
            new Pair(StatKey.RESOLUTION, resStr),
            new Pair(StatKey.DECODER, decoderStr)
        });

        if (audio != null) {
            rows.add(new Pair(StatKey.AUDIO_CODEC, audio.codec != null ? audio.codec : "-"));
            rows.add(new Pair(StatKey.AUDIO_CHANNELS, audio.channels != null ? audio.channels.intValue() + " ch" : "-"));
            // Sample rate is divided by 1000.0 before formatting, so 48000 becomes 48.0 and is
            // labelled kHz; bitrate below is shown without scaling.
            rows.add(new Pair(StatKey.AUDIO_SAMPLE_RATE, audio.sampleRate != null ? CodecNames.formatValue(audio.sampleRate.intValue() / 1000.0) + " kHz" : "-"));
            rows.add(new Pair(StatKey.AUDIO_BITRATE, audio.bitrate != null ? CodecNames.formatValue(audio.bitrate.doubleValue()) + " kbps" : "-"));
            // Jitter and both percentages use formatFixed, like bandwidth and packet loss, while
            // sample rate and bitrate use formatValue like latency.
            rows.add(new Pair(StatKey.AUDIO_JITTER, audio.jitter != null ? CodecNames.formatFixed(audio.jitter.doubleValue()) + " ms" : "-"));
            rows.add(new Pair(StatKey.AUDIO_LOSS, audio.loss != null ? CodecNames.formatFixed(audio.loss.doubleValue()) + "%" : "-"));
            rows.add(new Pair(StatKey.AUDIO_CONCEALED, audio.concealed != null ? CodecNames.formatFixed(audio.concealed.doubleValue()) + "%" : "-"));
        }

        return rows;
    }

    /**
     * Compares all eleven fields in declaration order with null-safe equality; the boxed Double
     * fields compare through Double.equals, so NaN equals NaN while 0.0 and -0.0 differ.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An instanceof test is enough here because the class is final.
        if (!(o instanceof RemoteConnectionInfo)) {
            return false;
        }
        RemoteConnectionInfo other = (RemoteConnectionInfo) o;
        if (!Intrinsics.areEqual(rttMs, other.rttMs)) {
            return false;
        }
        if (!Intrinsics.areEqual(frameDelayMs, other.frameDelayMs)) {
            return false;
        }
        if (!Intrinsics.areEqual(fps, other.fps)) {
            return false;
        }
        if (!Intrinsics.areEqual(mbps, other.mbps)) {
            return false;
        }
        if (!Intrinsics.areEqual(lossPercent, other.lossPercent)) {
            return false;
        }
        if (!Intrinsics.areEqual(path, other.path)) {
            return false;
        }
        if (!Intrinsics.areEqual(codec, other.codec)) {
            return false;
        }
        if (!Intrinsics.areEqual(width, other.width)) {
            return false;
        }
        if (!Intrinsics.areEqual(height, other.height)) {
            return false;
        }
        if (!Intrinsics.areEqual(decoder, other.decoder)) {
            return false;
        }
        if (!Intrinsics.areEqual(audio, other.audio)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the eleven field hashes with multiplier 31 in the same order as equals, counting
        // null as 0, so equal objects hash alike.
        int result = rttMs == null ? 0 : rttMs.hashCode();
        result = result * 31 + (frameDelayMs == null ? 0 : frameDelayMs.hashCode());
        result = result * 31 + (fps == null ? 0 : fps.hashCode());
        result = result * 31 + (mbps == null ? 0 : mbps.hashCode());
        result = result * 31 + (lossPercent == null ? 0 : lossPercent.hashCode());
        result = result * 31 + (path == null ? 0 : path.hashCode());
        result = result * 31 + (codec == null ? 0 : codec.hashCode());
        result = result * 31 + (width == null ? 0 : width.hashCode());
        result = result * 31 + (height == null ? 0 : height.hashCode());
        result = result * 31 + (decoder == null ? 0 : decoder.hashCode());
        result = result * 31 + (audio == null ? 0 : audio.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        // Lists all fields by name, including audio through its own toString.
        return "RemoteConnectionInfo(rttMs=" + rttMs + ", frameDelayMs=" + frameDelayMs + ", fps=" + fps + ", mbps=" + mbps
                + ", lossPercent=" + lossPercent + ", path=" + path + ", codec=" + codec + ", width=" + width + ", height=" + height
                + ", decoder=" + decoder + ", audio=" + audio + ")";
    }

}
