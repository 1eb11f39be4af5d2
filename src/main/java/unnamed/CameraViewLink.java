/*
 * Builds the camera overlay in code, with no layout file. The constructor adds corner buttons,
 * panel, status label and level bar to one FrameLayout. The public flags and state only take
 * effect when refresh() recomputes every visibility and label from them; setState and the
 * constructor call it, so any other flag change needs an explicit refresh(). Each click is a
 * CameraControlClickListener carrying a byte action code, and camera and quality choices go to the
 * camera as DisplayBridge messages.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.nogms.R;
import net.obvolia.anydisplay.protocol.CameraViewProtocol;
import net.obvolia.anydisplay.protocol.CameraViewState;

/**
 * The controls over a camera view (DisplayActivity.cameraLink): a close button, a button that opens
 * the control panel (talk, camera, quality, screenshot, record, recordings, settings; each a
 * CameraControlClickListener action), the recording label and the talkback microphone level. A
 * single tap on the video hides or shows them (tapToggle). State comes from the camera
 * (camera-view-state), the recorder and the talkback toggle; refresh() shows it.
 */
public final class CameraViewLink {
    /**
     * refresh reads the recorder through holder.activity.cameraRecorder each time, so a recorder
     * set after construction shows on the next refresh.
     */
    public final ActivityHolder holder;
    public final Context context;
    public final DisplayBridge bridge;
    public final FrameLayout root;
    public final LinearLayout panel;
    public final ImageView panelButton;
    public final TextView talkbackButton;
    public final TextView cameraButton;
    public final TextView qualityButton;
    public final TextView recordButton;
    public final TextView statusText;
    public final LevelView indicator;
    /**
     * Null until the first setState; while null, the talk, camera and quality buttons stay hidden.
     */
    public CameraViewState state;
    public boolean ready;
    public boolean panelOpen;
    public boolean talkbackEnabled;
    /**
     * When true, refresh hides the whole root, close button included, not only the panel.
     */
    public boolean tapToggle;
    public boolean fullFrame;
    public boolean showRecording;
    public String recordingText;

    public CameraViewLink(DisplayActivity activity) {
        this.holder = new ActivityHolder(activity);
        this.context = activity;
        this.bridge = new DisplayBridge(activity);
        root = new FrameLayout(activity);
        int margin = dp(12);

        ImageView close = new ImageView(activity);
        close.setImageResource(R.drawable.ic_rc_close);
        close.setContentDescription(activity.getString(R.string.close));
        // Action 8 closes and action 0 toggles the panel; the panel rows use 1 to 7 in the order
        // they are added below.
        close.setOnClickListener(new CameraControlClickListener(this, (byte) 8));
        addCorner(close, Gravity.TOP | Gravity.START, margin);

        panelButton = new ImageView(activity);
        panelButton.setOnClickListener(new CameraControlClickListener(this, (byte) 0));
        addCorner(panelButton, Gravity.TOP | Gravity.END, margin);

        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(dp(8), dp(8), dp(8), dp(8));
        // 0xB0000000 is black at alpha 0xB0 (176 of 255, about 69% opaque).
        panel.setBackground(rounded(0xB0000000, 14));
        talkbackButton = addAction(R.string.cv_talk, (byte) 1);
        cameraButton = addAction(R.string.cv_camera, (byte) 2);
        qualityButton = addAction(R.string.cv_quality, (byte) 3);
        addAction(R.string.cv_screenshot, (byte) 4);
        recordButton = addAction(R.string.cv_record, (byte) 5);
        addAction(R.string.cv_recordings, (byte) 6);
        addAction(R.string.cv_settings, (byte) 7);
        // -2 is WRAP_CONTENT. The 64dp top margin clears the top-right button: 12dp margin plus
        // 44dp size ends at 56dp, leaving an 8dp gap.
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END);
        panelParams.topMargin = dp(64);
        panelParams.rightMargin = margin;
        root.addView(panel, panelParams);

        statusText = new TextView(activity);
        statusText.setTextColor(0xFFFFFFFF);
        statusText.setTextSize(13f);
        statusText.setPadding(dp(10), dp(4), dp(10), dp(4));
        statusText.setBackground(rounded(0xB0000000, 12));
        FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        statusParams.topMargin = margin;
        root.addView(statusText, statusParams);

        indicator = new LevelView(activity);
        FrameLayout.LayoutParams levelParams = new FrameLayout.LayoutParams(dp(120), dp(6), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        levelParams.bottomMargin = dp(24);
        root.addView(indicator, levelParams);
        // Sets the initial look from the defaults: panel, status label and level bar hidden, and
        // the state-dependent buttons hidden because state is null.
        refresh();
    }

    /** Puts the controls over the video, filling parent. */
    public final void attach(ViewGroup parent) {
        // -1 is MATCH_PARENT in both directions.
        parent.addView(root, new ViewGroup.LayoutParams(-1, -1));
    }

    public final void detach() {
        ViewGroup parent = (ViewGroup) root.getParent();
        // With no parent nothing happens, so a second detach is harmless.
        if (parent != null) {
            parent.removeView(root);
        }
    }

    /** A new camera-view-state from the camera. */
    public final void setState(CameraViewState newState) {
        state = newState;
        // A null state also clears ready, hiding the state-dependent buttons again.
        ready = newState != null;
        refresh();
    }

    public final void refresh() {
        root.setVisibility(tapToggle ? View.GONE : View.VISIBLE);
        panel.setVisibility(panelOpen ? View.VISIBLE : View.GONE);
        panelButton.setImageResource(panelOpen ? R.drawable.ic_rc_collapse : R.drawable.ic_rc_expand);
        panelButton.setContentDescription(context.getString(R.string.cv_controls));
        CameraViewState current = state;
        talkbackButton.setVisibility(current != null && current.getTalkback() ? View.VISIBLE : View.GONE);
        talkbackButton.setText(talkbackEnabled ? R.string.cv_talk_stop : R.string.cv_talk);
        // Shown only with two or more devices; with one camera there is nothing to switch to.
        cameraButton.setVisibility(current != null && current.getDevices().size() > 1 ? View.VISIBLE : View.GONE);
        qualityButton.setVisibility(current != null && current.getQualityControl() ? View.VISIBLE : View.GONE);
        CameraViewRecorder recorder = holder.activity.cameraRecorder;
        // A missing recorder reads as not recording, so the button offers Record.
        recordButton.setText(recorder != null && recorder.manualRecording ? R.string.cv_record_stop : R.string.cv_record);
        statusText.setVisibility(showRecording ? View.VISIBLE : View.GONE);
        statusText.setText(recordingText);
        indicator.setVisibility(talkbackEnabled ? View.VISIBLE : View.GONE);
    }

    /** "auto" reads as Auto, a height such as "720" as 720p. */
    public final String qualityLabel(String quality) {
        // Any other value gets "p" appended, so "1080" reads as "1080p".
        return CameraViewProtocol.QUALITY_AUTO.equals(quality) ? context.getString(R.string.cv_quality_auto) : quality + "p";
    }

    public final void selectCamera(String deviceId) {
        // Only posts the request; state and buttons change once a new state arrives through
        // setState.
        bridge.postToChannel(CameraViewProtocol.SELECT_TYPE, CameraViewProtocol.INSTANCE.selectPayload(deviceId));
    }

    public final void selectQuality(String quality) {
        bridge.postToChannel(CameraViewProtocol.QUALITY_TYPE, CameraViewProtocol.INSTANCE.qualityPayload(quality, null));
    }

    /**
     * Rows stack in call order, fill the panel width and stay at least 44dp tall.
     */
    private TextView addAction(int textRes, byte action) {
        TextView button = new TextView(context);
        button.setText(textRes);
        button.setTextColor(0xFFFFFFFF);
        button.setTextSize(15f);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setMinHeight(dp(44));
        button.setPadding(dp(12), 0, dp(12), 0);
        button.setOnClickListener(new CameraControlClickListener(this, action));
        panel.addView(button, new LinearLayout.LayoutParams(-1, -2));
        return button;
    }

    private void addCorner(ImageView button, int gravity, int margin) {
        // 44dp square with 10dp padding on each side leaves 24dp for the icon, and the 22dp radius
        // (half the size) makes the background a circle.
        int size = dp(44);
        int pad = dp(10);
        button.setPadding(pad, pad, pad, pad);
        button.setBackground(rounded(0xB0000000, 22));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, gravity);
        params.setMargins(margin, margin, margin, margin);
        root.addView(button, params);
    }

    private GradientDrawable rounded(int color, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(radiusDp));
        return drawable;
    }

    private int dp(int value) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 12dp at density 2.625 is
        // 31.5, giving 32.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
