package unnamed

/** A display mode as DisplayUtils.findClosestMode compares it: id, physical size and refresh rate. */
data class DisplayModeInfo(
    val modeId: Int,
    val width: Int,
    val height: Int,
    val refreshRate: Float,
)
