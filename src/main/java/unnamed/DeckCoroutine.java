/*
 * Runs one of three coroutine bodies chosen by kind, which each constructor fixes. Kind 0 sorts
 * icon hash names into a map of bitmaps found in memory or on disk and a list of names without
 * one. Kind 1 returns the result of AppAuth.fetchLicense. Kind 2 opens the signalling socket,
 * sends the handshake and launches the read loop. The same four untyped fields hold different
 * objects per kind and are cast back on use. invoke always calls create for a fresh copy and runs
 * its invokeSuspend at once, and each body runs to its end in that one call.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CancellationException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import net.obvolia.anydisplay.DeckActivity;
import net.obvolia.anydisplay.protocol.AnyDisplayConstants;
import net.obvolia.anydisplay.protocol.DeckProtocol;
import net.obvolia.anydisplay.protocol.HandshakeMessage;
import net.obvolia.anydisplay.protocol.MessageEnvelope;

public final class DeckCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<?>, Object> {
    /**
     * Set once by whichever constructor is used, and read by invoke, create and invokeSuspend so
     * that all three take the same branch.
     */
    public final byte kind;
    /**
     * Not final because create for kind 1 stores the receiving scope here after construction.
     */
    public Object target;
    public final Object input;
    public final Object owner;
    public final Serializable payload;

    @Override
    public final Object invoke(CoroutineScope obj, Continuation<?> obj2) {
        // Kind 1 hands the body's result back to the caller. Kinds 0 and 2 discard it and return
        // Unit, since their output goes into the passed map and list or onto the client.
        switch (this.kind) {
            case 0:
                CoroutineScope coroutineScope = obj;
                Continuation continuation = obj2;
                ((DeckCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            case 1:
                return ((DeckCoroutine) create(obj, obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                CoroutineScope coroutineScope2 = obj;
                Continuation continuation2 = obj2;
                ((DeckCoroutine) create(coroutineScope2, continuation2)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.kind) {
            case 0:
                // Each copy takes the fields of this instance, so one lambda can be invoked again.
                // For kind 0 the same list and map objects are shared, so every run adds to them.
                return new DeckCoroutine((ArrayList) this.target, (DeckActivity) this.owner, (HashMap) this.payload, (ArrayList) this.input, continuation);
            case 1:
                DeckCoroutine deckCoroutine = new DeckCoroutine((String) this.input, (String) this.owner, (String) this.payload, continuation);
                deckCoroutine.target = obj;
                return deckCoroutine;
            default:
                return new DeckCoroutine((SignalingClient) this.target, (HandshakeMessage) this.input, (CoroutineScope) this.owner, (String) this.payload, continuation);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            int i = 0;
            switch (this.kind) {
                case 0:
                    ResultKt.throwOnFailure(obj);
                    ArrayList arrayList = (ArrayList) this.target;
                    DeckActivity deckActivity = (DeckActivity) this.owner;
                    HashMap hashMap = (HashMap) this.payload;
                    ArrayList arrayList2 = (ArrayList) this.input;
                    int size = arrayList.size();
                    while (i < size) {
                        Object obj2 = arrayList.get(i);
                        i++;
                        String str = (String) obj2;
                        // Read for every name. If the activity has not set iconCache yet, the
                        // lateinit check throws before any lookup.
                        IconCache iconCache = deckActivity.iconCache;
                        if (iconCache == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("iconCache");
                            throw null;
                        }
                        LruCache lruCache = (LruCache) iconCache.cache;
                        // A null name fails here with NullPointerException and ends the batch,
                        // leaving earlier names already sorted.
                        str.getClass();
                        Bitmap bitmap = null;
                        // Names that are not icon hashes skip both caches, and with bitmap still
                        // null they go to the missing list.
                        if (DeckProtocol.INSTANCE.isIconHash(str)) {
                            bitmap = (Bitmap) lruCache.get(str);
                            if (bitmap == null) {
                                File file = iconCache.fileFor(str);
                                if (file != null && file.isFile()) {
                                    Object readResult;
                                    try {
                                        // Any read error is swallowed, so the file is kept and the
                                        // name ends up in the missing list.
                                        readResult = FilesKt.readBytes(file);
                                    } catch (Throwable th) {
                                        readResult = null;
                                    }
                                    byte[] bytes = (byte[]) readResult;
                                    if (bytes != null) {
                                        int length = bytes.length;
                                        // Only files of an accepted size that start with the expected header are decoded
                                        boolean headerMatches = 8 <= length && length < 32769;
                                        // For example, a 40000-byte file fails the range, and a
                                        // 500-byte file whose third byte differs from MAGIC fails
                                        // this loop. Both are deleted and reported missing.
                                        for (int k = 0; headerMatches && k < 8; k++) {
                                            if (bytes[k] != IconCache.MAGIC[k]) {
                                                headerMatches = false;
                                            }
                                        }
                                        if (headerMatches) {
                                            // If decoding returns null despite a matching header,
                                            // the file is neither cached nor deleted, and the name
                                            // goes to the missing list.
                                            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                            if (bitmap != null) {
                                                lruCache.put(str, bitmap);
                                            }
                                        } else {
                                            // Unusable cache file; a failed delete is ignored
                                            try {
                                                file.delete();
                                            } catch (Throwable th) {
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Each name lands in exactly one of the two outputs. A name repeated in
                        // the input overwrites its map entry, but it is appended to the missing
                        // list once per occurrence.
                        if (bitmap != null) {
                            hashMap.put(str, bitmap);
                        } else {
                            arrayList2.add(str);
                        }
                    }
                    return Unit.INSTANCE;
                case 1:
                    ResultKt.throwOnFailure(obj);
                    // Kind 1 is the licence lookup AuthManager.fetchAccount runs: input is the HTTP
                    // method (GET reads the account's licence, any other goes to its bind endpoint)
                    // and owner the bearer token.
                    return AppAuth.INSTANCE.fetchLicense((String) this.input, (String) this.owner);
                default:
                    ResultKt.throwOnFailure(obj);
                    // Kind 2 connects to port 34568 on the host in payload, with a 3 second
                    // connect timeout. The port is a setting (anydisplay.host.port) so runs here
                    // can point at a stand-in.
                    try {
                        Socket socket = new Socket();
                        String str8 = (String) this.payload;
                        // Nagle's algorithm is turned off so each short line goes out at once, and
                        // keep-alive probes an idle connection.
                        socket.setTcpNoDelay(true);
                        socket.setKeepAlive(true);
                        // Integer.getInteger falls back to CONTROL_PORT when the property is
                        // absent or not a valid integer. A connect that takes longer than 3000 ms
                        // throws SocketTimeoutException, which is handled below as a failed
                        // connection.
                        socket.connect(new InetSocketAddress(str8, Integer.getInteger("anydisplay.host.port", AnyDisplayConstants.CONTROL_PORT)), 3000);
                        SignalingClient signalingClient = (SignalingClient) this.target;
                        // The socket and writer are stored on the client before the handshake line
                        // is written, wrapped in an envelope of type handshake.
                        signalingClient.socket = socket;
                        signalingClient.writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), Charsets.UTF_8));
                        signalingClient.writeLine(new MessageEnvelope("handshake", ((HandshakeMessage) this.input).toJson()).toJson());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream(), Charsets.UTF_8));
                        // connected turns true only after the handshake write returned normally.
                        // Any throw before this point leaves it untouched.
                        signalingClient.connected = true;
                        // The reader goes to a read loop launched in the owner scope on the IO
                        // dispatcher, so this body returns while reading goes on. The returned Job
                        // is kept in offerTimer.
                        signalingClient.offerTimer = BuildersKt.launch((CoroutineScope) this.owner, Dispatchers.getIO(), CoroutineStart.DEFAULT, new SignalingReadLoop(signalingClient, bufferedReader, null));
                    } catch (CancellationException e) {
                        // Cancellation is passed on unchanged, so it is not reported to the
                        // listeners as a failed connection.
                        throw e;
                    } catch (Exception e2) {
                        // Any other exception, from setting socket options through launching the
                        // loop, is logged with its stack trace.
                        Log.e("SignalingClient", "Connection failed", e2);
                        SignalingClient signalingClient2 = (SignalingClient) this.target;
                        // Error callbacks are skipped when the remote side already closed the
                        // client. spareBusyListener takes precedence over extraBackAction, which
                        // receives the exception message or "Connection failed".
                        if (!signalingClient2.wasClosedRemotely) {
                            Function0 actionTask = signalingClient2.spareBusyListener;
                            if (actionTask != null) {
                                actionTask.invoke();
                            } else {
                                Function1 actionTaskB = signalingClient2.extraBackAction;
                                if (actionTaskB != null) {
                                    String message = e2.getMessage();
                                    if (message == null) {
                                        message = "Connection failed";
                                    }
                                    actionTaskB.invoke(message);
                                }
                            }
                        }
                        // disconnect runs after every failure, including when the listeners were
                        // skipped.
                        signalingClient2.disconnect();
                    }
                    return Unit.INSTANCE;
            }
        } catch (Throwable th) {
            // Every throwable, checked ones included, leaves unchanged. The throw keyword only
            // satisfies Java's flow rules, since sneakyThrow never returns.
            throw sneakyThrow(th);
        }
    }

    public DeckCoroutine(ArrayList arrayList, DeckActivity deckActivity, HashMap hashMap, ArrayList arrayList2, Continuation continuation) {
        super(2, continuation);
        this.kind = 0;
        // In kind 0, target holds the names to look up, owner the activity, payload the map filled
        // with found bitmaps, and input the list collecting names without one.
        this.target = arrayList;
        this.owner = deckActivity;
        this.payload = hashMap;
        this.input = arrayList2;
    }

    public DeckCoroutine(SignalingClient signalingClient, HandshakeMessage handshakeMessage, CoroutineScope coroutineScope, String str, Continuation continuation) {
        super(2, continuation);
        this.kind = 2;
        // In kind 2, target is the client to connect, input the handshake, owner the scope for the
        // read loop, and payload the host name.
        this.target = signalingClient;
        this.input = handshakeMessage;
        this.owner = coroutineScope;
        this.payload = str;
    }

    /**
     * For kind 1, input is the HTTP method, owner the bearer token and payload an optional JSON
     * body, which AppAuth.fetchLicense does not send.
     */
    public DeckCoroutine(String str, String str2, String str3, Continuation continuation) {
        super(2, continuation);
        this.kind = 1;
        this.input = str;
        this.owner = str2;
        this.payload = str3;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the throwable is thrown as it is, with no wrapping.
        throw (T) thrown;
    }
}
