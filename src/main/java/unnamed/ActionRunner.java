/*
 * Deferred task that makes the DisplayActivity run its ActionRequest with a DisplayAction whose
 * code is chosen from kind; it returns qs0.a in every case.
 */
package unnamed;

import net.obvolia.anydisplay.DisplayActivity;

public final class ActionRunner implements Task2 {
    public final byte kind;
    public final DisplayActivity activity;
    public final ActionRequest request;

    public ActionRunner(DisplayActivity activity, ActionRequest request, byte code) {
        super();
        this.kind = code;
        this.activity = activity;
        this.request = request;
    }

    @Override
    public final Object invoke() {
        byte kind = this.kind;
        qs0 unit = qs0.a;
        ActionRequest request = this.request;
        DisplayActivity displayActivity = this.activity;
        // kind 0 maps to DisplayAction code 21, 1 to 15, 2 to 22, and any other value to 20; for
        // example, kind 7 runs code 20.
        switch (kind) {
            case 0:
                displayActivity.runAction(request, new DisplayAction(displayActivity, (byte) 21));
                return unit;
            case 1:
                displayActivity.runAction(request, new DisplayAction(displayActivity, (byte) 15));
                return unit;
            case 2:
                displayActivity.runAction(request, new DisplayAction(displayActivity, (byte) 22));
                return unit;
            default:
                displayActivity.runAction(request, new DisplayAction(displayActivity, (byte) 20));
                return unit;
        }
    }
}
