/*
 * Wrapper that holds its target only through a WeakReference, so it never keeps an EditText or ko0
 * listener reachable. Kind 0 acts only in b, passing the EditText (null once collected) to wt.a
 * with 1. Kind 1 calls c on the listener from both a and b, skipping it once collected.
 */
package unnamed;

import android.widget.EditText;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Callback that holds its target weakly: an EditText to reprocess (kind 0) or a listener to notify (kind 1).
 */
public final class WeakCallbackTask extends et {
    /**
     * Fixed by the constructor used: 0 for the EditText one, 1 for the ko0 one.
     */
    public final byte kind;
    public final WeakReference ref;

    public WeakCallbackTask(EditText owner) {
        super();
        this.kind = (byte) 0;
        this.ref = new WeakReference<>(owner);
    }

    @Override
    public void a() {
        switch (this.kind) {
            case 1: {
                ko0 callback = (ko0) this.ref.get();
                if (callback != null) {
                    callback.c();
                    return;
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void b() {
        byte b = this.kind;
        Reference reference = this.ref;
        switch (b) {
            case 0:
                wt.a((EditText) reference.get(), 1);
                return;
            default:
                ko0 callback = (ko0) reference.get();
                if (callback != null) {
                    callback.c();
                    return;
                }
                return;
        }
    }

    public WeakCallbackTask(ko0 callback) {
        super();
        this.kind = (byte) 1;
        this.ref = new WeakReference<>(callback);
    }
}
