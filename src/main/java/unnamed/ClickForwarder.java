package unnamed;

import android.view.View;

public final class ClickForwarder implements View.OnClickListener {
    public final byte kind;
    public final Pair target;

    public ClickForwarder(final Pair target, final byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        // Both kinds do the same thing. target.second must be an ActionTask, and its result is
        // discarded.
        switch (this.kind) {
            case 0: {
                final Pair target = this.target;
                ((ActionTask)target.second).invoke();
                break;
            }
            default: {
                final Pair target2 = this.target;
                ((ActionTask)target2.second).invoke();
                break;
            }
        }
    }
}
