package unnamed

/** The ways the phone reaches a desktop on the local side; one slot of a device row each. */
enum class TransportKind {
    USB,
    WIFI,
    WIFI_DIRECT,
}
