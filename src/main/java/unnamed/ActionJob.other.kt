// A variant of another version of the app that R8 had merged into ActionJob (a DisplayActivity
// grace-period job): nothing in this tree constructs it (no caller of the constructor below) and
// its DisplayActivity member (dismissPreview; ShareStartCoroutine calls it onIdleTimeout) exists
// nowhere. Moved here unchanged from ActionJob.kt; kept out of the build (not-built.txt).
package unnamed

    constructor(micGranted: Boolean, activity: DisplayActivity) : this(4, activity, micGranted)

            else -> {
                val display = activity as DisplayActivity
                // Grace period before dismissing the preview: 8000 ms when `micGranted` is set,
                // otherwise 4000 ms.
                val gracePeriodMs = if (micGranted) 8000L else 4000L
                delay(gracePeriodMs)
                display.dismissPreview(showNotice = true)
                Unit
            }
