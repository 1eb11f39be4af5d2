package unnamed;

import java.util.Locale;

/**
 * The codec names of the stream (config videoCodec, the native session's activeCodec) as the
 * connection stats show them.
 */
public final class CodecLabels {
    private CodecLabels() {
    }

    /** "h264" gives H.264 and "h265"/"hevc" gives HEVC; other names are shown upper-case, null as null. */
    public static String label(String codec) {
        if (codec == null || codec.trim().isEmpty()) {
            return null;
        }
        String name = codec.trim().toLowerCase(Locale.ROOT);
        switch (name) {
            case "h264":
            case "avc":
                return "H.264";
            case "h265":
            case "hevc":
                return "HEVC";
            default:
                return name.toUpperCase(Locale.ROOT);
        }
    }
}
