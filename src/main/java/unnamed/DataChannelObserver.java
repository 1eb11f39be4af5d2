package unnamed;

import java.util.Objects;

import org.webrtc.DataChannel;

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

    @Override
    public final void onBufferedAmountChange(long previousAmount) {
    }

    @Override
    public final void onMessage(DataChannel.Buffer buffer) {
        buffer.getClass();
        // Text messages are ignored, and bytes for a channel with no connection are dropped.
        if (buffer.binary) {
            // Copies the remaining bytes; get advances the buffer's position.
            byte[] bytes = new byte[buffer.data.remaining()];
            buffer.data.get(bytes);
            ActiveConnection connection = this.session.connectionFor(this.channelId);
            if (connection != null) {
                connection.onData(bytes);
                return;
            }
        }
    }

    @Override
    public final void onStateChange() {
        Object result;
        // A throwing state() is treated as no state, so it never counts as OPEN.
        try {
            result = this.channel.state();
        } catch (Throwable e) {
            result = new Failure(e);
        }

        Object stateOrNull = result;
        if (result instanceof Failure) {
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
