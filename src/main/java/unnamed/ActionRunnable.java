/*
 * Runnable that forwards run() to the stored Function0; both branches of the kind switch invoke
 * the action exactly once, so kind does not change what happens.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class ActionRunnable implements Runnable {

    public final byte kind;

    @Override
    public final void run() {

        switch (this.kind) {
            default:

                this.action.invoke();
                break;
            case 0:
                this.action.invoke();
                break;
        }

    }

    public final Function0 action;

    public ActionRunnable(Function0 action, byte kind) {
        super();
        this.kind = kind;
        this.action = action;
    }
}
