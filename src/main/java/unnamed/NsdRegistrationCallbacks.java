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
     * Failure resets the state. A retry is posted after 300 ms only while advertising.
     */
    @Override
    public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
        activity.connectState = RegistrationState.IDLE;
        if (activity.advertising) {
            activity.handler.postDelayed(new DiscoveryRetryTask(activity, (byte) 5), 300L);
        }
    }

    @Override
    public void onServiceRegistered(NsdServiceInfo serviceInfo) {
        // A registration that completes while not advertising starts advertising.
        activity.connectState = RegistrationState.REGISTERED;
        if (!activity.advertising) {
            activity.startAdvertising();
        }
    }

    /**
     * If advertising is still on after unregistering, discovery is started again.
     */
    @Override
    public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
        activity.connectState = RegistrationState.IDLE;
        if (activity.advertising) {
            activity.startDiscovery2();
        }
    }

    /**
     * Same rule as registration failure, using retry variant 6.
     */
    @Override
    public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
        activity.connectState = RegistrationState.IDLE;
        if (activity.advertising) {
            activity.handler.postDelayed(new DiscoveryRetryTask(activity, (byte) 6), 300L);
        }
    }
}
