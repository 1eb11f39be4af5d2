/*
 * Saves a horizontal scroll position with a view's state, writing it after the superclass state.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class HorizontalScrollSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<HorizontalScrollSavedState> CREATOR = new CreatorFactory((byte) 12);
    public int scrollPosition;

    public final String toString() {
        return "HorizontalScrollView.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " scrollPosition=" + this.scrollPosition + "}";
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(this.scrollPosition);
    }

    /**
     * The superclass constructor reads its part first, so scrollPosition is read in the order
     * writeToParcel wrote it.
     */
    public HorizontalScrollSavedState(Parcel source) {
        super(source);
        this.scrollPosition = source.readInt();
    }

    public HorizontalScrollSavedState(Parcelable superState) {
        super(superState);
    }
}
