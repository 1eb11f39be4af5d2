/*
 * Sends one remote-resolution signaling message through the given SignalingChannel, carrying the
 * requested width, height and frame rate and marked host or local.
 */
package unnamed;

import net.obvolia.anydisplay.protocol.SignalingMessage;

public final class ResolutionRequestJob extends ao0 implements gx {
    public final SignalingChannel channel;
    public final boolean host;
    public final int width;
    public final int height;
    public final int fps;

    public ResolutionRequestJob(SignalingChannel channel, boolean host, int width, int height, int fps, dm continuation) {
        super(2, continuation);
        this.channel = channel;
        this.host = host;
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    @Override
    public final Object i(Object result) {
        oa.Q(result);

        // A true host flag sends "host" and false sends "local"; width, height and fps are boxed
        // into Integers for the message, and every other optional field is null.
        this.channel.send(new SignalingMessage("remote-resolution", null, null, null, null, null, null, null, null, null, null, null, null, null, this.host ? "host" : "local", new Integer(this.width), new Integer(this.height), null, new Integer(this.fps), null, null, 1720318, null));
        return qs0.a;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        qs0 unit = qs0.a;
        ((ResolutionRequestJob) h((dm) obj2, obj)).i(unit);
        return unit;
    }

    @Override
    public final dm h(dm continuation, Object obj) {
        SignalingChannel channel = this.channel;
        return new ResolutionRequestJob(channel, this.host, this.width, this.height, this.fps, continuation);
    }
}
