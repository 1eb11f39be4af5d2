/*
 * Draws a small translucent round button with a gamepad icon over an editor area, and handles
 * drags and taps on it. Touch handling follows one pointer from down to up. Moving past an 8 dp
 * slop turns the gesture into a drag, which moves the view by translation through
 * DisplayUtils.computeCenterRatio. When a drag ends, the center is saved as fractions of the area,
 * separately for each orientation. A tap instead opens a popup that lists the editor's profiles,
 * with the current one checked, plus an edit entry. The editor supplies the area size, dp
 * conversion, strings and the profile store.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.obvolia.anydisplay.nogms.R;

public final class FloatingPadView extends View {
    /**
     * Holds -1 when no gesture is tracked; it is set on down and cleared on up or cancel.
     */
    public int activePointerId;
    /**
     * Screen coordinates at touch down. Moves are measured from here in raw coordinates so the
     * view's own translation does not shift the reference point.
     */
    public float downRawX;
    public float downRawY;
    public boolean dragging;
    public final Drawable icon;
    public final Paint fillPaint;
    public final TouchPadEditor overlayState;
    public final Paint strokePaint;
    /**
     * The translation at touch down, to which the drag offset is added.
     */
    public float startX;
    public float startY;

    public FloatingPadView(TouchPadEditor editor) {
        super(editor.activity);
        this.overlayState = editor;
        Context context = editor.activity;

        // Flag 1 is ANTI_ALIAS_FLAG, for smooth circle edges.
        Paint fill = new Paint(1);
        fill.setColor(Color.argb(150, 12, 12, 14));
        this.fillPaint = fill;

        Paint stroke = new Paint(1);
        stroke.setStyle(Paint.Style.STROKE);
        // -1 is opaque white.
        stroke.setColor(-1);
        stroke.setStrokeWidth(editor.dp(1.0f));
        this.strokePaint = stroke;

        Drawable drawable = context.getDrawable(R.drawable.ic_pad_gamepad);
        // mutate() keeps any state change on this icon from affecting other users of the same
        // drawable resource.
        this.icon = drawable != null ? drawable.mutate() : null;
        this.activePointerId = -1;
        setAlpha(0.55f);
        setClickable(true);
        setFocusable(true);
        setContentDescription(editor.text(R.string.rc_pad_profile));
        setElevation(editor.dp(2.0f));
    }

    /**
     * Saves the center under icon.<orientation id>.x and .y so each orientation keeps its own
     * position. Example: a 40 px view translated to 180 in a 400 px area gives (20 + 180) / 400 =
     * 0.5. The method returns early while the area is unmeasured, which avoids dividing by zero.
     */
    public final void savePosition() {
        final TouchPadEditor touchPadEditor = this.overlayState;
        if (touchPadEditor.areaWidth <= 0.0f || touchPadEditor.areaHeight <= 0.0f) {
            return;
        }
        float fX = ((getWidth() / 2.0f) + getTranslationX()) / touchPadEditor.areaWidth;
        float fY = ((getHeight() / 2.0f) + getTranslationY()) / touchPadEditor.areaHeight;
        ProfileStore store = touchPadEditor.profileStore;
        Orientation orientation = touchPadEditor.orientation;
        store.prefs.edit().putFloat("icon." + orientation.id + ".x", Float.valueOf(fX).floatValue()).putFloat("icon." + orientation.id + ".y", Float.valueOf(fY).floatValue()).apply();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float fWidth = getWidth() / 2.0f;
        float fHeight = getHeight() / 2.0f;
        final TouchPadEditor touchPadEditor = this.overlayState;
        // The circle is 40 dp across, and the outline is inset by half the stroke width so it
        // stays inside that circle.
        float fDp = touchPadEditor.dp(40.0f) / 2.0f;
        canvas.drawCircle(fWidth, fHeight, fDp, this.fillPaint);
        Paint paint = this.strokePaint;
        canvas.drawCircle(fWidth, fHeight, fDp - (paint.getStrokeWidth() / 2.0f), paint);
        // The icon is 20 dp square and centred. Its bounds are reset on each draw so they follow
        // the current view size.
        int iDp = touchPadEditor.dp(20.0f);
        Drawable drawable = this.icon;
        if (drawable != null) {
            int left = (int) (fWidth - (iDp / 2.0f));
            int top = (int) (fHeight - (iDp / 2.0f));
            int right = (int) (fWidth + (iDp / 2.0f));
            int bottom = (int) (fHeight + (iDp / 2.0f));
            drawable.setBounds(left, top, right, bottom);
        }
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        final TouchPadEditor touchPadEditor = this.overlayState;
        OverlayHost overlayHost = touchPadEditor.overlayHost;
        float rawX = 0.0f;
        float rawY = 0.0f;
        switch (motionEvent.getActionMasked()) {
            case 0:
                // Only this pointer is followed later; other fingers that join the gesture are
                // ignored on move.
                this.activePointerId = motionEvent.getPointerId(0);
                this.downRawX = motionEvent.getRawX();
                this.downRawY = motionEvent.getRawY();
                this.startX = getTranslationX();
                this.startY = getTranslationY();
                this.dragging = false;
                overlayHost.overlay.controller.hide();
                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops a parent from taking over the gesture once it starts moving, which
                    // would cancel the drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case 1:
                // A finished drag only saves the position. Only an up event from the tracked
                // pointer without a drag counts as a tap.
                if (this.dragging) {
                    savePosition();
                } else if (motionEvent.getPointerId(motionEvent.getActionIndex()) == this.activePointerId) {
                    overlayHost.overlay.controller.hide();
                    List<PadProfile2> items = touchPadEditor.profiles.items;
                    List<String> labels = new ArrayList<>(items.size());
                    for (Object element : items) {
                        PadProfile2 padProfile = (PadProfile2) element;
                        // The current profile gets a "✓ " prefix, matched by id.
                        labels.add((padProfile.id.equals(touchPadEditor.profiles.current().id) ? "✓ " : "").concat(touchPadEditor.profileDisplayName(padProfile)));
                    }
                    // The edit entry is appended last, so its index equals items.size().
                    ArrayList<String> options = CollectionsUtils.appendItem(labels, touchPadEditor.text(R.string.rc_pad_edit));
                    String title = touchPadEditor.text(R.string.rc_pad_profile);
                    // Index of the current profile, or -1 when it is not in the list.
                    Iterator it = items.iterator();
                    // Counts the items before the first one whose id matches the current profile,
                    // for example 2 when the third item is current.
                    int selectedIndex = 0;
                    while (true) {
                        if (!it.hasNext()) {
                            selectedIndex = -1;
                        } else if (!((PadProfile2) it.next()).id.equals(touchPadEditor.profiles.current().id)) {
                            selectedIndex++;
                            continue;
                        }
                        break;
                    }
                    touchPadEditor.showPopupList(title, options, selectedIndex, new ProfileSelectListener(items, touchPadEditor, (byte) 1));
                }
                this.dragging = false;
                this.activePointerId = -1;
                break;
            case 2:
                // findPointerIndex returns -1 once the tracked pointer is gone, and the move is
                // then ignored.
                int pointerIndex = motionEvent.findPointerIndex(this.activePointerId);
                if (pointerIndex < 0) {
                    break;
                } else {
                    if (Build.VERSION.SDK_INT >= 29) {
                        rawX = motionEvent.getRawX(pointerIndex);
                        rawY = motionEvent.getRawY(pointerIndex);
                    } else {
                        // Below API 29 there is no per-pointer raw position, so pointer 0's
                        // raw-minus-local offset is added to this pointer's local coordinates.
                        rawX = motionEvent.getX(pointerIndex) + (motionEvent.getRawX() - motionEvent.getX(0));
                        rawY = motionEvent.getRawY() - motionEvent.getY(0) + motionEvent.getY(pointerIndex);
                    }
                    float dx = rawX - this.downRawX;
                    float dy = rawY - this.downRawY;
                    if (!this.dragging) {
                        float slop = touchPadEditor.dp(8.0f);
                        // Squared distances avoid a square root. At density 2 the slop is 16 px,
                        // so a move of (10, 13) gives 269 > 256 and starts a drag.
                        if ((dy * dy) + (dx * dx) > slop * slop) {
                            this.dragging = true;
                        }
                    }
                    if (this.dragging) {
                        float fX = this.startX + dx;
                        float fY = this.startY + dy;
                        if (touchPadEditor.areaWidth <= 0.0f || touchPadEditor.areaHeight <= 0.0f) {
                            break;
                        } else {
                            // The proposed center, as area fractions, goes through
                            // computeCenterRatio with a 40 dp size, a 6 dp value and the top
                            // inset. The returned fractions are then turned back into translation.
                            FloatPair center = DisplayUtils.computeCenterRatio((fX + (getWidth() / 2.0f)) / touchPadEditor.areaWidth, (fY + (getHeight() / 2.0f)) / touchPadEditor.areaHeight, touchPadEditor.areaWidth, touchPadEditor.areaHeight, touchPadEditor.dp(40.0f), touchPadEditor.dp(6.0f), touchPadEditor.topInset);
                            float fX2 = ((Number) center.first).floatValue();
                            float fY2 = ((Number) center.second).floatValue();
                            setTranslationX((fX2 * touchPadEditor.areaWidth) - (getWidth() / 2.0f));
                            setTranslationY((fY2 * touchPadEditor.areaHeight) - (getHeight() / 2.0f));
                            break;
                        }
                    }
                }
                break;
            case 3:
                // A cancel keeps a drag's position but never counts as a tap.
                if (this.dragging) {
                    savePosition();
                }
                this.dragging = false;
                this.activePointerId = -1;
                break;
        }
        // Every event is consumed so the view keeps getting the rest of the gesture.
        return true;
    }
}
