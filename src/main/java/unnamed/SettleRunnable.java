/*
 * Runnable that later applies a stored state value to one of two targets, chosen by kind: an
 * IoUtilsKt through applyState, or the view of a SideSheetBehavior through y.
 */
package unnamed;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SettleRunnable implements Runnable {
    public final byte kind;
    public final Object target;
    public final byte value;

    public SettleRunnable(Object obj, int value, byte kind) {
        this.kind = kind;
        this.target = obj;
        // The int is narrowed to a byte, so only values from -128 to 127 survive unchanged; 200,
        // for example, becomes -56.
        this.value = (byte) value;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        byte b = this.value;
        Object obj = this.target;
        switch (kind) {
            case 0:
                ((IoUtilsKt) obj).applyState(b);
                return;
            default:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) obj;
                View view = (View) sideSheetBehavior.p.get();
                // If p.get() returns null, the runnable does nothing.
                if (view != null) {
                    sideSheetBehavior.y(view, b, false);
                }
                return;
        }
    }
}
