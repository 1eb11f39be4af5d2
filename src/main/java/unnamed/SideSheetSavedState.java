/*
 * Saved view state for a side sheet: the sheet's state int is written after the superclass state
 * and read back in the same order. Any field added later must keep writeToParcel and the Parcel
 * constructor in step.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetSavedState extends CompatSavedState
{
    public static final Parcelable.Creator<SideSheetSavedState> CREATOR;
    public final int sheetState;

    public SideSheetSavedState(final Parcel parcel, final ClassLoader classLoader) {
        super(parcel, classLoader);
        this.sheetState = parcel.readInt();
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        super.writeToParcel(parcel, n);
        parcel.writeInt(this.sheetState);
    }

    public SideSheetSavedState(final SideSheetBehavior behavior) {
        // Starts from the empty superstate, so only the sheet state is carried.
        super(AbsSavedState.EMPTY_STATE);
        this.sheetState = behavior.state;
    }

    static {
        // The shared creator, selected by kind 8, rebuilds instances from a Parcel.
        CREATOR = new SavedStateCreator((byte) 8);
    }
}
