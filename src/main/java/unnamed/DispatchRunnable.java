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
 * Runs one of several unrelated actions, chosen by kind, on target. Each kind casts target to a
 * fixed type, so pairing a kind with a target of another type fails with a ClassCastException when
 * run.
 */
public final class DispatchRunnable implements Runnable {
    public final byte kind;
    public final Object target;

    public DispatchRunnable(Object obj, byte b) {
        this.kind = b;
        this.target = obj;
    }

    /**
     * Viewer side of the UDP media path. It runs the session loop on the calling thread until
     * iceState.closed is set or an exception ends it, then always releases the session, the TURN
     * client and the socket.
     */
    private final void runViewerSession() {
        IceState iceState = (IceState) this.target;
        DatagramSocket datagramSocket;
        try {
            datagramSocket = new DatagramSocket(null);
            datagramSocket.setReuseAddress(false);
            // Binding to port 0 takes an ephemeral local port on all interfaces.
            datagramSocket.bind(new InetSocketAddress(InetAddress.getByName("0.0.0.0"), 0));
            // Buffer sizes are best effort: a platform that refuses them still gets a working
            // socket.
            try {
                datagramSocket.setReceiveBufferSize(8388608);
            } catch (Throwable th) {
            }
            try {
                datagramSocket.setSendBufferSize(4194304);
            } catch (Throwable th2) {
            }
            // A 10 ms read timeout keeps receive from blocking, so the loop can still drain
            // queues, run TURN timers and tick the session when no packets arrive.
            datagramSocket.setSoTimeout(10);
        } catch (Exception e) {
            Log.w("UdpMedia", "viewer open failed: " + e.getMessage());
            return;
        }
        // The session may have been closed while the socket was opening; then the socket is
        // dropped and nothing else starts.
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
            // One 64 KiB buffer is reused for every datagram so the loop allocates nothing per
            // packet.
            byte[] bArr = new byte[65536];
            DatagramPacket datagramPacket = new DatagramPacket(bArr, 65536);
            try {
                try {
                    Pair codecFilterFactory = CompatUtils.gatherCandidates(datagramSocket, bArr, datagramPacket, iceState.turn, new ValueSupplier3(iceState, (byte) 1));
                    iceState.turnClient = (TurnClient) codecFilterFactory.getSecond();
                    List<IceCandidate2> arrayList = (List<IceCandidate2>) codecFilterFactory.getFirst();
                    // Gathering can take a while; if the session closed meanwhile, skip straight
                    // to cleanup.
                    if (!iceState.closed) {
                        CollectionsKt.joinToString(arrayList, ",", "", "", -1, "...", null);
                        Object resultValue;
                        try {
                            // A failure to send candidates is only logged. The loop still runs, so
                            // remote candidates that arrive later are still handled.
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
                        while (!iceState.closed) {
                            while (true) {
                                // Queued remote candidate batches are applied before any receive,
                                // so new paths are known before the next packet is read.
                                List list = iceState.remoteCandidates.poll();
                                if (list == null) {
                                    try {
                                        // receive shrinks the packet length to the last datagram's
                                        // size; resetting it to 65536 keeps the next datagram from
                                        // being truncated.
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
                                        iceState.flushPending(webRtcViewerSession, j);
                                    }
                                    // Session state is copied to iceState at most once per 10 ms,
                                    // e.g. ticks at 0, 10 and 20 ms even if the loop spins faster.
                                    if (j - lastTick >= 10) {
                                        webRtcViewerSession.tick();
                                        iceState.rttMs = webRtcViewerSession.rttEstimate;
                                        iceState.candidateType = webRtcViewerSession.pathDescription;
                                        iceState.frameDelayMs = webRtcViewerSession.estimateDelayMs();
                                        // The session counts lost chunks as its hit rate.
                                        iceState.lossPercent = webRtcViewerSession.hitRatePercent;
                                        // Path age is 0 while no viewer path exists; otherwise it
                                        // is clock time minus the last path activity.
                                        iceState.idleMillis = webRtcViewerSession.viewerPath == null ? 0L : ((Number) webRtcViewerSession.clock.invoke()).longValue() - webRtcViewerSession.lastPathActivity;
                                        // Hole punching is disabled only if it failed before any
                                        // path was found; a failure after that leaves it
                                        // unchanged.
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
                                    // A 2000 ms reporting window, reset each time it fires.
                                    if (j - elapsedRealtime >= 2000) {
                                        if (webRtcViewerSession.viewerPath != null) {
                                            webRtcViewerSession.estimateDelayMs();
                                            webRtcViewerSession.peerStates.size();
                                        }
                                        elapsedRealtime = j;
                                    }
                                    break;
                                }
                                webRtcViewerSession.onRemoteCandidates(list);
                                TurnClient turnClient = iceState.turnClient;
                                if (turnClient != null) {
                                    // The TURN client gets the addresses of all session
                                    // candidates, not just the new batch.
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
                    if (!iceState.closed) {
                        Log.w("UdpMedia", "viewer loop ended: " + e2.getMessage());
                    }
                }
            } catch (Throwable th7) {
                // Same teardown as the normal exit, then the error is rethrown.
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
                ImageView imageView = (ImageView) this.target;
                ViewParent parent = imageView.getParent();
                // A view without a ViewGroup parent is left alone.
                ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                if (viewGroup != null) {
                    viewGroup.removeView(imageView);
                    return;
                }
                return;
            case 6:
                LinearLayout linearLayout = (LinearLayout) this.target;
                // 8 is View.GONE, so the view also gives up its layout space.
                linearLayout.setVisibility(8);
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
                NativeVideoSession nativeVideoSession = (NativeVideoSession) this.target;
                // Runs queued decode tasks until released is set or the thread is interrupted
                // while waiting. A failing task is logged and does not end the loop.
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
                // The decoder is released only after the loop, so no task is using it.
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
            case 24:
                UdpChannel udpChannel = (UdpChannel) this.target;
                DatagramSocket datagramSocket;
                try {
                    datagramSocket = new DatagramSocket(null);
                    datagramSocket.setReuseAddress(false);
                    datagramSocket.bind(new InetSocketAddress(InetAddress.getByName("0.0.0.0"), 0));
                    try {
                        // The host uses a larger send buffer and a smaller receive buffer than the
                        // viewer. Both sizes are best effort.
                        datagramSocket.setReceiveBufferSize(4194304);
                    } catch (Throwable th6) {
                    }
                    try {
                        datagramSocket.setSendBufferSize(8388608);
                    } catch (Throwable th7) {
                    }
                    // A 2 ms timeout keeps the host loop turning quickly, so queued output is sent
                    // with little delay.
                    datagramSocket.setSoTimeout(2);
                } catch (Exception e3) {
                    Log.w("UdpMedia", "host open failed: " + e3.getMessage());
                    return;
                }
                // The loop runs while running is false. If running is already true, the new socket
                // is closed and nothing starts.
                if (udpChannel.running) {
                    try {
                        datagramSocket.close();
                    } catch (Throwable th) {
                    }
                } else {
                    udpChannel.socket = datagramSocket;
                    PeerSession peerSession = new PeerSession(udpChannel.transport, new ActionDispatcher(udpChannel, datagramSocket, (byte) 4), new ValueSupplier((byte) 11), new ActionHandler((byte) 17), udpChannel.sessionConfig, udpChannel.mediaConfig, udpChannel.streamConfig, udpChannel.peerConfig, new ActionRouter(udpChannel, (byte) 6), new ActionHandler((byte) 18), new ValueSupplier2(udpChannel, (byte) 0));
                    byte[] bArr2 = new byte[65536];
                    DatagramPacket datagramPacket2 = new DatagramPacket(bArr2, 65536);
                    try {
                        try {
                            Pair codecFilterFactory2 = CompatUtils.gatherCandidates(datagramSocket, bArr2, datagramPacket2, udpChannel.helper, new ValueSupplier2(udpChannel, (byte) 1));
                            udpChannel.listener = (TurnClient) codecFilterFactory2.getSecond();
                            List<IceCandidate2> arrayList2 = (List<IceCandidate2>) codecFilterFactory2.getFirst();
                            if (!udpChannel.running) {
                                CollectionsKt.joinToString(arrayList2, ",", "", "", -1, "...", null);
                                Object resultValue2;
                                try {
                                    udpChannel.encoder.sendCandidates(arrayList2);
                                    resultValue2 = Unit.INSTANCE;
                                } catch (Throwable th8) {
                                    resultValue2 = ResultKt.createFailure(th8);
                                }
                                Throwable th9 = resultValue2 instanceof Result.Failure ? ((Result.Failure) resultValue2).exception : null;
                                if (th9 != null) {
                                    Log.w("UdpMedia", "candidate signaling failed", th9);
                                }
                                long j2 = SystemClock.elapsedRealtime();
                                while (!udpChannel.running) {
                                    while (true) {
                                        List list2 = (List) udpChannel.pendingIn.poll();
                                        if (list2 == null) {
                                            // lastId is taken and cleared, so each value reaches
                                            // the rate controller once; if several arrive between
                                            // passes, only the latest one is used.
                                            Number number = udpChannel.lastId;
                                            if (number != null) {
                                                int iIntValue = number.intValue();
                                                udpChannel.lastId = null;
                                                peerSession.rateController.update(iIntValue);
                                            }
                                            // Each output queue is drained completely on every
                                            // pass, before the next receive.
                                            while (true) {
                                                String str = (String) udpChannel.logs.poll();
                                                if (str == null) {
                                                    break;
                                                } else {
                                                    peerSession.notifyEvent(str, false);
                                                }
                                            }
                                            while (true) {
                                                Pair pair = (Pair) udpChannel.errors.poll();
                                                if (pair == null) {
                                                    break;
                                                } else {
                                                    byte[] payload = (byte[]) pair.getFirst();
                                                    peerSession.sendRaw(((Number) pair.getSecond()).longValue(), payload);
                                                }
                                            }
                                            while (true) {
                                                Pair pair2 = (Pair) udpChannel.pendingOut.poll();
                                                if (pair2 == null) {
                                                    break;
                                                }
                                                peerSession.sendFrame((byte[]) pair2.getFirst(), (Boolean) pair2.getSecond());
                                            }
                                            try {
                                                datagramPacket2.setData(bArr2, 0, 65536);
                                                datagramSocket.receive(datagramPacket2);
                                                CompatUtils.processIncomingPacket(bArr2, datagramPacket2, udpChannel.listener, new PacketHandler(peerSession, (byte) 3));
                                            } catch (SocketTimeoutException unused2) {
                                            }
                                            TurnClient turnClient6 = udpChannel.listener;
                                            if (turnClient6 != null) {
                                                turnClient6.checkTimers();
                                            }
                                            peerSession.tick();
                                            // Feedback counts as active when a host path exists
                                            // and it has been idle for at most 1500 ms, e.g. idle
                                            // 1400 gives true and idle 1600 gives false.
                                            boolean z = peerSession.host != null && peerSession.idleMillis() <= 1500;
                                            // Listeners are told only on a change, not on every
                                            // pass.
                                            if (z != udpChannel.stopped) {
                                                udpChannel.stopped = z;
                                                peerSession.idleMillis();
                                                if (z) {
                                                    peerSession.notifyEvent("feedback-resumed", true);
                                                }
                                                // An error thrown by the listener is ignored, so it
                                                // cannot end the host loop.
                                                try {
                                                    udpChannel.feedbackListener.onFeedbackChanged(z);
                                                } catch (Throwable th10) {
                                                }
                                            }
                                            long jElapsedRealtime = SystemClock.elapsedRealtime();
                                            if (jElapsedRealtime - j2 >= 2000) {
                                                if (peerSession.host != null) {
                                                    String.format("%.3f", Arrays.copyOf(new Object[]{Double.valueOf(peerSession.lossEstimate)}, 1));
                                                    peerSession.idleMillis();
                                                }
                                                j2 = jElapsedRealtime;
                                            }
                                            break;
                                        }
                                        peerSession.onRemoteCandidates(list2);
                                        TurnClient turnClient7 = udpChannel.listener;
                                        if (turnClient7 != null) {
                                            Iterable iterable3 = peerSession.candidates;
                                            ArrayList addresses = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable3, 10));
                                            Iterator it2 = iterable3.iterator();
                                            while (it2.hasNext()) {
                                                addresses.add(((IceCandidate2) it2.next()).address);
                                            }
                                            turnClient7.addAddresses(addresses);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e2) {
                            if (!udpChannel.running) {
                                Log.w("UdpMedia", "host loop ended: " + e2.getMessage());
                            }
                        }
                    } catch (Throwable th14) {
                        // stopped is reset on both exit paths, so a later session starts from
                        // false.
                        udpChannel.stopped = false;
                        peerSession.reset();
                        TurnClient turnClient11 = udpChannel.listener;
                        if (turnClient11 != null) {
                            turnClient11.stop();
                        }
                        udpChannel.listener = null;
                        try {
                            datagramSocket.close();
                        } catch (Throwable th15) {
                        }
                        udpChannel.socket = null;
                        throw th14;
                    }
                    udpChannel.stopped = false;
                    peerSession.reset();
                    TurnClient turnClient9 = udpChannel.listener;
                    if (turnClient9 != null) {
                        turnClient9.stop();
                    }
                    udpChannel.listener = null;
                    try {
                        datagramSocket.close();
                    } catch (Throwable th12) {
                    }
                    udpChannel.socket = null;
                }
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
