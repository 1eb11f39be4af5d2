/*
 * Runs one of several DeckActivity actions chosen by the index byte. One Runnable type can thus be
 * posted for layout passes, placing the movable view, connection errors, fatal messages, closing
 * and starting the connection. All the state it reads and changes lives on the activity.
 */
package unnamed;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import net.obvolia.anydisplay.DeckActivity;
import net.obvolia.anydisplay.nogms.R;

public final class DeckActionRunnable implements Runnable {
    public final DeckActivity activity;
    public final byte index;

    public DeckActionRunnable(DeckActivity deckActivity, byte b) {
        this.index = b;
        this.activity = deckActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DeckActivity deckActivity = this.activity;
        byte b = this.index;
        switch (b) {
            case 0:
                deckActivity.updateOrientationLayout();
                deckActivity.relayoutGrid();
                return;
            case 1:
                // Clears the queued-relayout flag before running the relayout it stood for.
                deckActivity.relayoutScheduled = false;
                deckActivity.relayoutGrid();
                return;
            case 2:
                DeckBinding deckBinding = deckActivity.binding;
                if (deckBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                View view = deckBinding.movableView;
                // Orientation 2 is landscape, and there the view goes back to its laid-out
                // position.
                if (deckActivity.getResources().getConfiguration().orientation == 2) {
                    view.setTranslationX(0.0f);
                    view.setTranslationY(0.0f);
                    return;
                }
                DeckBinding deckBinding2 = deckActivity.binding;
                if (deckBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                View container = deckBinding2.container;
                if (deckBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                View topAnchor = deckBinding2.topAnchor;
                if (deckBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                View bottomAnchor = deckBinding2.bottomAnchor;
                // A zero height means the views are not laid out yet, so placement is skipped.
                if (container.getHeight() <= 0 || view.getHeight() <= 0 || bottomAnchor.getHeight() <= 0) {
                    return;
                }
                // The target top is topAnchor's top plus bottomAnchor's bottom plus 16dp. It is
                // capped so the view's bottom stays at least 24dp above the container's bottom
                // edge.
                int dp = deckActivity.dp(16);
                int top = topAnchor.getTop();
                int i3 = bottomAnchor.getBottom() + top + dp;
                int i4 = container.getHeight() - view.getHeight() - deckActivity.dp(24);
                if (i3 <= i4) {
                    i4 = i3;
                }
                // Example with dp(16)=32 and dp(24)=48: top 100 and bottom 300 give 432. A 1000
                // container and a 400 view give a cap of 552, so the target is 432. A view whose
                // top is 200 then gets translationY 232.
                view.setTranslationY(i4 - view.getTop());
                return;
            case 3:
                deckActivity.relayoutGrid();
                return;
            case 4:
                deckActivity.relayoutGrid();
                return;
            case 5:
                deckActivity.relayoutGrid();
                return;
            case 6:
                String string = deckActivity.getString(R.string.deck_replaced);
                deckActivity.showFatalMessage(string);
                return;
            case 7:
                deckActivity.closeDeck();
                return;
            case 8:
                // The message is the same either way; only the reason tells whether the link had
                // been connected before it ended.
                DisconnectReason disconnectReason = deckActivity.connected ? DisconnectReason.CONNECTED_EOF : DisconnectReason.PRE_CONFIG_EOF;
                String string2 = deckActivity.getString(R.string.deck_offline);
                deckActivity.onConnectionError(disconnectReason, string2);
                return;
            case 9:
                String string3 = deckActivity.getString(R.string.server_busy);
                deckActivity.onConnectionError(DisconnectReason.BUSY, string3);
                return;
            case 10:
                String string4 = deckActivity.getString(R.string.module_required_message);
                deckActivity.showFatalMessage(string4);
                return;
            case 11:
                String string5 = deckActivity.getString(R.string.rc_status_ended_title);
                deckActivity.onConnectionError(DisconnectReason.USAGE_REVOKED, string5);
                return;
            case 12:
                // Clears the feedback state before refreshing the error text and grid so they no
                // longer show it.
                deckActivity.stateFeedback = null;
                deckActivity.updateErrorText();
                deckActivity.relayoutGrid();
                return;
            case 13:
                deckActivity.finish();
                return;
            default:
                // Starting only when no connection has started and the activity is neither closing
                // nor finishing keeps repeated posts from starting a second connection.
                if (!deckActivity.connectStarted && !deckActivity.closing && !deckActivity.isFinishing()) {
                    deckActivity.startConnection();
                    return;
                }
                return;
        }
    }
}
