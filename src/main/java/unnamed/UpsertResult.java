/*
 * Value holder of a save status, the resulting list and an optional saved entry, compared on all
 * three.
 */
package unnamed;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class UpsertResult {

    public final SaveStatus result;

    public final List list;

    public final SavedServer entry;

    public UpsertResult(SaveStatus result, List list, SavedServer entry) {
        this.result = result;
        this.list = list;
        this.entry = entry;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof UpsertResult) {
                UpsertResult other = (UpsertResult) obj;
                // The status is compared by reference and the list with equals, so list must be
                // non-null; entry may be null.
                return this.result == other.result && this.list.equals(other.list) && Intrinsics.areEqual(this.entry, other.entry);
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int hash = this.list.hashCode() + (this.result.hashCode() * 31);
        SavedServer savedServer = this.entry;

        // Combines as (result.hashCode() * 31 + list.hashCode()) * 31 plus the entry's hash, or 0
        // when there is no entry.
        return (savedServer == null ? 0 : savedServer.hashCode()) + (hash * 31);
    }

    public final String toString() {
        return "Upsert(result=" + this.result + ", list=" + this.list + ", entry=" + this.entry + ")";
    }
}
