/*
 * Saved view state that carries an extra Bundle after the superclass's parceled state; the parcel
 * constructor and writeToParcel must keep that same order.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class BundleSavedState extends ParcelableState
{
  public static final Parcelable.Creator<BundleSavedState> CREATOR = new SavedStateCreator((byte)4);
  public Bundle bundle;

  public BundleSavedState(Parcel parcel, ClassLoader loader)
  {
    super(parcel, loader);
    // With no loader given, this class's own loader is used to unparcel the Bundle.
    if (loader == null)
      loader = BundleSavedState.class.getClassLoader();
    this.bundle = parcel.readBundle(loader);
  }

  public BundleSavedState(Parcelable superState)
  {
    super(superState);
  }

  public final void writeToParcel(Parcel parcel, int flags)
  {
    super.writeToParcel(parcel, flags);
    parcel.writeBundle(this.bundle);
  }
}
