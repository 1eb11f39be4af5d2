/*
 * Reacts to lifecycle events in one of three ways, chosen by the byte passed at construction. With
 * 0, on ON_STOP it cancels pending input events on the window's decor view. With 1, on ON_DESTROY
 * it drops the holder's activity reference. Unless the activity is changing configuration, it also
 * closes everything stored in the activity's EventQueue and empties it. In both destroy cases it
 * detaches the DrawSyncExecutor from the decor view. Any other value makes the activity's
 * EventQueue exist and registers this observer with the activity's lifecycleRegistry. That queue
 * is taken from the retained non-configuration state when there is one, or else created new.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import java.io.Closeable;
import java.io.IOException;
import java.util.Iterator;

public final class ActivityLifecycleObserver implements EventObserver {
    /**
     * Compared only against 0 and 1; every other value falls through to the default branch.
     */
    public final byte eventType;
    public final BaseActivity activity;

    public ActivityLifecycleObserver(BaseActivity baseActivity, byte b) {
        this.eventType = b;
        this.activity = baseActivity;
    }

    @Override
    public final void onStateChanged(LifecycleSource source, LifecyclePhase event) {
        switch (eventType) {
            case 0:
                if (event == LifecyclePhase.ON_STOP) {
                    Window window = activity.getWindow();
                    View view = null;
                    if (window != null) {
                        // peekDecorView returns null when the decor view has not been created yet,
                        // so no view is built just to cancel its input.
                        view = window.peekDecorView();
                    }
                    if (view != null) {
                        view.cancelPendingInputEvents();
                    }
                }
                break;
            case 1:
                if (event == LifecyclePhase.ON_DESTROY) {
                    // Clears the holder's reference first, so it no longer points at an activity
                    // being destroyed.
                    activity.activityHolder.activityRef = null;
                    BaseActivity baseActivity = activity;
                    
                    // Skipped on a configuration change, so the queue and its entries outlive this
                    // instance; the default branch of the next instance reads them back through
                    // getLastNonConfigurationInstance.
                    if (!baseActivity.isChangingConfigurations()) {
                        EventQueue eventQueue = baseActivity.getEventQueue();
                        Iterator it = eventQueue.maps.values().iterator();
                        while (it.hasNext()) {
                            EntryMap entryMap = (EntryMap) it.next();
                            // The entries lock is held while each Closeable value is closed; an
                            // IOException is rethrown as a RuntimeException, which stops the
                            // remaining closes in this map and in later maps.
                            synchronized (entryMap.entries) {
                                Iterator it2 = entryMap.entries.values().iterator();
                                while (it2.hasNext()) {
                                    Object next = it2.next();
                                    if (next instanceof Closeable) {
                                        try {
                                            ((Closeable) next).close();
                                        } catch (IOException e9) {
                                            throw new RuntimeException(e9);
                                        }
                                    }
                                }
                            }
                            synchronized (entryMap.closeables) {
                                Iterator it3 = entryMap.closeables.iterator();
                                while (it3.hasNext()) {
                                    Closeable closeable = (Closeable) it3.next();
                                    // Null elements in the closeables collection are skipped, not
                                    // closed.
                                    if (closeable != null) {
                                        try {
                                            closeable.close();
                                        } catch (IOException e10) {
                                            throw new RuntimeException(e10);
                                        }
                                    }
                                }
                            }
                            // The list is emptied only after every element closed without
                            // throwing.
                            entryMap.closeables.clear();
                            entryMap.release();
                        }
                        // The maps are cleared only after each EntryMap has been released.
                        eventQueue.maps.clear();
                    }
                    
                    // The executor is removed both as a posted runnable and as an OnDrawListener,
                    // so neither path runs it after destroy.
                    DrawSyncExecutor drawSyncExecutor = baseActivity.executor;
                    Activity activity2 = drawSyncExecutor.activity;
                    activity2.getWindow().getDecorView().removeCallbacks(drawSyncExecutor);
                    activity2.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(drawSyncExecutor);
                }
                break;
            default:
                BaseActivity baseActivity2 = activity;
                
                // Keeps an existing queue; otherwise takes the retained one; if that is also
                // absent, it creates a fresh EventQueue((byte) 2).
                EventQueue eventQueue2 = baseActivity2.eventQueue;
                if (eventQueue2 == null) {
                    RetainedState retainedState = (RetainedState) baseActivity2.getLastNonConfigurationInstance();
                    if (retainedState != null) {
                        baseActivity2.eventQueue = retainedState.eventQueue;
                    }
                    EventQueue eventQueue3 = baseActivity2.eventQueue;
                    if (eventQueue3 == null) {
                        baseActivity2.eventQueue = new EventQueue((byte) 2);
                    }
                }
                
                // Registration runs on whichever event reaches this branch, after the queue has
                // been set.
                baseActivity2.lifecycleRegistry.register(this);
                break;
        }
    }
}
