package org.webrtc;

import android.graphics.Bitmap;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android), not the real
 * library, whose native part can't load on this JVM: holds the frame listener kind; SurfaceViewRenderer calls them.
 */
public class EglRenderer {
    EglRenderer() {}

    public interface FrameListener {
        void onFrame(Bitmap frame);
    }
}
