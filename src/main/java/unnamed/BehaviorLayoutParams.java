/*
 * Margin layout parameters that also carry a child's insets rectangle, an optional ConfigBase
 * behavior and two flags. Every constructor starts insets empty, autoHide true and isExpanded
 * false, and leaves behavior null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class BehaviorLayoutParams extends ViewGroup.MarginLayoutParams {


    public final Rect insets;


    public ConfigBase behavior;


    public boolean autoHide;


    public boolean isExpanded;

    public BehaviorLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.insets = new Rect();
        this.autoHide = true;
        this.isExpanded = false;
    }

    public BehaviorLayoutParams(int width, int height) {
        super(width, height);
        this.insets = new Rect();
        this.autoHide = true;
        this.isExpanded = false;
    }

    public BehaviorLayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
        this.insets = new Rect();
        this.autoHide = true;
        this.isExpanded = false;
    }

    public BehaviorLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
        this.insets = new Rect();
        this.autoHide = true;
        this.isExpanded = false;
    }

    public BehaviorLayoutParams(BehaviorLayoutParams other) {
        // The cast picks the plain LayoutParams constructor, which takes only width and height
        // from other; its margins, behavior, insets and flags are not carried over but reset to
        // the defaults.
        super((ViewGroup.LayoutParams) other);
        this.insets = new Rect();
        this.autoHide = true;
        this.isExpanded = false;
    }
}
