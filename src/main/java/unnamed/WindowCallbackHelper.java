/*
 * Static forwarders that pass a search event, or an action-mode callback with its type, to a
 * Window.Callback and return its answer unchanged.
 */
package unnamed;

import android.view.ActionMode;
import android.view.SearchEvent;
import android.view.Window;

public abstract class WindowCallbackHelper
{
	public static boolean dispatchSearchRequested(Window.Callback callback, SearchEvent searchEvent)
	{
		return callback.onSearchRequested(searchEvent);
	}

	public static ActionMode dispatchWindowStartingActionMode(Window.Callback callback, ActionMode.Callback modeCallback, int type)
	{
		return callback.onWindowStartingActionMode(modeCallback, type);
	}

}
