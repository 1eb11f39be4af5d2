package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs the renderer held in the box once a profile dialog has stored its changes (kind 0), so the
 * list shows them.
 */
public final class ProfileStoreListener implements Function0<Unit> {
    public final ValueBox renderBox;
    public final byte kind;

    public ProfileStoreListener(ValueBox renderBox, byte kind) {
        this.renderBox = renderBox;
        this.kind = kind;
    }

    @Override
    public Unit invoke() {
        Object render = renderBox.value;
        if (render != null) {
            ((Function0) render).invoke();
        }
        return Unit.INSTANCE;
    }
}
