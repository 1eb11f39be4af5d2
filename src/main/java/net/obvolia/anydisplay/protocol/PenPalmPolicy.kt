package net.obvolia.anydisplay.protocol

object PenPalmPolicy {
  // From protocol version 2 on, only an active stylus causes finger touches to be rejected.
  fun shouldRejectFinger(
    enabled: Boolean,
    stylusActive: Boolean,
    hovering: Boolean,
    timeMs: Long,
    lastPenMs: Long,
    windowMs: Long,
    protocolVersion: Int = 1,
  ): Boolean = when {
    !enabled -> false
    stylusActive -> true
    protocolVersion >= 2 -> false
    // Version 1 also rejects while hovering, or shortly after pen use: 1000 − 900 = 100 < 150
    // rejects.
    hovering -> true
    else -> timeMs - lastPenMs < windowMs
  }
}
