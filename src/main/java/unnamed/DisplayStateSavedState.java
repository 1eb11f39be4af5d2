/*
 * Saved view state that adds one nested Parcelable after the base class's data. The Parcel
 * constructor reads fields in the same order writeToParcel writes them, so both must change
 * together.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class DisplayStateSavedState extends SavedStateBase {
    public Parcelable payload;
    /**
     * Instances are restored through SavedStateCreator, built with kind 6.
     */
    public static final Parcelable.Creator<DisplayStateSavedState> CREATOR = new SavedStateCreator((byte) 6);

    public DisplayStateSavedState(Parcelable parcelable) {
        super(parcelable);
    }

    public DisplayStateSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        Parcelable parcelableReadParcelable;
        if (classLoader == null) {
            // With no class loader given, OwnerView's loader is used so the nested Parcelable's
            // class can be found.
            classLoader = OwnerView.class.getClassLoader();
        }
        parcelableReadParcelable = parcel.readParcelable(classLoader);
        this.payload = parcelableReadParcelable;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The payload is written after the base data, matching the read order in the constructor.
        // Flags are 0.
        dest.writeParcelable(this.payload, 0);
    }
}
