package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import net.obvolia.anydisplay.remote.RemoteSessionService;

/**
 * A running remote-control session as RemoteSessionService sees it: the service keeps the current
 * one alive in the background (wake and Wi-Fi locks, an ongoing notification). DisplayActivity
 * makes one when its remote session starts (remoteSession). The notification opens the session's
 * screen again with returnIntent; its Stop action and a removed task end the screen through
 * activityAction.
 */
public final class DisplaySession {
    /** The session the service keeps alive, or null. */
    public static volatile DisplaySession current;

    /** Names the session in the Stop action, so a stale Stop does nothing. */
    public final String sessionId = UUID.randomUUID().toString();
    /** Opens the session's screen again. */
    public final Intent returnIntent;
    /** Ends the session's screen; null once released. */
    public volatile Function0<Unit> activityAction;
    public volatile boolean stopped;
    private final Context context;

    public DisplaySession(Context context, Intent returnIntent, Function0<Unit> activityAction) {
        this.context = context.getApplicationContext();
        this.returnIntent = returnIntent;
        this.activityAction = activityAction;
    }

    /** Becomes the current session and starts the service that keeps it running. */
    public void start() {
        if (stopped) {
            return;
        }
        current = this;
        ContextCompat.startForegroundService(context, new Intent(context, RemoteSessionService.class));
    }

    /** Lets go of the screen: the service runs activityAction itself, once, after this. */
    public void release() {
        activityAction = null;
    }

    /**
     * Ends the session: it is no longer current, and with stopService the service stops too (its
     * own onDestroy closes with false).
     */
    public void close(boolean stopService) {
        stopped = true;
        activityAction = null;
        if (current == this) {
            current = null;
        }
        if (stopService) {
            context.stopService(new Intent(context, RemoteSessionService.class));
        }
    }

    /** Ends the session and its service (an error shown, the session torn down). */
    public void close() {
        close(true);
    }

    /** The screen ended the session (host stopped, busy, licence, back): as close(). */
    public void stop() {
        close(true);
    }
}
