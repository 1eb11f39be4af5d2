/*
 * Handles an IceResult by resetting the test button and a shared flag, then showing the status
 * badge that matches the result's ordinal.
 */
package unnamed;

import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.nogms.R;

public final class TurnTestResultHandler implements Function1<Object, Object> {
    public final Ref.BooleanRef statusHolder;
    public final MaterialButton button;
    public final ConnectActivity activity;
    public final TextView status;
    public final float threshold;

    public TurnTestResultHandler(Ref.BooleanRef statusHolder, MaterialButton button, ConnectActivity activity, TextView status, float threshold) {
        this.statusHolder = statusHolder;
        this.button = button;
        this.activity = activity;
        this.status = status;
        this.threshold = threshold;
    }

    @Override
    public final Object invoke(Object result) {
        IceResult scaleMode = (IceResult) result;
        // The shared BooleanRef is set back to false and the button is re-enabled with the
        // turn_test label before any badge is shown, so every handled result leaves the button
        // usable.
        statusHolder.element = false;
        button.setEnabled(true);
        button.setText(activity.getString(R.string.turn_test));
        // Ordinal 0 shows turn_ok with flag true; 1 shows turn_auth and 2 shows turn_no_response,
        // both with flag false; each passes threshold to showStatusBadge.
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
            // Any other ordinal is a when branch that does not exist.
            default:
                throw new NoWhenBranchMatchedException();
        }
        return Unit.INSTANCE;
    }
}
