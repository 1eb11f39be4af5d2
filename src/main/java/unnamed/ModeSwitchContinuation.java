package unnamed;

import android.util.Log;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import net.obvolia.anydisplay.protocol.SignalingMessage;

/**
 * The resolution switch of a privacy remote session (ControlClickListener's resolution button),
 * launched on the IO dispatcher: "remote-resolution" asks the host for its own resolution
 * ("host", keepOriginal) or one fitted to this screen ("fit", width x height); requestId is the
 * switch's id, which the host's answer carries back.
 */
public final class ModeSwitchContinuation implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final SignalingClient client;
    public final boolean keepOriginal;
    public final int width;
    public final int height;
    public final int requestId;

    public ModeSwitchContinuation(SignalingClient client, boolean keepOriginal, int width, int height, int requestId) {
        this.client = client;
        this.keepOriginal = keepOriginal;
        this.width = width;
        this.height = height;
        this.requestId = requestId;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        Log.i("DisplayActivity", "Remote resolution switch " + requestId + ": " + (keepOriginal ? "host" : width + "x" + height));
        client.sendSignaling(new SignalingMessage("remote-resolution", null, null, null, null,
                keepOriginal ? null : Integer.valueOf(width), keepOriginal ? null : Integer.valueOf(height),
                null, null, null, null, null, null, null, keepOriginal ? "host" : "fit",
                null, null, null, Integer.valueOf(requestId), null));
        return Unit.INSTANCE;
    }
}
