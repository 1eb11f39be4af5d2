/*
 * Runnable that forwards one WebcamControlMessage to a UsbWebcamEncoder on whichever thread runs
 * it. With a non-zero kind, reset is called first and the message is applied after it.
 */
package unnamed;

import net.obvolia.anydisplay.protocol.WebcamControlMessage;

/**
 * Applies a webcam control message on the encoder; kinds other than 0 reset the encoder first.
 */
public final class WebcamControlRunnable implements Runnable {
    /**
     * Chosen by the caller at construction; only 0 skips the reset.
     */
    public final byte kind;
    public final UsbWebcamEncoder webcam;
    public final WebcamControlMessage message;

    public WebcamControlRunnable(UsbWebcamEncoder webcam, WebcamControlMessage message, byte kind) {
        this.kind = kind;
        this.webcam = webcam;
        this.message = message;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        WebcamControlMessage message = this.message;
        UsbWebcamEncoder webcam = this.webcam;
        switch (kind) {
            case 0:
                webcam.applyControl(message);
                return;
            default:
                webcam.reset();
                webcam.applyControl(message);
                return;
        }
    }
}
