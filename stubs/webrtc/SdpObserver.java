package org.webrtc;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android), not the real
 * library, whose native part can't load on this JVM: the outcome of creating or setting a description.
 */
public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
