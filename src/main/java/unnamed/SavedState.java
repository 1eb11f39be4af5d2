/*
 * View saved state that adds an id, a position and a child Parcelable to what View.BaseSavedState
 * stores.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class SavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<SavedState> CREATOR = new ParcelCreator((byte) 10);
    public int id;
    public int position;
    public Parcelable childState;

    public SavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Superclass state is written first, then id, position and childState in that order, so
        // whatever reads this parcel must consume them in the same order.
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.id);
        parcel.writeInt(this.position);
        parcel.writeParcelable(this.childState, i);
    }

    public SavedState(Parcelable parcelable) {
        super(parcelable);
    }
}
