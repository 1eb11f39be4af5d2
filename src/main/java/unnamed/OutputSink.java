package unnamed;

/**
 * Told by HardwareDecoder's output thread when the decoded picture size changes.
 */
public interface OutputSink {
    void onSizeChanged(int width, int height);
}
