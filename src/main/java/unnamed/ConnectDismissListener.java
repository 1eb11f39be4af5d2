package unnamed;

import android.content.DialogInterface;

import net.obvolia.anydisplay.ConnectActivity;

public final class ConnectDismissListener implements DialogInterface.OnDismissListener {
    public final byte kind;
    public final Object target;

    public ConnectDismissListener(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int i = this.kind;
        Object target = this.target;
        // Kinds 0 and 1 need a ConnectActivity target and clear its update dialog, unless a newer
        // dialog has taken its place (the dismiss callback arrives after a replacement is shown);
        // any other kind needs an ActivityCallback. A target of the wrong type throws
        // ClassCastException.
        // (That other kind, which nothing in this tree constructs, is kept out in
        // ConnectDismissListener.other.java.)
        switch (i) {
            case 0:
                if (((ConnectActivity) target).getBottomSheet() == dialogInterface) {
                    ((ConnectActivity) target).setBottomSheet(null);
                }
                return;
            case 1:
                if (((ConnectActivity) target).getBottomSheet() == dialogInterface) {
                    ((ConnectActivity) target).setBottomSheet(null);
                }
                return;
        }
    }
}
