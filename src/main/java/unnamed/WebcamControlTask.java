/*
 * Runnable that applies a webcam control message to a UsbWebcamEncoder: kind 0 starts the encoder
 * with it, and any other kind restarts it.
 */
package unnamed;

import net.obvolia.anydisplay.protocol.WebcamControlMessage;

public final class WebcamControlTask implements Runnable {
    public final byte kind;
    public final UsbWebcamEncoder target;
    public final WebcamControlMessage message;

    public WebcamControlTask(UsbWebcamEncoder usbWebcamEncoder, WebcamControlMessage webcamControlMessage, byte b) {
        this.kind = b;
        this.target = usbWebcamEncoder;
        this.message = webcamControlMessage;
    }

    @Override
    public final void run() {
        byte b = kind;
        WebcamControlMessage webcamControlMessage = message;
        UsbWebcamEncoder usbWebcamEncoder = target;
        switch (b) {
            case 0:
                usbWebcamEncoder.start(webcamControlMessage);
                break;
            default:
                // Stopping before starting lets the encoder take the new message without starting
                // on top of a running one.
                usbWebcamEncoder.stop();
                usbWebcamEncoder.start(webcamControlMessage);
                break;
        }
    }
}
