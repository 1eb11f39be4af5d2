package unnamed

/**
 * A session the desktop asked for through the launch Intent: the desktop's machine id, its plan
 * tier and the session mode ("extend" when the Intent names none).
 */
data class DesktopRequest(
    @JvmField val machineId: String,
    @JvmField val tier: String?,
    @JvmField val mode: String,
)
