/*
 * Foreground service that keeps the current DisplaySession alive while the app is in the
 * background. It posts an ongoing notification with a stop action and a tap target that reopens
 * the session's return screen, and it holds a wake lock and a Wi-Fi lock. DisplaySession.current
 * is shared static state. The sessionId field records which session this instance owns, so stop
 * requests, task removal and destruction only tear down that session. Locks are acquired in
 * onStartCommand and released in onDestroy.
 */
package net.obvolia.anydisplay.remote;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import net.obvolia.anydisplay.nogms.R;

import unnamed.DisplaySession;

public final class RemoteSessionService extends Service {
    /**
     * Compared against DisplaySession.current so that this instance never closes a session it was
     * not started for.
     */
    public String sessionId;
    /**
     * Each lock is created at most once per service instance and released only in onDestroy.
     */
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        DisplaySession active = DisplaySession.current;
        // A stop request must carry the id of the session that is current now. A pending intent
        // left from an earlier session falls through and simply re-posts the notification.
        boolean sameSession = active != null && Objects.equals((intent != null ? intent.getStringExtra("session") : null), active.sessionId);
        if (Objects.equals((intent != null ? intent.getAction() : null), "net.obvolia.anydisplay.STOP_REMOTE_SESSION") && sameSession) {
            // Recorded so that onDestroy, which follows stopSelf, still recognises this session as
            // owned.
            this.sessionId = active != null ? active.sessionId : null;
            if (active != null) {
                // The callback is read before release() and invoked after it, and the session is
                // closed last; task removal repeats the same order.
                Function0<Unit> activityAction = active.activityAction;
                active.release();
                if (activityAction != null) {
                    activityAction.invoke();
                }
                active.close(true);
            }
            stopSelf();
            return 2;
        }
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        String name = getString(R.string.rc_session_notification_channel);
        // Creating a channel whose id already exists does nothing, so repeating this on every
        // start is harmless.
        notificationManager.createNotificationChannel(new NotificationChannel("remote_session", name, 2));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "remote_session");
        builder.setSmallIcon(R.drawable.ic_nav_remote);
        builder.setContentTitle(getString(R.string.rc_session_notification_title));
        builder.setContentText(getString(R.string.rc_session_notification_message));
        builder.setOngoing(true);
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        if (active != null) {
            // The stop action targets this service and carries the session id that the check above
            // compares.
            Intent stopIntent = new Intent(this, RemoteSessionService.class).setAction("net.obvolia.anydisplay.STOP_REMOTE_SESSION").putExtra("session", active.sessionId);
            PendingIntent stopPendingIntent = PendingIntent.getService(this, 257, stopIntent, 201326592);
            Intent returnIntent = active.returnIntent;
            if (returnIntent == null) {
                // A session whose returnIntent was never set makes the start throw here, before
                // startForeground is reached.
                Intrinsics.throwUninitializedPropertyAccessException("returnIntent");
                throw null;
            }
            builder.setContentIntent(PendingIntent.getActivity(this, 258, new Intent(returnIntent).addFlags(537001984), 201326592));
            builder.addAction(0, getString(R.string.rc_session_notification_stop), stopPendingIntent);
        }
        Notification notification = builder.build();
        int fgsType = Build.VERSION.SDK_INT >= 29 ? 16 : 0;
        // The startForeground overload that takes a service type exists only from API 29.
        if (Build.VERSION.SDK_INT >= 29) {
            // startForeground runs even when no session is active, so the service is promoted
            // before it stops itself below. Notification id 257 is reused on every start, so the
            // earlier notification is replaced.
            startForeground(257, notification, fgsType);
        } else {
            startForeground(257, notification);
        }
        if (active == null) {
            stopSelf(startId);
            return 2;
        }
        this.sessionId = active.sessionId;
        if (this.wakeLock == null) {
            PowerManager.WakeLock wakeLock = getSystemService(PowerManager.class).newWakeLock(1, "AnyDisplay:RemoteConnection");
            // Not reference counted, so repeated starts never stack acquisitions and a single
            // release in onDestroy frees the lock.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
            this.wakeLock = wakeLock;
        }
        if (this.wifiLock == null) {
            WifiManager wifiManager = getApplicationContext().getSystemService(WifiManager.class);
            // The Wi-Fi lock stays null when WifiManager is unavailable; onDestroy handles that
            // case.
            WifiManager.WifiLock wifiLock = wifiManager != null ? wifiManager.createWifiLock(3, "AnyDisplay:RemoteConnection") : null;
            WifiManager.WifiLock createdLock = wifiLock;
            if (createdLock != null) {
                createdLock.setReferenceCounted(false);
            }
            if (createdLock != null) {
                createdLock.acquire();
            }
            this.wifiLock = createdLock;
        }
        return 2;
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        DisplaySession active = DisplaySession.current;
        if (active != null) {
            // Only the session this service was started for is torn down. A different current
            // session keeps running, but the service stops either way.
            if (!active.sessionId.equals(this.sessionId)) {
                active = null;
            }
            DisplaySession owned = active;
            if (owned != null) {
                Function0<Unit> activityAction = owned.activityAction;
                owned.release();
                if (activityAction != null) {
                    activityAction.invoke();
                }
                owned.close(true);
            }
        }
        stopSelf();
    }

    @Override
    public final void onDestroy() {
        WifiManager.WifiLock wifiLock = this.wifiLock;
        // Each lock is released only if still held, then cleared.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        this.wifiLock = null;
        PowerManager.WakeLock wakeLock = this.wakeLock;
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        this.wakeLock = null;
        DisplaySession active = DisplaySession.current;
        if (active != null) {
            if (!active.sessionId.equals(this.sessionId)) {
                active = null;
            }
            DisplaySession owned = active;
            if (owned != null) {
                // Closes with false, unlike the true used on the stop and task-removal paths, and
                // runs neither release() nor the activity callback.
                owned.close(false);
            }
        }
        super.onDestroy();
    }
}
