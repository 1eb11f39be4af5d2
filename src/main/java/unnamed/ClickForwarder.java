/*
 * Click listener that runs the zero-argument function held as the second element of a Pair.
 */
package unnamed;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;

import android.view.View;

public final class ClickForwarder implements View.OnClickListener {
    /**
     * Picks a branch in onClick, though both branches behave the same.
     */
    public final byte kind;
    /**
     * Only the second element is read; it must be a Function0 or the click throws
     * ClassCastException.
     */
    public final Pair target;

    public ClickForwarder(final Pair target, final byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        // Both kinds do the same thing. target.second must be a Function0, and its result is
        // discarded.
        switch (this.kind) {
            case 0: {
                final Pair target = this.target;
                ((Function0) target.getSecond()).invoke();
                break;
            }
            default: {
                final Pair target2 = this.target;
                ((Function0) target2.getSecond()).invoke();
                break;
            }
        }
    }
}
