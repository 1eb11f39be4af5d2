package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * The camera view's video tap: the WebRTC track feeds onFrame while transport is WEBRTC, the native
 * UDP path feeds deliver(); every frame goes to the renderer and to the sinks (recording, motion),
 * and its rotated size to onFrameSize.
 */
public final class TransportRouter implements VideoSink {
    public final VideoSink renderer;
    public final Function2<Integer, Integer, Unit> onFrameSize;
    public final CopyOnWriteArrayList<VideoSink> sinks = new CopyOnWriteArrayList<>();
    public volatile TransportType2 transport = TransportType2.WEBRTC;

    public TransportRouter(VideoSink renderer, Function2<Integer, Integer, Unit> onFrameSize) {
        this.renderer = renderer;
        this.onFrameSize = onFrameSize;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (transport == TransportType2.WEBRTC) {
            deliver(frame);
        }
    }

    public final void deliver(VideoFrame frame) {
        onFrameSize.invoke(frame.getRotatedWidth(), frame.getRotatedHeight());
        renderer.onFrame(frame);
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
    }
}
