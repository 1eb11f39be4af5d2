/*
 * Keeps one view property in sync, chosen by kind: kinds 0 and 3 are boolean flags and kinds 1 and
 * 2 are text, each with its own helper. On devices at or above sdkVersion the value goes straight
 * to the platform helper. Below it the value is kept as a view tag under key. Only an actual
 * change replaces the tag, makes sure the view carries an accessibility delegate, and sends an
 * accessibility change notice with flags.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

public final class ViewTagEntry {
    public final byte kind;
    /**
     * Resource id used as the tag key when the platform helper is not used.
     */
    public final int key;
    /**
     * A tag that is not an instance of this class is treated as no value.
     */
    public final Class type;
    public final byte flags;
    /**
     * Lowest SDK level at which the platform helper is used.
     */
    public final byte sdkVersion;

    public ViewTagEntry(int i, Class cls, int i2, int i3, byte b) {
        this.kind = b;
        this.key = i;
        this.type = cls;
        // Both values are narrowed to a byte, so they must lie between -128 and 127; for example
        // 128 would become -128.
        this.flags = (byte) i2;
        this.sdkVersion = (byte) i3;
    }

    public final void updateValue(View view, Object obj) {
        Object current;
        int i = Build.VERSION.SDK_INT;
        byte b = this.kind;
        byte b2 = this.sdkVersion;
        boolean z = false;
        // Fast path: the helper stores the value, and nothing is compared or announced.
        if (i >= b2) {
            switch (b) {
                case 0:
                    ViewCompatHelper.setPrimaryFlag(view, (Boolean) obj);
                    break;
                case 1:
                    ViewCompatHelper.setText(view, (CharSequence) obj);
                    break;
                case 2:
                    ViewCompatTextHelper.setText(view, (CharSequence) obj);
                    break;
                default:
                    ViewCompatHelper.setSecondaryFlag(view, (Boolean) obj);
                    break;
            }
            return;
        }
        if (Build.VERSION.SDK_INT >= b2) {
            switch (b) {
                case 0:
                    current = ViewCompatHelper.getPrimaryFlag(view);
                    break;
                case 1:
                    current = ViewCompatHelper.getText(view);
                    break;
                case 2:
                    current = ViewCompatTextHelper.getText(view);
                    break;
                default:
                    current = ViewCompatHelper.getSecondaryFlag(view);
                    break;
            }
        } else {
            // The previous value comes from the tag; a missing tag or one of the wrong type reads
            // as null.
            Object tag = view.getTag(this.key);
            current = this.type.isInstance(tag) ? tag : null;
        }
        switch (b) {
            case 0:
                Boolean bool = (Boolean) current;
                Boolean bool2 = (Boolean) obj;
                // null and false count as the same, so going from null to false is no change; here
                // z true means unchanged.
                if ((bool != null && bool.booleanValue()) == (bool2 != null && bool2.booleanValue())) {
                    z = true;
                }
                if (!z) {
                    // Reuses the compat object behind an existing wrapper delegate, wraps any
                    // other platform delegate, and only creates a default one when the view has
                    // none, so existing accessibility behaviour is kept.
                    AccessibilityDelegateCompat compat = null;
                    View.AccessibilityDelegate delegate = ViewCompat2.getAccessibilityDelegate(view);
                    if (delegate != null) {
                        if (delegate instanceof AccessibilityDelegateWrapper) {
                            compat = ((AccessibilityDelegateWrapper) delegate).compat;
                        } else {
                            compat = new AccessibilityDelegateCompat(delegate);
                        }
                    }
                    ViewCompat2.setAccessibilityDelegate(view, compat == null ? new AccessibilityDelegateCompat() : compat);
                    // obj is stored as is, including null, which a later read treats as no value.
                    view.setTag(this.key, obj);
                    ViewCompat2.notifyAccessibilityChanged(view, this.flags);
                    break;
                }
                break;
            case 1:
                // For text, z true means changed; TextUtils.equals compares contents, and two
                // nulls are equal.
                if (!TextUtils.equals((CharSequence) current, (CharSequence) obj)) {
                    z = true;
                }
                if (z) {
                    AccessibilityDelegateCompat compat2 = null;
                    View.AccessibilityDelegate delegate2 = ViewCompat2.getAccessibilityDelegate(view);
                    if (delegate2 != null) {
                        if (delegate2 instanceof AccessibilityDelegateWrapper) {
                            compat2 = ((AccessibilityDelegateWrapper) delegate2).compat;
                        } else {
                            compat2 = new AccessibilityDelegateCompat(delegate2);
                        }
                    }
                    ViewCompat2.setAccessibilityDelegate(view, compat2 == null ? new AccessibilityDelegateCompat() : compat2);
                    view.setTag(this.key, obj);
                    ViewCompat2.notifyAccessibilityChanged(view, this.flags);
                    break;
                }
                break;
            case 2:
                // Same change check and update as kind 1, for the text read through
                // ViewCompatTextHelper.
                if (!TextUtils.equals((CharSequence) current, (CharSequence) obj)) {
                    z = true;
                }
                if (z) {
                    AccessibilityDelegateCompat compat3 = null;
                    View.AccessibilityDelegate delegate3 = ViewCompat2.getAccessibilityDelegate(view);
                    if (delegate3 != null) {
                        if (delegate3 instanceof AccessibilityDelegateWrapper) {
                            compat3 = ((AccessibilityDelegateWrapper) delegate3).compat;
                        } else {
                            compat3 = new AccessibilityDelegateCompat(delegate3);
                        }
                    }
                    ViewCompat2.setAccessibilityDelegate(view, compat3 == null ? new AccessibilityDelegateCompat() : compat3);
                    view.setTag(this.key, obj);
                    ViewCompat2.notifyAccessibilityChanged(view, this.flags);
                    break;
                }
                break;
            default:
                Boolean bool3 = (Boolean) current;
                Boolean bool4 = (Boolean) obj;
                // Same null-as-false check as kind 0, for the secondary flag.
                if ((bool3 != null && bool3.booleanValue()) == (bool4 != null && bool4.booleanValue())) {
                    z = true;
                }
                if (!z) {
                    AccessibilityDelegateCompat compat4 = null;
                    View.AccessibilityDelegate delegate4 = ViewCompat2.getAccessibilityDelegate(view);
                    if (delegate4 != null) {
                        if (delegate4 instanceof AccessibilityDelegateWrapper) {
                            compat4 = ((AccessibilityDelegateWrapper) delegate4).compat;
                        } else {
                            compat4 = new AccessibilityDelegateCompat(delegate4);
                        }
                    }
                    ViewCompat2.setAccessibilityDelegate(view, compat4 == null ? new AccessibilityDelegateCompat() : compat4);
                    view.setTag(this.key, obj);
                    ViewCompat2.notifyAccessibilityChanged(view, this.flags);
                    break;
                }
                break;
        }
    }
}
