package org.webrtc;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android), not the real
 * library, whose native part can't load on this JVM: holds the release monitor kind; no EGL thread runs.
 */
public class EglThread {
    EglThread() {}

    public interface ReleaseMonitor {
        boolean onRelease(EglThread eglThread);
    }
}
