package org.webrtc;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android), not the real
 * library, whose native part can't load on this JVM: the Wi-Fi Direct switch is kept; no network is watched.
 */
public class NetworkMonitorAutoDetect {
    static volatile boolean includeWifiDirect;

    NetworkMonitorAutoDetect() {}

    public static void setIncludeWifiDirect(boolean enable) {
        includeWifiDirect = enable;
    }
}
