package unnamed;

import android.view.MotionEvent;
import android.view.View;

// Forwards hover events to the pen input handler, if one is set.
public final class HoverListener implements View.OnHoverListener
{
    public final TouchZoomController owner;

    public HoverListener(TouchZoomController owner)
    {
        this.owner = owner;
    }

    /**
     * With no pen handler set, this returns false, so the hover event is left unconsumed.
     */
    @Override
    public final boolean onHover(View view, MotionEvent event)
    {
        PenInputHandler tracker = owner.tracker;
        if(tracker != null)
            return tracker.handlePenEvent(view, event);
        return false;
    }
}
