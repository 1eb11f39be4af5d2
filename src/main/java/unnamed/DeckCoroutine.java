package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CancellationException;

import net.obvolia.anydisplay.DeckActivity;
import net.obvolia.anydisplay.protocol.DeckProtocol;
import net.obvolia.anydisplay.protocol.HandshakeMessage;
import net.obvolia.anydisplay.protocol.LicenseModules;
import net.obvolia.anydisplay.protocol.MessageEnvelope;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs one of three tasks chosen by kind. Kind 0 splits icon hashes into cached bitmaps and
 * misses, kind 1 performs a license account request, and kind 2 opens the signaling socket and
 * sends the handshake. The same four fields hold different types per kind, and each constructor
 * sets which.
 */
public final class DeckCoroutine extends ContinuationImpl2 implements Function2 {
    public final byte kind;
    public Object target;
    public final Object input;
    public final Object owner;
    public final Serializable payload;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Only kind 1 hands its result back to the caller. Kinds 0 and 2 run for their side
        // effects and yield Unit.
        switch (this.kind) {
            case 0:
                CoroutineScope coroutineScope = (CoroutineScope) obj;
                Continuation continuation = (Continuation) obj2;
                ((DeckCoroutine) create(continuation, coroutineScope)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            case 1:
                return ((DeckCoroutine) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
            default:
                CoroutineScope coroutineScope2 = (CoroutineScope) obj;
                Continuation continuation2 = (Continuation) obj2;
                ((DeckCoroutine) create(continuation2, coroutineScope2)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
        }
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        // Each call builds a fresh instance from this one's fields, so the casts here must match
        // what the constructors store. Kind 1 also keeps the passed scope in target.
        switch (this.kind) {
            case 0:
                return new DeckCoroutine((ArrayList) this.target, (DeckActivity) this.owner, (HashMap) this.payload, (ArrayList) this.input, continuation);
            case 1:
                DeckCoroutine deckCoroutine = new DeckCoroutine((String) this.input, (String) this.owner, (String) this.payload, continuation);
                deckCoroutine.target = obj;
                return deckCoroutine;
            default:
                return new DeckCoroutine((SignalingClient) this.target, (HandshakeMessage) this.input, (CoroutineScope) this.owner, (String) this.payload, continuation);
        }
    }

    @Override // unnamed.ContinuationImpl2
    public final Object invokeSuspend(Object obj) {
        try {
            int i = 0;
            switch (this.kind) {
                case 0:
                    // Kind 0 puts hashes found in memory or on disk into the map in payload. Every
                    // other entry, including strings that are not icon hashes, is appended to the
                    // list in input.
                    ResultUtils.throwOnFailure(obj);
                    ArrayList arrayList = (ArrayList) this.target;
                    DeckActivity deckActivity = (DeckActivity) this.owner;
                    HashMap hashMap = (HashMap) this.payload;
                    ArrayList arrayList2 = (ArrayList) this.input;
                    int size = arrayList.size();
                    while (i < size) {
                        Object obj2 = arrayList.get(i);
                        i++;
                        String str = (String) obj2;
                        // Fails if the activity's icon cache has not been set yet.
                        IconCache iconCache = deckActivity.iconCache;
                        if (iconCache == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("iconCache");
                            throw null;
                        }
                        LruCache lruCache = (LruCache) iconCache.cache;
                        str.getClass();
                        Bitmap bitmap = null;
                        if (DeckProtocol.INSTANCE.isIconHash(str)) {
                            // The memory cache is checked first, and the file is read only on a
                            // miss there.
                            bitmap = (Bitmap) lruCache.get(str);
                            if (bitmap == null) {
                                File file = iconCache.fileFor(str);
                                if (file != null && file.isFile()) {
                                    Object readResult;
                                    try {
                                        readResult = ResultUtils.readBytes(file);
                                    } catch (Throwable th) {
                                        readResult = new Failure(th);
                                    }
                                    // A read error counts as a miss and leaves the file on disk.
                                    if (readResult instanceof Failure) {
                                        readResult = null;
                                    }
                                    byte[] bytes = (byte[]) readResult;
                                    if (bytes != null) {
                                        int length = bytes.length;
                                        // Only files of an accepted size that start with the expected header are decoded
                                        boolean headerMatches = 8 <= length && length < 32769;
                                        // Lengths 8 through 32768 pass the size test, and then the
                                        // first 8 bytes must equal IconCache.MAGIC.
                                        for (int k = 0; headerMatches && k < 8; k++) {
                                            if (bytes[k] != IconCache.MAGIC[k]) {
                                                headerMatches = false;
                                            }
                                        }
                                        if (headerMatches) {
                                            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                            // A file that passes the header test but fails to
                                            // decode is neither cached nor deleted, and its hash
                                            // is reported as missing.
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
                        if (bitmap != null) {
                            hashMap.put(str, bitmap);
                        } else {
                            arrayList2.add(str);
                        }
                    }
                    return Unit.INSTANCE;
                case 1:
                    ResultUtils.throwOnFailure(obj);
                    String str2 = (String) this.input;
                    // Kind 1 sends GET to the account endpoint and any other method to the bind
                    // endpoint. A request body is sent only when payload is non-null.
                    String str3 = Intrinsics.areEqual(str2, "GET") ? "https://iap.vendor.example/api/v1/licenses/account" : "https://iap.vendor.example/api/v1/licenses/account/bind";
                    URLConnection openConnection = new URL(str3).openConnection();
                    openConnection.getClass();
                    HttpURLConnection httpURLConnection = (HttpURLConnection) openConnection;
                    String str4 = (String) this.owner;
                    String str5 = (String) this.payload;
                    httpURLConnection.setRequestMethod(str2);
                    // Connect and read are each limited to 10 seconds.
                    httpURLConnection.setConnectTimeout(10000);
                    httpURLConnection.setReadTimeout(10000);
                    httpURLConnection.setRequestProperty("Authorization", "Bearer " + str4);
                    httpURLConnection.setRequestProperty("Accept", "application/json");
                    if (str5 != null) {
                        httpURLConnection.setDoOutput(true);
                        httpURLConnection.setRequestProperty("Content-Type", "application/json");
                        OutputStream outputStream = httpURLConnection.getOutputStream();
                        try {
                            Charset charset = StandardCharsets.UTF_8;
                            charset.getClass();
                            byte[] bytes = str5.getBytes(charset);
                            bytes.getClass();
                            outputStream.write(bytes);
                        } catch (Throwable th) {
                            ResultUtils.closeFinally(outputStream, th);
                            throw th;
                        }
                        outputStream.close();
                    }
                    int responseCode = httpURLConnection.getResponseCode();
                    boolean z = false;
                    if (200 <= responseCode && responseCode < 300) {
                        z = true;
                    }
                    // Non-2xx responses carry their body on the error stream. When no stream
                    // exists, the text becomes empty.
                    InputStream inputStream = z ? httpURLConnection.getInputStream() : httpURLConnection.getErrorStream();
                    String readText;
                    if (inputStream != null) {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192);
                        try {
                            readText = IoUtilsKt.readText(bufferedReader);
                        } catch (Throwable th) {
                            ResultUtils.closeFinally(bufferedReader, th);
                            throw th;
                        }
                        bufferedReader.close();
                    } else {
                        readText = null;
                    }
                    if (readText == null) {
                        readText = "";
                    }
                    // The connection is closed before parsing because the whole body is already
                    // held in readText.
                    httpURLConnection.disconnect();
                    if (200 <= responseCode && responseCode < 300) {
                        // A 2xx body that is not a JSON object throws out of this task instead of
                        // returning null.
                        JSONObject jSONObject = new JSONObject(readText);
                        boolean optBoolean = jSONObject.optBoolean("bound", false);
                        String optString = jSONObject.optString("plan");
                        optString.getClass();
                        // Blank text or the literal text "null" means no plan.
                        if (StringUtils.isBlank(optString) || optString.equals("null")) {
                            optString = null;
                        }
                        boolean optBoolean2 = jSONObject.optBoolean("active", false);
                        CodecList codecList = new CodecList();
                        JSONArray optJSONArray = jSONObject.optJSONArray("machines");
                        if (optJSONArray != null) {
                            int length = optJSONArray.length();
                            // Entries that are not objects, or whose trimmed id is blank, are
                            // skipped.
                            while (i < length) {
                                JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                                if (optJSONObject != null) {
                                    String optString2 = optJSONObject.optString("id");
                                    if (optString2 != null) {
                                        String obj3 = StringUtils.trimCharSequence(optString2).toString();
                                        if (obj3 != null) {
                                            if (StringUtils.isBlank(obj3)) {
                                                obj3 = null;
                                            }
                                            if (obj3 != null) {
                                                codecList.add(obj3);
                                            }
                                        }
                                    }
                                }
                                i++;
                            }
                        }
                        CodecListStats codecListStats = codecList.stats;
                        codecListStats.finish();
                        // When no ids were collected, the shared CodecList.EMPTY is returned
                        // instead of the new list.
                        CodecList codecList2 = codecListStats.count <= 0 ? CodecList.EMPTY : codecList;
                        Set<String> entitlements = LicenseModules.INSTANCE.parse(jSONObject, "entitlements");
                        return new AuthResponse2(optBoolean, optString, optBoolean2, codecList2, entitlements);
                    }
                    // On failure, the server's "message" is logged when it is present and
                    // non-blank. Otherwise, including for a non-JSON body, a key built from the
                    // status code and the "http_" prefix is logged. The task then returns null.
                    Object messageResult;
                    try {
                        messageResult = new JSONObject(readText).optString("message");
                    } catch (Throwable th) {
                        messageResult = new Failure(th);
                    }
                    if (messageResult instanceof Failure) {
                        messageResult = null;
                    }
                    String str7 = (String) messageResult;
                    if (str7 != null) {
                        if (StringUtils.isBlank(str7)) {
                            str7 = null;
                        }
                        if (str7 == null) {
                            str7 = HashUtils.codeKey(responseCode, "http_");
                        }
                    } else {
                        str7 = HashUtils.codeKey(responseCode, "http_");
                    }
                    Logger.logError(str7);
                    return null;
                default:
                    ResultUtils.throwOnFailure(obj);
                    // Kind 2 connects to port 34568 on the host in payload, with a 3 second
                    // connect timeout.
                    try {
                        Socket socket = new Socket();
                        String str8 = (String) this.payload;
                        socket.setTcpNoDelay(true);
                        socket.setKeepAlive(true);
                        socket.connect(new InetSocketAddress(str8, 34568), 3000);
                        SignalingClient signalingClient = (SignalingClient) this.target;
                        signalingClient.socket = socket;
                        signalingClient.writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), Charsets.UTF_8));
                        // The handshake is the first line written on the new socket.
                        signalingClient.writeLine(new MessageEnvelope("handshake", ((HandshakeMessage) this.input).toJson()).toJson());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream(), Charsets.UTF_8));
                        // The client is marked connected only after the handshake is written. The
                        // read loop then runs on the io dispatcher, and its job is kept in
                        // offerTimer.
                        signalingClient.connected = true;
                        signalingClient.offerTimer = CompatUtils.startCoroutine((CoroutineScope) this.owner, DispatcherRegistry.io, new SignalingReadLoop(signalingClient, bufferedReader, null), 2);
                    } catch (CancellationException e) {
                        throw e;
                    } catch (Exception e2) {
                        Log.e("SignalingClient", "Connection failed", e2);
                        SignalingClient signalingClient2 = (SignalingClient) this.target;
                        // Error callbacks are skipped when the remote side already closed the
                        // client. pendingC takes precedence over pendingD, which receives the
                        // exception message or "Connection failed".
                        if (!signalingClient2.wasClosedRemotely) {
                            ActionTask actionTask = signalingClient2.pendingC;
                            if (actionTask != null) {
                                actionTask.run();
                            } else {
                                BackAction actionTaskB = signalingClient2.pendingD;
                                if (actionTaskB != null) {
                                    String message = e2.getMessage();
                                    if (message == null) {
                                        message = "Connection failed";
                                    }
                                    actionTaskB.onError(message);
                                }
                            }
                        }
                        // Runs after every failure, whether or not a callback fired.
                        signalingClient2.disconnect();
                    }
                    return Unit.INSTANCE;
            }
        } catch (Throwable th) {
            // Checked exceptions from socket, HTTP and JSON work pass through unchanged.
            throw sneakyThrow(th);
        }
    }

    /**
     * For kind 0, target is the hash list, owner the activity, payload the map of found bitmaps
     * and input the list of misses.
     */
    public DeckCoroutine(ArrayList arrayList, DeckActivity deckActivity, HashMap hashMap, ArrayList arrayList2, Continuation continuation) {
        super(continuation);
        this.kind = 0;
        this.target = arrayList;
        this.owner = deckActivity;
        this.payload = hashMap;
        this.input = arrayList2;
    }

    public DeckCoroutine(SignalingClient signalingClient, HandshakeMessage handshakeMessage, CoroutineScope coroutineScope, String str, Continuation continuation) {
        super(continuation);
        this.kind = 2;
        this.target = signalingClient;
        this.input = handshakeMessage;
        this.owner = coroutineScope;
        this.payload = str;
    }

    /**
     * For kind 1, input is the HTTP method, owner the bearer token and payload the optional JSON
     * body.
     */
    public DeckCoroutine(String str, String str2, String str3, Continuation continuation) {
        super(continuation);
        this.kind = 1;
        this.input = str;
        this.owner = str2;
        this.payload = str3;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
