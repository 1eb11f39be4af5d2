/*
 * Exposes one slot of a KeyCodeMap as a Map.Entry, reading the map's parallel keys and values
 * arrays at a fixed index. The map's modCount is captured at construction, and getKey, getValue
 * and setValue compare it, throwing ConcurrentModificationException once the map has changed.
 * setValue writes through to the map and allocates its values array on first write.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Map;

public final class HashMapEntry implements Map.Entry {
    public final KeyCodeMap map;
    public final int index;
    public final int expectedModCount;

    public HashMapEntry(KeyCodeMap map, int index) {
        this.map = map;
        this.index = index;
        // The snapshot is taken once, so the entry works only until the map's modCount next
        // changes.
        this.expectedModCount = map.modCount;
    }

    public final void checkForComodification() {
        if (this.map.modCount != this.expectedModCount) {
            throw new ConcurrentModificationException("The backing map has been modified after this entry was obtained.");
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) obj;
            if (s00.a(entry.getKey(), getKey()) && s00.a(entry.getValue(), getValue())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Object getKey() {
        checkForComodification();
        return this.map.keys[this.index];
    }

    @Override
    public final Object getValue() {
        checkForComodification();
        Object[] values = this.map.values;
        // Throws NullPointerException if the map has not yet allocated its values array.
        values.getClass();
        return values[this.index];
    }

    @Override
    public final int hashCode() {
        Object key = getKey();
        int valueHash = 0;
        int hashCode = key != null ? key.hashCode() : 0;
        Object value = getValue();
        if (value != null) {
            valueHash = value.hashCode();
        }
        // Key hash XOR value hash, with null counted as 0, as Map.Entry specifies, so equal
        // entries from other maps hash alike.
        return hashCode ^ valueHash;
    }

    @Override
    public final Object setValue(Object obj) {
        checkForComodification();
        KeyCodeMap backingMap = this.map;
        // checkMutable runs before any write.
        backingMap.checkMutable();
        Object[] values = backingMap.values;
        if (values == null) {
            int length = backingMap.keys.length;
            if (length < 0) {
                Preconditions.throwIllegalArgumentMessage("capacity must be non-negative.");
                return null;
            }
            // The lazily created values array matches keys in length, so index is in range.
            values = new Object[length];
            backingMap.values = values;
        }
        int position = this.index;
        Object previous = values[position];
        values[position] = obj;
        return previous;
    }

    @Override
    public final String toString() {
        return getKey() + "=" + getValue();
    }
}
