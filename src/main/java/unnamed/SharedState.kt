package unnamed

/**
 * The app update state (ConnectActivity.DEFAULT_PROFILE), shared by every ConnectActivity. action
 * is the forced-update gate: a ConnectedState (forced release) or a BlockedInstall (forced, but no
 * release to download); while it is set, every connect and launch is blocked. data holds the
 * optional offer.
 */
class SharedState {
    var action: ActionResult? = null
    val data = UpdateProfile()

    fun blockStartup(): Boolean = action != null

    fun isActive(): Boolean = blockStartup()

    fun isLaunchBlocked(): Boolean = blockStartup()

    /** An optional release the user has acted on is not offered again. */
    fun remember(release: AppRelease) {
        data.data.add(release.versionCode)
        if (data.action == release) data.action = null
    }
}
