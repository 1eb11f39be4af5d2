package unnamed;

import android.widget.LinearLayout;

import net.obvolia.anydisplay.CameraShareActivity;

/**
 * Wraps CameraShareActivity.renderCards for one layout and activity as a no-argument callable. a()
 * runs it and returns qs0.a.
 */
public final class RenderCardsAction extends px implements rw {
    public final CameraShareActivity activity;
    public final LinearLayout layout;

    public RenderCardsAction(final LinearLayout layout, final CameraShareActivity activity) {
        super(0, r00.class, "renderCards", "showDisplayPanel$renderCards(Landroid/widget/LinearLayout;Lnet/obvolia/anydisplay/CameraShareActivity;)V", 0);
        this.layout = layout;
        this.activity = activity;
    }

    @Override
    public final Object a() {
        CameraShareActivity.renderCards(this.layout, this.activity);
        return qs0.a;
    }

}
