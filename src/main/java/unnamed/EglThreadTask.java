/*
 * Runnable that passes its EglThread to a static EglThread method chosen by kind: 0 calls c, and
 * any other value calls d.
 */
package unnamed;

import org.webrtc.EglThread;

public final class EglThreadTask implements Runnable {
    public final byte kind;
    public final EglThread thread;

    public EglThreadTask(EglThread eglThread, byte b) {
        this.kind = b;
        this.thread = eglThread;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                EglThread.c(this.thread);
                break;
            default:
                EglThread.d(this.thread);
                break;
        }
    }
}
