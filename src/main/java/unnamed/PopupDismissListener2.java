/*
 * Dismiss listener that forgets the activity's current popup once that popup closes.
 */
package unnamed;

import android.widget.PopupWindow;

import net.obvolia.anydisplay.ConnectActivity;

public final class PopupDismissListener2
implements PopupWindow.OnDismissListener {
	public final byte switching;
	public final PopupWindow popup;
	public final ConnectActivity activity;

	public PopupDismissListener2(ConnectActivity connectActivity, PopupWindow popupWindow, byte by) {
		this.switching = by;
		this.activity = connectActivity;
		this.popup = popupWindow;
	}

	@Override
	public final void onDismiss() {
		switch (this.switching) {
			default: {
				// The popup is cleared only while the activity still holds this same instance, so
				// a newer popup that replaced it stays recorded. Both branches do the same thing.
				if (this.activity.popupWindow != this.popup) break;
				this.activity.popupWindow = null;
				break;
			}
			case 0: {
				if (this.activity.popupWindow != this.popup) break;
				this.activity.popupWindow = null;
			}
		}
	}
}
