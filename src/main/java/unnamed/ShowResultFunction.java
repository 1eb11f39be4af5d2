/*
 * Two-argument function object bound to a TextView and a text size. invoke casts its arguments to
 * a String and a Boolean and passes them, with the stored view and size, to
 * ConnectActivity.showStatusBadge, then returns Unit.
 */
package unnamed;

import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

import net.obvolia.anydisplay.ConnectActivity;

public final class ShowResultFunction extends FunctionReferenceImpl implements Function2 {
    public final TextView resultView;
    public final float textSize;

    public ShowResultFunction(TextView textView, float textSize) {
        super(2, ConnectActivity.class, "showResult",
                "showTurnSettingsDialog$showResult(Landroid/widget/TextView;FLjava/lang/String;Z)V", 0);
        this.resultView = textView;
        this.textSize = textSize;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        String p0 = (String) p1;
        // A null second argument fails on unboxing, and arguments of other types fail the casts.
        boolean p1_ = (Boolean) p2;
        ConnectActivity.showStatusBadge(this.resultView, this.textSize, p0, p1_);
        return Unit.INSTANCE;
    }
}
