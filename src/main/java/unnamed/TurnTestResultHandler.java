package unnamed;

import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.nogms.R;

public final class TurnTestResultHandler implements EventSink {
    public final oe0 statusHolder;
    public final MaterialButton button;
    public final ConnectActivity activity;
    public final TextView status;
    public final float threshold;

    public TurnTestResultHandler(oe0 statusHolder, MaterialButton button, ConnectActivity activity, TextView status, float threshold) {
        this.statusHolder = statusHolder;
        this.button = button;
        this.activity = activity;
        this.status = status;
        this.threshold = threshold;
    }

    @Override
    public final Object invoke(Object result) {
        ScaleMode scaleMode = (ScaleMode) result;
        boolean sessionActive = ConnectActivity.sessionActive;
        // Clears the busy flag and restores the test button before the result is shown, whatever
        // the outcome.
        statusHolder.a = false;
        button.setEnabled(true);
        button.setText(activity.getString(R.string.turn_test));
        // Ordinal 0 is the only outcome shown as success. Ordinal 1 shows the auth message and 2
        // the no-response message.
        switch (scaleMode.ordinal()) {
            case 0:
                ConnectActivity.showStatusBadge(status, threshold, activity.getString(R.string.turn_ok), true);
                break;
            case 1:
                ConnectActivity.showStatusBadge(status, threshold, activity.getString(R.string.turn_auth), false);
                break;
            case 2:
                ConnectActivity.showStatusBadge(status, threshold, activity.getString(R.string.turn_no_response), false);
                break;
            // Any other ordinal calls j.b() and returns null instead of the unit value.
            default:
                j.b();
                return null;
        }
        return qs0.a;
    }
}
