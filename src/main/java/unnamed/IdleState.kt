package unnamed

/** An update state that blocks nothing; release is an optional update to offer, or null. */
data class IdleState(val release: AppRelease?) : ActionResult
