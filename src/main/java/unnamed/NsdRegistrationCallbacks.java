package unnamed;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import net.obvolia.anydisplay.ConnectActivity;

// Tracks the NSD registration state of ConnectActivity and retries after failures.
public final class NsdRegistrationCallbacks implements NsdManager.RegistrationListener {

    public final ConnectActivity activity;

    public NsdRegistrationCallbacks(ConnectActivity activity) {
        this.activity = activity;
    }

    /**
     * Failure resets the state. A retry (register again) is posted after 300 ms only while
     * advertising.
     */
    @Override
    public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
        activity.registrationState = RegistrationState.IDLE;
        if (activity.advertising) {
            activity.handler.postDelayed(new ConnectActivityTask(activity, (byte) 7), 300L);
        }
    }

    @Override
    public void onServiceRegistered(NsdServiceInfo serviceInfo) {
        // A registration that completes after advertising was switched off is taken back.
        activity.registrationState = RegistrationState.REGISTERED;
        if (!activity.advertising) {
            activity.stopAdvertising();
        }
    }

    /**
     * If advertising is still on after unregistering, the service is registered again.
     */
    @Override
    public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
        activity.registrationState = RegistrationState.IDLE;
        if (activity.advertising) {
            activity.startConnectFlow();
        }
    }

    /**
     * Same rule as registration failure.
     */
    @Override
    public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
        activity.registrationState = RegistrationState.IDLE;
        if (activity.advertising) {
            activity.handler.postDelayed(new ConnectActivityTask(activity, (byte) 6), 300L);
        }
    }
}
