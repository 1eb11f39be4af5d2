/*
 * Adapts a static activity method into a Kotlin Function0 that can be passed wherever a
 * no-argument callback is expected, carrying its two arguments as fields.
 */
package unnamed;

import android.widget.LinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

import net.obvolia.anydisplay.CameraShareActivity;

/**
 * Wraps CameraShareActivity.populatePreviewChoices for one layout and activity as a no-argument
 * callable. invoke() runs it and returns Unit.
 */
public final class RenderCardsAction extends FunctionReferenceImpl implements Function0 {
    public final CameraShareActivity activity;
    public final LinearLayout layout;

    public RenderCardsAction(final LinearLayout layout, final CameraShareActivity activity) {
        // Arity 0 plus owner class, method name and JVM signature form the reference metadata
        // Kotlin uses for reflection, equality and toString; no bound receiver is passed.
        super(0, CameraShareActivity.class, "populatePreviewChoices", "populatePreviewChoices(Landroid/widget/LinearLayout;Lnet/obvolia/anydisplay/CameraShareActivity;)V", 0);
        this.layout = layout;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        CameraShareActivity.populatePreviewChoices(this.layout, this.activity);
        return Unit.INSTANCE;
    }

}
