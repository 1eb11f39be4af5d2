package unnamed

/**
 * Time gate of the update check: active while a check runs; nextAttemptAt is the elapsedRealtime
 * after which an unforced check may run again (null: only a forced one). 0 lets the first check run.
 */
class UpdateRetry {
    var active = false
    var nextAttemptAt: Long? = 0L
}
