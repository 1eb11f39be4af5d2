package org.webrtc;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android), not the real
 * library, whose native part can't load on this JVM: named by PeerConnection.Observer only.
 */
public final class CandidatePairChangeEvent {
    CandidatePairChangeEvent() {}
}
