package unnamed;

import java.util.Comparator;

import org.webrtc.RtpCapabilities;

/**
 * R8 merged several comparators into this class; kind picks the order. Kind 10 orders the video
 * codecs of the camera viewer's answer (SessionActionTask kind 15): H265 first, then H264, then
 * the other video codecs, then the repair entries (rtx, red, ulpfec, flexfec). Codecs of one rank
 * keep their order, since sortedWith is stable.
 */
public final class StringComparator implements Comparator<Object> {
    public final int kind;

    public StringComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.kind) {
            case 10:
                return Integer.compare(codecRank((RtpCapabilities.CodecCapability) a), codecRank((RtpCapabilities.CodecCapability) b));
            default:
                throw new IllegalStateException("StringComparator kind " + this.kind);
        }
    }

    private static int codecRank(RtpCapabilities.CodecCapability codec) {
        String name = codec.name;
        if ("H265".equalsIgnoreCase(name)) {
            return 0;
        }
        if ("H264".equalsIgnoreCase(name)) {
            return 1;
        }
        if ("rtx".equalsIgnoreCase(name) || "red".equalsIgnoreCase(name) || "ulpfec".equalsIgnoreCase(name) || "flexfec-03".equalsIgnoreCase(name)) {
            return 3;
        }
        return 2;
    }
}
