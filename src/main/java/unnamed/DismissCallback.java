/*
 * Bottom-sheet callback that cancels the sheet it holds when that sheet reports state 5. It
 * ignores every other state.
 */
package unnamed;

import android.view.View;

public final class DismissCallback extends BottomSheetCallback {
    public final BottomSheetBehavior2 sheet;

    public DismissCallback(BottomSheetBehavior2 sheet) {
        this.sheet = sheet;
    }

    @Override // unnamed.BottomSheetCallback
    public final void onStateChanged(View view, int i) {
        if (i == 5) {
            this.sheet.cancel();
        }
    }
}
