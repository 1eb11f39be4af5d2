/*
 * Looks up View's non-public computeFitSystemWindows(Rect, Rect) once by reflection and makes it
 * accessible. It also offers a right-to-left layout check.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import java.lang.reflect.Method;

public abstract class ViewHelper
{
	public static final Method computeFitSystemWindowsMethod;

	static
	{
		Method m = null;
		try
		{
			m = View.class.getDeclaredMethod("computeFitSystemWindows", Rect.class, Rect.class);
			if (!m.isAccessible())
			{
				m.setAccessible(true);
			}
		}
		catch (NoSuchMethodException ex)
		{

		}

		// Stays null when the method is absent, so callers must check it before invoking.
		computeFitSystemWindowsMethod = m;
	}	
	
	public static boolean isRtl(View v)
	{
		// 1 is View.LAYOUT_DIRECTION_RTL.
		return v.getLayoutDirection() == 1;
	}
}
