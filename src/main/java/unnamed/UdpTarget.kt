package unnamed

/** Takes the relay room's lines that SignalingSocketListener leaves to the session (its envelopes). */
fun interface UdpTarget {
    fun onUnknownMessage(text: String)
}
