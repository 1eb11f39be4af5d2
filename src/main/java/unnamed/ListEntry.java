/*
 * Map entry with a fixed key and value, linked to its neighbors through prev and next; setValue
 * always throws.
 */
package unnamed;

import java.util.Map;

public final class ListEntry implements Map.Entry {
    public final Object key;
    public ListEntry next;
    public ListEntry prev;
    public final Object value;

    @Override // java.util.Map.Entry
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Equal only to another ListEntry with an equal key and value. The key and value must be
        // non-null here and in hashCode.
        if (!(obj instanceof ListEntry)) {
            return false;
        }
        ListEntry listEntry = (ListEntry) obj;
        return this.key.equals(listEntry.key) && this.value.equals(listEntry.value);
    }

    @Override // java.util.Map.Entry
    public final Object getKey() {
        return this.key;
    }

    @Override // java.util.Map.Entry
    public final Object getValue() {
        return this.value;
    }

    @Override // java.util.Map.Entry
    public final int hashCode() {
        // XOR of both hashes, so swapping key and value gives the same hash.
        return this.value.hashCode() ^ this.key.hashCode();
    }

    @Override // java.util.Map.Entry
    public final Object setValue(Object obj) {
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override // java.util.Map.Entry
    public final String toString() {
        return this.key + "=" + this.value;
    }

    public ListEntry(Object key, Object value) {
        this.key = key;
        this.value = value;
    }
}
