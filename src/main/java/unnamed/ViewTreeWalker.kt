/*
 * Acts as the body of a sequence builder: it yields the root first and then, only for a ViewGroup,
 * all of its descendants.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants

/** Yields [view] and then every view below it. */
internal class ViewTreeWalker(private val view: View) {
    suspend fun SequenceScope<View>.walk() {
        yield(view)
        if (view !is ViewGroup) return
        yieldAll(view.descendants)
    }
}
