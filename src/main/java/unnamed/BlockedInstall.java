/*
 * Immutable ActionResult carrying one store URL; equality, hashing and the text form all rest on
 * that URL alone.
 */
package unnamed;

public final class BlockedInstall implements ActionResult {
    public final String storeUrl;

    public BlockedInstall(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    @Override
    public final boolean equals(Object object) {
        if (this != object) {
            // storeUrl must be non-null, since equals and hashCode call methods on it; two results
            // match only when their URLs are equal strings.
            if (object instanceof BlockedInstall) {
                BlockedInstall blockedInstall = (BlockedInstall) object;
                if (this.storeUrl.equals(blockedInstall.storeUrl)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.storeUrl.hashCode();
    }

    @Override
    public final String toString() {
        return "Blocked(storeUrl=" + this.storeUrl + ")";
    }
}
