/*
 * Runs one of many small tasks chosen by a kind byte, each casting the stored target to the type
 * that kind expects and acting on it: view changes, resource releases, a latch count-down and a
 * result callback. Kind 25 runs a whole viewer media session on the calling thread. It opens a UDP
 * socket, gathers local ICE candidates (with an optional TURN client), hands them to the candidate
 * sender, then loops receiving packets and copying session statistics into the shared IceState
 * until that state is closed. Kind 16 drains a NativeVideoSession task queue until the session is
 * released, then frees its decoder.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import net.obvolia.anydisplay.CameraShareActivity;

import org.webrtc.EglBase;
import org.webrtc.VideoFrame;

/**
 * Pairs a target with a kind; run() casts the target for that kind, so a mismatched pair fails
 * with ClassCastException only when run.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run(); a value with no case makes run() return without doing anything.
     */
    public final byte kind;
    public final Object target;

    public DispatchRunnable(Object obj, byte b) {
        this.kind = b;
        this.target = obj;
    }

    /**
     * Blocks the running thread until iceState.closed is seen or the loop throws; once the socket
     * is published, every exit closes the session, stops the TURN client and clears socket and
     * turnClient.
     */
    private final void runViewerSession() {
        IceState iceState = (IceState) this.target;
        DatagramSocket datagramSocket;
        try {
            // Created unbound with null so reuse-address can be set before binding; port 0 lets
            // the system pick a free port on all interfaces.
            datagramSocket = new DatagramSocket(null);
            datagramSocket.setReuseAddress(false);
            datagramSocket.bind(new InetSocketAddress(InetAddress.getByName("0.0.0.0"), 0));
            try {
                // An 8 MiB request that the system may refuse or clamp; a failure keeps the
                // default size and does not abort setup.
                datagramSocket.setReceiveBufferSize(8388608);
            } catch (Throwable th) {
            }
            try {
                datagramSocket.setSendBufferSize(4194304);
            } catch (Throwable th2) {
            }
            // The 10 ms timeout makes receive() return regularly, so candidates, TURN timers and
            // ticks are serviced even when no datagrams arrive.
            datagramSocket.setSoTimeout(10);
        } catch (Exception e) {
            Log.w("UdpMedia", "viewer open failed: " + e.getMessage());
            return;
        }
        // Another thread may close the state during setup; the socket is then closed and never
        // stored or used.
        if (iceState.closed) {
            try {
                datagramSocket.close();
            } catch (Throwable th3) {
            }
        } else {
            iceState.socket = datagramSocket;
            datagramSocket.getLocalPort();
            Object receiveBufferSize;
            try {
                receiveBufferSize = datagramSocket.getReceiveBufferSize();
            } catch (Throwable th) {
                receiveBufferSize = ResultKt.createFailure(th);
            }
            Integer fallbackSize = -1;
            (receiveBufferSize instanceof Result.Failure ? fallbackSize : receiveBufferSize).toString();
            // The session key, the socket send, the frame and message sinks of the session, a log
            // line sink, the clock, and whether the TURN relay got an allocation.
            WebRtcViewerSession webRtcViewerSession = new WebRtcViewerSession(iceState.key, new ActionDispatcher(iceState, datagramSocket, (byte) 5), iceState.frameSink, message -> {
                Log.i("UdpMedia", message);
                return Unit.INSTANCE;
            }, SystemClock::elapsedRealtime, iceState.messageSink, new ValueSupplier3(iceState, (byte) 0));
            // 65536 bytes covers the largest possible UDP payload, so no datagram is truncated.
            byte[] bArr = new byte[65536];
            DatagramPacket datagramPacket = new DatagramPacket(bArr, 65536);
            try {
                try {
                    // Returns the local candidates and the TURN client, which may be null when no
                    // relay is in use.
                    Pair codecFilterFactory = CompatUtils.gatherCandidates(datagramSocket, bArr, datagramPacket, iceState.turn, new ValueSupplier3(iceState, (byte) 1));
                    iceState.turnClient = (TurnClient) codecFilterFactory.getSecond();
                    List<IceCandidate2> arrayList = (List<IceCandidate2>) codecFilterFactory.getFirst();
                    // Checked again because closing may have happened while candidates were
                    // gathered.
                    if (!iceState.closed) {
                        CollectionsKt.joinToString(arrayList, ",", "", "", -1, "...", null);
                        Object resultValue;
                        try {
                            // A signaling failure is only logged; the loop still runs and can
                            // still connect through candidates that arrive later.
                            iceState.candidateSender.invoke(arrayList);
                            resultValue = Unit.INSTANCE;
                        } catch (Throwable th4) {
                            resultValue = ResultKt.createFailure(th4);
                        }
                        Throwable th5 = resultValue instanceof Result.Failure ? ((Result.Failure) resultValue).exception : null;
                        if (th5 != null) {
                            Log.w("UdpMedia", "candidate signaling failed", th5);
                        }
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        long lastTick = 0L;
                        // Each outer pass drains every queued remote candidate list first, then
                        // does one receive-and-housekeeping step; the inner loop leaves only
                        // through the break after that step.
                        while (!iceState.closed) {
                            while (true) {
                                List list = iceState.remoteCandidates.poll();
                                if (list == null) {
                                    try {
                                        // receive() shrinks the packet length to the last
                                        // datagram, so it is reset to the full buffer before each
                                        // call.
                                        datagramPacket.setData(bArr, 0, 65536);
                                        datagramSocket.receive(datagramPacket);
                                        CompatUtils.processIncomingPacket(bArr, datagramPacket, iceState.turnClient, new PacketHandler(webRtcViewerSession, (byte) 4));
                                    } catch (SocketTimeoutException unused) {
                                    }
                                    TurnClient turnClient2 = iceState.turnClient;
                                    if (turnClient2 != null) {
                                        turnClient2.checkTimers();
                                    }
                                    long j = SystemClock.elapsedRealtime();
                                    if (!iceState.pendingSends.isEmpty()) {
                                        // Queued sends are pushed through the session with the
                                        // current time only when there are any.
                                        iceState.flushPending(webRtcViewerSession, j);
                                    }
                                    // Ticks at most once per 10 ms: after a tick at 1000, a pass
                                    // at 1005 skips and one at 1010 ticks; with lastTick 0 the
                                    // first pass always ticks.
                                    if (j - lastTick >= 10) {
                                        webRtcViewerSession.tick();
                                        iceState.rttMs = webRtcViewerSession.rttEstimate;
                                        iceState.candidateType = webRtcViewerSession.pathDescription;
                                        iceState.frameDelayMs = webRtcViewerSession.estimateDelayMs();
                                        // The session counts lost chunks as its hit rate.
                                        iceState.lossPercent = webRtcViewerSession.hitRatePercent;
                                        // Milliseconds since the path last saw activity, by the
                                        // session's own clock; 0 while no path exists.
                                        iceState.idleMillis = webRtcViewerSession.viewerPath == null ? 0L : ((Number) webRtcViewerSession.clock.invoke()).longValue() - webRtcViewerSession.lastPathActivity;
                                        // Hole punching is disabled only when it failed before any
                                        // connection was made.
                                        if (webRtcViewerSession.holePunchFailed && !iceState.connected) {
                                            iceState.holePunchAllowed = false;
                                        }
                                        // connected latches: once a path exists it is never reset
                                        // here.
                                        if (!iceState.connected && webRtcViewerSession.viewerPath != null) {
                                            iceState.connected = true;
                                            Intrinsics.areEqual(webRtcViewerSession.pathDescription, "relay");
                                        }
                                        lastTick = j;
                                    }
                                    // elapsedRealtime is reused as the start of a 2000 ms window,
                                    // moved forward each time the window passes.
                                    if (j - elapsedRealtime >= 2000) {
                                        if (webRtcViewerSession.viewerPath != null) {
                                            webRtcViewerSession.estimateDelayMs();
                                            webRtcViewerSession.peerStates.size();
                                        }
                                        elapsedRealtime = j;
                                    }
                                    break;
                                }
                                // After the session takes the new candidates, the TURN client gets
                                // the addresses of the session's whole candidate list, not just
                                // the new ones.
                                webRtcViewerSession.onRemoteCandidates(list);
                                TurnClient turnClient = iceState.turnClient;
                                if (turnClient != null) {
                                    Iterable iterable = webRtcViewerSession.candidates;
                                    ArrayList addresses = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                                    Iterator it = iterable.iterator();
                                    while (it.hasNext()) {
                                        addresses.add(((IceCandidate2) it.next()).address);
                                    }
                                    turnClient.addAddresses(addresses);
                                }
                            }
                        }
                    }
                } catch (Exception e2) {
                    // Errors are logged only while the state is still open, so failures caused by
                    // shutting down stay quiet.
                    if (!iceState.closed) {
                        Log.w("UdpMedia", "viewer loop ended: " + e2.getMessage());
                    }
                }
            } catch (Throwable th7) {
                // Reached for throwables the inner catch does not handle, or ones thrown from it;
                // the same cleanup runs before rethrowing.
                webRtcViewerSession.close();
                TurnClient turnClient4 = iceState.turnClient;
                if (turnClient4 != null) {
                    turnClient4.stop();
                }
                iceState.turnClient = null;
                try {
                    datagramSocket.close();
                } catch (Throwable th6) {
                }
                iceState.socket = null;
                throw th7;
            }
            // Normal exit: the session is closed before the TURN client stops and the socket
            // closes.
            webRtcViewerSession.close();
            TurnClient turnClient5 = iceState.turnClient;
            if (turnClient5 != null) {
                turnClient5.stop();
            }
            iceState.turnClient = null;
            try {
                datagramSocket.close();
            } catch (Throwable th8) {
            }
            iceState.socket = null;
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kinds not listed below do nothing here: the library kinds R8 had merged into this class
        // are in DispatchRunnable.lib.java, kept out of the build.
        switch (this.kind) {
            case 0:
                ((CameraShareActivity) this.target).setControlsVisible(false);
                return;
            case 2:
                ((BaseActivity) this.target).invalidateOptionsMenu();
                return;
            case 5:
                // Removes the image from its parent when the parent is a ViewGroup; a detached
                // view is left alone.
                ImageView imageView = (ImageView) this.target;
                ViewParent parent = imageView.getParent();
                ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                if (viewGroup != null) {
                    viewGroup.removeView(imageView);
                    return;
                }
                return;
            case 6:
                LinearLayout linearLayout = (LinearLayout) this.target;
                // GONE, so the view also gives up its layout space.
                linearLayout.setVisibility(View.GONE);
                return;
            case 10:
                ((EglBase.EglConnection) this.target).release();
                return;
            case 12:
                ((VideoFrame.I420Buffer) this.target).release();
                return;
            case 14:
                ((TextView) this.target).sendAccessibilityEvent(8);
                return;
            case 15:
                EventChannel eventChannel = (EventChannel) this.target;
                eventChannel.container.removeView(eventChannel.child);
                return;
            case 16:
                // released is checked only between tasks, so a thread waiting in take() stays
                // blocked until another task arrives or it is interrupted; interruption ends the
                // loop.
                NativeVideoSession nativeVideoSession = (NativeVideoSession) this.target;
                while (!nativeVideoSession.released) {
                    Runnable task;
                    try {
                        task = (Runnable) nativeVideoSession.taskQueue.take();
                    } catch (InterruptedException unused) {
                        break;
                    }
                    try {
                        task.run();
                    } catch (Exception e) {
                        Log.w("NativeVideo", "decode task failed", e);
                    }
                }
                // The decoder is released on this same worker thread after the queue stops.
                HardwareDecoder hardwareDecoder = nativeVideoSession.decoder;
                if (hardwareDecoder != null) {
                    hardwareDecoder.release();
                }
                nativeVideoSession.decoder = null;
                return;
            case 17:
                ((ViewGroup) this.target).setVisibility(8);
                return;
            case 18:
                ((RemoteControlToolbar) this.target).fitToolbarWidth();
                return;
            case 21:
                View view = (View) this.target;
                ((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 0);
                return;
            case 22:
                ((CountDownLatch) this.target).countDown();
                return;
            case 23:
                ((TurnTestResultHandler) this.target).invoke(IceResult.NO_RESPONSE);
                return;
            case 25:
                runViewerSession();
                return;
            case 27:
                ((UsbWebcamEncoder) this.target).stop();
                return;
        }
    }
}
