/*
 * Builds a VideoFormat with mime video/hevc for "h265" and video/avc for any other name. A null
 * name throws NullPointerException.
 */
package unnamed;

public abstract class CodecFormats {
    public static VideoFormat createVideoFormat(String str, int height, int width) {
        str.getClass();
        return new VideoFormat(str.equals("h265") ? "video/hevc" : "video/avc", width, height, 2, 0, false);
    }
}
