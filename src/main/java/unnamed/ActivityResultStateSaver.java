/*
 * Saves an activity's result registry into a bundle: the request codes and their keys as two
 * lists, the keys already launched, and a copy of the pending results.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

public final class ActivityResultStateSaver implements StateProvider {
    public final BaseActivity activity;

    public ActivityResultStateSaver(BaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final Bundle saveState() {
        Bundle b = new Bundle();
        ResultRegistry reg = activity.resultRegistry;
        HashMap registeredRcs = reg.keyToRc;
        // Both lists are read from the same unchanged map, so index i in the codes list belongs to
        // the key at index i.
        b.putIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS"
			, new ArrayList(registeredRcs.values()));
        b.putStringArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS"
			, new ArrayList(registeredRcs.keySet()));
        b.putStringArrayList("KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS"
			, new ArrayList(reg.launchedKeys));
        b.putBundle("KEY_COMPONENT_ACTIVITY_PENDING_RESULT"
			, (Bundle) reg.pendingResults.clone());
        return b;
    }
}
