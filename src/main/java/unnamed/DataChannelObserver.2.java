package unnamed;

import org.webrtc.DataChannel;

public final class DataChannelObserver implements DataChannel.Observer {
    public final WebRtcSession channelHolder;
    public final long channelId;

    public DataChannelObserver(WebRtcSession webRtcSession, long j) {
        this.channelHolder = webRtcSession;
        this.channelId = j;
    }

    @Override
    public final void onBufferedAmountChange(long j) {
    }

    @Override
    public final void onMessage(DataChannel.Buffer buffer) {
        buffer.getClass();
        // Copies the remaining bytes out of the buffer, which advances its position. The buffer
        // itself is not kept.
        byte[] data = new byte[buffer.data.remaining()];
        buffer.data.get(data);
        // Messages for a channel id with no connection are dropped.
        ActiveConnection connection = this.channelHolder.connectionFor(this.channelId);
        if (connection != null) {
            connection.onBinary(data);
        }
    }

    @Override
    public final void onStateChange() {
    }
}
