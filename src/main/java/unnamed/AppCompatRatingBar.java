/*
 * Rating bar that, after its helper has loaded the styled attributes, widens its measured width to
 * fit one tile bitmap per star.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RatingBar;

import net.obvolia.anydisplay.nogms.R;

public final class AppCompatRatingBar extends RatingBar {
    public final CodecFilterFactory helper;

    public AppCompatRatingBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, R.attr.ratingBarStyle);
        ThemeUtils.checkAppCompatTheme(this, getContext());
        CodecFilterFactory codecFilterFactory = new CodecFilterFactory(this);
        this.helper = codecFilterFactory;
        codecFilterFactory.loadFromAttributes(attributeSet, R.attr.ratingBarStyle);
    }

    @Override // android.widget.RatingBar, android.widget.AbsSeekBar, android.view.View
    public final synchronized void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        // When tile is null the default measurement stands; a 24-pixel tile with 5 stars asks for
        // 120 pixels, resolved against the width spec, while the height is kept.
        Bitmap bitmap = (Bitmap) this.helper.tile;
        if (bitmap != null) {
            setMeasuredDimension(View.resolveSizeAndState(bitmap.getWidth() * getNumStars(), i, 0), getMeasuredHeight());
        }
    }
}
