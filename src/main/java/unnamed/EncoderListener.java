package unnamed;

import android.media.MediaFormat;

/**
 * Receives what a FrameEncoder produces: each encoded sample (on the encoder's drain thread), the
 * codec's output format, and errors such as "encoder-unavailable:video/avc".
 */
public interface EncoderListener {
    void onEncodedFrame(long presentationTime, boolean keyFrame, byte[] data);

    void onEncoderError(String error);

    void onOutputFormatChanged(MediaFormat mediaFormat);
}
