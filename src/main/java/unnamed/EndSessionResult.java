/*
 * Holds an end-session request and a state string and turns both into a result Intent.
 * buildLaunchIntent stores one JSON object, with keys request and state, as a string extra, and
 * getLabel returns the state.
 */
package unnamed;

import android.content.Intent;

import org.json.JSONObject;

public final class EndSessionResult extends ViewStyleUtils {
    public final fu request;
    public final String state;

    public EndSessionResult(fu request, String state) {
        this.request = request;
        this.state = state;
    }

    @Override
    public final Intent buildLaunchIntent() {
        Intent intent = new Intent();
        JSONObject json = new JSONObject();
        BaseLightSupport1.putObject(json, "request", this.request.toJson());
        BaseLightSupport1.putString(json, "state", this.state);
        intent.putExtra("net.openid.appauth.EndSessionResponse", json.toString());
        return intent;
    }

    @Override
    public final String getLabel() {
        return this.state;
    }
}
