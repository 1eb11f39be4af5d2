/*
 * Listens for layout changes on a ConnectActivity view. When the view's width has changed, it
 * posts ConnectActivityTask kind 4, so the screen is laid out again after the current layout pass.
 * A change in height alone posts nothing.
 */
package unnamed;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import net.obvolia.anydisplay.ConnectActivity;

public final class ConnectActivityLayoutListener implements View.OnLayoutChangeListener {
    public final byte kind;
    public final ConnectActivity activity;

    public ConnectActivityLayoutListener(ConnectActivity connectActivity, byte b) {
        this.kind = b;
        this.activity = connectActivity;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        // The kind byte only selects which binding view the task is posted to. The width test is
        // the same for both kinds.
        byte b = this.kind;
        ConnectActivity connectActivity = this.activity;
        switch (b) {
            case 0:
                // Posting runs the task on a later pass, after this layout completes, not inside
                // it.
                // Kind 0 watches the content column and kind 1 the whole screen; both lay the
                // screen out again (ConnectActivityTask kind 4 runs updateLayout).
                if (i3 - i != i7 - i5) {
                    // binding is read at callback time, not when the listener is built, so it must
                    // be assigned before the first layout change fires.
                    ScreenBinding connectBinding = connectActivity.binding;
                    if (connectBinding != null) {
                        connectBinding.sectionOneLayout.post(new ConnectActivityTask(connectActivity, (byte) 4));
                        return;
                    } else {
                        // A null binding means the lateinit property was read before it was
                        // assigned. The Kotlin helper throws, so the throw null after it never
                        // runs.
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                }
                return;
            default:
                // This compares the new width (right minus left) with the old one. Bounds going
                // from 0..1080 to 0..2340 post the task. Bounds going from 0..1080 to 0..1080 with
                // a new height return at once.
                if (i3 - i != i7 - i5) {
                    ScreenBinding connectBinding2 = connectActivity.binding;
                    if (connectBinding2 != null) {
                        connectBinding2.rootFrame.post(new ConnectActivityTask(connectActivity, (byte) 4));
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                }
                return;
        }
    }
}
