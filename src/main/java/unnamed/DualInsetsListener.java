/*
 * Routes two unrelated callbacks, window insets and WebRTC recorded audio samples, to an owner
 * whose class is chosen by the kind byte given at construction. For insets, kind 1 treats the
 * owner as a DeckActivity and pads its top bar. Any other kind treats it as a CanvasController and
 * updates its toolbar margins, frame bounds, toast position and keyboard inset. For audio, kind 0
 * feeds a CameraShareMedia listener and other kinds feed a WebRtcSession listener. An owner that
 * does not match the kind fails the cast.
 */
package unnamed;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import net.obvolia.anydisplay.DeckActivity;

import org.webrtc.audio.JavaAudioDeviceModule;

public final class DualInsetsListener implements JavaAudioDeviceModule.SamplesReadyCallback, OnApplyWindowInsetsListener {
    /**
     * Selects the branch in both callbacks, and so decides how owner is cast.
     */
    public final byte kind;
    public final Object owner;

    public DualInsetsListener(Object owner, byte kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        byte kind = this.kind;
        Object owner = this.owner;
        switch (kind) {
            case 1:
                DeckActivity deckActivity = (DeckActivity) owner;
                // The getClass() calls only force a NullPointerException when the value is null.
                view.getClass();
                view.setPadding(0, 0, 0, 0);

                Insets insetsCompat = insets.getInsetsIgnoringVisibility(128);
                insetsCompat.getClass();

                // Top padding is dp(16) in landscape and dp(4) otherwise, and is added to the top
                // inset below.
                int keyboardPadding = deckActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? deckActivity.dp(16) : deckActivity.dp(4);
                DeckBinding deckBinding = deckActivity.binding;
                // binding must be assigned before insets arrive, or this throws the Kotlin
                // uninitialized-property exception.
                if (deckBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }

                // Side padding is dp(24) plus the left or right inset; bottom padding is a fixed
                // dp(4).
                deckBinding.topBar.setPadding(deckActivity.dp(24) + insetsCompat.left, keyboardPadding + insetsCompat.top, deckActivity.dp(24) + insetsCompat.right, deckActivity.dp(4));
                DeckBinding postBinding = deckActivity.binding;
                if (postBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }

                // Defers DeckActionRunnable kind 4 to the content view's queue so it runs after
                // this insets pass. The insets are returned unconsumed.
                postBinding.contentView.post(new DeckActionRunnable(deckActivity, (byte) 4));
                return insets;
            default:
                CanvasController canvasController = (CanvasController) owner;
                view.getClass();
                WindowInsetsCompat windowInsets = insets;
                int imeHeight = windowInsets.getInsets(8).bottom;
                Insets gestureInsets = windowInsets.getInsets(144);
                gestureInsets.getClass();
                RemoteControlToolbar toolbar = canvasController.sidebar;
                View toastView = canvasController.toastView;

                // Caps the bottom gesture inset at dp(32). With a bottom inset of 120 px and
                // dp(32) of 84 px, navGestureHeight becomes 84.
                int capped = canvasController.dp(32.0f);
                int navGestureHeight = gestureInsets.bottom;
                if (navGestureHeight > capped) {
                    navGestureHeight = capped;
                }
                int bottomMargin = navGestureHeight + toolbar.dpToPx(20.0f);

                // Layout params are rewritten only when the margin changes, so repeated identical
                // insets cause no new layout request.
                if (bottomMargin != toolbar.bottomInset) {
                    toolbar.bottomInset = bottomMargin;

                    Iterator iterator = CollectionsKt.listOf(new ViewGroup[]{toolbar.toolbar, toolbar.expandRoot}).iterator();
                    while (iterator.hasNext()) {
                        ViewGroup viewGroup = (ViewGroup) iterator.next();
                        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
                        layoutParams.getClass();
                        // Both views must sit in a FrameLayout, or this cast fails.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
                        params.bottomMargin = bottomMargin;
                        viewGroup.setLayoutParams(params);
                    }
                }

                Insets systemBarsInsets = windowInsets.getInsets(128);
                systemBarsInsets.getClass();
                int systemBarRight = systemBarsInsets.right;
                int systemBarLeft = systemBarsInsets.left;
                int systemBarTop = systemBarsInsets.top;
                canvasController.bannerOffset = systemBarTop;

                int cappedBottom = canvasController.dp(32.0f);
                if (navGestureHeight > cappedBottom) {
                    navGestureHeight = cappedBottom;
                }
                // visibleFrame and the status pill bounds get the same left, top and right values
                // and the capped bottom.
                canvasController.visibleFrame.set(systemBarLeft, systemBarTop, systemBarRight, navGestureHeight);
                canvasController.statusPill.containerBounds.set(systemBarLeft, systemBarTop, systemBarRight, navGestureHeight);
                ViewGroup.LayoutParams toastLayoutParams = toastView.getLayoutParams();
                toastLayoutParams.getClass();
                FrameLayout.LayoutParams toastParams = (FrameLayout.LayoutParams) toastLayoutParams;
                int toastTop = canvasController.dp(20.0f) + systemBarTop;
                if (toastParams.topMargin != toastTop) {
                    toastParams.topMargin = toastTop;
                    toastView.setLayoutParams(toastParams);
                }
                // The IME bottom inset is handed on last, after every margin is set.
                canvasController.setKeyboardInset(imeHeight);
                return insets;
        }
    }

    @Override // org.webrtc.audio.JavaAudioDeviceModule.SamplesReadyCallback
    public final void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples audioSamples) {
        byte kind = this.kind;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                // Kind 0 forwards the whole AudioSamples object when a listener is set; otherwise
                // the samples are dropped.
                SwitchingCallback callback = ((CameraShareMedia) owner).statsState;
                if (callback != null) {
                    audioSamples.getClass();
                    callback.invoke(audioSamples);
                    return;
                }
                return;
            default:
                // Other kinds pass only the raw bytes from getData(), and skip when frameSink is
                // null.
                CameraViewEventHandler eventHandler = ((WebRtcSession) owner).frameSink;
                if (eventHandler != null) {
                    byte[] data = audioSamples.getData();
                    data.getClass();
                    eventHandler.invoke(data);
                    return;
                }
                return;
        }
    }
}
