// Kinds of ActivityTimeoutTask that nothing in the app builds, on DisplayActivity members declared
// nowhere (another app version): 3 (sendVideoResize 150 ms on), 6 (inputState.tick every 250 ms)
// and 7 (the display-mode switch timeout on switchState/onSwitchComplete). Moved here unchanged
// from ActivityTimeoutTask.kt; kept out of the build (not-built.txt).
package unnamed

            3 -> {
                delay(150L)
                activity.sendVideoResize()
            }
            6 -> {
                delay(250L)
                // This loop has no exit condition; it ends only when its coroutine is cancelled.
                while (true) {
                    activity.inputState.tick()
                    delay(250L)
                }
            }
            7 -> {
                delay(15000L)
                val switchState = activity.switchState
                // After 15000 ms, a switch that has not returned to IDLE is forced to complete and
                // its overlay is hidden.
                if (switchState != ConfigState.IDLE) {
                    Log.w("DisplayActivity", "Remote display mode switch timed out at stage=" + switchState)
                    activity.onSwitchComplete()
                    activity.hideSwitchingOverlay()
                }
            }
