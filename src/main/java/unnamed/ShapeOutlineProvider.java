/*
 * Gives a ShapeableImageView an outline that follows its shape appearance rather than its bounds
 * rectangle. It lazily builds the view's shadowDrawable from the shape model, sizes it to the
 * view's destination rectangle rounded to whole pixels, and copies that drawable's outline. With
 * no shape model set, the outline is left untouched.
 */
package unnamed;

import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.imageview.ShapeableImageView;

public final class ShapeOutlineProvider extends ViewOutlineProvider {
    /**
     * Reused on every call, so computing an outline allocates no new Rect.
     */
    public final Rect bounds = new Rect();
    public final ShapeableImageView view;

    public ShapeOutlineProvider(ShapeableImageView shapeableImageView) {
        this.view = shapeableImageView;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        ShapeableImageView shapeableImageView = this.view;
        if (shapeableImageView.shapeAppearanceModel == null) {
            return;
        }
        // Built only once, from the shape model present at that time, and reused afterwards.
        if (shapeableImageView.shadowDrawable == null) {
            shapeableImageView.shadowDrawable = new MaterialShapeState(shapeableImageView.shapeAppearanceModel);
        }
        RectF rectF = shapeableImageView.destination;
        Rect rect = this.bounds;
        rectF.round(rect);
        shapeableImageView.shadowDrawable.setBounds(rect);
        shapeableImageView.shadowDrawable.getOutline(outline);
    }
}
