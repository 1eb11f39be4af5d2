/*
 * Builds the Bundle to save by copying any earlier savedState, then looks at the entries of a
 * registry that is created lazily from the activity.
 */
package unnamed;

import android.os.Bundle;

import java.util.Iterator;
import java.util.Map;

public final class BundleStateProvider implements SavedStateSupplier
{
    public boolean restored;
    public Bundle savedState;
    public final ConnectionSpecBuilder owner;
    public final LazyValue registry;

    public BundleStateProvider(final ConnectionSpecBuilder owner, final BaseActivity baseActivity) {
        this.owner = owner;
        this.registry = new LazyValue(new DeferredFactory(baseActivity, (byte) 2));
    }

    @Override
    public final Bundle saveState() {
        final Bundle bundle = new Bundle();
        final Bundle savedState = this.savedState;
        if (savedState != null) {
            bundle.putAll(savedState);
        }
        // getValue forces the lazy registry to be created on first use.
        final Iterator iterator = ((OrderedMapHolder)this.registry.getValue()).entries.entrySet().iterator();
        // With no registered entries, restored is reset and only the copied earlier state is
        // returned.
        if (!iterator.hasNext()) {
            this.restored = false;
            return bundle;
        }
        final Map.Entry entry = (Map.Entry) iterator.next();
        final String s = (String) entry.getKey();
        entry.getValue();
        // With at least one entry, only the first is read, a log call is made and null is
        // returned.
        Logger.log();
        return null;
    }
}
