/*
 * Receives network service discovery callbacks for the connect screen and keeps the activity's
 * host map and discovery state in step. A lost service is not dropped at once: a task is stored
 * under its name in activity.hosts and posted for three seconds later. Finding the same name again
 * cancels that task before the service is resolved. The start, stop and failure callbacks record a
 * ServiceState and use activity.discovering to decide whether to keep, restart or stop discovery.
 */
package unnamed;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;

import java.util.LinkedHashMap;

import net.obvolia.anydisplay.ConnectActivity;

public final class ServiceDiscoveryListener implements NsdManager.DiscoveryListener {
    public final ConnectActivity activity;

    public ServiceDiscoveryListener(final ConnectActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onServiceFound(final NsdServiceInfo serviceInfo) {
        final NsdServiceInfo info = serviceInfo;
        final String service = info.getServiceName();
        final ConnectActivity activity = this.activity;
        final LinkedHashMap<String, Runnable> discoveredDevices = activity.hosts;
        final Handler handler = activity.handler;
        // A pending task for this name is cancelled and forgotten, so a service found again inside
        // the window is not handled by that task.
        Runnable task = discoveredDevices.get(service);
        if (task != null) {
            handler.removeCallbacks(task);
            Runnable removedTask = discoveredDevices.remove(service);
        }
        NsdManager nsdManager = activity.nsdManager;
        if (nsdManager != null) {
            // Resolution runs on every find, even for a name seen before.
            nsdManager.resolveService(serviceInfo, new ServiceResolveListener(activity));
        }
    }

    @Override
    public final void onServiceLost(final NsdServiceInfo serviceInfo) {
        final NsdServiceInfo info = serviceInfo;
        final String service = info.getServiceName();
        final ConnectActivity activity = this.activity;
        final Handler handler = activity.handler;
        final LinkedHashMap<String, Runnable> devices = activity.hosts;
        final Runnable onHostLost = new TaskRunnable(activity, service, (byte) 5);
        // A second loss before the first task fires replaces that task, restarting the
        // three-second window.
        Runnable previously = devices.get(service);
        if (previously != null) {
            handler.removeCallbacks(previously);
        }
        devices.put(service, onHostLost);
        // the host is only dropped if it does not reappear within three seconds
        handler.postDelayed(onHostLost, 3000L);
    }

    @Override
    public final void onDiscoveryStarted(final String serviceName) {
        serviceName.getClass();
        final ServiceState started = ServiceState.ACTIVE;
        final ConnectActivity activity = this.activity;
        ServiceState s = activity.connectionState = started;
        // If discovery is no longer wanted by the time it starts, it is stopped right away with
        // state STOPPING, and a stop call that throws leaves the state at IDLE.
        if (activity.discovering) {
            activity.scheduleRetry();
            return;
        }
        s = activity.connectionState = ServiceState.STOPPING;
        try {
            NsdManager stopNsdManager = activity.nsdManager;
            if (stopNsdManager != null) {
                stopNsdManager.stopServiceDiscovery(this);
            }
        } catch (Throwable thrown) {
            activity.connectionState = ServiceState.IDLE;
        }
    }

    @Override
    public final void onDiscoveryStopped(final String serviceName) {
        final String service = serviceName;
        service.getClass();
        final ServiceState idle = ServiceState.IDLE;
        final ConnectActivity activity = this.activity;
        ServiceState s = activity.connectionState = idle;
        // A stop while discovery is still wanted starts it again.
        if (activity.discovering) {
            activity.beginServiceDiscovery();
        }
    }

    @Override
    public final void onStartDiscoveryFailed(final String serviceName, final int errorCode) {
        final String type = serviceName;
        type.getClass();
        final ServiceState failed = ServiceState.IDLE;
        final ConnectActivity activity = this.activity;
        ServiceState s = activity.connectionState = failed;
        // While discovery is wanted, a new task is posted one second later. Any earlier
        // pendingAction is removed first, so only one stays queued.
        if (activity.discovering) {
            final Handler handler = activity.handler;
            final Runnable remove = activity.pendingAction;
            if (remove != null) {
                handler.removeCallbacks(remove);
            }
            final Runnable retryTask = new ConnectActivityTask(activity, (byte) 2);
            activity.pendingAction = retryTask;
            handler.postDelayed(retryTask, 1000L);
        }
    }

    @Override
    public final void onStopDiscoveryFailed(final String serviceName, final int errorCode) {
        final String event1 = serviceName;
        event1.getClass();
        // A failed stop leaves discovery running, so the state goes back to ACTIVE.
        final ServiceState active = ServiceState.ACTIVE;
        final ConnectActivity activity = this.activity;
        activity.connectionState = active;
        if (activity.discovering) {
            activity.scheduleRetry();
        }
    }
}
