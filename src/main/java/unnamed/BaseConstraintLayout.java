/*
 * Abstract ConstraintLayout that also implements ConstraintHost; its constructor passes a null
 * Context to the superclass, and DEFAULT_STATE is set to zero.
 */
package unnamed;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class BaseConstraintLayout extends ConstraintLayout implements ConstraintHost {

    public static final int DEFAULT_STATE;

    static {
        DEFAULT_STATE = 0;
    }

    protected BaseConstraintLayout() {
        super((Context) null);
    }
}
