package unnamed

/** A forced update with a release to download; while it stands, every connect is blocked. */
data class ConnectedState(val release: AppRelease) : ActionResult
