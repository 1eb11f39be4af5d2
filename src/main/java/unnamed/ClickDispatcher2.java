package unnamed;

import android.view.View;

import net.obvolia.anydisplay.CameraShareActivity;
import net.obvolia.anydisplay.ConnectActivity;

/**
 * Routes a click to one of several targets picked by kind. The target must have the type that
 * kind's branch casts to, or the click throws ClassCastException.
 */
public final class ClickDispatcher2 implements View.OnClickListener {
    public final byte kind;
    public final Object target;

    public ClickDispatcher2(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        byte b = this.kind;
        Object obj = this.target;
        switch (b) {
            case 0:
                int i = CameraShareActivity.instanceCount;
                ((DisplayTask) obj).run();
                return;
            case 1:
                ((AuthSubmitListener) obj).onSubmit();
                return;
            case 2:
                ((SettingsCheckBox) obj).toggle();
                return;
            case 3:
                ((ConnectDialog) obj).dismiss();
                return;
            case 4:
                ((DisplayTask) obj).run();
                return;
            case 5:
                ((ListenerHolder) obj).runnable.run();
                return;
            case 6:
                ((EventSink2) obj).onEvent(true);
                return;
            default:
                // Any kind outside 0 to 6 ends up here and expects an ActionHolder whose
                // dispatcher is an ActionDispatcher. The haptic feedback is requested before the
                // hint is hidden.
                ActionHolder holder = (ActionHolder) obj;
                view.performHapticFeedback(3);
                ((ActionDispatcher) holder.dispatcher).overlay.hideHint();
                return;
        }
    }
}
