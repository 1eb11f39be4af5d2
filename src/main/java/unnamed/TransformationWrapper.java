/*
 * Wraps a TransformationMethod. Text goes through the delegate, or passes unchanged when there is
 * none, and then through ParamsSource.process when its load state is 1. Focus changes are
 * forwarded to the delegate only.
 */
package unnamed;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

public final class TransformationWrapper implements TransformationMethod {
    public final TransformationMethod delegate;

    public TransformationWrapper(TransformationMethod transformationMethod) {
        this.delegate = transformationMethod;
    }

    @Override
    public final CharSequence getTransformation(CharSequence source, View view) {
        // In edit mode, the source is returned without the delegate or any processing.
        if (view.isInEditMode()) {
            return source;
        }
        TransformationMethod method = this.delegate;
        CharSequence text = method != null ? method.getTransformation(source, view) : source;
        // Null text, or any other load state, returns the delegate's result as it is. Processing
        // covers the whole text, from 0 to its length.
        if (text != null && ParamsSource.getInstance().getLoadState() == 1) {
            ParamsSource emojiCompat = ParamsSource.getInstance();
            emojiCompat.getClass();
            return emojiCompat.process(text, 0, text.length());
        }
        return text;
    }

    @Override
    public final void onFocusChanged(View view, CharSequence charSequence, boolean z, int i, Rect rect) {
        TransformationMethod method = this.delegate;
        if (method != null) {
            method.onFocusChanged(view, charSequence, z, i, rect);
        }
    }
}
