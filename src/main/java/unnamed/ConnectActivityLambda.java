package unnamed;

import net.obvolia.anydisplay.ConnectActivity;

/**
 * One class serves several lambda bodies selected by switchId; every body probes serverName.
 */
public final class ConnectActivityLambda extends ContinuationImpl2 implements Function2 {
    public final byte switchId;
    public final ConnectActivity activity;
    public final String serverName;

    public ConnectActivityLambda(ConnectActivity activity, String serverName, Continuation completion, byte switchId) {
        super(completion);
        this.switchId = switchId;
        this.serverName = serverName;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Builds a fresh instance bound to the given continuation and runs it; p1 is the scope and
        // p2 the continuation.
        switch (this.switchId) {
            case 0: 
                return ((ConnectActivityLambda) create((Continuation) p2, (CoroutineScope) p1)).invokeSuspend(Unit.INSTANCE);
            case 1: 
                return ((ConnectActivityLambda) create((Continuation) p2, (CoroutineScope) p1)).invokeSuspend(Unit.INSTANCE);
            case 2: 
                return ((ConnectActivityLambda) create((Continuation) p2, (CoroutineScope) p1)).invokeSuspend(Unit.INSTANCE);
            case 3: 
                return ((ConnectActivityLambda) create((Continuation) p2, (CoroutineScope) p1)).invokeSuspend(Unit.INSTANCE);
            default: 
                return ((ConnectActivityLambda) create((Continuation) p2, (CoroutineScope) p1)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Continuation completion, Object value) {
        // Copies activity and serverName; the value argument is not kept. Any id above 3 becomes
        // 4.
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
        // Each branch checks the incoming value before probing, so a failure surfaces instead of
        // running the probe. The probe's return value becomes the body's result.
        switch (this.switchId) {
            case 0: 
                ResultUtils.throwOnFailure(obj);
                return ConnectActivity.probeHost(serverName);
            case 1: 
                ResultUtils.throwOnFailure(obj);
                return ConnectActivity.probeHost(serverName);
            case 2: 
                ResultUtils.throwOnFailure(obj);
                boolean unused = ConnectActivity.permissionRequested;
                return ConnectActivity.probeHost(serverName);
            case 3: 
                ResultUtils.throwOnFailure(obj);
                return ConnectActivity.probeHost(serverName);
            default: 
                ResultUtils.throwOnFailure(obj);
                return ConnectActivity.probeHost(serverName);
        }
    }
}
