package unnamed;

import net.obvolia.anydisplay.ConnectActivity;

public final class ConnectActivityAction implements Action {

    public final byte kind;

    @Override
    public final Object invoke() {

        // Every kind connects the activity to the stored address and returns EmptyResult.INSTANCE.
        switch (this.kind) {
            default: {
                boolean active = ConnectActivity.sessionActive;
                this.activity.connectRemote(this.info.address);
                return EmptyResult.INSTANCE;
            }
            case 0: {
                boolean active = ConnectActivity.sessionActive;
                this.activity.connectRemote(this.info.address);
                return EmptyResult.INSTANCE;
            }
        }

    }

    public final ConnectActivity activity;
    public final ConnectInfo info;

    public ConnectActivityAction(ConnectActivity activity, ConnectInfo info, byte kind) {
        super();
        this.kind = kind;
        this.activity = activity;
        this.info = info;
    }
}
