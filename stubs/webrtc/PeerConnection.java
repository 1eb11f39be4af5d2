/*
 * Pairs two peers of one JVM through the static PEERS registry. Each SDP written here carries its
 * peer id, setRemoteDescription looks that id up, and connect sets the mutual far links under the
 * PEERS lock once both sides hold their own and each other's description. link then hands tracks
 * and data channels across, and observer calls go through the owning peer's factory post.
 * Candidates are gathered and stored but play no part in connecting.
 */
package org.webrtc;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the native WebRTC engine's peer connection (org.webrtc of ch.threema:webrtc-android,
 * not the real library, whose native part can't load on this JVM). No media is encoded and no
 * packet leaves the process: both ends of a session (the app and the host or relay stand-in) live
 * in this JVM, and a peer finds its far end through the id line `a=standin-peer:` of the SDP it was
 * given, in a static registry. Its offer and answer name its transceivers and its data section;
 * after the local description it gathers one host candidate on a real UDP port and, for a turn:
 * server, a relay candidate from a real TURN Allocate (TurnAllocation); once both peers
 * hold each other's descriptions they connect: the other side's tracks arrive (onTrack,
 * onAddTrack), the states go CHECKING then CONNECTED, and each data channel shows up on the other
 * side (onDataChannel) and opens. Callbacks run on the factory's own thread, as the real engine's
 * signaling thread. getStats reports what it counted.
 */
public class PeerConnection {
    static final Map<String, PeerConnection> PEERS = new ConcurrentHashMap<>();
    private static final String ID_LINE = "a=standin-peer:";

    final String id = UUID.randomUUID().toString();
    final PeerConnectionFactory factory;
    final RTCConfiguration config;
    final Observer observer;
    final List<DataChannel> channels = new CopyOnWriteArrayList<>();
    final List<RtpTransceiver> transceivers = new CopyOnWriteArrayList<>();
    private final List<IceCandidate> remoteCandidates = new CopyOnWriteArrayList<>();
    private SessionDescription local;
    private SessionDescription remote;
    private PeerConnection far;
    volatile boolean closed;
    DatagramSocket socket;

    PeerConnection(PeerConnectionFactory factory, RTCConfiguration config, Observer observer) {
        this.factory = factory;
        this.config = config;
        this.observer = observer;
        PEERS.put(id, this);
    }

    /**
     * Unlike the engine, neither this nor addTrack fires onRenegotiationNeeded. If the peers are
     * already joined, the new channel is linked at once without any new SDP.
     */
    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(this, label);
        channels.add(channel);
        if (far != null) {
            link(this, far);
        }
        return channel;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        factory.post(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp())));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        factory.post(() -> {
            if (remote == null || remote.type != SessionDescription.Type.OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer called when PeerConnection is in a wrong state.");
            } else {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp()));
            }
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        factory.post(() -> {
            // A description fails unless its id line names this peer, so edited or foreign SDP is
            // refused here. The WebRTC engine only parses and checks the SDP.
            if (closed || !id.equals(peerId(description))) {
                sdpObserver.onSetFailure("SessionDescription is not one this stand-in peer made");
                return;
            }
            boolean first = local == null;
            local = description;
            observer.onSignalingChange(description.type == SessionDescription.Type.OFFER
                    ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            if (first) {
                gather();
            }
            connect();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        factory.post(() -> {
            PeerConnection peer = PEERS.get(String.valueOf(peerId(description)));
            // The remote description must name another peer still registered in PEERS. The engine
            // needs only valid SDP.
            if (closed || peer == null || peer == this) {
                sdpObserver.onSetFailure("SessionDescription names no stand-in peer of this process");
                return;
            }
            remote = description;
            if (description.type == SessionDescription.Type.OFFER) {
                takeSections(description.description);
            }
            observer.onSignalingChange(description.type == SessionDescription.Type.OFFER
                    ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            connect();
        });
    }

    /**
     * Once a remote description exists, a candidate is only stored. Nothing here parses it, and
     * connect never reads it, whereas the engine returns false for a malformed candidate.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        if (remote == null || closed) {
            return false;
        }
        remoteCandidates.add(candidate);
        return true;
    }

    public void addIceCandidate(IceCandidate candidate, AddIceObserver addIceObserver) {
        factory.post(() -> {
            if (addIceCandidate(candidate)) {
                addIceObserver.onAddSuccess();
            } else {
                addIceObserver.onAddFailure("The remote description was null");
            }
        });
    }

    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        RtpTransceiver transceiver = new RtpTransceiver(this, track instanceof VideoTrack
                ? MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO : MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO,
                RtpTransceiver.RtpTransceiverDirection.SEND_RECV);
        transceiver.sender.streamIds = new ArrayList<>(streamIds);
        transceiver.sender.setTrack(track, false);
        transceivers.add(transceiver);
        return transceiver.sender;
    }

    public RtpTransceiver addTransceiver(MediaStreamTrack.MediaType mediaType, RtpTransceiver.RtpTransceiverInit init) {
        RtpTransceiver transceiver = new RtpTransceiver(this, mediaType, init.direction);
        transceivers.add(transceiver);
        return transceiver;
    }

    public List<RtpTransceiver> getTransceivers() {
        return new ArrayList<>(transceivers);
    }

    public void getStats(RTCStatsCollectorCallback callback) {
        factory.post(() -> callback.onStatsDelivered(report()));
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        for (DataChannel channel : channels) {
            channel.close();
        }
        if (socket != null) {
            socket.close();
        }
        factory.post(() -> {
            observer.onSignalingChange(SignalingState.CLOSED);
            observer.onIceConnectionChange(IceConnectionState.CLOSED);
            observer.onConnectionChange(PeerConnectionState.CLOSED);
        });
        PeerConnection peer = far;
        // The far peer hears DISCONNECTED at once. The engine reports it only after ICE stops
        // hearing from this side.
        if (peer != null && !peer.closed) {
            peer.factory.post(() -> {
                peer.observer.onIceConnectionChange(IceConnectionState.DISCONNECTED);
                peer.observer.onConnectionChange(PeerConnectionState.DISCONNECTED);
            });
        }
    }

    public void dispose() {
        close();
        PEERS.remove(id);
    }

    /**
     * As the engine: each offered audio or video section is taken, in order, by a local transceiver
     * of its kind, else by a new receive-only one; the transceiver gets the section's mid.
     */
    private void takeSections(String offer) {
        List<RtpTransceiver> free = new ArrayList<>(transceivers);
        MediaStreamTrack.MediaType kind = null;
        for (String line : offer.split("\r\n")) {
            if (line.startsWith("m=")) {
                kind = line.startsWith("m=video") ? MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO
                        : line.startsWith("m=audio") ? MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO : null;
            } else if (kind != null && line.startsWith("a=mid:")) {
                RtpTransceiver taking = null;
                for (RtpTransceiver transceiver : free) {
                    if (taking == null && transceiver.mediaType == kind) {
                        taking = transceiver;
                    }
                }
                if (taking == null) {
                    taking = new RtpTransceiver(this, kind, RtpTransceiver.RtpTransceiverDirection.RECV_ONLY);
                    transceivers.add(taking);
                }
                free.remove(taking);
                taking.mid = line.substring("a=mid:".length());
            }
        }
    }

    /** The id line names this peer; one m= section per transceiver, one for the data channels. */
    private String sdp() {
        // The SDP has no ICE credentials, fingerprint or codec map. It also always ends with a
        // data section, which the engine writes only once a data channel exists.
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + Math.abs(id.hashCode()) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n")
                .append(ID_LINE).append(id).append("\r\n");
        int mid = 0;
        for (RtpTransceiver transceiver : transceivers) {
            sdp.append(transceiver.mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO ? "m=video" : "m=audio")
                    .append(" 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:").append(mid++).append("\r\na=")
                    .append(transceiver.direction.name().toLowerCase().replace("_", "")).append("\r\n");
        }
        return sdp.append("m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\na=mid:").append(mid).append("\r\n").toString();
    }

    private static String peerId(SessionDescription description) {
        String sdp = description == null || description.description == null ? "" : description.description;
        int at = sdp.indexOf(ID_LINE);
        if (at < 0) {
            return null;
        }
        int end = sdp.indexOf('\r', at);
        return sdp.substring(at + ID_LINE.length(), end < 0 ? sdp.length() : end).trim();
    }

    /**
     * One host candidate on a real UDP port of this machine, then for each turn: server of the
     * configuration a relay candidate or a candidate error (TurnAllocation, on its own thread).
     */
    private void gather() {
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        List<Runnable> allocations = new ArrayList<>();
        try {
            // Only one loopback host candidate is gathered. The engine gathers one per usable
            // network interface.
            DatagramSocket host = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            socket = host;
            observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 "
                    + host.getLocalPort() + " typ host generation 0"));
            for (IceServer server : config.iceServers) {
                for (String url : server.urls) {
                    if (url.toLowerCase().startsWith("turn")) {
                        allocations.add(() -> relayCandidate(TurnAllocation.run(host, url, server.username, server.password)));
                    }
                }
            }
        } catch (IOException e) {
            observer.onIceCandidateError(new IceCandidateErrorEvent("127.0.0.1", 0, "", 701, e.getMessage()));
        }
        Thread gathering = new Thread(() -> {
            allocations.forEach(Runnable::run);
            if (config.continualGatheringPolicy != ContinualGatheringPolicy.GATHER_CONTINUALLY) {
                factory.post(() -> observer.onIceGatheringChange(IceGatheringState.COMPLETE));
            }
        }, "webrtc-stand-in-gathering");
        gathering.setDaemon(true);
        gathering.start();
    }

    private void relayCandidate(TurnAllocation allocation) {
        if (closed) {
            return;
        }
        int port = socket.getLocalPort();
        factory.post(() -> {
            if (allocation.relayed != null) {
                observer.onIceCandidate(new IceCandidate("0", 0, "candidate:2 1 udp 41885439 " + allocation.relayed.getAddress().getHostAddress()
                        + " " + allocation.relayed.getPort() + " typ relay raddr 127.0.0.1 rport " + port + " generation 0"));
            } else {
                observer.onIceCandidateError(new IceCandidateErrorEvent("127.0.0.1", port, allocation.url, allocation.errorCode, allocation.errorText));
            }
        });
    }

    /** Runs on this peer's thread after each description; connects once both sides hold both. */
    private void connect() {
        PeerConnection peer = PEERS.get(String.valueOf(peerId(remote)));
        synchronized (PEERS) {
            if (far != null) {
                link(this, far);
                link(far, this);
                return;
            }
            if (peer == null || local == null || peer.local == null || closed || peer.closed
                    || !id.equals(peerId(peer.remote)) || peer.far != null) {
                return;
            }
            far = peer;
            peer.far = this;
        }
        // Both sides step straight to CONNECTED without any connectivity check.
        // onStandardizedIceConnectionChange and onSelectedCandidatePairChanged are never called.
        for (PeerConnection side : new PeerConnection[] {this, peer}) {
            side.factory.post(() -> {
                side.observer.onIceConnectionChange(IceConnectionState.CHECKING);
                side.observer.onConnectionChange(PeerConnectionState.CONNECTING);
                side.observer.onIceConnectionChange(IceConnectionState.CONNECTED);
                side.observer.onConnectionChange(PeerConnectionState.CONNECTED);
            });
        }
        link(this, peer);
        link(peer, this);
    }

    /**
     * What `from` sends reaches `to`: each sending transceiver's track lands on a receiving one
     * of the same kind there (a new one if none is free), each data channel gets its far end.
     */
    private static void link(PeerConnection from, PeerConnection to) {
        synchronized (PEERS) {
            for (RtpTransceiver sending : from.transceivers) {
                if (sending.sender.far != null || !sending.direction.name().startsWith("SEND")) {
                    continue;
                }
                RtpTransceiver receiving = null;
                for (RtpTransceiver candidate : to.transceivers) {
                    if (receiving == null && candidate.mediaType == sending.mediaType && !candidate.receiver.linked
                            && candidate.direction.name().contains("RECV")) {
                        receiving = candidate;
                    }
                }
                // A receiver that is missing is made on the far side without renegotiation. The
                // engine creates receiving transceivers only while setting a remote description.
                if (receiving == null) {
                    receiving = new RtpTransceiver(to, sending.mediaType, RtpTransceiver.RtpTransceiverDirection.RECV_ONLY);
                    to.transceivers.add(receiving);
                }
                receiving.receiver.linked = true;
                sending.sender.far = receiving.receiver;
                RtpTransceiver track = receiving;
                MediaStream[] streams = new MediaStream[sending.sender.streamIds.size()];
                for (int i = 0; i < streams.length; i++) {
                    streams[i] = new MediaStream(sending.sender.streamIds.get(i));
                }
                to.factory.post(() -> {
                    to.observer.onAddTrack(track.receiver, streams);
                    to.observer.onTrack(track);
                });
            }
            for (DataChannel channel : from.channels) {
                if (channel.far == null) {
                    DataChannel arrived = new DataChannel(to, channel.label);
                    arrived.far = channel;
                    channel.far = arrived;
                    // The far copy appears with no SDP negotiation or channel-open handshake. It
                    // is announced by onDataChannel before it opens.
                    to.channels.add(arrived);
                    to.factory.post(() -> arrived.open(true));
                    from.factory.post(() -> channel.open(false));
                }
            }
        }
    }

    /** Transport, candidate pair, local candidate, one entry a data channel and a track. */
    private RTCStatsReport report() {
        // Timestamps are microseconds, as in the engine's stats. Only the counters kept here are
        // reported, under fixed ids such as T, CP and L, and the selected pair always names the
        // loopback host candidate.
        long now = System.currentTimeMillis() * 1000;
        Map<String, RTCStats> stats = new HashMap<>();
        long sent = 0;
        long received = 0;
        for (DataChannel channel : channels) {
            Map<String, Object> members = new HashMap<>();
            members.put("label", channel.label);
            members.put("state", channel.state().name().toLowerCase());
            members.put("messagesSent", channel.messagesSent);
            members.put("bytesSent", channel.bytesSent);
            members.put("messagesReceived", channel.messagesReceived);
            members.put("bytesReceived", channel.bytesReceived);
            stats.put("D" + stats.size(), new RTCStats(now, "data-channel", "D" + stats.size(), members));
            sent += channel.bytesSent;
            received += channel.bytesReceived;
        }
        for (RtpTransceiver transceiver : transceivers) {
            String kind = transceiver.mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO ? "video" : "audio";
            if (transceiver.sender.far != null) {
                Map<String, Object> members = new HashMap<>();
                members.put("kind", kind);
                members.put("framesSent", transceiver.sender.frames);
                members.put("bytesSent", transceiver.sender.bytes);
                stats.put("O" + stats.size(), new RTCStats(now, "outbound-rtp", "O" + stats.size(), members));
                sent += transceiver.sender.bytes;
            }
            if (transceiver.receiver.linked) {
                Map<String, Object> members = new HashMap<>();
                members.put("kind", kind);
                members.put("framesDecoded", transceiver.receiver.frames);
                members.put("bytesReceived", transceiver.receiver.bytes);
                members.put("frameWidth", transceiver.receiver.width);
                members.put("frameHeight", transceiver.receiver.height);
                stats.put("I" + stats.size(), new RTCStats(now, "inbound-rtp", "I" + stats.size(), members));
                received += transceiver.receiver.bytes;
            }
        }
        Map<String, Object> transport = new HashMap<>();
        transport.put("bytesSent", sent);
        transport.put("bytesReceived", received);
        if (far != null && !closed) {
            transport.put("selectedCandidatePairId", "CP");
            Map<String, Object> pair = new HashMap<>();
            pair.put("state", "succeeded");
            pair.put("nominated", true);
            pair.put("localCandidateId", "L");
            pair.put("bytesSent", sent);
            pair.put("bytesReceived", received);
            stats.put("CP", new RTCStats(now, "candidate-pair", "CP", pair));
            Map<String, Object> candidate = new HashMap<>();
            candidate.put("candidateType", "host");
            candidate.put("protocol", "udp");
            candidate.put("address", "127.0.0.1");
            candidate.put("port", socket == null ? 0 : socket.getLocalPort());
            stats.put("L", new RTCStats(now, "local-candidate", "L", candidate));
        }
        stats.put("T", new RTCStats(now, "transport", "T", transport));
        return new RTCStatsReport(now, stats);
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onStandardizedIceConnectionChange(IceConnectionState newState) {}

        default void onConnectionChange(PeerConnectionState newState) {}

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        default void onIceCandidateError(IceCandidateErrorEvent event) {}

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        default void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {}

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {}

        default void onRemoveTrack(RtpReceiver receiver) {}

        default void onTrack(RtpTransceiver transceiver) {}
    }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        public static class Builder {
            private final String uri;
            private String username = "";
            private String password = "";

            Builder(String uri) {
                this.uri = uri;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(List.of(uri), username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public List<IceServer> iceServers;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }
}
