package org.webrtc;

import java.nio.ByteBuffer;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android, not the real
 * library, whose native part can't load on this JVM): a data channel. Its far end is
 * the channel of the same label on the connected peer (PeerConnection links the two); send copies
 * the message to the far end's observer on that peer's thread and counts it for getStats.
 */
public class DataChannel {
    final PeerConnection peer;
    final String label;
    volatile DataChannel far;
    private volatile Observer observer;
    private volatile State state = State.CONNECTING;
    long messagesSent;
    long bytesSent;
    long messagesReceived;
    long bytesReceived;

    DataChannel(PeerConnection peer, String label) {
        this.peer = peer;
        this.label = label;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public String label() {
        return label;
    }

    public State state() {
        return state;
    }

    public boolean send(Buffer buffer) {
        DataChannel to = far;
        if (state != State.OPEN || to == null) {
            return false;
        }
        ByteBuffer data = buffer.data.duplicate();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        synchronized (this) {
            messagesSent++;
            bytesSent += bytes.length;
        }
        to.peer.factory.post(() -> {
            synchronized (to) {
                to.messagesReceived++;
                to.bytesReceived += bytes.length;
            }
            Observer farObserver = to.observer;
            if (farObserver != null && to.state == State.OPEN) {
                farObserver.onMessage(new Buffer(ByteBuffer.wrap(bytes), buffer.binary));
            }
        });
        return true;
    }

    /** Closes both ends: each goes to CLOSED and tells its observer on its own peer's thread. */
    public void close() {
        for (DataChannel end : new DataChannel[] {this, far}) {
            if (end != null && end.state != State.CLOSED) {
                end.state = State.CLOSED;
                end.peer.factory.post(end::stateChanged);
            }
        }
    }

    public void dispose() {
        observer = null;
    }

    /** On the peer's thread, once connected; a channel the far side made is announced first. */
    void open(boolean announce) {
        if (state != State.CONNECTING) {
            return;
        }
        if (announce) {
            peer.observer.onDataChannel(this);
        }
        state = State.OPEN;
        stateChanged();
    }

    private void stateChanged() {
        Observer current = observer;
        if (current != null) {
            current.onStateChange();
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    public static class Init {
        public Init() {}
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }
}
