package org.webrtc;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android), not the real
 * library, whose native part can't load on this JVM: the outcome of adding a remote candidate.
 */
public interface AddIceObserver {
    void onAddSuccess();

    void onAddFailure(String error);
}
