/*
 * Keeps a view's checked flag with its base saved state, writing it to the Parcel as one byte
 * after the base state and reading it back in that order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class ToggleSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<ToggleSavedState> CREATOR = new StateCreator((byte) 16);

    public final boolean checked;

    public ToggleSavedState(Parcel parcel) {
        super(parcel);
        // Any nonzero byte reads as checked.
        this.checked = parcel.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeByte(this.checked ? (byte) 1 : (byte) 0);
    }

    public ToggleSavedState(Parcelable state, boolean checked) {
        super(state);
        this.checked = checked;
    }
}
