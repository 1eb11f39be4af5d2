package org.webrtc;

import android.graphics.Matrix;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android), not the real
 * library, whose native part can't load on this JVM: draws nothing (no GL here).
 */
public class VideoFrameDrawer {
    public VideoFrameDrawer() {}

    public void drawFrame(VideoFrame frame, RendererCommon.GlDrawer drawer, Matrix additionalRenderMatrix,
            int viewportX, int viewportY, int viewportWidth, int viewportHeight) {}
}
