package org.webrtc;

import android.view.Surface;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android, not the real
 * library, whose native part can't load on this JVM): EGL. create gives a plain object
 * whose surfaces, contexts and swaps do nothing: no EGL display exists here.
 */
public interface EglBase {
    int[] CONFIG_RECORDABLE = {};

    static EglBase create() {
        return new PlainEglBase();
    }

    static EglBase create(Context sharedContext, int[] configAttributes) {
        return new PlainEglBase();
    }

    void createSurface(Surface surface);

    Context getEglBaseContext();

    void releaseSurface();

    void release();

    void makeCurrent();

    void swapBuffers(long presentationTimeStampNs);

    interface Context {}

    interface EglConnection {
        void release();
    }
}

/** The plain EglBase of the stand-in. */
final class PlainEglBase implements EglBase {
    private final Context context = new Context() {};

    @Override
    public void createSurface(Surface surface) {}

    @Override
    public Context getEglBaseContext() {
        return context;
    }

    @Override
    public void releaseSurface() {}

    @Override
    public void release() {}

    @Override
    public void makeCurrent() {}

    @Override
    public void swapBuffers(long presentationTimeStampNs) {}
}
