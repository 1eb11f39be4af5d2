/*
 * Runs a coroutine that reads newline-delimited JSON envelopes from the client's reader and hands
 * each one, by its type, to a callback field on the shared SignalingClient. The loop reads a line
 * at a time while client.connected stays true. A line whose decoding or handling throws is logged
 * and skipped. A few types act on the connection itself: ping is answered with pong, busy and
 * usage-revoked disconnect, and bye goes to onRemoteClosed. When the stream ends or a read fails
 * while still connected and before handshakeSent is set, the loop marks the client disconnected,
 * closes its socket and runs fallback unless the remote side already closed.
 */
package unnamed;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.Socket;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import net.obvolia.anydisplay.protocol.AudioConfigMessage;
import net.obvolia.anydisplay.protocol.CameraViewProtocol;
import net.obvolia.anydisplay.protocol.CameraViewState;
import net.obvolia.anydisplay.protocol.ConfigMessage;
import net.obvolia.anydisplay.protocol.DeckHapticTestMessage;
import net.obvolia.anydisplay.protocol.DeckIconMessage;
import net.obvolia.anydisplay.protocol.DeckLayoutMessage;
import net.obvolia.anydisplay.protocol.DeckStateMessage;
import net.obvolia.anydisplay.protocol.MessageEnvelope;
import net.obvolia.anydisplay.protocol.PenConfigMessage;
import net.obvolia.anydisplay.protocol.SignalingMessage;
import net.obvolia.anydisplay.protocol.TouchConfigMessage;
import net.obvolia.anydisplay.protocol.WebcamControlMessage;

import org.json.JSONObject;

public final class SignalingReadLoop extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    /**
     * Receives the CoroutineScope handed to create. invokeSuspend reads it but does not use it
     * further.
     */
    public Object scope;
    public final SignalingClient client;
    public final BufferedReader reader;

    /**
     * The arity 2 passed to SuspendLambda matches the Function2 shape of scope plus continuation.
     */
    public SignalingReadLoop(SignalingClient signalingClient, BufferedReader bufferedReader, Continuation continuation) {
        super(2, continuation);
        this.client = signalingClient;
        this.reader = bufferedReader;
    }

    /**
     * Builds a fresh instance through create and runs its body right away with Unit as the resume
     * value. It always returns Unit rather than a suspension marker.
     */
    @Override
    public final Object invoke(CoroutineScope obj, Continuation<? super Unit> obj2) {
        CoroutineScope coroutineScope = obj;
        SignalingReadLoop signalingReadLoop = (SignalingReadLoop) create(coroutineScope, obj2);
        Unit unit = Unit.INSTANCE;
        signalingReadLoop.invokeSuspend(unit);
        return unit;
    }

    /**
     * Each launch gets its own instance that shares the same client and reader, with the scope
     * stored for invokeSuspend.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        SignalingReadLoop signalingReadLoop = new SignalingReadLoop(this.client, this.reader, continuation);
        signalingReadLoop.scope = obj;
        return signalingReadLoop;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineScope coroutineScope = (CoroutineScope) this.scope;
        SignalingClient signalingClient2;
        // Rethrows if the value this coroutine was resumed with is a failure, before any reading
        // starts.
        ResultKt.throwOnFailure(obj);
        // client.connected is checked again before every read, so clearing it elsewhere stops the
        // loop after the current line.
        while (this.client.connected) {
            try {
                // readLine blocks until a full line, end of stream or an I/O error arrives. A null
                // result at end of stream drops to the teardown after the loop.
                String readLine = this.reader.readLine();
                if (readLine != null) {
                    try {
                        // Decoding or type errors, including a null type hitting the string
                        // switch, are caught below and logged. The loop then continues with the
                        // next line.
                        MessageEnvelope wsEnvelopeDecode = MessageEnvelope.Companion.fromJson(readLine);
                        switch (wsEnvelopeDecode.getType()) {
                            // Each handler field on the client is optional. When a field is null,
                            // the decoded message is dropped without error.
                            case "touch-config":
                                Function1<Object, Object> displayActionHandler = this.client.iceSink;
                                if (displayActionHandler != null) {
                                    displayActionHandler.invoke(TouchConfigMessage.Companion.fromJson(wsEnvelopeDecode.getPayload()));
                                    break;
                                }
                                break;
                            case "ping":
                                // The reply reuses the incoming payload unchanged, with only the
                                // type changed to pong.
                                this.client.writeLine(new MessageEnvelope("pong", wsEnvelopeDecode.getPayload()).toJson());
                                break;
                            case "pen-config":
                                // The payload is wrapped in a JSONObject first, so a payload that
                                // is not a JSON object throws and gets logged. A null decode
                                // result is skipped.
                                PenConfigMessage penConfigMessage = PenConfigMessage.Companion.fromJson(new JSONObject(wsEnvelopeDecode.getPayload()));
                                if (penConfigMessage != null) {
                                    Function1<Object, Object> displayActionHandler2 = this.client.offerSink;
                                    if (displayActionHandler2 != null) {
                                        displayActionHandler2.invoke(penConfigMessage);
                                    }
                                    break;
                                } else {
                                    // continue here, like break, just moves on to the next line,
                                    // because nothing follows the switch inside the loop.
                                    continue;
                                }
                            case "cursor-state":
                                Function1<Object, Object> displayActionHandler3 = this.client.statusSink;
                                if (displayActionHandler3 != null) {
                                    displayActionHandler3.invoke(wsEnvelopeDecode.getPayload());
                                    break;
                                }
                                break;
                            case "busy":
                                // busyListener runs before disconnect, so it observes the client
                                // while it is still connected.
                                Function0<Object> actionTask = this.client.busyListener;
                                if (actionTask != null) {
                                    actionTask.invoke();
                                }
                                this.client.disconnect();
                                // Returns straight away, so the end-of-stream teardown and
                                // fallback below do not run for busy.
                                return Unit.INSTANCE;
                            case "camera-view-state":
                                CameraViewState fromPayload = CameraViewState.Companion.fromPayload(wsEnvelopeDecode.getPayload());
                                if (fromPayload != null) {
                                    Function1<Object, Object> displayActionHandler4 = this.client.displayHandler;
                                    if (displayActionHandler4 != null) {
                                        displayActionHandler4.invoke(fromPayload);
                                        break;
                                    }
                                } else {
                                    continue;
                                }
                                break;
                            case "license-required":
                                Function1<Object, Object> backAction = this.client.backAction;
                                if (backAction != null) {
                                    // The payload goes through SignalingClient.parseTier before it
                                    // reaches backAction.
                                    backAction.invoke(SignalingClient.parseTier(wsEnvelopeDecode.getPayload()));
                                    break;
                                }
                                break;
                            case "config":
                                ConfigMessage configMessage = ConfigMessage.Companion.fromJson(wsEnvelopeDecode.getPayload());
                                Function1<Object, Object> backAction2 = this.client.sessionListener;
                                if (backAction2 != null) {
                                    backAction2.invoke(configMessage);
                                    break;
                                }
                                break;
                            case "deck-haptic-test":
                                DeckHapticTestMessage deckHapticTestMessage = DeckHapticTestMessage.Companion.fromJson(wsEnvelopeDecode.getPayload());
                                if (deckHapticTestMessage != null) {
                                    Function1<Object, Object> deckActionHandler = this.client.stateSink;
                                    if (deckActionHandler != null) {
                                        deckActionHandler.invoke(deckHapticTestMessage);
                                        break;
                                    }
                                } else {
                                    continue;
                                }
                                break;
                            case "deck-icon":
                                DeckIconMessage deckIconMessage = DeckIconMessage.Companion.fromJson(wsEnvelopeDecode.getPayload());
                                if (deckIconMessage != null) {
                                    Function1<Object, Object> deckActionHandler2 = this.client.closeSink;
                                    if (deckActionHandler2 != null) {
                                        deckActionHandler2.invoke(deckIconMessage);
                                        break;
                                    }
                                } else {
                                    continue;
                                }
                                break;
                            case "deck-layout":
                                DeckLayoutMessage deckLayoutMessage = DeckLayoutMessage.Companion.fromJson(wsEnvelopeDecode.getPayload());
                                if (deckLayoutMessage != null) {
                                    Function1<Object, Object> deckActionHandler3 = this.client.errorSink;
                                    if (deckActionHandler3 != null) {
                                        deckActionHandler3.invoke(deckLayoutMessage);
                                        break;
                                    }
                                } else {
                                    continue;
                                }
                                break;
                            case "latency-pong":
                                Function1<Object, Object> displayEventHandler = this.client.relay;
                                if (displayEventHandler != null) {
                                    displayEventHandler.invoke(wsEnvelopeDecode.getPayload());
                                    break;
                                }
                                break;
                            case "bye":
                                // bye does not end the loop here. onRemoteClosed decides what
                                // happens to the connection, and the loop stops once connected
                                // turns false.
                                this.client.onRemoteClosed(CameraViewProtocol.INSTANCE.parseByeReason(wsEnvelopeDecode.getPayload()));
                                break;
                            case "usage-revoked":
                                // wasClosedRemotely makes this run only once. It also suppresses
                                // fallback in both teardown paths, so a revoked session does not
                                // trigger it.
                                if (!this.client.wasClosedRemotely) {
                                    signalingClient2 = this.client;
                                    signalingClient2.wasClosedRemotely = true;
                                    Function0<Object> actionTask2 = signalingClient2.extraBusyListener;
                                    if (actionTask2 != null) {
                                        actionTask2.invoke();
                                    }
                                    signalingClient2.disconnect();
                                    break;
                                } else {
                                    continue;
                                }
                            case "privacy-approval-pending":
                                // privacy-approval-pending payloads go to onTimeoutMessage as raw
                                // text, with no decoding here.
                                this.client.onTimeoutMessage(wsEnvelopeDecode.getPayload());
                                break;
                            case "camera-view-unavailable":
                                Function1<Object, Object> displayActionHandler5 = this.client.extraDisplayHandler;
                                if (displayActionHandler5 != null) {
                                    displayActionHandler5.invoke(CameraViewProtocol.INSTANCE.parseUnavailableReason(wsEnvelopeDecode.getPayload()));
                                    break;
                                }
                                break;
                            case "signaling":
                                SignalingMessage signalingMessage = SignalingMessage.Companion.fromJson(wsEnvelopeDecode.getPayload());
                                Function1<Object, Object> backAction3 = this.client.handshakeListener;
                                if (backAction3 != null) {
                                    backAction3.invoke(signalingMessage);
                                    break;
                                }
                                break;
                            case "audio-config":
                                // Like pen-config, the payload must parse as a JSON object. A null
                                // decode result is skipped.
                                AudioConfigMessage audioConfigMessage = AudioConfigMessage.Companion.fromJson(new JSONObject(wsEnvelopeDecode.getPayload()));
                                if (audioConfigMessage != null) {
                                    Function1<Object, Object> displayActionHandler6 = this.client.answerSink;
                                    if (displayActionHandler6 != null) {
                                        displayActionHandler6.invoke(audioConfigMessage);
                                        break;
                                    }
                                } else {
                                    continue;
                                }
                                break;
                            case "webcam-control":
                                WebcamControlMessage webcamControlMessage = WebcamControlMessage.Companion.fromJson(wsEnvelopeDecode.getPayload());
                                if (webcamControlMessage != null) {
                                    Function1<Object, Object> displayActionHandler7 = this.client.deckSink;
                                    if (displayActionHandler7 != null) {
                                        displayActionHandler7.invoke(webcamControlMessage);
                                        break;
                                    }
                                } else {
                                    continue;
                                }
                                break;
                            case "deck-state":
                                DeckStateMessage deckStateMessage = DeckStateMessage.Companion.fromJson(wsEnvelopeDecode.getPayload());
                                if (deckStateMessage != null) {
                                    Function1<Object, Object> deckActionHandler4 = this.client.dataSink;
                                    if (deckActionHandler4 != null) {
                                        deckActionHandler4.invoke(deckStateMessage);
                                        break;
                                    }
                                } else {
                                    continue;
                                }
                                break;
                            case "deck-disconnect":
                                // deck-disconnect and deck-replaced carry no payload for their
                                // listeners, which are invoked with no arguments.
                                Function0<Object> listener = this.client.voidListener;
                                if (listener != null) {
                                    listener.invoke();
                                }
                                break;
                            case "deck-replaced":
                                Function0<Object> listener2 = this.client.tierSink;
                                if (listener2 != null) {
                                    listener2.invoke();
                                    break;
                                }
                                break;
                            // Unknown types are ignored, so newer message types do not break older
                            // clients.
                            default:
                                break;
                        }

                    } catch (Exception e) {
                        // The offending raw line goes into the log with the exception, and reading
                        // carries on.
                        Log.w("SignalingClient", "Invalid message: " + readLine, e);
                    }
                } else {
                    // End of stream leaves the loop and falls through to the teardown below.
                    break;
                }
            } catch (IOException iOException) {
                // Nothing is done if connected was already cleared, since a deliberate disconnect
                // closing the socket can cause this read error.
                if (this.client.connected) {
                    // Once handshakeSent is set, a read failure is not reported and no fallback
                    // runs. The coroutine just ends.
                    if (!this.client.handshakeSent.get()) {
                        Log.e("SignalingClient", "Control read error", iOException);
                        // connected is cleared before the socket closes, so the loop condition and
                        // other checks see the client as down.
                        this.client.connected = false;
                        // Close failures are swallowed because the connection is being abandoned
                        // anyway.
                        try {
                            Socket socket = this.client.socket;
                            if (socket != null) {
                                socket.close();
                            }
                        } catch (Throwable ignored) {
                        }
                        // fallback runs only when the remote side has not already closed the
                        // session through usage-revoked or similar.
                        if (!this.client.wasClosedRemotely) {
                            Function0<Object> actionTask3 = this.client.fallback;
                            if (actionTask3 != null) {
                                actionTask3.invoke();
                            }
                        }
                    }
                }
                // Every I/O error ends the coroutine, whether or not teardown ran.
                return Unit.INSTANCE;
            }
        }
        // The loop also exits when connected is cleared elsewhere. In that case, or once the
        // handshake was sent, no teardown is done here.
        if (!this.client.connected || this.client.handshakeSent.get()) {
            return Unit.INSTANCE;
        }
        // Same teardown order as the read-error path: clear connected, close the socket, then
        // maybe run fallback.
        this.client.connected = false;
        try {
            Socket socket = this.client.socket;
            if (socket != null) {
                socket.close();
            }
        } catch (Throwable ignored) {
        }
        if (!this.client.wasClosedRemotely) {
            Function0<Object> actionTask4 = this.client.fallback;
            if (actionTask4 != null) {
                actionTask4.invoke();
            }
        }

        return Unit.INSTANCE;
    }
}
