/*
 * Toggles talkback audio on a WebRtcSession. It reads the peer connection under the session lock
 * and finds the RtpSender of the first audio transceiver that can send. It then either attaches
 * the session's talkback track, creating the source and track on first use, or detaches the track
 * and calls disposeTalkback. The callback always receives a Boolean: false when enabling finds no
 * sender or fails, the setTrack result when enabling succeeds, and true on disabling.
 */
package unnamed;

import android.util.Log;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;

/**
 * Attaches the talkback microphone track to the audio sender, or detaches it,
 * and reports the outcome to the callback. Runs on the session's executor (WebRtcSession.post).
 */
public final class TalkbackToggleTask2 implements Function0<Object> {
    /**
     * Is invoked exactly once per run, with a Boolean.
     */
    public final Function1<Object, Object> callback;
    public final WebRtcSession session;
    public final boolean talkbackEnabled;

    public TalkbackToggleTask2(WebRtcSession webRtcSession, boolean z, Function1<Object, Object> backAction) {
        this.session = webRtcSession;
        this.talkbackEnabled = z;
        this.callback = backAction;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        WebRtcSession webRtcSession = this.session;
        boolean z = this.talkbackEnabled;
        Function1<Object, Object> backAction = this.callback;
        PeerConnection peerConnection;
        // released and peerConnection are read together under the lock, so a released session
        // yields no connection.
        synchronized (webRtcSession.lock) {
            peerConnection = webRtcSession.released ? null : webRtcSession.peerConnection;
        }
        Object sender;
        if (peerConnection != null) {
            try {
                Iterable<RtpTransceiver> transceivers = peerConnection.getTransceivers();
                if (transceivers != null) {
                    // First live audio transceiver that is able to send.
                    RtpTransceiver audioTransceiver = null;
                    for (RtpTransceiver transceiver : transceivers) {
                        if (transceiver.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO
                                && !transceiver.isStopped()
                                && (transceiver.getDirection() == RtpTransceiver.RtpTransceiverDirection.SEND_RECV
                                || transceiver.getDirection() == RtpTransceiver.RtpTransceiverDirection.SEND_ONLY)) {
                            audioTransceiver = transceiver;
                            break;
                        }
                    }
                    sender = audioTransceiver != null ? audioTransceiver.getSender() : null;
                } else {
                    sender = null;
                }
            } catch (Throwable th) {
                // A failure while scanning transceivers is kept as a Result.Failure and then
                // handled the same as finding no sender.
                sender = ResultKt.createFailure(th);
            }
        } else {
            sender = null;
        }
        RtpSender rtpSender = (RtpSender) (sender instanceof Result.Failure ? null : sender);
        if (z) {
            if (rtpSender == null) {
                Log.w("WebRTCSession", "talkback: no sendrecv audio transceiver");
                backAction.invoke(Boolean.FALSE);
            } else {
                Object result;
                try {
                    AudioTrack audioTrack = webRtcSession.talkbackTrack;
                    // The source and track are built once, with the four audio-processing
                    // constraints on, and kept on the session so later enables reuse them.
                    if (audioTrack == null) {
                        MediaConstraints mediaConstraints = new MediaConstraints();
                        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
                        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
                        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
                        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));
                        AudioSource audioSource = webRtcSession.talkbackSource = webRtcSession.peerFactory.createAudioSource(mediaConstraints);
                        audioTrack = webRtcSession.peerFactory.createAudioTrack("anydisplay-talkback", audioSource);
                        webRtcSession.talkbackTrack = audioTrack;
                    }
                    // Passing false for takeOwnership leaves the track owned by the session rather
                    // than the sender. The returned boolean goes to the callback.
                    result = rtpSender.setTrack(audioTrack, false);
                } catch (Throwable th2) {
                    result = ResultKt.createFailure(th2);
                }
                // Any thrown error is logged and becomes false, so the cast below only ever sees a
                // Boolean.
                Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
                if (error != null) {
                    Log.w("WebRTCSession", "talkback mic failed", error);
                    result = Boolean.FALSE;
                }
                backAction.invoke((Boolean) result);
            }
        } else {
            // Disabling proceeds even without a sender: a detach error is swallowed,
            // disposeTalkback() still runs, and the callback always gets true.
            if (rtpSender != null) {
                try {
                    rtpSender.setTrack(null, false);
                } catch (Throwable th3) {
                    // A failure to detach the track is ignored.
                }
            }
            webRtcSession.disposeTalkback();
            backAction.invoke(Boolean.TRUE);
        }
        return unit;
    }
}
