/*
 * Declares the tint operations a compound button supports: reading and replacing its tint color
 * list, and choosing the PorterDuff mode that blends the tint.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public interface CompoundButtonTint {
    ColorStateList getSupportButtonTintList();
    void setSupportButtonTintList(ColorStateList tint);
    void setSupportButtonTintMode(final PorterDuff.Mode tintMode);
}
