/*
 * Callback that gets a view's insets and returns the insets to pass on.
 */
package unnamed;

import android.view.View;

public abstract interface InsetsListener
{
  public abstract WindowInsetsSource onApplyInsets(View view, WindowInsetsSource insets);
}
