// A second TaskRunnable (Java) of another build: appcompat's menu popup, a kotlinx limited
// dispatcher's worker, a typeface callback, an executor dispatcher's resume and an obfuscated HTTP
// call (kinds 0-4, 6, 7, default) beside a remote overlay poller of another app version (kind 5).
// Its types (PopupController, MenuPresenter, Task2, LimitedTaskQueue, OverlayPoller, HttpCall...)
// exist nowhere; the app's TaskRunnable is TaskRunnable.kt. Moved here unchanged from
// TaskRunnable.java; kept out of the build (not-built.txt).
package unnamed;

import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;

// Wrapped in a holder class so that tools reading every Java file of the tree (the Kotlin check)
// see no second unnamed.TaskRunnable.
final class TaskRunnableOtherBuild {
/**
 * A single Runnable type serves several unrelated jobs. kind picks the branch in run, and target
 * and argument are cast to that branch's types, so pairing a kind with the wrong objects fails
 * with ClassCastException when it runs.
 */
public final class TaskRunnable implements Runnable {
    public final byte kind;
    /**
     * Not final because kind 4 replaces it with each task taken from the queue, so the last such
     * task stays here.
     */
    public Object target;
    public final Object argument;

    /**
     * This constructor takes the argument before the target.
     */
    public TaskRunnable(Object argument, Object target, byte kind) {
        this.kind = kind;
        this.argument = argument;
        this.target = target;
    }

    // This overload takes the target first.
    public TaskRunnable(Object target, Object argument, byte kind, boolean targetFirst) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        int i = 0;
        Object argument = this.argument;
        Object target = this.target;
        switch (kind) {
            case 0:
                PopupController popupController = (PopupController) target;
                MenuPresenter presenter = (MenuPresenter) argument;
                MenuModel menu = presenter.menu;
                // Kind 0 first tells the menu callback about the mode change. It then shows or
                // records the popup only while the menu view has a window token.
                if (menu != null) {
                    MenuCallback callback = menu.callback;
                    if (callback != null) {
                        callback.onMenuModeChange(menu);
                    }
                }
                View view = (View) presenter.menuView;
                if (view != null && view.getWindowToken() != null) {
                    if (popupController.isShowing()) {
                        presenter.activePopup = popupController;
                    } else if (popupController.anchor != null) {
                        popupController.show(0, 0, false, false);
                        presenter.activePopup = popupController;
                    }
                }
                // Cleared on every path of this branch, whether or not the popup was shown.
                presenter.pendingRunnable = null;
                return;
            // Kind 1 runs the task and reposts itself 70 ms later on the handler in argument.
            // There is no stop condition here, so it repeats for as long as the handler keeps
            // running it.
            case 1:
                ((Task2) target).execute();
                ((Handler) argument).postDelayed(this, 70L);
                return;
            case 2:
                SystemBarsCallback systemBarsCallback = (SystemBarsCallback) target;
                Typeface typeface = (Typeface) argument;
                ViewStyleUtils viewStyleUtils = (ViewStyleUtils) systemBarsCallback.styleUtils;
                // A null styleUtils drops the typeface.
                if (viewStyleUtils != null) {
                    viewStyleUtils.applyTypeface(typeface);
                }
                return;
            case 3:
                ((bf) target).A((dy) argument);
                return;
            case 4:
                LimitedTaskQueue queue = (LimitedTaskQueue) argument;
                TaskDispatcher dispatcher = queue.dispatcher;
                // After 16 tasks the worker hands itself back to the dispatcher when it asks for that.
                do {
                    try {
                        ((Runnable) this.target).run();
                    } catch (Throwable th) {
                        ColorResources.handleException(EmptyContext.INSTANCE, th);
                    }
                    Runnable next = queue.pollTask();
                    // An empty queue ends the worker without dispatching it again.
                    if (next == null) {
                        return;
                    }
                    this.target = next;
                } while (++i < 16 || !dispatcher.isDispatchNeeded(queue));
                dispatcher.dispatch(queue, this);
                return;
            case 5:
                // Kind 5 sends the observer's text after passing it through Coroutines.replace
                // with the entry's text and an empty string. It then notifies the observer
                // listener and polls again 60 ms later on the poller's handler.
                OverlayPoller poller = (OverlayPoller) target;
                OverlayHost overlayHost = (OverlayHost) poller.host;
                String str = ((TextEntry) argument).text;
                RemoteControlOverlay remoteControlOverlay = overlayHost.overlay;
                CapturerObserverWrapper capturerObserverWrapper = remoteControlOverlay.observerWrapper;
                remoteControlOverlay.sendMessages(Coroutines.replace(capturerObserverWrapper.getText(), str, ""));
                remoteControlOverlay.observerListener.onChanged(capturerObserverWrapper);
                ((Handler) poller.handler).postDelayed(this, 60L);
                return;
            case 6:
                ((ValueConsumer) target).accept(argument);
                return;
            // Kind 7 swaps the roles: argument is the receiver and target is what it is given.
            case 7:
                ((bf) argument).A((ExecutorDispatcher) target);
                return;
            // Any other kind, including values below 0 or above 7, runs the HTTP call and hands
            // continuation.d a result in every case.
            default:
                bf continuation = (bf) this.target;
                DefaultsState defaultsState = SharedDefaults.instance;
                HttpCall call = (HttpCall) argument;
                Object result;
                try {
                    ui0 response = call.execute();
                    Object body = null;
                    try {
                        // Only status 200 with a body yields a value. Any other status leaves body
                        // null, which is still passed on as the result.
                        if (response.statusCode == 200) {
                            TimedItem responseBody = response.responseBody;
                            if (responseBody != null) {
                                body = responseBody.readBody();
                            }
                        }
                    } catch (Throwable th) {
                        // Closes the response while keeping the read failure as the primary one,
                        // then rethrows it to the outer catch.
                        RuntimeSupport.closeFinally(response, th);
                        throw th;
                    }
                    response.close();
                    result = body;
                } catch (Throwable th) {
                    // Any failure from execute, the read or the close is wrapped in yi0 and passed
                    // on instead of being thrown.
                    result = new yi0(th);
                }
                continuation.d(result);
                return;
        }
    }
}
}
