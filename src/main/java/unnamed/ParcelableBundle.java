/*
 * Parcelable record made of a title, a version, several lists and an entry array, written in a
 * fixed field order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class ParcelableBundle implements Parcelable {
    public String title;
    public ArrayList entries;
    public ArrayList names;
    public int version;
    public ArrayList extras;
    public ArrayList links;
    public ArrayList tags;
    public ParcelableEntry[] thumbnails;
    /**
     * Instances are rebuilt from a parcel by the ParcelCreators reader with code 6.
     */
    public static final Parcelable.Creator<ParcelableBundle> CREATOR = new ParcelCreators((byte) 6);

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        // Fields are written as entries, names, thumbnails, version, title, tags, extras and
        // links. A reader has to consume them in exactly this order, or every later field reads as
        // garbage.
        parcel.writeTypedList(this.entries);
        parcel.writeStringList(this.names);
        parcel.writeTypedArray(this.thumbnails, i);
        parcel.writeInt(this.version);
        parcel.writeString(this.title);
        parcel.writeStringList(this.tags);
        parcel.writeTypedList(this.extras);
        parcel.writeTypedList(this.links);
    }
}
