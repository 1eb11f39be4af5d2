package unnamed;

/**
 * Told by HardwareDecoder when a decoder fails to start or is discarded after an error.
 */
public interface DecoderErrorListener {
    void onDecoderError(String reason);
}
