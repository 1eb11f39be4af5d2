package unnamed

/**
 * What a device row knows of one host over one transport: where it answers, what its plan allows
 * and how to reach it ([transport] is null for the plain connection, "wifi-direct" for a group).
 */
data class HostInfo(
    @JvmField val address: String,
    @JvmField val isPro: Boolean,
    @JvmField val isAdFree: Boolean,
    @JvmField val transport: String?,
    @JvmField val accountLinked: Boolean,
    @JvmField val modules: Set<String>?,
    @JvmField val name: String?,
    @JvmField val platform: String?,
    @JvmField val supportsDeck: Boolean,
)
