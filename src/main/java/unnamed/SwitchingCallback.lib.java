// Library code that R8 had merged into SwitchingCallback (kotlinx-coroutines-android's handler
// dispatcher removing a delayed block when its continuation is cancelled), moved here unchanged
// from SwitchingCallback.java. Kept out of the build (not-built.txt): kotlinx runs its own.
package unnamed;

            case 4:
                ((AsyncHandler) this.first).handler.removeCallbacks(
                        (DelayedAction) this.second);

                return Unit.INSTANCE;
