/*
 * Receives WebRTC PeerConnection callbacks for one WebRtcSession and forwards the ones it handles,
 * tagged with the generation captured at construction. Data-channel and track events take
 * session.lock and act only while the session is not released and its generation still matches;
 * ICE events go through connectionFor(generation) instead. Data channels are sorted by label into
 * the session's channel fields. Incoming audio and video tracks are stored on the session before
 * the listener hears of them, and the remaining callbacks are ignored.
 */
package unnamed;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import org.webrtc.AudioTrack;
import org.webrtc.CandidatePairChangeEvent;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.VideoTrack;

public final class PeerObserver implements PeerConnection.Observer {
    public final WebRtcSession session;
    /**
     * Identifies which connection attempt this observer belongs to; events under an older
     * generation are discarded rather than applied to a newer connection.
     */
    public final long generation;

    public PeerObserver(WebRtcSession session, long generation) {
        this.session = session;
        this.generation = generation;
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreamArr) {
    }

    @Override
    public void onConnectionChange(PeerConnection.PeerConnectionState peerConnectionState) {
    }

    @Override
    public void onDataChannel(DataChannel channel) {
        WebRtcSession session = this.session;
        long generation = this.generation;
        synchronized (session.lock) {
            // A channel for a released session or an older generation is closed and then disposed
            // at once; each call sits in its own try block, so a failing close still lets dispose
            // run, and both errors are swallowed.
            if (session.released || session.generation != generation) {
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (Throwable th) {
                    }
                }
                if (channel != null) {
                    try {
                        channel.dispose();
                    } catch (Throwable th2) {
                    }
                }
            } else if (Intrinsics.areEqual(channel != null ? channel.label() : null, "pen-state")) {
                session.penStateChannel = channel;
            } else if (Intrinsics.areEqual(channel != null ? channel.label() : null, "desktop-input")) {
                session.desktopInputChannel = channel;
                Objects.toString(channel.state());
            } else {
                if (Intrinsics.areEqual(channel != null ? channel.label() : null, "native-video")) {
                    session.nativeVideoChannel = channel;
                    Objects.toString(channel.state());
                    // Only native-video and the fallback input channel get a DataChannelObserver,
                    // and native-video's observer also receives the channel itself.
                    channel.registerObserver(new DataChannelObserver(session, generation, channel));
                    // A channel that is already open when it arrives triggers onOpen here, using
                    // session.connection read while the lock is still held.
                    if (channel.state() == DataChannel.State.OPEN) {
                        ActiveConnection listener = session.connection;
                        if (listener != null) {
                            listener.onOpen();
                        }
                    }
                } else {
                    // Any other label, including a null channel, is stored as the input channel,
                    // so a null channel here clears inputChannel.
                    session.inputChannel = channel;
                    if (channel != null) {
                        channel.registerObserver(new DataChannelObserver(session, generation));
                    }
                }
            }
        }
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        // Null candidates are dropped. Delivery happens only when connectionFor returns a listener
        // for this generation.
        if (iceCandidate != null) {
            WebRtcSession session = this.session;
            long generation = this.generation;
            ActiveConnection listener = session.connectionFor(generation);
            if (listener != null) {
                listener.onIceCandidate(iceCandidate);
            }
        }
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidateArr) {
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        // Null states are dropped; otherwise the state goes to the listener that connectionFor
        // returns for this generation, if there is one.
        if (iceConnectionState != null) {
            WebRtcSession session = this.session;
            long generation = this.generation;
            ActiveConnection listener = session.connectionFor(generation);
            if (listener != null) {
                listener.onIceConnectionChange(iceConnectionState);
            }
        }
    }

    @Override
    public void onIceConnectionReceivingChange(boolean z) {
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
    }

    @Override
    public void onRenegotiationNeeded() {
    }

    @Override
    public void onSelectedCandidatePairChanged(CandidatePairChangeEvent candidatePairChangeEvent) {
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
    }

    @Override
    public void onTrack(RtpTransceiver rtpTransceiver) {
        MediaStreamTrack mediaStreamTrack;
        RtpReceiver receiver;
        // A missing transceiver or receiver leaves the track null, which matches neither
        // instanceof test, so the event is ignored.
        if (rtpTransceiver != null && (receiver = rtpTransceiver.getReceiver()) != null) {
            mediaStreamTrack = receiver.track();
        } else {
            mediaStreamTrack = null;
        }
        if (mediaStreamTrack instanceof VideoTrack) {
            WebRtcSession session = this.session;
            long generation = this.generation;
            ActiveConnection listener;
            synchronized (session.lock) {
                if (session.released || session.generation != generation) {
                    return;
                }
                session.videoTrack = (VideoTrack) mediaStreamTrack;
                // The listener is read under the lock but called after the lock is released, so
                // listener code runs without holding session.lock.
                listener = session.connection;
            }
            if (listener != null) {
                listener.onVideoTrack((VideoTrack) mediaStreamTrack);
            }
        } else if (mediaStreamTrack instanceof AudioTrack) {
            WebRtcSession session2 = this.session;
            long generation2 = this.generation;
            ActiveConnection listener2;
            synchronized (session2.lock) {
                if (session2.released || session2.generation != generation2) {
                    return;
                }
                session2.audioTrack = (AudioTrack) mediaStreamTrack;
                ((AudioTrack) mediaStreamTrack).setEnabled(session2.micMuted);
                // With talkback enabled, the incoming audio is silenced by setting its volume to
                // zero; a failure there is ignored, and the track is still stored and reported.
                if (session2.talkbackEnabled) {
                    try {
                        ((AudioTrack) mediaStreamTrack).setVolume(0.0d);
                    } catch (Throwable th) {
                    }
                }
                // No level sinks are attached here: the org.webrtc build in use has no
                // AudioTrack sinks.
                listener2 = session2.connection;
            }
            if (listener2 != null) {
                listener2.onAudioTrack((AudioTrack) mediaStreamTrack);
            }
        }
    }
}
