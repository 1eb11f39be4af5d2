package unnamed;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.obvolia.anydisplay.nogms.R;

import org.webrtc.SurfaceViewRenderer;

/**
 * Holds one final reference per view of the session screen (layout activity_display). Each field
 * has the name of its view's id and is set once, in the constructor.
 */
public final class DisplayActivityBinding {
    public final FrameLayout root;

    /** The video area: holds videoView and textureView; the host cursor is placed over it. */
    public final FrameLayout videoSurface;

    /** WebRTC video. */
    public final SurfaceViewRenderer videoView;

    /** Video of the native stream modes, decoded onto its surface. */
    public final TextureView textureView;

    /** The host's cursor, drawn over the video from cursor-state messages. */
    public final ImageView cursorView;

    /** Overlays added at run time (remote controls, the control center button). */
    public final FrameLayout overlayContainer;

    /** Stats chip: quality bars and the latency, fps and bitrate line. */
    public final LinearLayout statusView;

    public final LinearLayout qualityBars;

    public final TextView statsText;

    /** Remote rail at the end edge, with its top bar and connection summary. */
    public final LinearLayout rail;

    public final LinearLayout topBar;

    public final TextView headerView;

    public final LinearLayout infoRow;

    public final TextView hiddenLabel;

    public final TextView summary;

    /** Hint that fades out a few seconds after it is shown. */
    public final TextView overlay;

    /** Covers the screen while connecting and when the session has ended. */
    public final LinearLayout statusOverlay;

    public final ProgressBar progressView;

    public final TextView statusTitle;

    public final TextView statusText;

    public final Button exitButton;

    public DisplayActivityBinding(FrameLayout root, FrameLayout videoSurface, SurfaceViewRenderer videoView, TextureView textureView,
                ImageView cursorView, FrameLayout overlayContainer, LinearLayout statusView,
                LinearLayout qualityBars, TextView statsText, LinearLayout rail, LinearLayout topBar,
                TextView headerView, LinearLayout infoRow, TextView hiddenLabel, TextView summary,
                TextView overlay, LinearLayout statusOverlay, ProgressBar progressView,
                TextView statusTitle, TextView statusText, Button exitButton) {
        this.root = root;
        this.videoSurface = videoSurface;
        this.videoView = videoView;
        this.textureView = textureView;
        this.cursorView = cursorView;
        this.overlayContainer = overlayContainer;
        this.statusView = statusView;
        this.qualityBars = qualityBars;
        this.statsText = statsText;
        this.rail = rail;
        this.topBar = topBar;
        this.headerView = headerView;
        this.infoRow = infoRow;
        this.hiddenLabel = hiddenLabel;
        this.summary = summary;
        this.overlay = overlay;
        this.statusOverlay = statusOverlay;
        this.progressView = progressView;
        this.statusTitle = statusTitle;
        this.statusText = statusText;
        this.exitButton = exitButton;
    }

    /** Inflates the session screen. */
    public static DisplayActivityBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_display, null, false));
    }

    /** Binds the views of an inflated activity_display layout. */
    public static DisplayActivityBinding bind(View root) {
        return new DisplayActivityBinding(
                (FrameLayout) root,
                (FrameLayout) find(root, R.id.videoSurface),
                (SurfaceViewRenderer) find(root, R.id.videoView),
                (TextureView) find(root, R.id.textureView),
                (ImageView) find(root, R.id.cursorView),
                (FrameLayout) find(root, R.id.overlayContainer),
                (LinearLayout) find(root, R.id.statusView),
                (LinearLayout) find(root, R.id.qualityBars),
                (TextView) find(root, R.id.statsText),
                (LinearLayout) find(root, R.id.rail),
                (LinearLayout) find(root, R.id.topBar),
                (TextView) find(root, R.id.headerView),
                (LinearLayout) find(root, R.id.infoRow),
                (TextView) find(root, R.id.hiddenLabel),
                (TextView) find(root, R.id.summary),
                (TextView) find(root, R.id.overlay),
                (LinearLayout) find(root, R.id.statusOverlay),
                (ProgressBar) find(root, R.id.progressView),
                (TextView) find(root, R.id.statusTitle),
                (TextView) find(root, R.id.statusText),
                (Button) find(root, R.id.exitButton));
    }

    // A view of the layout that is missing throws, naming its id.
    private static View find(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }
}
