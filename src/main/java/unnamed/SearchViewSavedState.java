/*
 * Saves a search view's iconified flag on top of the parent saved state. writeToParcel writes the
 * parent state first and then the flag, and the parcel constructor reads them back in that same
 * order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SearchViewSavedState extends SavedStateBase {
    public static final Parcelable.Creator<SearchViewSavedState> CREATOR = new SavedStateCreator((byte) 7);
    public boolean iconified;

    public SearchViewSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        // A null class loader suffices for reading the boxed Boolean written by writeToParcel.
        this.iconified = ((Boolean) parcel.readValue(null)).booleanValue();
    }

    @Override
    public final String toString() {
        return "SearchView.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " isIconified=" + this.iconified + "}";
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeValue(Boolean.valueOf(this.iconified));
    }

    /**
     * Leaves iconified false until the caller sets it.
     */
    public SearchViewSavedState(Parcelable parcelable) {
        super(parcelable);
    }
}
