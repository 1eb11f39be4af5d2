/*
 * Holds one update policy: an update type, the latest build number and the latest version string.
 * Equality and the hash both use all three fields.
 */
package unnamed;

public final class AppUpdatePolicy {
    public final UpdateType updateType;
    public final String latestVersion;
    public final int latestBuild;

    public AppUpdatePolicy(UpdateType updateType, int latestBuild, String latestVersion) {
        this.updateType = updateType;
        this.latestBuild = latestBuild;
        this.latestVersion = latestVersion;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppUpdatePolicy)) {
            return false;
        }
        AppUpdatePolicy appUpdatePolicy = (AppUpdatePolicy) obj;
        // updateType is compared by reference, while latestVersion is compared by content.
        return this.updateType == appUpdatePolicy.updateType && this.latestBuild == appUpdatePolicy.latestBuild && this.latestVersion.equals(appUpdatePolicy.latestVersion);
    }

    @Override
    public final int hashCode() {
        // The hash is (typeHash * 31 + build) * 31 + versionHash, because Integer.hashCode of the
        // build is the build itself. For example, typeHash 1, build 2 and versionHash 3 give (31 +
        // 2) * 31 + 3 = 1026.
        int hash = this.updateType.hashCode() * 31;
        int combined = (Integer.hashCode(this.latestBuild) + hash) * 31;
        return this.latestVersion.hashCode() + combined;
    }

    @Override
    public final String toString() {
        return new StringBuilder("AppUpdatePolicy(updateType=").append(this.updateType).append(", latestBuild=").append(this.latestBuild).append(", latestVersion=").append(this.latestVersion).append(")").toString();
    }
}
