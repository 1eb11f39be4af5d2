/*
 * Saves a view's state into a Parcel and restores it: the superclass state, then position, count
 * and a nested child Parcelable. writeToParcel and the CREATOR must use the same field order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class SavedStateHolder extends View.BaseSavedState {

    public static final Parcelable.Creator<SavedStateHolder> CREATOR = new Parcelable.ClassLoaderCreator<SavedStateHolder>() {
        @Override
        public SavedStateHolder createFromParcel(Parcel in, ClassLoader loader) {
            // A null loader falls back to this class's own loader, so childState can still be
            // unmarshalled.
            ClassLoader cl = loader != null ? loader : SavedStateHolder.class.getClassLoader();
            SavedStateHolder state = new SavedStateHolder(in, cl);
            state.position = in.readInt();
            state.count = in.readInt();
            state.childState = in.readParcelable(cl);
            return state;
        }

        @Override
        public SavedStateHolder createFromParcel(Parcel in) {
            // Delegates with a null loader, which the method above then replaces.
            return createFromParcel(in, null);
        }

        @Override
        public SavedStateHolder[] newArray(int size) {
            return new SavedStateHolder[size];
        }
    };
    public int count;
    public Parcelable childState;
    public int position;

    public SavedStateHolder(Parcel parcel, ClassLoader loader) {
        super(parcel, loader);
    }

    public SavedStateHolder(Parcelable superState) {
        super(superState);
    }

    @Override
    public final void writeToParcel(
            Parcel parcel, int i
    ) {
        super.writeToParcel(parcel, i);
        // The order must match the reads in createFromParcel: position, count, childState.
        // Swapping two ints would silently exchange their values.
        parcel.writeInt(position);
        parcel.writeInt(count);
        parcel.writeParcelable(childState, i);
    }

}
