/*
 * Waits 150 ms, computes a window layout for the new configuration, then applies it on the IO
 * dispatcher.
 */
package unnamed

import android.content.res.Configuration
import java.util.Objects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import net.obvolia.anydisplay.DisplayActivity

internal suspend fun DisplayActivity.configurationChangeHandler(newConfig: Configuration) {
    delay(150L)
    val layout = resizeWindowAfterRotation(newConfig)
    Objects.toString(layout.first)
    Objects.toString(layout.second)
    Objects.toString(layout.third)
    // The function suspends until applyLayout returns on the IO dispatcher.
    withContext(Dispatchers.IO) {
        applyLayout(layout)
    }
}
