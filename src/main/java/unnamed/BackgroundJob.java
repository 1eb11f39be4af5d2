package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.util.LruCache;
import android.util.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.DeckActivity;
import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.camera.CameraRecordingsActivity;
import net.obvolia.anydisplay.protocol.DeckIconMessage;
import net.obvolia.anydisplay.protocol.DeckProtocol;
import net.obvolia.anydisplay.protocol.MessageEnvelope;
import net.obvolia.anydisplay.protocol.OrientationMessage;
import net.obvolia.anydisplay.protocol.SignalingMessage;

import org.json.JSONObject;
import org.webrtc.VideoSink;

// Coroutine body shared by several call sites; [kind] selects the work to run.
public final class BackgroundJob extends ContinuationImpl2 implements Function2 {
    /**
     * Selects the branch in invokeSuspend, invoke and create. Values without their own case run
     * the default branch, and create turns them into 9.
     */
    public final byte kind;
    /**
     * For kinds 1 and 9, create stores the coroutine scope here; other kinds copy it from the
     * original job.
     */
    public Object receiver;
    public final Object payload;

    public BackgroundJob(Object obj, Object obj2, Continuation continuation, byte kind) {
        super(continuation);
        this.kind = kind;
        this.receiver = obj;
        this.payload = obj2;
    }

    public BackgroundJob(Object obj, Continuation continuation, byte kind) {
        super(continuation);
        this.kind = kind;
        this.payload = obj;
    }

    /**
     * Each branch first rethrows a failed resume result through throwOnFailure, and any throwable
     * escapes unchecked through sneakyThrow.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            Unit unit = Unit.INSTANCE;
            byte b = this.kind;
            switch (b) {
                case 0: {
                    ResultUtils.throwOnFailure(obj);
                    FileUtils store = ((CameraRecordingsActivity) this.receiver).store;
                    if (store == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                    store.delete((File) this.payload);
                    return unit;
                }
                case 1: {
                    ResultUtils.throwOnFailure(obj);
                    File file = (File) this.payload;
                    Object thumbnail;
                    try {
                        if (FileNames.isVideo(file.getName())) {
                            // Video thumbnails need API 29 or later; below that the result is
                            // null.
                            thumbnail = Build.VERSION.SDK_INT >= 29 ? ThumbnailCompat.videoThumbnail(file, new Size(256, 144)) : null;
                        } else {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Decodes at 1/8 per side, so 4000x3000 becomes 500x375.
                            options.inSampleSize = 8;
                            thumbnail = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        }
                    } catch (Throwable v) {
                        thumbnail = new FirstElementObservable(v);
                    }
                    // Any thumbnail failure yields null rather than an exception.
                    if (thumbnail instanceof FirstElementObservable) {
                        return null;
                    }
                    return thumbnail;
                }
                case 2:
                    ResultUtils.throwOnFailure(obj);
                    ((CameraShareHost) this.receiver).switchCamera((String) this.payload);
                    return unit;
                case 3:
                    ResultUtils.throwOnFailure(obj);
                    ((CameraShareHost) this.receiver).source.sink = (VideoSink) this.payload;
                    return unit;
                case 4:
                    ResultUtils.throwOnFailure(obj);
                    return ConnectActivity.probeHost(((ServerInfo) this.payload).host);
                case 5: {
                    DeckIconMessage iconMsg = (DeckIconMessage) this.payload;
                    ResultUtils.throwOnFailure(obj);
                    DeckIconCache iconCache = ((DeckActivity) this.receiver).iconCache;
                    if (iconCache == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("iconCache");
                        throw null;
                    }
                    String hash = iconMsg.getHash();
                    String png = iconMsg.getPng();
                    // Hashes that fail isIconHash are neither cached nor written.
                    if (DeckProtocol.INSTANCE.isIconHash(hash)) {
                        Object decoded;
                        try {
                            decoded = Base64.decode(png, 0);
                        } catch (Throwable t) {
                            decoded = new FirstElementObservable(t);
                        }
                        // Invalid base64 becomes null, and the icon is rejected.
                        byte[] bytes = (byte[]) (decoded instanceof FirstElementObservable ? null : decoded);
                        if (bytes != null) {
                            int length = bytes.length;
                            // Accept 8 bytes up to 32 KiB with the expected 8-byte header.
                            if (8 <= length && length < 32769) {
                                for (int i = 0; i < 8; i++) {
                                    // A mismatch in any of the first 8 bytes rejects the icon
                                    // before decoding.
                                    if (bytes[i] != DeckIconCache.HEADER[i]) {
                                        return null;
                                    }
                                }
                                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                if (bitmap == null) {
                                    return null;
                                }
                                ((LruCache) iconCache.memoryCache).put(hash, bitmap);
                                File file = iconCache.iconFile(hash);
                                // A null file skips only persistence.
                                if (file != null) {
                                    Object writeResult;
                                    try {
                                        FileOutputStream stream = new FileOutputStream(file);
                                        try {
                                            stream.write(bytes);
                                        } catch (Throwable t) {
                                            ResultUtils.closeFinally(stream, t);
                                            throw t;
                                        }
                                        stream.close();
                                        writeResult = Unit.INSTANCE;
                                    } catch (Throwable t) {
                                        writeResult = new FirstElementObservable(t);
                                    }
                                    Throwable failure = Results.exceptionOrNull(writeResult);
                                    if (failure != null) {
                                        Log.w("DeckIconCache", "icon write failed", failure);
                                    }
                                }
                                return bitmap;
                            }
                        }
                    }
                    return null;
                }
                case 6: {
                    ResultUtils.throwOnFailure(obj);
                    SignalingClient signalingClient = ((DisplayActivity) this.receiver).webrtcSession;
                    if (signalingClient != null) {
                        DisplayParams params = (DisplayParams) this.payload;
                        OrientationMessage message = new OrientationMessage(((Number) params.first).intValue(),
                                ((Number) params.second).intValue(), ((Number) params.third).intValue(), 0, 8, null);
                        // Sent only while connected; otherwise the orientation is dropped. Send
                        // errors are logged, not thrown.
                        if (signalingClient.connected) {
                            try {
                                signalingClient.send(new MessageEnvelope("orientation", message.toJson()).toJson());
                            } catch (Exception e) {
                                Log.w("SignalingClient", "Failed to send orientation", e);
                            }
                        }
                    }
                    return unit;
                }
                case 7:
                    ResultUtils.throwOnFailure(obj);
                    ((DisplaySession) this.receiver).signals.send((SignalingMessage) this.payload);
                    return unit;
                case 8: {
                    // Deletes the account; returns the HTTP status code.
                    ResultUtils.throwOnFailure(obj);
                    HttpClient client = (HttpClient) AuthManager.AUTH_SERVICE.getValue();
                    String token = (String) this.receiver;
                    String email = (String) this.payload;
                    JSONObject object = new JSONObject();
                    Object emailValue = JSONObject.NULL;
                    // A null or blank email becomes JSON null; otherwise the trimmed value is
                    // sent.
                    if (email != null) {
                        String trimmed = StringHelpers.trim(email).toString();
                        if (trimmed.length() > 0) {
                            emailValue = trimmed;
                        }
                    }
                    String body = object.put("email", emailValue).toString();
                    RequestBuilder builder = new RequestBuilder();
                    builder.url("https://api.example/api/v1/account");
                    builder.method("DELETE", CoroutineUtils.toRequestBody(body, MediaTypes.JSON));
                    builder.header("Authorization", "Bearer ".concat(token));
                    builder.header("Accept", "application/json");
                    Request2 request = builder.build();
                    Integer statusCode = null;
                    PendingCall call = new PendingCall(client, request, false);
                    // The flag flips once, so this call body runs at most once.
                    if (call.executed.compareAndSet(false, true)) {
                        call.timeout.enter();
                        call.callStackTrace = PlatformSupport.current.captureStackTrace();
                        Response response;
                        try {
                            FileUtils dispatcher = client.dispatcher;
                            // Registered as a running sync call under the dispatcher lock, and
                            // finished exactly once on both the success and failure paths.
                            synchronized (dispatcher) {
                                ((ArrayDeque) dispatcher.runningSyncCalls).add(call);
                            }
                            response = call.readResponse();
                        } catch (Throwable t) {
                            FileUtils dispatcher = call.client.dispatcher;
                            dispatcher.finished((ArrayDeque) dispatcher.runningSyncCalls, call);
                            throw t;
                        }
                        FileUtils dispatcher = client.dispatcher;
                        dispatcher.finished((ArrayDeque) dispatcher.runningSyncCalls, call);
                        try {
                            // The response is closed on both paths; only the status code leaves
                            // this block.
                            statusCode = Integer.valueOf(response.code);
                        } catch (Throwable t) {
                            try {
                                throw t;
                            } finally {
                                ResultUtils.closeFinally(response, t);
                            }
                        }
                        response.close();
                    } else {
                        Log2.fail("Already Executed");
                    }
                    // statusCode stays null unless the execute branch ran.
                    return statusCode;
                }
                default: {
                    ResultUtils.throwOnFailure(obj);
                    CoroutineScope coroutineScope = (CoroutineScope) this.receiver;
                    LifecycleScope lifecycleScope = (LifecycleScope) this.payload;
                    LifecycleTracker lifecycle = lifecycleScope.lifecycle;
                    // States ordered at or above INITIALIZED get the observer; lower states cancel
                    // the scope's coroutine context instead.
                    if (lifecycle.currentState.compareTo(LifecycleState.INITIALIZED) >= 0) {
                        lifecycle.addObserver(lifecycleScope);
                    } else {
                        CoroutineUtils.cancel(coroutineScope.getCoroutineContext(), null);
                    }
                    return unit;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Kinds 1, 4, 5 and 8 return the branch result; the rest discard it and return Unit.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        byte b = this.kind;
        Unit unit = Unit.INSTANCE;
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        switch (b) {
            case 0:
                ((BackgroundJob) create(continuation, coroutineScope)).invokeSuspend(unit);
                return unit;
            case 1:
                return ((BackgroundJob) create(continuation, coroutineScope)).invokeSuspend(unit);
            case 2:
                ((BackgroundJob) create(continuation, coroutineScope)).invokeSuspend(unit);
                return unit;
            case 3:
                ((BackgroundJob) create(continuation, coroutineScope)).invokeSuspend(unit);
                return unit;
            case 4:
                return ((BackgroundJob) create(continuation, coroutineScope)).invokeSuspend(unit);
            case 5:
                return ((BackgroundJob) create(continuation, coroutineScope)).invokeSuspend(unit);
            case 6:
                ((BackgroundJob) create(continuation, coroutineScope)).invokeSuspend(unit);
                return unit;
            case 7:
                ((BackgroundJob) create(continuation, coroutineScope)).invokeSuspend(unit);
                return unit;
            case 8:
                return ((BackgroundJob) create(continuation, coroutineScope)).invokeSuspend(unit);
            default:
                ((BackgroundJob) create(continuation, coroutineScope)).invokeSuspend(unit);
                return unit;
        }
    }

    /**
     * Kind 8 casts receiver and payload to String, so they must hold the token and the email.
     */
    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        switch (this.kind) {
            case 0:
                return new BackgroundJob(this.receiver, this.payload, continuation, (byte) 0);
            case 1:
                BackgroundJob b = new BackgroundJob(this.payload, continuation, (byte) 1);
                b.receiver = obj;
                return b;
            case 2:
                return new BackgroundJob(this.receiver, this.payload, continuation, (byte) 2);
            case 3:
                return new BackgroundJob(this.receiver, this.payload, continuation, (byte) 3);
            case 4:
                return new BackgroundJob(this.receiver, this.payload, continuation, (byte) 4);
            case 5:
                return new BackgroundJob(this.receiver, this.payload, continuation, (byte) 5);
            case 6:
                return new BackgroundJob(this.receiver, this.payload, continuation, (byte) 6);
            case 7:
                return new BackgroundJob(this.receiver, this.payload, continuation, (byte) 7);
            case 8:
                return new BackgroundJob((String) this.receiver, (String) this.payload, continuation, (byte) 8);
            default:
                BackgroundJob b2 = new BackgroundJob(this.payload, continuation, (byte) 9);
                b2.receiver = obj;
                return b2;
        }
    }

    // Rethrows any throwable unchecked.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
