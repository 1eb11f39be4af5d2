// TouchZoomController's touch wiring as another version of the app had it: the touch listener is
// TouchDispatcher's kind 3, whose gesture code works on that version's TouchGestureState (kept out
// with RemoteControlOverlay), and the hover listener. Nothing in this tree calls it. Moved here
// unchanged from TouchZoomController.java; kept out of the build (not-built.txt).
package unnamed;

    public final void attachListeners() {
        this.touchView.setOnHoverListener(new HoverListener(this));
        this.touchView.setOnTouchListener(new TouchDispatcher(this, (byte) 3));
    }

