/*
 * Dispatches one of several callbacks by kind. Each branch casts first, second and the invoked
 * argument to its own types, and each returns Unit except kind 3, which returns a Boolean. Kind 0
 * launches viewer-feedback handling in the host's work scope, kind 1 feeds 48 kHz mono microphone
 * samples into the audio encoder, and kind 2 hands a sign-in result to the UI thread. Kind 3
 * matches a server by name or host, kind 5 posts a decoder error, kind 6 sends local UDP
 * candidates over signaling, and kind 7 settles a TURN permission request.
 */
package unnamed;

import android.media.MediaCodec;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.protocol.SignalingMessage;
import net.obvolia.anydisplay.protocol.UdpCandidateMessage;

import org.webrtc.audio.JavaAudioDeviceModule;

import androidx.activity.result.ActivityResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * A single callback class whose behaviour is picked by kind. first and second are cast differently
 * in each branch, so they must match the kind; other kinds do nothing.
 */
public final class SwitchingCallback implements Function1 {
    /**
     * Selects the branch in invoke; first and second must be of the types that branch casts to, or
     * the cast throws ClassCastException.
     */
    public final byte kind;
    public final Object first;
    public final Object second;

    public SwitchingCallback(Object first, Object second, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object other) {
        switch (this.kind) {
            case 0: {
                CameraShareHost host = (CameraShareHost) this.first;
                IncomingRequestState request = (IncomingRequestState) this.second;
                boolean value = (Boolean) other;
                // The viewer's UDP feedback started or stopped: ViewerFeedback switches WebRTC video.
                BuildersKt.launch(host.workScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, continuation) -> ViewerFeedbackTaskKt.ViewerFeedback(host, request, value, continuation));
                return Unit.INSTANCE;
            }
            case 1: {
                AudioCapture audioCapture = (AudioCapture) this.first;
                UdpCameraVideoSession cameraVideoSession = (UdpCameraVideoSession) this.second;
                JavaAudioDeviceModule.AudioSamples samples = (JavaAudioDeviceModule.AudioSamples) other;

                // Only 48 kHz mono is fed to the encoder.
                if (samples.getSampleRate() != 48000
                        || samples.getChannelCount() != 1) {

                    // The flag makes the warning appear once per session object while the format
                    // stays unsupported.
                    if (!cameraVideoSession.micWarningLogged) {
                        cameraVideoSession.micWarningLogged = true;

                        Log.w(
                                "CameraUdpVideo",
                                "[CameraView] mic "
                                        + samples.getSampleRate()
                                        + "Hz ch="
                                        + samples.getChannelCount()
                                        + " \u2014 UDP audio off (WebRTC audio stays)");
                    }

                    return Unit.INSTANCE;
                }

                // Samples arrive as bytes at two bytes per mono sample, which is why the timestamp
                // step below counts samples as bytes / 2.
                byte[] shortData = samples.getData();

                int bytes = shortData.length;

                // Holds the AudioCapture lock while queuing buffers; a null codec or a set
                // released flag drops this chunk.
                synchronized (audioCapture) {
                    MediaCodec codec = audioCapture.codec;
                    if (codec == null || audioCapture.released) {
                        return Unit.INSTANCE;
                    }

                    int pos = 0;

                    try {
                        while (pos < bytes) {
                            // Zero timeout: if no input buffer is free right away, the rest of
                            // this chunk is dropped rather than waited for.
                            int index = codec.dequeueInputBuffer(0L);
                            if (index < 0) {
                                break;
                            }

                            ByteBuffer inputBuffer = codec.getInputBuffer(index);
                            if (inputBuffer == null) {
                                break;
                            }

                            ((Buffer) inputBuffer).clear();
                            int toCopy = Math.min(inputBuffer.remaining(), bytes - pos);

                            inputBuffer.put(shortData, pos, toCopy);
                            codec.queueInputBuffer(index, 0, toCopy, audioCapture.presentationTimeUs, 0);
                            // Advances only by what was queued: 960 bytes are 480 samples, which
                            // at 48000 Hz add 10000 µs.
                            audioCapture.presentationTimeUs += toCopy / 2L * 1000000L / 48000L;
                            pos += toCopy;
                        }

                        // Pulls whatever encoded output is ready after each chunk; a failure here
                        // or in the loop is logged and the chunk is abandoned.
                        audioCapture.drainOutput(codec);
                    } catch (Throwable failure) {
                        Log.w("UdpOpusEncoder", "Opus encode failed", failure);
                    }
                }

                return Unit.INSTANCE;
            }
            case 2: {
                ConnectActivity activity = (ConnectActivity) this.first;
                ActivityResult authData = (ActivityResult) this.second;
                // other is the kotlin Result value of the sign-in (Unit or a Result.Failure).
                Object result = other;
                // runOnUiThread runs the task at once when already on the UI thread, and otherwise
                // queues it there.
                activity.runOnUiThread(new ViewDispatchTask(activity, result, authData, (byte) 0));
                return Unit.INSTANCE;
            }
            case 3: {
                UsbProbeResult usbProbeResult = (UsbProbeResult) this.first;
                String host = (String) this.second;
                ServerInfo serverInfo = (ServerInfo) other;

                // True when either the name or the host matches, so a server with the probe's name
                // but another host still matches.
                return !Intrinsics.areEqual(serverInfo.name, usbProbeResult.name)
                        && !Intrinsics.areEqual(serverInfo.host, host) ? false : true;
            }
            case 5: {
                NativeVideoSession session = (NativeVideoSession) this.first;
                HardwareDecoder decoder = (HardwareDecoder) this.second;
                String text = (String) other;
                // The decoder error is handled on the decode thread.
                session.post(() -> {
                    session.onDecoderError(decoder, text);
                    return Unit.INSTANCE;
                });
                return Unit.INSTANCE;
            }
            case 6: {
                NativeVideoSession session = (NativeVideoSession) this.first;
                String sessionId = (String) this.second;
                Iterable candidates = (List) other;
                Function1 sender = session.signaling;
                // Sized from the candidate list (10 if it is not a Collection), with one
                // UdpCandidateMessage per candidate in list order.
                ArrayList messages = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(candidates, 10));
                for (IceCandidate2 candidate : (Iterable<IceCandidate2>) candidates) {
                    messages.add(new UdpCandidateMessage(candidate.address, candidate.port, candidate.type));
                }
                // Sent as a single native-udp message carrying the session id and all candidates,
                // with every other field null.
                sender.invoke(new SignalingMessage("native-udp", null, null, null, null, null, null, null, sessionId, messages, null,
                        null, null, null, null, null, null, null, null, null));
                return Unit.INSTANCE;
            }
            case 7: {
                TurnClient client = (TurnClient) this.first;
                List addresses = (List) this.second;
                AuthResponse response = (AuthResponse) other;
                // The addresses leave sentAddresses whether or not the request succeeded.
                client.sentAddresses.removeAll(addresses);
                if (response != null) {
                    // On success, every address is stamped with the same clock reading in
                    // lastSentTimes; a null response only logs.
                    long now = ((Number) client.clock.invoke()).longValue();
                    for (String address : (List<String>) addresses) {
                        client.lastSentTimes.put(address, now);
                    }
                } else {
                    client.logger.invoke("TURN permission failed for " + addresses.size() + " address(es); retrying");
                }
                return Unit.INSTANCE;
            }
        }
        // Other kinds do nothing here: a kotlinx kind R8 had merged into this class is in
        // SwitchingCallback.lib.java and a kind of another app version in SwitchingCallback.other.java,
        // both kept out of the build.
        return Unit.INSTANCE;
    }
}
