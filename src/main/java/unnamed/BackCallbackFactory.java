/*
 * Builds an OnBackInvokedCallback adapter from two back actions and two tasks, reached through one
 * shared instance.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

public final class BackCallbackFactory {
    public static final BackCallbackFactory instance = new BackCallbackFactory();

    public final OnBackInvokedCallback createCallback(final BackAction backAction, final BackAction backAction2, final ActionTask actionTask, final ActionTask actionTask2) {
        // Each getClass call throws NullPointerException on a null argument before the adapter is
        // built.
        backAction.getClass();
        backAction2.getClass();
        actionTask.getClass();
        actionTask2.getClass();
        return new BackInvokedCallbackAdapter(backAction, backAction2, actionTask, actionTask2);
    }
}
