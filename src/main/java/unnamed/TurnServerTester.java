/*
 * Probes one TURN server with a peer connection configured to use only that server. It creates a
 * data channel and an offer so negotiation starts, then blocks this thread for up to 8 seconds
 * waiting for an outcome. The observers share lockObject, result and authenticationSeen with this
 * thread. The wait ends when result is set or the deadline passes. The factory is disposed on
 * every path, and the outcome is always posted to handler, so run this off the handler's thread.
 */
package unnamed;

import android.os.Handler;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;

import org.webrtc.DataChannel;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

public final class TurnServerTester implements Runnable {
    public final String url;
    public final String username;
    public final String password;
    public final PeerConnectionFactory factory;
    public final Handler handler;
    public final TurnTestResultHandler callback;

    public TurnServerTester(String str, String str2, String str3, PeerConnectionFactory peerConnectionFactory, Handler handler, TurnTestResultHandler turnTestResultHandler) {
        this.url = str;
        this.username = str2;
        this.password = str3;
        this.factory = peerConnectionFactory;
        this.handler = handler;
        this.callback = turnTestResultHandler;
    }

    @Override
    public final void run() {
        String url = this.url;
        String username = this.username;
        String password = this.password;
        PeerConnectionFactory factory = this.factory;
        Handler handler = this.handler;
        TurnTestResultHandler callback = this.callback;
        // These three objects are handed to the observers, which report back through them.
        Object lockObject = new Object();
        Ref.ObjectRef<IceResult> result = new Ref.ObjectRef<>();
        Ref.BooleanRef authenticationSeen = new Ref.BooleanRef();
        PeerConnection.IceServer iceServer = PeerConnection.IceServer.builder(url).setUsername(username).setPassword(password).createIceServer();
        PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(CollectionsKt.listOf(iceServer));
        config.iceTransportsType = PeerConnection.IceTransportsType.ALL;
        config.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        config.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        PeerConnection peerConnection = factory.createPeerConnection(config, new IceCandidateListener(lockObject, result, authenticationSeen));
        // If creation fails, the factory is still disposed and the failure is posted at once,
        // without waiting.
        if (peerConnection == null) {
            factory.dispose();
            handler.post(() -> callback.invoke(IceResult.NO_RESPONSE));
            return;
        }
        // The data channel gives the offer something to negotiate, so ICE candidates get gathered.
        peerConnection.createDataChannel("turn-test", new DataChannel.Init());
        peerConnection.createOffer(new OfferSdpObserver(peerConnection, lockObject, result), new MediaConstraints());
        // The deadline is absolute, so repeated wakeups cannot stretch the total wait past 8
        // seconds.
        long timeout = System.currentTimeMillis() + 8000L;
        synchronized (lockObject) {
            // result is re-checked after every wakeup, so a notify without a value keeps waiting
            // until the deadline.
            while (result.element == null) {
                long timeLeft = timeout - System.currentTimeMillis();
                if (timeLeft <= 0) break;
                try {
                    // wait releases the lock, letting observers set result while this thread
                    // sleeps.
                    lockObject.wait(timeLeft);
                } catch (InterruptedException e) {
                    // An interrupt is rethrown unchecked, which skips the cleanup and the callback
                    // post below.
                    throw sneakyThrow(e);
                }
            }
        }
        IceResult finalResult = result.element;
        if (finalResult == null) {
            // On timeout, whether authentication was seen picks AUTH over NO_RESPONSE.
            finalResult = authenticationSeen.element ? IceResult.AUTH : IceResult.NO_RESPONSE;
        }
        // Failures while closing or disposing are swallowed, so the result is still posted.
        try {
            peerConnection.close();
            peerConnection.dispose();
        } catch (Throwable throwable) {}
        try {
            factory.dispose();
        } catch (Throwable throwable2) {}
        IceResult outcome = finalResult;
        handler.post(() -> callback.invoke(outcome));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
