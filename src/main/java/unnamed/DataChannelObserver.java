/*
 * Routes WebRTC data-channel events to the ActiveConnection that the session returns for
 * channelId, and drops an event when that lookup returns null.
 */
package unnamed;

import java.util.Objects;

import kotlin.Result;
import kotlin.ResultKt;

import org.webrtc.DataChannel;

/**
 * Observes one data channel of a WebRtcSession peer. With a channel (the native-video one) binary
 * messages go to onMessage and the open state to onOpen; without one (the host's input channel)
 * every message goes to onBinaryMessage and state changes are not reported.
 */
public final class DataChannelObserver implements DataChannel.Observer {
    public final WebRtcSession session;
    public final long channelId;
    public final DataChannel channel;

    public DataChannelObserver(
            WebRtcSession session,
            long channelId,
            DataChannel channel) {
        this.session = session;
        this.channelId = channelId;
        this.channel = channel;
    }

    public DataChannelObserver(WebRtcSession webRtcSession, long j) {
        this(webRtcSession, j, null);
    }

    /**
     * Changes in the buffered amount are ignored.
     */
    @Override
    public final void onBufferedAmountChange(long previousAmount) {
    }

    @Override
    public final void onMessage(DataChannel.Buffer buffer) {
        // Throws NullPointerException on a null buffer.
        buffer.getClass();
        if (this.channel == null) {
            // The remaining bytes are copied into a new array, so the receiver gets its own array,
            // separate from the buffer's ByteBuffer.
            byte[] data = new byte[buffer.data.remaining()];
            buffer.data.get(data);
            ActiveConnection connection = this.session.connectionFor(this.channelId);
            if (connection != null) {
                connection.onBinaryMessage(data);
            }
            return;
        }
        // Non-binary (text) messages on the channel path are ignored.
        if (buffer.binary) {
            byte[] bytes = new byte[buffer.data.remaining()];
            buffer.data.get(bytes);
            ActiveConnection connection = this.session.connectionFor(this.channelId);
            if (connection != null) {
                connection.onMessage(bytes);
                return;
            }
        }
    }

    @Override
    public final void onStateChange() {
        if (this.channel == null) {
            return;
        }
        Object result;
        // An exception from state() is wrapped as a Kotlin Result failure and then treated as
        // null, so it never leaves this callback, and null never matches OPEN.
        try {
            result = this.channel.state();
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }

        Object stateOrNull = result;
        if (result instanceof Result.Failure) {
            stateOrNull = null;
        }

        DataChannel.State state = (DataChannel.State)stateOrNull;
        Objects.toString(state);
        if (state == DataChannel.State.OPEN) {
            ActiveConnection connection = this.session.connectionFor(this.channelId);
            if (connection != null) {
                connection.onOpen();
            }
        }
    }
}
