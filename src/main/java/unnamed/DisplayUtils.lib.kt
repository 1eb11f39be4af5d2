// Library code that R8 had merged into DisplayUtils (androidx TypefaceCompat and
// ViewDragHelper.Callback, material's corner treatment, okhttp headers/status line/media type,
// okio segment search and hex digits, AppAuth request parsing, kotlinx timeout/job/channel-segment
// internals, kotlin Result/closeFinally/enum entries), moved here unchanged from DisplayUtils.kt,
// whose declaration read: abstract class DisplayUtils { ...; companion object { ... } }. Kept out
// of the build (not-built.txt): the app uses the real libraries.
package unnamed

import android.content.Context
import android.content.res.Resources
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.hardware.camera2.CameraCharacteristics
import android.media.MediaCodecList
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Size
import android.view.Display
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import net.obvolia.anydisplay.DisplayActivity
import net.obvolia.anydisplay.nogms.R
import net.obvolia.anydisplay.protocol.AnyDisplayConstants
import org.json.JSONObject
import java.io.Closeable
import java.io.File
import java.lang.reflect.Method
import java.net.ProtocolException
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlin.math.sin

    // instance members of abstract class DisplayUtils
    constructor() {
        ConcurrentHashMap<Any, Any>()
    }

    constructor(variant: Int)

    /**
     * Subclasses supply the three typeface builders: from a font resource file, from font infos,
     * and from a resource font family. Each may return null.
     */
    abstract fun createFromResource(context: Context, resources: Resources, id: Int, path: String): Typeface?
    abstract fun createFromFontInfo(context: Context, fonts: Array<FontInfoEntry>, style: Int): Typeface?
    abstract fun createFromResourcesFamily(context: Context, entry: FontFamilyEntry, resources: Resources, style: Int): Typeface?
    open fun createTypefaceFallback(context: Context, fonts: List<*>, style: Int): Typeface? {
        // The base class refuses to build from a fallback list and throws IllegalStateException,
        // so only a subclass that overrides this method can serve it.
        throw IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+")
    }
    open fun applyTiltTransform(path: CornerPath, factor: Float, radius: Float) {
        path.reset(radius * factor, 180f, 90f)
        // Traced: sin(90°) is 1 and sin(0°) is 0, so the line ends at (radius × factor, 0). With
        // radius 8 and factor 0.5 it goes to (4, 0).
        var rotationX = (sin(Math.toRadians(90.0)) * radius * factor).toFloat()
        var rotationY = (sin(Math.toRadians(0.0)) * radius * factor).toFloat()
        path.lineTo(rotationX, rotationY)
    }
    /**
     * Capture does nothing by default, while state changes, position changes, release, the
     * active-view check and vertical clamping must be supplied by a subclass.
     */
    open fun onViewCaptured(view: View, pointerId: Int) {}
    abstract fun onDragStateChanged(state: Int)
    abstract fun onViewPositionChanged(view: View, left: Int, top: Int)
    abstract fun onViewReleased(view: View, xVelocity: Float, yVelocity: Float)
    abstract fun checkActiveView(view: View, pointerId: Int): Boolean
    abstract fun clampViewPositionVertical(view: View, top: Int): Int
    /**
     * By default the vertical drag range is the view's current top offset, and the horizontal and
     * maximum ranges are both 0.
     */
    open fun getViewVerticalDragRange(view: View, top: Int): Int {
        return view.top
    }
    open fun getViewHorizontalDragRange(view: View): Int {
        return 0
    }
    open fun getMaxDragRange(): Int {
        return 0
    }
    // members of its companion object
        @JvmField
        var cachedMethod: Method? = null
        @JvmField
        var initialized = false
        /**
         * Lowercase hex digits indexed by nibble value, so index 0 to 15 gives '0' to 'f'.
         */
        @JvmField
        val HEX_DIGITS = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')
        /**
         * findCellSegment compares next links against this marker and returns it when the segment
         * list has been closed.
         */
        @JvmField
        val CLOSED_STATE = MarkerSymbol("CLOSED", 8)
        @JvmField
        val lockA = Any()
        @JvmField
        val lockB = Any()

        /**
         * Takes an even count of strings, alternating name and value. An odd count fails with the
         * alternating-values message, and the method then returns null.
         */
        @JvmStatic
        fun headersOf(vararg namesAndValues: String?): HttpHeaders? {
            if (namesAndValues.size % 2 == 0) {
                // Trimming works on a clone, so the caller's array keeps its untrimmed strings.
                // Any null entry stops the build before any validation.
                var headers = namesAndValues.clone() as Array<String?>
                for (i in headers.indices) {
                    val header = headers[i]
                    if (header == null) {
                        Failures.requireFailed("Headers cannot be null")
                        return null
                    }
                    headers[i] = header.trim()
                }
                // The loop checks the pair at first and first + 1, then steps by 2 until first
                // equals last. A negative last skips the checks.
                var last = CollectionsHelper.progressionLastElement(0, headers.size - 1, 2)
                var first = 0
                if (last >= 0) {
                    while (true) {
                        var name = headers[first]!!
                        var value = headers[first + 1]!!
                        validateHeaderName(name)
                        validateHeaderValue(value, name)
                        if (first != last) {
                            first += 2
                        } else break
                    }
                }
                return HttpHeaders(headers)
            } else {
                Failures.requireFailed("Expected alternating header names and values")
                return null
            }
        }
        @JvmStatic
        fun parseStatusLine(statusLine: String): ParsedStatusLine {
            var protocol: HttpProtocol
            var i: Int
            if (TextHelpers.startsWith(statusLine, "HTTP/1.", false)) {
                i = 9
                // The version form needs at least 9 characters with a space at index 8. The digit
                // at index 7 picks the minor version, and any digit but 0 or 1 is rejected.
                if (statusLine.length < i || statusLine[8] != ' ') {
                    throw ProtocolException("Unexpected status line: $statusLine")
                }
                var httpMinorVersion = statusLine[7] - '0'
                if (httpMinorVersion == 0) {
                    protocol = HttpProtocol.HTTP_1_0
                } else {
                    if (httpMinorVersion != 1) {
                        throw ProtocolException("Unexpected status line: $statusLine")
                    }
                    protocol = HttpProtocol.HTTP_1_1
                }
            } else if (TextHelpers.startsWith(statusLine, "ICY ", false)) {
                protocol = HttpProtocol.HTTP_1_0
                i = 4
            } else {
                throw ProtocolException("Unexpected status line: $statusLine")
            }
            // Fewer than three characters left for the code fails. After the code the line must
            // either end or continue with a space, and everything after that space is the message.
            if (statusLine.length < i + 3) throw ProtocolException("Unexpected status line: $statusLine")
            try {
                var code = statusLine.substring(i, i + 3).toInt()
                var message: String
                if (statusLine.length > i + 3) {
                    if (statusLine[i + 3] != ' ') throw ProtocolException("Unexpected status line: $statusLine")
                    message = statusLine.substring(i + 4)
                } else message = ""
                return ParsedStatusLine(protocol, code, message, 3)
            } catch (e: NumberFormatException) {
                throw ProtocolException("Unexpected status line: $statusLine")
            }
        }
        @JvmStatic
        fun parseRequestJson(jsonString: String, type: String?): ManagementRequest? {
            var json = JSONObject(jsonString)
            return when (type) {
                "authorization" -> AuthorizationRequestData.fromJson(json)
                "end_session" -> EndSessionRequestData(ServiceConfiguration.fromJson(json.getJSONObject("configuration")), CollectionsHelper.stringIfDefined(json, "id_token_hint"), CollectionsHelper.uriIfDefined(json, "post_logout_redirect_uri"), CollectionsHelper.stringIfDefined(json, "state"), CollectionsHelper.stringIfDefined(json, "ui_locales"), CollectionsHelper.stringMap(json, "additionalParameters"))
                else -> {
                    Failures.requireFailed("No AuthorizationManagementRequest found matching to this json schema")
                    null
                }
            }
        }
        // Returns the index of the segment that holds the byte at pos.
        @JvmStatic
        fun binarySearchIndex(bytes: SegmentedBytes, pos: Int): Int {
            // Traced with directory [3, 7, 10] and three segments: pos 4 searches for 5 and misses
            // between 3 and 7, so result is -2 and its inverse gives 1. Pos 6 finds 7 exactly at
            // index 1.
            val x = bytes.directory
            val k = pos + 1
            var j = bytes.segments.size - 1
            var i = 0
            var result: Int
            while (true) {
                if (i > j) {
                    result = -i - 1
                    break
                }
                // The unsigned shift keeps the midpoint correct even when i + j overflows Int.
                val m = (i + j) ushr 1
                val xm = x[m]
                if (xm < k) i = m + 1 else if (xm > k) j = m - 1 else {
                    result = m
                    break
                }
            }
            // A miss yields -(insertion point) - 1, and inv() turns it back into the insertion
            // point, the first index whose entry exceeds pos + 1.
            return if (result >= 0) result else result.inv()
        }
        @JvmStatic
        fun runWithDispatch(timeoutCoroutine: TimeoutCoroutine, block: BlockFunction): Any? {
            var coroutine = CoroutineHelpers.delayOf(timeoutCoroutine.delegate.context)
            var handle = coroutine.invokeOnTimeout(timeoutCoroutine.timeMillis, timeoutCoroutine, timeoutCoroutine.context)
            invokeOnJob(timeoutCoroutine, true, DisposeOnCompletion(handle))
            var result: Any?
            try {
                if (block !is ContinuationBase) {
                    result = FunctionHelpers.startUninterceptedOrReturn(block, timeoutCoroutine, timeoutCoroutine)
                } else {
                    FunctionHelpers.checkArity(2, block)
                    result = block.invokeWith(timeoutCoroutine, timeoutCoroutine)
                }
            } catch (e: Throwable) {
                var threadCoroutine = CompletedFailure(e, false)
                result = threadCoroutine
            }
            var suspended: Any? = CoroutineState.COROUTINE_SUSPENDED
            // A non-suspended result completes the coroutine once, and COMPLETING_WAITING returns
            // the suspended marker. A failure is rethrown unless it is this coroutine's own
            // TimeoutError. In that case the block's own failure is thrown if it had one, and
            // otherwise the block's result is returned.
            if (result !== suspended) {
                var v = timeoutCoroutine.makeCompletingOnce(result)
                if (v !== JobStates.COMPLETING_WAITING) {
                    if (v is CompletedFailure) {
                        var threadCoroutine = v.cause
                        if (threadCoroutine !is TimeoutError || threadCoroutine.coroutine !== timeoutCoroutine) throw threadCoroutine
                        if (result is CompletedFailure) throw result.cause
                    } else {
                        result = JobStates.unboxState(v)
                    }
                    suspended = result
                }
            }
            return suspended
        }
        @JvmStatic
        fun throwOnFailure(value: Any?) {
            // Only a Failure wrapper throws, rethrowing its exception; any other value passes
            // through.
            if (value is Failure) throw value.exception
        }
        @JvmStatic
        fun runWithTimeout(timeMillis: Long, block: TimeoutBlock, completion: ContinuationRef): Any? {
            var continuation: TimeoutContinuation
            // The sign bit of the label marks a resumed call.
            if (completion is TimeoutContinuation) {
                continuation = completion
                if ((completion.label and Int.MIN_VALUE) != 0) {
                    // Clearing the sign bit restores the real label. A continuation without the
                    // bit is a fresh call, so a new continuation wraps completion.
                    completion.label -= Int.MIN_VALUE
                } else continuation = TimeoutContinuation(completion)
            } else continuation = TimeoutContinuation(completion)
            var result = continuation.result
            var suspended = CoroutineState.COROUTINE_SUSPENDED
            var coroutine: TimeoutError
            var handler: ObjectHolder
            when (continuation.label) {
                0 -> {
                    throwOnFailure(result)
                    // A limit of 0 or less returns null at once, without running block.
                    if (timeMillis <= 0) return null
                    var timeoutException = ObjectHolder()
                    handler = timeoutException
                    try {
                        // Label 1 and the holder are stored before the start, so a resume lands in
                        // the label 1 branch and can match a TimeoutError against the coroutine
                        // kept in the holder.
                        continuation.holder = timeoutException
                        continuation.label = 1
                        var downstreamJob = TimeoutCoroutine(timeMillis, continuation)
                        timeoutException.element = downstreamJob
                        var upstreamResult = runWithDispatch(downstreamJob, block)
                        if (upstreamResult === suspended) return suspended
                        return upstreamResult
                    } catch (e: TimeoutError) {
                        coroutine = e
                    }
                }
                1 -> {
                    handler = continuation.holder
                    try {
                        throwOnFailure(result)
                        return result
                    } catch (e: TimeoutError) {
                        coroutine = e
                    }
                }
                else -> {
                    Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
            }
            // Only a TimeoutError raised by this call's own TimeoutCoroutine becomes null; a
            // timeout from any other coroutine is rethrown.
            if (coroutine.coroutine !== handler.element) throw coroutine
            return null
        }
        @JvmStatic
        fun cancelCoroutine(context: ContextElements, cause: CancellationException?) {
            // With no job in the context nothing happens. A null cause is replaced by a
            // JobCancellation built from the job's cancellation message.
            var job = context.getElement(ViewHelpers.JOB_KEY) as JobHandle?
            if (job == null) return
            var cc = cause ?: JobCancellation(job.cancellationMessage(), null, job) as CancellationException
            job.cancel(cc)
        }
        @JvmStatic
        fun validateHeaderName(name: String) {
            if (name.isNotEmpty()) {
                for (k in name.indices) {
                    var c = name[k]
                    if ('!' > c || c >= 127.toChar()) {
                        Failures.invalidArgument(TextFormat.format("Unexpected char %#04x at %d in header name: %s", c.code, k, name))
                        return
                    }
                }
                return
            } else {
                Failures.requireFailed("name is empty")
                return
            }
        }
        @JvmStatic
        fun checkNotNull(value: Any?, message: String) {
            if (value === null) throw NullPointerException(message)
        }
        @JvmStatic
        fun validateHeaderValue(value: String, name: String) {
            // Values allow tab and 0x20 to 0x7E, so empty values and inner spaces pass, and "a\nb"
            // fails at index 1. The value text is added to the message only for names that
            // TextFormat.isSensitiveHeader does not flag.
            for (k in value.indices) {
                var c = value[k]
                if (!(c == '\t' || (' ' <= c && c < 127.toChar()))) {
                    Failures.invalidArgument(TextFormat.format("Unexpected char %#04x at %d in %s value", c.code, k, name).plus(if (TextFormat.isSensitiveHeader(name)) "" else ": $value"))
                    return
                }
            }
            return
        }
        @JvmStatic
        fun closeFinally(closeable: Closeable?, cause: Throwable?) {
            when {
                closeable == null -> Unit
                cause == null -> closeable.close()
                else -> try {
                    closeable.close()
                } catch (closeException: Throwable) {
                    CollectionsHelper.addSuppressed(cause, closeException)
                }
            }
        }
        @JvmStatic
        fun wrapException(exception: Throwable): Failure {
            return Failure(exception)
        }
        @JvmStatic
        fun hexDigitValue(c: Char): Int {
            // Traced: '7' is 55 − 48 = 7, 'a' is 97 − 87 = 10, and 'F' is 70 − 55 = 15. Any other
            // character throws IllegalArgumentException.
            return when (c) {
                in '0'..'9' -> c.code - 48
                in 'a'..'f' -> c.code - 87
                in 'A'..'F' -> c.code - 55
                else -> throw IllegalArgumentException("Unexpected hex digit: $c")
            }
        }
        @JvmStatic
        fun checkActive(context: ContextElements) {
            // Passes when the context has no job or the job is active; an inactive job throws its
            // own cancellation exception.
            var job = context.getElement(ViewHelpers.JOB_KEY) as JobHandle?
            if (job != null) {
                if (!job.isActive()) throw job.getCancellationException()
            }
        }
        @JvmStatic
        fun enumEntriesOf(entries: Array<Enum<*>>): EnumEntryList {
            return EnumEntryList(entries)
        }
        // Walks the segment list from start, appending segments until one with the wanted id is alive.
        @JvmStatic
        fun findCellSegment(id: Long, start: ChannelSegment): Any {
            // Segments with a lower id or marked removed are stepped past, and a missing next
            // segment is created with id + 1 and installed by compare-and-swap. Traced: starting
            // at id 3 with no successors and asking for 5 creates 4, then 5, and returns 5.
            var pointer: ListSegment = start
            var creator = SegmentCreator.INSTANCE
            while (true) {
                do {
                    if (pointer.id < id || pointer.isRemoved()) {
                        var nextVolatile = UnsafeAccess.UNSAFE.getObjectVolatile(pointer, LinkedNode.NEXT_OFFSET)
                        if (nextVolatile !== CLOSED_STATE) {
                            var nextNode = nextVolatile as LinkedNode?
                            var nextSegment = nextNode as ListSegment?
                            if (nextSegment == null) {
                                var createdSegment = creator
                                    .create(pointer.id + 1, pointer) as ListSegment
                                do {
                                    // If another thread sets next first, the CAS fails and this
                                    // loop stops once next is non-null. The outer loop then
                                    // rereads next and follows that thread's segment, leaving the
                                    // one created here unused.
                                    if (UnsafeAccess.UNSAFE.compareAndSwapObject(pointer, LinkedNode.NEXT_OFFSET, null, createdSegment)) {
                                        // A pointer that was removed before it gained its
                                        // successor has remove() called again now that it has one.
                                        if (pointer.isRemoved()) {
                                            pointer.remove()
                                        }
                                        pointer = createdSegment
                                        break
                                    }
                                } while (UnsafeAccess.UNSAFE.getObjectVolatile(pointer, LinkedNode.NEXT_OFFSET) == null)
                            } else {
                                pointer = nextSegment
                            }
                        } else return CLOSED_STATE
                    } else return pointer
                } while (true)
            }
        }
        @JvmStatic
        fun parseMimeType(mediaType: String): ParsedMediaType? {
            // The type/subtype must match at the very start of the string; otherwise the failure
            // is reported and null is returned.
            var matcher = ParsedMediaType.TYPE_SUBTYPE.matcher(mediaType)
            if (!matcher.lookingAt()) {
                Failures.quotedFailure(mediaType, "No subtype found for: \"")
                return null
            }
            var group = matcher.group(1)
            group.lowercase(Locale.US)
            var group2 = matcher.group(2)
            group2.lowercase(Locale.US)
            var mimeComponents = ArrayList<String?>()
            var parameterMatcher = ParsedMediaType.PARAMETER.matcher(mediaType)
            var index = matcher.end()
            // Parameters are matched one region at a time, starting from the end of the previous
            // match. Text that does not match throws IllegalArgumentException quoting the rest,
            // and a match with no name in group 1 is skipped.
            while (index < mediaType.length) {
                parameterMatcher.region(index, mediaType.length)
                if (!parameterMatcher.lookingAt()) {
                    throw IllegalArgumentException("Parameter is not formatted correctly: \"${mediaType.substring(index)}\" for: \"$mediaType\"")
                }
                var group3 = parameterMatcher.group(1)
                if (group3 == null) {
                    index = parameterMatcher.end()
                    continue
                }
                var group4 = parameterMatcher.group(2)
                // When group 2 is empty, group 3 supplies the value. A group 2 value in single
                // quotes loses them only when something lies between them: 'utf-8' becomes utf-8,
                // while '' stays as it is.
                if (group4 == null) {
                    group4 = parameterMatcher.group(3)
                } else if (TextHelpers.startsWith(group4, "'", false) && group4.endsWith("'") && group4.length > 2) {
                    group4 = group4.substring(1, group4.length - 1)
                }
                // Names and values go in alternately, so index 2n holds a name and 2n + 1 holds
                // its value.
                mimeComponents.add(group3)
                mimeComponents.add(group4)
                index = parameterMatcher.end()
            }
            return ParsedMediaType(mediaType, mimeComponents.toTypedArray())
        }
        @JvmStatic
        fun invokeOnJob(job: JobHandle, invokeImmediately: Boolean, handler: CompletionHandler): Disposable {
            if (job is JobHandle) {
                return job.invokeOnCompletion(invokeImmediately, handler)
            } else {
                var isNotLambda = handler.isOnCancelling()
                var newHandler = MethodRef(1, handler, CompletionHandler::class.java, "invoke", "invoke(Ljava/lang/Throwable;)V", 0, 1)
                return job.invokeOnCompletion(invokeImmediately, if (isNotLambda) CancellingHandler(newHandler) else CompletingHandler(newHandler))
            }
        }

    // App functions of DisplayUtils that another copy builds: haptic keyframes (HapticPlayer.pattern /
    // scaleIntensity, deck) and the schedule time picker views (TimePickerViews, camera). Moved here
    // unchanged; kept out with the library code.
        @JvmStatic
        fun keyframesForGesture(gesture: String, phase: String, toggled: Boolean?, intensity: String): List<*> {
            var x: Float
            var x2: Float
            var x3: Float
            when (gesture) {
                "toggle" -> {
                    if (phase == "down") {
                        // Toggling on plays the stronger pulse first, and false or null plays the
                        // weaker one first. Traced with "high": on gives 1.0 then 0.6, and off
                        // gives 0.6 then 1.0; with "low" the values become 0.6 and 0.36.
                        if (toggled == true) {
                            x = scaleForLevel(1f, intensity)
                            x2 = scaleForLevel(0.6f, intensity)
                            return ArrayHelpers.listOfArray(arrayOf(HapticPulse(x, 0.9f, 0L, 0L), HapticPulse(x2, 0.5f, 80L, 0L)))
                        }
                        x = scaleForLevel(0.6f, intensity)
                        x2 = scaleForLevel(1f, intensity)
                        return ArrayHelpers.listOfArray(arrayOf(HapticPulse(x, 0.5f, 0L, 0L), HapticPulse(x2, 0.9f, 80L, 0L)))
                    }
                }
                "soft" -> {
                    if (phase == "down") {
                        x = scaleForLevel(0.5f, intensity)
                        return CollectionsHelper.listOfOne(HapticPulse(x, 0.2f, 0L, 0L))
                    }
                }
                "click" -> {
                    if (phase == "down") {
                        x = scaleForLevel(0.9f, intensity)
                        return CollectionsHelper.listOfOne(HapticPulse(x, 0.9f, 0L, 0L))
                    }
                    if (phase == "up") {
                        x = scaleForLevel(0.4f, intensity)
                        return CollectionsHelper.listOfOne(HapticPulse(x, 0.3f, 0L, 0L))
                    }
                }
                "page" -> {
                    if (phase == "down") {
                        x = scaleForLevel(0.5f, intensity)
                        x2 = scaleForLevel(0.5f, intensity)
                        x3 = scaleForLevel(0.5f, intensity)
                        // Three equal pulses whose third argument steps through 0, 40 and 80.
                        return ArrayHelpers.listOfArray(arrayOf(HapticPulse(x, 0.3f, 0L, 0L), HapticPulse(x2, 0.3f, 40L, 0L), HapticPulse(x3, 0.3f, 80L, 0L)))
                    }
                }
                "hold" -> {
                    if (phase == "down") {
                        x = scaleForLevel(0.35f, intensity)
                        return CollectionsHelper.listOfOne(HapticPulse(x, 0.5f, 0L, 30000L))
                    }
                }
            }
            return EmptyItems.INSTANCE
        }
        @JvmStatic
        fun scaleForLevel(value: Float, level: String): Float {
            // Low scales by 0.6, high by 1.0 and any other level by 0.85, and the result is
            // clamped to 0..1. Traced: 0.9 at the default level gives 0.765, and 0.5 at "low"
            // gives 0.3.
            return RangeHelpers.coerceFloat(value * (if (level == "low") 0.6f else if (level == "high") 1.0f else 0.85f), 0f, 1f)
        }
        @JvmStatic
        fun bindTimeViews(hour: IntHolder, hourView: TextView, minute: IntHolder, minuteView: TextView, activity: DisplayActivity) {
            // Locale.ROOT keeps ASCII digits and two-digit zero padding whatever the device
            // locale, so hour 7 shows "07". The content descriptions put the raw numbers into
            // string resources.
            hourView.text = (String.format(Locale.ROOT, "%02d", hour.element))
            minuteView.text = (String.format(Locale.ROOT, "%02d", minute.element))
            hourView.contentDescription = (activity.getString(R.string.app_ui_hour_value, hour.element))
            minuteView.contentDescription = (activity.getString(R.string.app_ui_minute_value, minute.element))
        }
        @JvmStatic
        fun createLabelView(activity: DisplayActivity): TextView {
            return ViewHelpers.styledText(activity, 40f, 0, 4).apply {
                gravity = 17
                minWidth = ViewHelpers.dp(activity, 88)
                setPadding(0, ViewHelpers.dp(activity, 6), 0, ViewHelpers.dp(activity, 6))
                background = ViewHelpers.filledBackground(activity, 452984831, 12, 0, 0)
            }
        }
        @JvmStatic
        fun createButton(activity: DisplayActivity, label: String, descriptionRes: Int, action: Action): TextView {
            return ViewHelpers.styledText(activity, 18f, -1275068417, 8).apply {
                text = label
                gravity = 17
                contentDescription = activity.getString(descriptionRes)
                minWidth = ViewHelpers.dp(activity, 88)
                minHeight = ViewHelpers.dp(activity, 44)
                background = ViewHelpers.buttonBackground(activity, 0, 12)
                isClickable = true
                isFocusable = true
                // The touch listener gets a RepeatRunnable for action on a main-looper handler. It
                // and the click listener share one BooleanHolder, so both work on the same flag.
                var handler = Handler(Looper.getMainLooper())
                var transform = RepeatRunnable(action, handler, 1, false)
                var pressed = BooleanHolder()
                setOnTouchListener(RepeatTouchListener(pressed, handler, transform, 0))
                setOnClickListener(ClickAction(pressed, action, 2))
            }
        }
        @JvmStatic
        fun createSpinnerColumn(activity: DisplayActivity, valueView: TextView, upDescriptionRes: Int, downDescriptionRes: Int, callback: StepCallback): LinearLayout {
            val layout = LinearLayout(activity)
            layout.orientation = 1
            layout.setGravity(1)
            // From top to bottom the column holds the ▲ button with StepAction kind 0, the value
            // view, and the ▼ button with kind 1. Both step buttons report to the same callback.
            layout.addView(createButton(activity, "\u25b2", upDescriptionRes, StepAction(callback, 0)))
            layout.addView(valueView)
            layout.addView(createButton(activity, "\u25bc", downDescriptionRes, StepAction(callback, 1)))
            return layout
        }
