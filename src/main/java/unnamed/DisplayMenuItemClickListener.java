/*
 * Handles a pick from a popup menu of displays. The item id indexes the display list. A newly
 * chosen display updates the activity's selected id, redraws its tabs, shows the switching state
 * and sends a select-display signaling message.
 */
package unnamed;

import android.view.MenuItem;
import android.widget.PopupMenu;

import java.util.List;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.protocol.RemoteDisplayInfo;
import net.obvolia.anydisplay.protocol.SignalingMessage;

public final class DisplayMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final List displays;
    public final DisplayActivity activity;

    public DisplayMenuItemClickListener(List displays, DisplayActivity activity) {
        this.displays = displays;
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // The item id serves as a list index. If no display is found there, false is returned and
        // the click is left unhandled.
        RemoteDisplayInfo display = (RemoteDisplayInfo) ListUtils2.getOrNull(this.displays, item.getItemId());
        if (display == null) {
            return false;
        }
        DisplayActivity activity = this.activity;
        // Picking the display that is already selected changes nothing, but the click is still
        // consumed.
        if (!LangUtils.areEqual(activity.selectedDisplayId, display.getId())) {
            activity.selectedDisplayId = display.getId();
            activity.showDisplayTabs(this.displays);
            activity.showSwitchingDisplay();
            // Without a webrtcSession, the switch stays local and no message is sent.
            SignalingClient client = activity.webrtcSession;
            if (client != null) {
                SignalingMessage message = new SignalingMessage("select-display", null, null, null, display.getId(),
                        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                        1048558, null);
                client.sendSignaling(message);
            }
        }
        return true;
    }
}
