package unnamed

/**
 * A release from the CDN's latest.json: build number, version name and download URL. required is
 * set when the update is forced. Equal releases keep the same update dialog on screen.
 */
data class AppRelease(
    @JvmField val versionCode: Int,
    @JvmField val version: String,
    @JvmField val url: String,
    @JvmField val required: Boolean,
)
