package unnamed

/** Key of a local host as "address:port"; ConnectActivity.openTarget stores its display mode under it. */
object AddressFormat {
    @JvmStatic
    fun join(address: String, port: Int): String = "$address:$port"
}
