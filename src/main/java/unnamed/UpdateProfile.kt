package unnamed

/** The optional update on offer (action) and the build numbers the user has already dismissed (data). */
class UpdateProfile {
    var action: AppRelease? = null
    val data = LinkedHashSet<Int>()
}
