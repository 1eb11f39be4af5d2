/*
 * A thread factory whose kind picks the thread name. Kinds 0 to 4 each have their own name, and
 * any other value gets the webcam name.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final byte kind;

    public NamedThreadFactory(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable r) {
        switch (this.kind) {
            case 0:
                return new Thread(r, "CameraRecorder-IO");
            case 1:
                return new Thread(r, "AnyDisplay-CameraShare");
            case 2:
                return new Thread(r, "CameraView-IO");
            case 3:
                return new Thread(r, "AnyDisplay-SignalingSend");
            case 4:
                return new Thread(r, "AnyDisplay-WebRTC-Teardown");
            default:
                return new Thread(r, "AnyDisplay-Webcam");
        }
    }
}
