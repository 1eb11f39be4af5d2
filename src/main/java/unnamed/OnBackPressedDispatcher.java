/*
 * Routes back presses to the newest enabled BackCallback, running a fallback runnable when none is
 * enabled. On API 33 and later it keeps a platform OnBackInvokedCallback registered only while at
 * least one callback is enabled. updateEnabledState recomputes that flag and calls
 * updatePlatformRegistration only when the flag changes. Each callback's kind selects the
 * handling: a deck activity's back, a display activity's chain of overlay dismissals, or a
 * fragment stack's pop.
 */
package unnamed;

import android.os.Build;
import android.widget.FrameLayout;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;

import net.obvolia.anydisplay.DeckActivity;
import net.obvolia.anydisplay.DisplayActivity;

public final class OnBackPressedDispatcher {
    /**
     * Ordered oldest to newest; onBackPressed scans it from the end.
     */
    public final CallbackStack callbacks;
    public final Runnable fallbackAction;
    /**
     * Stays null below API 33; registration is skipped while it or dispatcher is null.
     */
    public OnBackInvokedCallback platformCallback;
    /**
     * The result of the last updateEnabledState, kept so that platform registration toggles only
     * on a change.
     */
    public boolean hasEnabledCallbacks;
    /**
     * Keeps register and unregister calls balanced so neither happens twice in a row.
     */
    public boolean registered;
    public OnBackInvokedDispatcher dispatcher;
    public BackCallback pendingCallback;

    /**
     * A destroyed lifecycle is ignored; otherwise c2 gets a LifecycleTaskBinder in its
     * cancellables, and the enabled state is recomputed before c2's cancelRef is set.
     */
    public final void addCallback(LifecycleOwner lifecycleOwner, BackCallback c2) {
        Lifecycle lifecycle = lifecycleOwner.getLifecycle();
        if (lifecycle.state == LifecycleState.DESTROYED) {
            return;
        }
        LifecycleTaskBinder binder = new LifecycleTaskBinder(this, lifecycle, c2);
        c2.cancellables.add(binder);
        this.updateEnabledState();
        c2.cancelRef = new EnabledCallbackRef(0, this, OnBackPressedDispatcher.class, "updateEnabledCallbacks", "updateEnabledCallbacks()V", 0, (byte) 0);
    }

    public final void onBackPressed() {
        CallbackStack callbackStack = this.callbacks;
        // Starting the iterator at the size lets hasPrevious and previous walk from the newest
        // entry.
        ListIterator iterator = callbackStack.listIterator(callbackStack.getSize());
        BackCallback callback = null;
        // The most recently added enabled callback handles the event.
        while (iterator.hasPrevious()) {
            BackCallback candidate = (BackCallback)iterator.previous();
            if (candidate.enabled) {
                callback = candidate;
                break;
            }
        }
        // The pending callback is cleared before dispatch, whatever path follows.
        this.pendingCallback = null;
        if (callback != null) {
            switch (callback.kind) {
                case 0: {
                    DeckActivity deckActivity = (DeckActivity)callback.owner;
                    int n = DeckActivity.initMarker;
                    deckActivity.handleBack();
                    break;
                }
                case 1: {
                    DisplayActivity displayActivity = (DisplayActivity)callback.owner;
                    OverlayController overlay = displayActivity.overlayController;
                    // Close the topmost open part of the overlay before leaving the screen.
                    if (overlay != null) {
                        if (overlay.dismissOverlay(true)) {
                            break;
                        }
                        PopupHost popupHost = overlay.popupHost;
                        if (popupHost.popup != null) {
                            popupHost.dismiss();
                            break;
                        }
                        if (overlay.dismissPanel(true)) {
                            break;
                        }
                        FrameLayout layer = overlay.extraLayer;
                        if (layer != null) {
                            // The layer and its handle are both cleared so that the next press
                            // moves on to the drawer check.
                            overlay.root.removeView(layer);
                            overlay.extraLayer = null;
                            LayerHandle handle = overlay.layerHandle;
                            if (handle != null) {
                                handle.release();
                            }
                            overlay.layerHandle = null;
                            break;
                        }
                        Drawer drawer = overlay.drawer;
                        if (drawer.open) {
                            drawer.setOpen(false);
                            break;
                        }
                        if (overlay.expanded) {
                            overlay.collapse();
                            break;
                        }
                    }
                    displayActivity.handleBack();
                    break;
                }
                default: {
                    FragmentStack fragments = (FragmentStack)callback.owner;
                    fragments.executePending(true);
                    // After pending work is run, an enabled fragment-stack callback pops the last
                    // back-stack record as a pop operation; otherwise the press goes to the
                    // stack's own back dispatcher.
                    if (fragments.backCallback.enabled) {
                        fragments.executePending(false);
                        fragments.ensureExecReady(true);
                        ArrayList records = fragments.pendingRecords;
                        ArrayList isPop = fragments.pendingIsPop;
                        ArrayList backStack = fragments.backStack;
                        if (backStack != null) {
                            // With an empty back stack this is -1 and nothing is popped, though
                            // afterExecute still runs.
                            int last = backStack.size() - 1;
                            if (last >= 0) {
                                records.add(fragments.backStack.remove(last));
                                isPop.add(Boolean.TRUE);
                                fragments.executing = true;
                                // cleanupExec runs in finally, so executing state is reset even if
                                // executeOps throws.
                                try {
                                    fragments.executeOps(fragments.pendingRecords, fragments.pendingIsPop);
                                } finally {
                                    fragments.cleanupExec();
                                }
                            }
                        }
                        fragments.afterExecute();
                        ((HashMap)fragments.fragmentStore.activeFragments).values().removeAll(Collections.singleton(null));
                        break;
                    }
                    fragments.backDispatcher.onBackPressed();
                    break;
                }
            }
            return;
        }
        // Runs only when no callback is enabled, including when the stack is empty.
        this.fallbackAction.run();
    }

    public final void updatePlatformRegistration(boolean bl) {
        OnBackInvokedDispatcher onBackInvokedDispatcher = this.dispatcher;
        if (onBackInvokedDispatcher != null) {
            OnBackInvokedCallback onBackInvokedCallback = this.platformCallback;
            if (onBackInvokedCallback != null) {
                Api33Helper api33Helper = Api33Helper.INSTANCE;
                // bl is the wanted state; the flag check makes repeated calls with the same value
                // do nothing.
                if (bl && !this.registered) {
                    api33Helper.registerCallback(onBackInvokedDispatcher, 0, onBackInvokedCallback);
                    this.registered = true;
                } else if (!bl && this.registered) {
                    api33Helper.unregisterCallback(onBackInvokedDispatcher, onBackInvokedCallback);
                    this.registered = false;
                }
            }
        }
    }

    public final void updateEnabledState() {
        boolean bl = this.hasEnabledCallbacks;
        boolean enabled = false;
        CallbackStack callbackStack = this.callbacks;
        // Any enabled callback sets the flag; an empty stack leaves it false.
        if (callbackStack == null || !callbackStack.isEmpty()) {
            Iterator iterator = callbackStack.iterator();
            while (iterator.hasNext()) {
                if (((BackCallback)iterator.next()).enabled) {
                    enabled = true;
                    break;
                }
            }
        }
        this.hasEnabledCallbacks = enabled;
        // Registration is touched only on a change and only on API 33 or later, where the platform
        // callback exists.
        if (enabled != bl && Build.VERSION.SDK_INT >= 33) {
            this.updatePlatformRegistration(enabled);
        }
    }

    public OnBackPressedDispatcher(Runnable runnable) {
        this.fallbackAction = runnable;
        this.callbacks = new CallbackStack();
        // On API 34 the callback gets four handlers, told apart by their byte, for start,
        // progress, invoke and cancel; API 33 gets only an invoke handler; below that
        // platformCallback stays null.
        if (Build.VERSION.SDK_INT >= 33) {
            OnBackInvokedCallback onBackInvokedCallback;
            if (Build.VERSION.SDK_INT >= 34) {
                DispatchCallback onBackStarted = new DispatchCallback(this, (byte) 0);
                DispatchCallback onBackProgressed = new DispatchCallback(this, (byte) 1);
                DispatchCallbackAlt onBackInvoked = new DispatchCallbackAlt(this, (byte) 0);
                DispatchCallbackAlt onBackCancelled = new DispatchCallbackAlt(this, (byte) 1);
                onBackInvokedCallback = Api34Helper.INSTANCE.createCallback(onBackStarted, onBackProgressed, onBackInvoked, onBackCancelled);
            } else {
                DispatchCallbackAlt onBackInvoked = new DispatchCallbackAlt(this, (byte) 2);
                onBackInvokedCallback = Api33Helper.INSTANCE.createCallback(onBackInvoked);
            }
            this.platformCallback = onBackInvokedCallback;
        }
    }
}
