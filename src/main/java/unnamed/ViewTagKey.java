/*
 * Sets one property on a View, chosen by kind: kind 1 and kind 2 take a CharSequence, while kind 0
 * and any other kind take a Boolean. From minSdk on, the value goes straight to the matching du0
 * or fu0 setter. Below it, the value lives in the view tag tagKey and is written only when it
 * differs from the stored one. A change also gives the view an accessibility delegate and sends a
 * state-change notice with frameworkType.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

/**
 * Typed view property: set through the platform from minSdk on, otherwise kept as a view tag.
 */
public final class ViewTagKey {
    /**
     * Resource id under which the value is kept as a view tag below minSdk.
     */
    public final int tagKey;
    /**
     * A stored tag of any other type is read back as null.
     */
    public final Class valueType;
    /**
     * Passed to the accessibility state-change notice when a stored value changes.
     */
    public final byte frameworkType;
    /**
     * Lowest API level at which the platform setter is used instead of the tag.
     */
    public final byte minSdk;
    public final byte kind;

    public ViewTagKey(int key, Class cls, int eventType, int minSdk, byte kind) {
        this.kind = kind;
        this.tagKey = key;
        this.valueType = cls;
        this.frameworkType = (byte) eventType;
        this.minSdk = (byte) minSdk;
    }

    public final void applyTag(View view, Object obj) {
        boolean z;
        int sdkInt = Build.VERSION.SDK_INT;
        byte b = this.kind;
        byte minSdk = this.minSdk;
        if (sdkInt >= minSdk) {
            switch (b) {
                case 0:
                    du0.f(view, (Boolean) obj);
                    return;
                case 1:
                    du0.e(view, (CharSequence) obj);
                    return;
                case 2:
                    fu0.c(view, (CharSequence) obj);
                    return;
                default:
                    du0.d(view, (Boolean) obj);
                    return;
            }
        } else {
            c0 delegateCompat = null;
            Object obj2;
            if (Build.VERSION.SDK_INT >= minSdk) {
                switch (b) {
                    case 0:
                        obj2 = du0.c(view);
                        break;
                    case 1:
                        obj2 = du0.a(view);
                        break;
                    case 2:
                        obj2 = fu0.b(view);
                        break;
                    default:
                        obj2 = du0.b(view);
                        break;
                }
            } else {
                // Below minSdk the old value is the view tag, or null when the tag is missing or
                // not of valueType.
                Object tag = view.getTag(this.tagKey);
                obj2 = this.valueType.isInstance(tag) ? tag : null;
            }
            switch (b) {
                case 0: {
                    Boolean bool = (Boolean) obj2;
                    Boolean bool2 = (Boolean) obj;
                    // Booleans compare with null treated as false, so replacing null by FALSE
                    // counts as no change; text compares with TextUtils.equals, where null equals
                    // only null.
                    z = (bool != null && bool.booleanValue()) == (bool2 != null && bool2.booleanValue());
                    break;
                }
                case 1:
                    z = TextUtils.equals((CharSequence) obj2, (CharSequence) obj);
                    break;
                case 2:
                    z = TextUtils.equals((CharSequence) obj2, (CharSequence) obj);
                    break;
                default: {
                    Boolean bool3 = (Boolean) obj2;
                    Boolean bool4 = (Boolean) obj;
                    z = (bool3 != null && bool3.booleanValue()) == (bool4 != null && bool4.booleanValue());
                    break;
                }
            }
            // Only a changed value is stored and reported to accessibility.
            if (!z) {
                // An existing b0 gives up its wrapped c0, a plain platform delegate is wrapped in
                // a new c0, and a view with none gets a fresh c0.
                View.AccessibilityDelegate delegate = ViewCompat.getAccessibilityDelegateInternal(view);
                if (delegate != null) {
                    if (delegate instanceof b0) {
                        delegateCompat = ((b0) delegate).a;
                    } else {
                        delegateCompat = new c0(delegate);
                    }
                }
                ViewCompat.setAccessibilityDelegate(view, delegateCompat == null ? new c0() : delegateCompat);
                // The tag is written after the delegate is in place and before the notice, so the
                // notice follows the stored value.
                view.setTag(this.tagKey, obj);
                ViewCompat.notifyViewAccessibilityStateChangedIfNeeded(view, this.frameworkType);
            }
        }
    }
}
