package unnamed;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

/**
 * Keeps a TextView's transformation method and input filters wrapped for emoji handling while
 * enabled, and unwrapped when disabled. setEnabled flips the flag and re-applies both wrappers to
 * the view's current values. Each wrap method returns its input unchanged when it is already in
 * the wanted form, so repeated calls do not stack extra layers.
 */
public final class EmojiTextViewHelper extends CodecNames {

    public final TextView textView;

    /**
     * A single filter instance is kept so wrapFilters can find it by identity.
     */
    public final EmojiFilter inputFilter;

    public boolean enabled;

    public EmojiTextViewHelper(TextView textView) {
        super();
        this.textView = textView;
        this.enabled = true;
        this.inputFilter = new EmojiFilter(textView);
    }

    @Override
    public final void setAllCaps(boolean z) {
        TextView textView = this.textView;
        // Only turning all-caps on re-wraps the transformation. Passing false leaves the view
        // unchanged.
        if (z) {
            textView.setTransformationMethod(wrapTransformationMethod(textView.getTransformationMethod()));
        }
    }

    @Override
    public final void setEnabled(boolean z) {
        this.enabled = z;
        TextView textView = this.textView;
        textView.setTransformationMethod(wrapTransformationMethod(textView.getTransformationMethod()));
        textView.setFilters(wrapFilters(textView.getFilters()));
    }

    @Override
    public final TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
        if (this.enabled) {
            if (transformationMethod instanceof EmojiTransformation) {
                return transformationMethod;
            }
            // While enabled, a password transformation is never wrapped.
            if (transformationMethod instanceof PasswordTransformationMethod) {
                return transformationMethod;
            }
            return new EmojiTransformation(transformationMethod);
        } else if (!(transformationMethod instanceof EmojiTransformation)) {
            return transformationMethod;
        } else {
            // Disabling unwraps exactly one layer, giving back the method that was wrapped.
            return ((EmojiTransformation) transformationMethod).wrapped;
        }
    }

    @Override
    public final InputFilter[] wrapFilters(InputFilter[] inputFilterArr) {
        if (this.enabled) {
            // This scans for this helper's own filter by identity. If it is found, the same array
            // comes back. Otherwise the result is a new array one longer with the filter at the
            // end, so [a, b] becomes [a, b, filter].
            int length = inputFilterArr.length;
            int i = 0;
            while (true) {
                EmojiFilter filter = this.inputFilter;
                if (i >= length) {
                    int length2 = inputFilterArr.length;
                    InputFilter[] inputFilterArr2 = new InputFilter[(length2 + 1)];
                    System.arraycopy(inputFilterArr, 0, inputFilterArr2, 0, length2);
                    inputFilterArr2[length2] = filter;
                    return inputFilterArr2;
                } else if (inputFilterArr[i] == filter) {
                    return inputFilterArr;
                } else {
                    i++;
                }
            }
        } else {
            // When disabled, every EmojiFilter is removed, not only this helper's. Their indices
            // are recorded first.
            SparseArray sparseArray = new SparseArray(1);
            for (int i2 = 0; i2 < inputFilterArr.length; i2++) {
                InputFilter inputFilter = inputFilterArr[i2];
                if (inputFilter instanceof EmojiFilter) {
                    sparseArray.put(i2, inputFilter);
                }
            }
            // With no match, the original array is returned as is.
            if (sparseArray.size() == 0) {
                return inputFilterArr;
            }
            int length3 = inputFilterArr.length;
            InputFilter[] inputFilterArr3 = new InputFilter[(inputFilterArr.length - sparseArray.size())];
            int i3 = 0;
            // Filters are copied in their original order, skipping the recorded indices, so [a, e,
            // b] with e an EmojiFilter becomes [a, b].
            for (int i4 = 0; i4 < length3; i4++) {
                if (sparseArray.indexOfKey(i4) < 0) {
                    inputFilterArr3[i3] = inputFilterArr[i4];
                    i3++;
                }
            }
            return inputFilterArr3;
        }
    }

    @Override
    public final boolean isEnabled() {
        return this.enabled;
    }
}
