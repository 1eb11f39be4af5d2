package unnamed;

import android.media.MediaFormat;

/**
 * Receives a FrameEncoder's output: each encoded frame (Annex B) with its presentation time and
 * key-frame flag, the encoder's failures and its output format.
 */
public interface EncoderListener {
    void onEncodedFrame(long presentationTime, boolean keyFrame, byte[] data);

    void onEncoderError(String error);

    void onOutputFormatChanged(MediaFormat mediaFormat);
}
