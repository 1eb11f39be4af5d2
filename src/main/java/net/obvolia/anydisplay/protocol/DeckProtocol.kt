/*
 * Gathers the protocol's shared limits, allowed name lists and small helpers used when reading and
 * advertising layouts. isIconHash validates icon hashes, gridCapacity turns a screen size into a
 * cell count per axis, and capability builds the map describing what this device accepts. Grid
 * sizes are kept within 1..MAX_GRID in both helpers.
 */
package net.obvolia.anydisplay.protocol

object DeckProtocol {
    /** Versión del protocolo. */
    const val VERSION: Int = 1

    const val ERROR_LOCKED: String = "locked"

    const val ERROR_APP_UNAVAILABLE: String = "app-unavailable"

    const val LONG_PRESS_MS: Long = 500

    const val MAX_GRID: Int = 12
    const val MAX_ICON_REQUEST: Int = 64

    /** Ancho mínimo de celda. */
    const val MIN_CELL_DP: Int = 96

    /** Formas de vibración que el phone reproduce. */
    val HAPTICS: List<String> = listOf("click", "toggle", "page", "hold", "soft", "none")

    val PRESS_PHASES: List<String> = listOf("down", "up", "long")

    /** Alertas del canal de estado. */
    val ALERTS: List<String> =
        listOf("live-on", "live-off", "rec-on", "rec-off", "mic-muted", "mic-live")

    val FEEDBACK_KINDS: List<String> = listOf("ok", "error", "step")

    /**
     * Matches exactly 40 lowercase hex digits; uppercase letters fail.
     */
    private val ICON_HASH = Regex("^[0-9a-f]{40}$")

    fun isIconHash(value: String): Boolean = ICON_HASH.matches(value)

    /**
     * Non-positive inputs give 1 instead of dividing by zero; otherwise 1000 dp at 96 dp is 10
     * cells, and 2000 dp gives 20, clamped to 12.
     */
    private fun clampGrid(extentDp: Int, cellDp: Int): Int =
        if (extentDp <= 0 || cellDp <= 0) 1
        else (extentDp / cellDp).coerceIn(1, MAX_GRID)

    /**
     * Cuántas celdas caben en la pantalla: (eje largo, eje corto), cada uno entre 1 y
     * MAX_GRID.
     */
    fun gridCapacity(screenWidthDp: Int, screenHeightDp: Int, cellDp: Int = MIN_CELL_DP): Pair<Int, Int> {
        // The longer side is always reported first whatever the orientation, so 411x891 dp at 96
        // dp gives (9, 4).
        val long = clampGrid(maxOf(screenWidthDp, screenHeightDp), cellDp)
        val short = clampGrid(minOf(screenWidthDp, screenHeightDp), cellDp)
        return long to short
    }

    /**
     * Columns and rows are clamped to 1..MAX_GRID, and a hapticMask outside 0..3 is sent as 0.
     */
    fun capability(columns: Int, rows: Int, hapticMask: Int): Map<String, Any> =
        mapOf(
            "version" to VERSION,
            "maxColumns" to columns.coerceIn(1, MAX_GRID),
            "maxRows" to rows.coerceIn(1, MAX_GRID),
            "haptics" to (if (hapticMask in 0..3) hapticMask else 0),
        )
}
