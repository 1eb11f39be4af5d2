/*
 * Action on a remote-control toolbar: kind 0 collapses it, and any other kind expands it. Both
 * return Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class VisibilityToggleAction implements Function0 {
    public final byte kind;
    public final RemoteControlToolbar owner;

    public VisibilityToggleAction(final RemoteControlToolbar owner, final byte kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        final byte kind = this.kind;
        final Unit instance = Unit.INSTANCE;
        final RemoteControlToolbar owner = this.owner;
        switch (kind) {
            default: {
                // The toolbar expands only when the collapse button is INVISIBLE or GONE (not 0,
                // VISIBLE), so expanding an open toolbar is skipped.
                if (owner.collapseButton.getVisibility() != 0) {
                    owner.setExpanded(true);
                }
                return instance;
            }
            case 0: {
                owner.setExpanded(false);
                return instance;
            }
        }
    }
}
