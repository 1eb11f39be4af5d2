package unnamed

/** The ways the phone reaches a desktop on the local side; one slot of a device row each. */
enum class Transport {
    USB,
    WIFI,
    WIFI_DIRECT,
}
