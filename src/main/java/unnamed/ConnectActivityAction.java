/*
 * Function0 that, when invoked, asks the stored ConnectActivity to call connectAnywhere for a
 * device. It holds the activity, a RemoteDevice and a kind byte, all set once at construction.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import net.obvolia.anydisplay.ConnectActivity;

public final class ConnectActivityAction implements Function0 {

    public final byte kind;

    @Override
    public final Object invoke() {

        // Every kind connects the activity to the stored device through the relay and returns
        // Unit.INSTANCE.
        switch (this.kind) {
            default: {
                this.activity.connectAnywhere(this.info.deviceId);
                return Unit.INSTANCE;
            }
            case 0: {
                this.activity.connectAnywhere(this.info.deviceId);
                return Unit.INSTANCE;
            }
        }

    }

    public final ConnectActivity activity;
    /**
     * Only deviceId is used, and it is read from this object at each invoke rather than taken at
     * construction, so the id passed is whatever info holds at call time.
     */
    public final RemoteDevice info;

    public ConnectActivityAction(ConnectActivity activity, RemoteDevice info, byte kind) {
        super();
        this.kind = kind;
        this.activity = activity;
        this.info = info;
    }
}
