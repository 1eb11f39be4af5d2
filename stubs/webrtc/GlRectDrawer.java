package org.webrtc;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android), not the real
 * library, whose native part can't load on this JVM: a drawer that draws nothing (no GL here).
 */
public class GlRectDrawer implements RendererCommon.GlDrawer {
    public GlRectDrawer() {}
}
