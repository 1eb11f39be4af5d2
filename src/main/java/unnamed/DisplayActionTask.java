/*
 * Maps the index byte to a DisplayActionTask2 kind and posts that task through
 * DisplayActivity.postToUi together with the session, doing nothing else itself. Index 0 posts
 * kind 17, 1 posts 12, 2 posts 13, and any other value posts 16. invoke always returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import net.obvolia.anydisplay.DisplayActivity;

public final class DisplayActionTask implements Function0<Object> {
    public final DisplayActivity activity;
    public final byte index;
    public final WebRtcSession session;

    public DisplayActionTask(DisplayActivity displayActivity, WebRtcSession webRtcSession, byte b) {
        this.index = b;
        this.activity = displayActivity;
        this.session = webRtcSession;
    }

    @Override
    public final Object invoke() {
        byte b = this.index;
        Unit unit = Unit.INSTANCE;
        WebRtcSession webRtcSession = this.session;
        DisplayActivity displayActivity = this.activity;
        switch (b) {
            case 0:
                displayActivity.postToUi(webRtcSession, new DisplayActionTask2(displayActivity, (byte) 17));
                return unit;
            case 1:
                displayActivity.postToUi(webRtcSession, new DisplayActionTask2(displayActivity, (byte) 12));
                return unit;
            case 2:
                displayActivity.postToUi(webRtcSession, new DisplayActionTask2(displayActivity, (byte) 13));
                return unit;
            default:
                displayActivity.postToUi(webRtcSession, new DisplayActionTask2(displayActivity, (byte) 16));
                return unit;
        }
    }
}
