package unnamed;

import android.os.SystemClock;
import android.view.Choreographer;
import android.view.KeyEvent;

import java.util.Collections;

import kotlin.Pair;
import kotlin.ranges.RangesKt;

/**
 * The remote-control screen's input hub: the key strip, the toolbar, the hidden text view and
 * the touch gestures report here, and it turns them into desktop-input events of the canvas.
 */
public final class ButtonHolder implements InputListener {
    public final CanvasController canvas;

    public ButtonHolder(CanvasController canvas) {
        this.canvas = canvas;
    }

    /** Typed text; a single character with soft modifiers held goes out as that key. */
    @Override
    public final void sendText(String text) {
        SoftModifiers modifiers = canvas.inputState;
        int meta = modifiers.getMetaState();
        String code = text.length() == 1 ? codeForChar(text.charAt(0)) : null;
        if (meta != 0 && code != null) {
            canvas.sendEvents(CompatUtils.buildFlagEntries(meta, code, text));
        } else {
            canvas.sendEvents(Collections.singletonList(new TextContent(text)));
        }
        modifiers.releaseOnce();
        canvas.toolbar.updateModifiers(modifiers);
    }

    /** A key from the soft keyboard (Enter, Backspace, arrows ...), with the soft modifiers added. */
    @Override
    public final void sendKeyCode(int keyCode, int unicodeChar, int metaState) {
        String code = codeFor(keyCode);
        if (code == null) {
            if (unicodeChar != 0) {
                sendText(String.valueOf((char) unicodeChar));
            }
            return;
        }
        SoftModifiers modifiers = canvas.inputState;
        int meta = modifiers.getMetaState() | metaBits(metaState);
        String key = unicodeChar > ' ' ? String.valueOf((char) unicodeChar) : code;
        canvas.sendEvents(CompatUtils.buildFlagEntries(meta, code, key));
        modifiers.releaseOnce();
        canvas.toolbar.updateModifiers(modifiers);
    }

    /** A tap on a soft modifier key of the key strip. */
    public final void toggleModifier(int mask) {
        canvas.inputState.toggle(mask, SystemClock.uptimeMillis());
        canvas.toolbar.updateModifiers(canvas.inputState);
    }

    // Android meta state to the ModifierKeys masks.
    public static int metaBits(int metaState) {
        int bits = 0;
        if ((metaState & KeyEvent.META_SHIFT_ON) != 0) {
            bits |= 1;
        }
        if ((metaState & KeyEvent.META_CTRL_ON) != 0) {
            bits |= 2;
        }
        if ((metaState & KeyEvent.META_ALT_ON) != 0) {
            bits |= 4;
        }
        if ((metaState & KeyEvent.META_META_ON) != 0) {
            bits |= 8;
        }
        return bits;
    }

    // The DOM key code name of a letter, digit or space, or null.
    public static String codeForChar(char c) {
        if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') {
            return "Key" + Character.toUpperCase(c);
        }
        if (c >= '0' && c <= '9') {
            return "Digit" + c;
        }
        return c == ' ' ? "Space" : null;
    }

    // The DOM key code name of an Android key code, or null for keys sent as text.
    public static String codeFor(int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            return "Key" + (char) ('A' + keyCode - KeyEvent.KEYCODE_A);
        }
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return "Digit" + (keyCode - KeyEvent.KEYCODE_0);
        }
        if (keyCode >= KeyEvent.KEYCODE_F1 && keyCode <= KeyEvent.KEYCODE_F12) {
            return "F" + (keyCode - KeyEvent.KEYCODE_F1 + 1);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                return "Enter";
            case KeyEvent.KEYCODE_DEL:
                return "Backspace";
            case KeyEvent.KEYCODE_FORWARD_DEL:
                return "Delete";
            case KeyEvent.KEYCODE_TAB:
                return "Tab";
            case KeyEvent.KEYCODE_SPACE:
                return "Space";
            case KeyEvent.KEYCODE_ESCAPE:
                return "Escape";
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return "ArrowLeft";
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return "ArrowRight";
            case KeyEvent.KEYCODE_DPAD_UP:
                return "ArrowUp";
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return "ArrowDown";
            case KeyEvent.KEYCODE_MOVE_HOME:
                return "Home";
            case KeyEvent.KEYCODE_MOVE_END:
                return "End";
            case KeyEvent.KEYCODE_PAGE_UP:
                return "PageUp";
            case KeyEvent.KEYCODE_PAGE_DOWN:
                return "PageDown";
            case KeyEvent.KEYCODE_INSERT:
                return "Insert";
            default:
                return null;
        }
    }

    // ---- gestures (TouchGestureHandler) ----

    /** Scrolls the desktop by a finger movement in view pixels, counted in dp. */
    public final void scroll(float dx, float dy) {
        canvas.motionState.addScroll(dx / canvas.density, dy / canvas.density);
        canvas.scheduleFlush();
    }

    /** Keeps scrolling after the fingers lift, slowing down each frame; (0, 0) stops it. */
    public final void fling(float vx, float vy) {
        stopFling();
        if (vx == 0.0f && vy == 0.0f) {
            return;
        }
        canvas.flingX = vx;
        canvas.flingY = vy;
        canvas.lastFlingTime = 0L;
        canvas.frameScheduled = true;
        Choreographer.getInstance().postFrameCallback(canvas.frameCallback);
    }

    public final void stopFling() {
        if (canvas.frameScheduled) {
            canvas.frameScheduled = false;
            Choreographer.getInstance().removeFrameCallback(canvas.frameCallback);
        }
    }

    /**
     * A drag with the left button held: in mouse mode the cursor moves by the finger's motion, in
     * touch mode it follows the finger.
     */
    public final void drag(float x, float y, float dx, float dy) {
        if (canvas.mouseMode) {
            canvas.onFling(dx, dy, 16L);
            return;
        }
        Pair point = canvas.viewportAnimator.transform(x, y);
        canvas.setCursorPosition(RangesKt.coerceIn(((Number) point.getFirst()).floatValue(), 0.0f, 1.0f), RangesKt.coerceIn(((Number) point.getSecond()).floatValue(), 0.0f, 1.0f));
        canvas.motionState.setAnchor(canvas.cursorX, canvas.cursorY);
        canvas.scheduleFlush();
    }

    /** Releases the button a drag holds. */
    public final void endDrag() {
        canvas.pendingReset = false;
        canvas.sendEvents(Collections.singletonList(new ButtonUpEvent(0)));
    }

    /** After a pinch the cursor is placed again for the final zoom. */
    public final void endZoom() {
        canvas.updateCursorTransform();
    }

}
