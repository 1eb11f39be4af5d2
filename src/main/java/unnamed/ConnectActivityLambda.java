/*
 * Runs a USB host probe as a Kotlin suspend lambda over a CoroutineScope that yields a
 * UsbProbeResult. invoke builds a fresh copy through create, bound to the caller's continuation,
 * then calls invokeSuspend with Unit. invokeSuspend rethrows a failed result handed to it and
 * otherwise returns ConnectActivity.probeUsbHost(serverName) directly, without suspending.
 * switchId picks a branch in all three methods, and every branch does the same probe.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import net.obvolia.anydisplay.ConnectActivity;

public final class ConnectActivityLambda extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super UsbProbeResult>, Object> {
    public final byte switchId;
    public final ConnectActivity activity;
    public final String serverName;

    public ConnectActivityLambda(ConnectActivity activity, String serverName, Continuation completion, byte switchId) {
        // Arity 2 matches the scope and continuation parameters of Function2.
        super(2, completion);
        this.switchId = switchId;
        this.serverName = serverName;
        this.activity = activity;
    }

    @Override
    public final Object invoke(CoroutineScope p1, Continuation<? super UsbProbeResult> p2) {
        // Each branch runs a new instance rather than this one, so every call gets an instance
        // tied to its own continuation p2.
        switch (this.switchId) {
            case 0: 
                return ((ConnectActivityLambda) create(p1, p2)).invokeSuspend(Unit.INSTANCE);
            case 1: 
                return ((ConnectActivityLambda) create(p1, p2)).invokeSuspend(Unit.INSTANCE);
            case 2: 
                return ((ConnectActivityLambda) create(p1, p2)).invokeSuspend(Unit.INSTANCE);
            case 3: 
                return ((ConnectActivityLambda) create(p1, p2)).invokeSuspend(Unit.INSTANCE);
            default: 
                return ((ConnectActivityLambda) create(p1, p2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Ids 0 to 3 are kept as they are; any other value becomes 4, which still falls into the
        // default branch of invoke and invokeSuspend.
        switch (this.switchId) {
            case 0: 
                return new ConnectActivityLambda(activity, serverName, completion, (byte) 0);
            case 1: 
                return new ConnectActivityLambda(activity, serverName, completion, (byte) 1);
            case 2: 
                return new ConnectActivityLambda(activity, serverName, completion, (byte) 2);
            case 3: 
                return new ConnectActivityLambda(activity, serverName, completion, (byte) 3);
            default: 
                return new ConnectActivityLambda(activity, serverName, completion, (byte) 4);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.switchId) {
            case 0: 
                // On the first run obj is Unit, so this passes; a failure result resumed into the
                // lambda is rethrown here instead of probing.
                ResultKt.throwOnFailure(obj);
                return ConnectActivity.probeUsbHost(serverName);
            case 1: 
                ResultKt.throwOnFailure(obj);
                return ConnectActivity.probeUsbHost(serverName);
            case 2: 
                ResultKt.throwOnFailure(obj);
                boolean unused = ConnectActivity.permissionRequested;
                return ConnectActivity.probeUsbHost(serverName);
            case 3: 
                ResultKt.throwOnFailure(obj);
                return ConnectActivity.probeUsbHost(serverName);
            default: 
                ResultKt.throwOnFailure(obj);
                return ConnectActivity.probeUsbHost(serverName);
        }
    }
}
