package unnamed;

import android.view.View;

import net.obvolia.anydisplay.CameraShareActivity;
import net.obvolia.anydisplay.ConnectActivity;

/**
 * Routes a click to one of several targets picked by kind. The target must have the type that
 * kind's branch casts to, or the click throws ClassCastException.
 * Only kind 1 (the submit button of the email sign-in dialog) is built here; the other kinds,
 * which nothing in this tree constructs, are kept out in ClickDispatcher2.other.java.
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
            case 1:
                ((AuthSubmitAction) obj).onSubmit();
                return;
        }
    }
}
