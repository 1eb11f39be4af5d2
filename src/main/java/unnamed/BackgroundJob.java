/*
 * Runs one of several small coroutine tasks chosen by the kind byte: deleting a recording,
 * building a thumbnail, switching the camera or setting its source's video sink, probing a host,
 * decoding and caching a deck icon, sending an orientation message, deleting an account over HTTP,
 * or registering a lifecycle scope with its lifecycle. Each call of invoke makes a fresh instance
 * through create, which copies kind, receiver and payload, and then runs invokeSuspend on it once
 * with Unit. Kinds 1, 4, 5 and 8 hand invokeSuspend's value back to the caller, and the others
 * return Unit. receiver and payload are untyped and cast per branch, so a caller must pass the
 * types the chosen branch expects or a ClassCastException follows.
 */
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

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.JobKt;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.media.ThumbnailUtils;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleCoroutineScopeImpl;

// Coroutine body shared by several call sites; [kind] selects the work to run.
public final class BackgroundJob extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Selects the branch in invokeSuspend, invoke and create, and stays fixed for the object's
     * life.
     */
    public final byte kind;
    /**
     * First argument for most kinds: the activity, the camera host or the token. For kind 1 and
     * the default kind, create overwrites it with the scope passed in, which is why it is not
     * final.
     */
    public Object receiver;
    /**
     * Second argument, depending on kind: the file, camera id, sink, server info, icon message,
     * orientation triple, email or lifecycle scope.
     */
    public final Object payload;

    /**
     * Used by the kinds that need both a receiver and a payload.
     */
    public BackgroundJob(Object obj, Object obj2, Continuation continuation, byte kind) {
        super(2, continuation);
        this.kind = kind;
        this.receiver = obj;
        this.payload = obj2;
    }

    /**
     * Leaves receiver null; create fills it in afterwards for kind 1 and the default kind.
     */
    public BackgroundJob(Object obj, Continuation continuation, byte kind) {
        super(2, continuation);
        this.kind = kind;
        this.payload = obj;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Every throwable, checked ones included, is rethrown as is by sneakyThrow, so an
        // IOException from the HTTP call reaches the coroutine machinery unwrapped.
        try {
            Unit unit = Unit.INSTANCE;
            byte b = this.kind;
            switch (b) {
                case 0: {
                    // Throws if the value resumed into this lambda is a failed Result; invoke
                    // always passes Unit, so nothing is thrown on that path.
                    ResultKt.throwOnFailure(obj);
                    RecordConfig store = ((CameraRecordingsActivity) this.receiver).store;
                    // A store not yet assigned ends in an UninitializedPropertyAccessException
                    // naming it, rather than a plain NullPointerException.
                    if (store == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                    store.delete((File) this.payload);
                    return unit;
                }
                case 1: {
                    ResultKt.throwOnFailure(obj);
                    File file = (File) this.payload;
                    Object thumbnail;
                    try {
                        // Video files and images take separate paths, and isVideoFileName decides
                        // by the file name alone.
                        if (MediaFiles.isVideoFileName(file.getName())) {
                            // Below API 29 no video thumbnail is made, so the result is null.
                            thumbnail = Build.VERSION.SDK_INT >= 29 ? ThumbnailUtils.createVideoThumbnail(file, new Size(256, 144), null) : null;
                        } else {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Decodes at one eighth of each side, so a 4000 by 3000 photo comes
                            // out at about 500 by 375, which cuts memory by about 64 times.
                            options.inSampleSize = 8;
                            thumbnail = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        }
                    } catch (Throwable v) {
                        thumbnail = ResultKt.createFailure(v);
                    }
                    if (thumbnail instanceof Result.Failure) {
                        return null;
                    }
                    return thumbnail;
                }
                case 2:
                    ResultKt.throwOnFailure(obj);
                    ((CameraShareHost) this.receiver).switchCamera((String) this.payload);
                    return unit;
                case 3:
                    ResultKt.throwOnFailure(obj);
                    ((CameraShareHost) this.receiver).source.videoSink = (VideoSink) this.payload;
                    return unit;
                case 4:
                    ResultKt.throwOnFailure(obj);
                    // The probe's return value is handed back through invoke.
                    return ConnectActivity.probeUsbHost(((ServerInfo) this.payload).host);
                case 5: {
                    DeckIconMessage iconMsg = (DeckIconMessage) this.payload;
                    ResultKt.throwOnFailure(obj);
                    IconCache iconCache = ((DeckActivity) this.receiver).iconCache;
                    if (iconCache == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("iconCache");
                        throw null;
                    }
                    String hash = iconMsg.getHash();
                    String png = iconMsg.getPng();
                    // A hash that fails isIconHash yields null before any decoding; the same hash
                    // then keys both the memory cache and the file lookup.
                    if (DeckProtocol.INSTANCE.isIconHash(hash)) {
                        Object decoded;
                        try {
                            // Base64 flag 0 selects the default alphabet; input that fails to
                            // decode turns into null below.
                            decoded = Base64.decode(png, 0);
                        } catch (Throwable t) {
                            decoded = ResultKt.createFailure(t);
                        }
                        byte[] bytes = (byte[]) (decoded instanceof Result.Failure ? null : decoded);
                        if (bytes != null) {
                            int length = bytes.length;
                            // Accept 8 bytes up to 32 KiB with the expected 8-byte header.
                            if (8 <= length && length < 32769) {
                                // Compares the first eight bytes to IconCache.MAGIC, and the first
                                // mismatch drops the icon.
                                for (int i = 0; i < 8; i++) {
                                    if (bytes[i] != IconCache.MAGIC[i]) {
                                        return null;
                                    }
                                }
                                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                if (bitmap == null) {
                                    return null;
                                }
                                // The bitmap enters the memory cache before the disk write, so it
                                // stays cached and is still returned if the write later fails.
                                iconCache.cache.put(hash, bitmap);
                                File file = iconCache.fileFor(hash);
                                // When fileFor gives null, the icon is kept in memory only.
                                if (file != null) {
                                    Object writeResult;
                                    try {
                                        FileOutputStream stream = new FileOutputStream(file);
                                        try {
                                            stream.write(bytes);
                                        } catch (Throwable t) {
                                            try {
                                                stream.close();
                                            } catch (Throwable closeFailure) {
                                                t.addSuppressed(closeFailure);
                                            }
                                            throw t;
                                        }
                                        stream.close();
                                        writeResult = Unit.INSTANCE;
                                    } catch (Throwable t) {
                                        writeResult = ResultKt.createFailure(t);
                                    }
                                    Throwable failure = writeResult instanceof Result.Failure ? ((Result.Failure) writeResult).exception : null;
                                    if (failure != null) {
                                        // Write failures are logged, not thrown, and the decoded
                                        // bitmap is still returned.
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
                    ResultKt.throwOnFailure(obj);
                    SignalingClient signalingClient = ((DisplayActivity) this.receiver).webrtcSession;
                    // With no session nothing is sent, and Unit is still returned.
                    if (signalingClient != null) {
                        Triple params = (Triple) this.payload;
                        // The triple's three numbers fill the first three arguments in order; the
                        // fourth is fixed at 1.
                        OrientationMessage message = new OrientationMessage(((Number) params.getFirst()).intValue(),
                                ((Number) params.getSecond()).intValue(), ((Number) params.getThird()).intValue(), 1);
                        // Messages are dropped, not queued, while the client is not connected, and
                        // a failed write is only logged.
                        if (signalingClient.connected) {
                            try {
                                signalingClient.writeLine(new MessageEnvelope("orientation", message.toJson()).toJson());
                            } catch (Exception e) {
                                Log.w("SignalingClient", "Failed to send orientation", e);
                            }
                        }
                    }
                    return unit;
                }
                case 8: {
                    // Deletes the account; returns the HTTP status code.
                    ResultKt.throwOnFailure(obj);
                    OkHttpClient client = AuthManager.AUTH_SERVICE.getValue();
                    String token = (String) this.receiver;
                    String email = (String) this.payload;
                    JSONObject object = new JSONObject();
                    Object emailValue = JSONObject.NULL;
                    if (email != null) {
                        String trimmed = StringsKt.trim((CharSequence) email).toString();
                        if (trimmed.length() > 0) {
                            emailValue = trimmed;
                        }
                    }
                    String body = object.put("email", emailValue).toString();
                    Request.Builder builder = new Request.Builder();
                    // The account server is a setting (anydisplay.account.base), as for AuthManager.
                    builder.url(AuthManager.ACCOUNT_BASE + "/api/v1/account");
                    builder.method("DELETE", RequestBody.create(body, MediaType.get("application/json")));
                    builder.header("Authorization", "Bearer ".concat(token));
                    builder.header("Accept", "application/json");
                    Request request = builder.build();
                    // Stays null only if reading the code throws, and in that case the exception
                    // propagates instead of a value being returned.
                    Integer statusCode = null;
                    // execute runs the call once, as a synchronous call of the client's
                    // dispatcher, and throws when the call was already executed.
                    Response response = client.newCall(request).execute();
                    // The response is closed on the failure path, in finally before rethrowing,
                    // and on the normal path below, so it is closed either way.
                    try {
                        statusCode = Integer.valueOf(response.code());
                    } catch (Throwable t) {
                        try {
                            throw t;
                        } finally {
                            response.close();
                        }
                    }
                    response.close();
                    // Any status is returned, success or not, since no status check happens here.
                    return statusCode;
                }
                default: {
                    ResultKt.throwOnFailure(obj);
                    // Set by create to the scope this run was started in.
                    CoroutineScope coroutineScope = (CoroutineScope) this.receiver;
                    // androidx's lifecycle scope registering itself with its lifecycle.
                    LifecycleCoroutineScopeImpl lifecycleScope = (LifecycleCoroutineScopeImpl) this.payload;
                    Lifecycle lifecycle = lifecycleScope.getLifecycle$lifecycle_common();
                    // Lifecycle.State orders DESTROYED below INITIALIZED, so only a destroyed
                    // lifecycle takes the else branch, which cancels the scope's job instead of
                    // registering an observer.
                    if (lifecycle.getCurrentState().compareTo(Lifecycle.State.INITIALIZED) >= 0) {
                        lifecycle.addObserver(lifecycleScope);
                    } else {
                        JobKt.cancel(coroutineScope.getCoroutineContext(), null);
                    }
                    return unit;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Every kind builds a new instance with create and runs it synchronously once; kinds 1, 4,
        // 5 and 8 return its result, and the others discard it and return Unit.
        byte b = this.kind;
        Unit unit = Unit.INSTANCE;
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        switch (b) {
            case 0:
                ((BackgroundJob) create(coroutineScope, continuation)).invokeSuspend(unit);
                return unit;
            case 1:
                return ((BackgroundJob) create(coroutineScope, continuation)).invokeSuspend(unit);
            case 2:
                ((BackgroundJob) create(coroutineScope, continuation)).invokeSuspend(unit);
                return unit;
            case 3:
                ((BackgroundJob) create(coroutineScope, continuation)).invokeSuspend(unit);
                return unit;
            case 4:
                return ((BackgroundJob) create(coroutineScope, continuation)).invokeSuspend(unit);
            case 5:
                return ((BackgroundJob) create(coroutineScope, continuation)).invokeSuspend(unit);
            case 6:
                ((BackgroundJob) create(coroutineScope, continuation)).invokeSuspend(unit);
                return unit;
            case 7:
                ((BackgroundJob) create(coroutineScope, continuation)).invokeSuspend(unit);
                return unit;
            case 8:
                return ((BackgroundJob) create(coroutineScope, continuation)).invokeSuspend(unit);
            default:
                ((BackgroundJob) create(coroutineScope, continuation)).invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Copies kind, receiver and payload into a new instance; kind 1 and the default kind
        // instead store obj, the coroutine scope, as the receiver.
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
                // Any kind past 8 is rebuilt as kind 9, which invokeSuspend handles in its default
                // branch.
                BackgroundJob b2 = new BackgroundJob(this.payload, continuation, (byte) 9);
                b2.receiver = obj;
                return b2;
        }
    }

    // Rethrows any throwable unchecked.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast a no-op, so the original throwable is thrown unchanged; the
        // return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
