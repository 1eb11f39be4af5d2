// Kinds of ActivityTimeoutTask that nothing in the app builds, on DisplayActivity members declared
// nowhere (another app version): 3 (sendVideoResize 150 ms on) and 6 (inputState.tick every
// 250 ms). Moved here unchanged from ActivityTimeoutTask.kt; kept out of the build
// (not-built.txt).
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
