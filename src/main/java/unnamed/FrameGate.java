package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * Decides for each native video frame whether it is decoded. Callers hold its lock. Nothing passes
 * before the decoder is configured (open); after a loss, a path switch or a reset only a key frame
 * passes, and the host is asked for one at most once a second. While UDP delivers, DataChannel
 * copies of the stream are dropped.
 */
public final class FrameGate {
    public final Function0<Long> clock;
    public boolean open;
    public boolean awaitingKeyframe = true;
    // When the pending key-frame request went out; null when none is pending.
    public Long pendingFrame;
    // The path frames are taken from, and when UDP last delivered one.
    public PacketType source;
    public long lastUdpAt;

    public FrameGate(Function0<Long> clock) {
        this.clock = clock;
    }

    public final FrameAction evaluate(PacketType channel, boolean keyframe) {
        if (!this.open) {
            return FrameAction.DROP;
        }
        long now = this.clock.invoke();
        if (channel == PacketType.UDP) {
            this.lastUdpAt = now;
        } else if (this.source == PacketType.UDP && now - this.lastUdpAt < 1000L) {
            return FrameAction.DROP;
        }
        // A new path starts on a key frame.
        if (channel != this.source) {
            this.source = channel;
            if (!keyframe) {
                this.awaitingKeyframe = true;
            }
        }
        if (keyframe) {
            this.awaitingKeyframe = false;
            this.pendingFrame = null;
            return FrameAction.DECODE;
        }
        if (!this.awaitingKeyframe) {
            return FrameAction.DECODE;
        }
        Long requestedAt = this.pendingFrame;
        if (requestedAt == null || now - requestedAt >= 1000L) {
            this.pendingFrame = now;
            return FrameAction.DROP_AND_REFRESH;
        }
        return FrameAction.DROP;
    }
}
