// Another version of ConfigurationChangeHandler.kt (the orientation update after a rotation, through
// ShowBlock, which exists nowhere); ConfigurationChangeHandler.kt is the one built.
// Kept out of the build (not-built.txt).
/*
 * Waits, then measures the display size for the given configuration on the calling context, and
 * runs a ShowBlock built from that size on the IO dispatcher.
 */
package unnamed

import android.content.res.Configuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import net.obvolia.anydisplay.DisplayActivity

/**
 * Waits 150 ms, measures the display for [configuration], then hands the measured size to
 * [ShowBlock] on [Dispatchers.IO].
 */
internal class StartupCoroutine(
    private val activity: DisplayActivity,
    private val configuration: Configuration,
) {
    suspend fun invokeSuspend() {
        delay(150)
        val size = activity.computeDisplaySize(configuration)

        val showBlock = ShowBlock(activity, size, 6)
        // Only the ShowBlock call moves to IO; the delay and the measuring stay on the caller's
        // context.
        withContext(Dispatchers.IO) {
            showBlock()
        }
    }
}
