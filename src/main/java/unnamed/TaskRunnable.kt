/*
 * Runs one of many small jobs, chosen by a kind byte, on two untyped objects that run() casts to
 * the types that kind expects. The jobs include camera motion detection and snapshot saving,
 * server-list and session updates on the connect screen, and deck layout, config, haptic and state
 * messages. Others run the sound mixer's playback loop, attach a WebRTC video track to the
 * display, and drain the output of a frame encoder, a hardware decoder and a USB webcam encoder.
 * Kinds 13, 20, 21 and 28 loop until their owner's running or playing flag drops or the codec
 * fails, so the thread that runs them stays busy until then. Where fields are shared across
 * threads, the branches take the owners' locks (sink, session, mixer and decoder locks) as shown.
 */
package unnamed

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.graphics.Bitmap
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import net.obvolia.anydisplay.ConnectActivity
import net.obvolia.anydisplay.DeckActivity
import net.obvolia.anydisplay.DisplayActivity
import net.obvolia.anydisplay.nogms.R
import net.obvolia.anydisplay.protocol.AnyDisplayConstants
import net.obvolia.anydisplay.protocol.ConfigMessage
import net.obvolia.anydisplay.protocol.DeckButton
import net.obvolia.anydisplay.protocol.DeckHapticTestMessage
import net.obvolia.anydisplay.protocol.DeckLayoutMessage
import net.obvolia.anydisplay.protocol.DeckStateFeedback
import net.obvolia.anydisplay.protocol.DeckStateMessage
import net.obvolia.anydisplay.protocol.NativeVideoConfig
import net.obvolia.anydisplay.protocol.RemoteControlConfig
import net.obvolia.anydisplay.protocol.SignalingMessage
import net.obvolia.anydisplay.protocol.UdpCandidateMessage
import org.webrtc.VideoFrame
import org.webrtc.VideoSink
import org.webrtc.VideoTrack
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.Arrays
import java.util.LinkedHashMap
import kotlin.jvm.internal.Ref
import okhttp3.WebSocket

/**
 * A single Runnable for many small jobs. kind selects the job and decides how target and argument
 * are cast; pairing a kind with the wrong objects throws ClassCastException. Any kind not listed
 * does nothing: the library kinds R8 had merged into this class (webrtc's EglRenderer and
 * VideoFileRenderer, a serial executor's task, a typeface callback) are in TaskRunnable.lib.kt,
 * kept out of the build.
 */
class TaskRunnable : Runnable {
    /**
     * Selects the branch in run(). Values with no branch, such as 17, 18, 22, 23 and 25, make
     * run() do nothing.
     */
    val kind: Byte
    /**
     * target is the object the job acts on and argument is its input. Both are cast without a
     * check to the types that kind expects.
     */
    val target: Any?
    val argument: Any?

    constructor(target: Any?, argument: Any?, kind: Byte) {
        this.kind = kind
        this.target = target
        this.argument = argument
    }

    /**
     * Nothing marks an instance as used, so posting the same instance twice repeats its job.
     */
    override fun run() {
        when (kind.toInt()) {
            1 -> {
                val b = target as Ref.BooleanRef
                val c = argument as Runnable
                // The flag is set before the action runs, so it is already true inside the action
                // and stays true if the action throws.
                b.element = true
                c.run()
            }
            2 -> {
                val b = target as RecordingSink
                val c = argument as Muxer
                // The muxer's output is handed to the sink's listener as the finished recording.
                b.listener.onRecordingFinished(c.output)
            }
            3 -> {
                val b = target as CameraViewRecorder
                val c = argument as ByteArray
                // pendingFrame is cleared before the released check, so it is reset even for a
                // frame that arrives after release.
                b.pendingFrame = false
                if (!b.released) {
                    val bs = b.previousFrame
                    val f = b.state.motionSensitivity
                    // Share of pixels whose brightness changed noticeably since the previous frame
                    val d: Double
                    // Without a previous frame, after a size change, or for an empty frame the
                    // score is 0.0. The frame is still stored as previousFrame below, so the next
                    // frame of the same size is compared with it.
                    if (bs == null || bs.size != c.size || c.size == 0) {
                        d = 0.0
                    } else {
                        var i2 = 0
                        for (i3 in c.indices) {
                            // Masking with 255 reads each byte as 0..255. Example: unsigned 200
                            // against 170 differs by 30 and counts; byte -56 (unsigned 200)
                            // against 180 differs by 20 and does not.
                            val i4 = (c[i3].toInt() and 255) - (bs[i3].toInt() and 255)
                            if (i4 > 25 || i4 < -25) i2++
                        }
                        // Example: 3,000 changed bytes out of 76,800 gives a score of 0.0390625.
                        d = i2.toDouble() / c.size.toDouble()
                    }
                    val thresholds = MediaFiles.motionThresholds
                    // A null or unknown sensitivity falls back to the "normal" entry. getValue
                    // throws if motionThresholds has no "normal" key.
                    val thr = (thresholds.getValue(if (f == null || !thresholds.containsKey(f)) "normal" else f) as Number).toDouble()
                    val motion = d > thr
                    b.previousFrame = c
                    // motionFrameCount counts consecutive motion frames and drops to 0 on a still
                    // frame. The actions below fire from the second motion frame in a row and
                    // again on every further one, so a single noisy frame triggers nothing.
                    val i3: Int = if (motion) b.motionFrameCount + 1 else 0
                    b.motionFrameCount = i3
                    if (i3 >= 2) {
                        if (b.state.motionOnly) {
                            // A motion recording starts, or goes on; the segment is read under
                            // the sink's lock.
                            val rb1 = b.sink
                            synchronized(rb1.lock) {
                                rb1.frameScheduler.onMotion()
                            }
                        }
                        if (b.state.motionNotify) {
                            val currentTimeMillis = System.currentTimeMillis()
                            val a2 = b.activity; val d1 = b.machineId
                            // The preference key uses at most the first 128 characters of
                            // machineId, so IDs that share those characters share one timer.
                            val prefs = a2.applicationContext.getSharedPreferences("camera_view_settings", 0)
                            // At most one motion notification per camera every five minutes
                            if (currentTimeMillis - prefs.getLong(d1.take(128) + "::motionNotifyAt", 0L) >= 300000L) {
                                // The time is stored before the notification is built. A missing
                                // permission or a failed notify below still starts the wait.
                                a2.applicationContext.getSharedPreferences("camera_view_settings", 0).edit()
                                    .putLong(d1.take(128) + "::motionNotifyAt", currentTimeMillis).apply()
                                // The channel is created on every alert; creating it again with
                                // the same ID is accepted by NotificationManager. Importance 3 is
                                // IMPORTANCE_DEFAULT.
                                val systemService = a2.getSystemService("notification")
                                (systemService as NotificationManager).createNotificationChannel(NotificationChannel("camera_motion", a2.getString(R.string.cv_motion_channel), 3))
                                val k = NotificationCompat.Builder(a2, "camera_motion")
                                k.setSmallIcon(R.drawable.ic_cv_record)
                                k.setContentTitle(a2.getString(R.string.cv_motion_notify_title, b.cameraName))
                                k.setContentText(a2.getString(R.string.cv_motion_notify_text))
                                // 16 is Notification.FLAG_AUTO_CANCEL: a tap dismisses it.
                                k.setAutoCancel(true)
                                val notification: Notification = k.build()
                                // Below API 33 no runtime permission applies. From 33 on, the
                                // alert is dropped without a message when POST_NOTIFICATIONS is
                                // not granted.
                                if (Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(a2, "android.permission.POST_NOTIFICATIONS") == 0) {
                                    // The notification ID is the machineId's hash, so a later
                                    // alert for the same camera replaces the earlier one. Failures
                                    // from notify are ignored.
                                    try { NotificationManagerCompat.from(a2).notify(d1.hashCode(), notification) } catch (_: Throwable) {}
                                }
                            }
                        }
                    }
                }
            }
            4 -> {
                val b = target as CameraViewRecorder
                // The bitmap is recycled whether or not the write worked, so the code that posted
                // this must not use it afterwards.
                val c = argument as Bitmap
                val i2 = b.config
                val d = i2.secondaryDir
                // The PNG goes into the config's secondary directory under a name built from the
                // current time.
                val file = RecordConfig.childFile(d, MediaFiles.buildFileName(System.currentTimeMillis(), "png", false, 12))
                val o = runCatching {
                    // An exception becomes a failure and is treated as false, the same as a failed
                    // compress.
                    FileOutputStream(file).use { out -> c.compress(Bitmap.CompressFormat.PNG, 100, out) }
                }
                val booleanValue = o.getOrDefault(false)
                c.recycle()
                // Only a written file is registered with the config. A failed one is deleted, and
                // a failed delete is ignored.
                if (booleanValue) {
                    i2.addFile(file)
                } else {
                    try { file.delete() } catch (_: Throwable) {}
                }
                file.name
                // The result is reported back through the main handler.
                b.mainHandler.post(DispatchRunnable2(b, booleanValue, 1.toByte()))
            }
            5 -> {
                val b = target as ConnectActivity
                val c = argument as String
                // The name is removed from hosts even if no listed server has it any more.
                b.hosts.remove(c)
                val list = b.deviceList
                val size = list.size
                var i1 = -1
                var i2 = 0
                // Linear scan that stops at the first index whose name equals c. i1 stays -1 when
                // no entry matches.
                while (true) {
                    if (i2 >= size) {
                        break
                    }
                    val k = i2
                    i2 = k + 1
                    // Only the first server with this service name is removed.
                    if (list[k].name == c) {
                        i1 = k
                        break
                    }
                }
                if (i1 >= 0) {
                    // The adapter is told about one removed row at its old index, matching the
                    // list change, before the empty state is refreshed.
                    list.removeAt(i1)
                    val tb = b.serverAdapter
                    tb.notifyItemRangeRemoved(i1, 1)
                    b.updateEmptyState()
                }
            }
            6 -> {
                val b = target as ConnectActivity
                val c = argument as WebSocket
                // Identity check: a callback for a socket that has since been replaced leaves the
                // newer session in place.
                if (b.activeSession === c) {
                    b.activeSession = null
                }
            }
            7 -> {
                val b = target as DeckActivity
                val c = argument as DeckLayoutMessage
                b.applyLayout(c, true)
            }
            8 -> {
                val b = target as DeckActivity
                val c = argument as ConfigMessage
                // The host must report deck support and also be in "deck" mode. Otherwise the
                // connection is dropped before the error text is shown. Success resets the
                // reconnect counter and shows the deck in its loading state.
                if (c.deckSupported && c.mode == "deck") {
                    b.reconnectAttempts = 0
                    b.loading = true
                    b.showDeck()
                } else {
                    b.disconnect()
                    val string = b.getString(R.string.deck_host_unsupported)
                    b.showError(string)
                }
            }
            9 -> {
                val b = target as DeckActivity
                val c = argument as DeckHapticTestMessage
                // Plays the "down" pattern built from the message's haptic and strength. The
                // volume is then applied before the click sound plays, so the click already uses
                // the new volume. Each step is skipped when there is no feedback player or its
                // field is null.
                val hapticPlayer = b.feedbackPlayer
                if (hapticPlayer != null) {
                    val haptic = c.haptic
                    val strength = c.strength
                    hapticPlayer.play(HapticPlayer.pattern(haptic, "down", null, strength))
                }
                val volume = c.volume
                if (volume != null) {
                    val floatValue = volume.toFloat()
                    val player2 = b.feedbackPlayer
                    if (player2 != null) {
                        player2.volume = floatValue
                    }
                }
                val sound = c.sound
                if (sound != null) {
                    val player3 = b.feedbackPlayer
                    if (player3 != null) {
                        player3.playClick(sound)
                    }
                }
            }
            10 -> {
                val b = target as DeckActivity
                val c = argument as String
                b.showError(c)
            }
            11 -> {
                val b = target as DeckActivity
                val c = argument as DeckStateMessage
                val handler: Handler = b.handler
                var a1: List<HapticEvent> = emptyList()
                val message = b.layoutMessage
                // Button state is merged only when the message carries buttons and a layout is
                // already held. Entries for IDs the layout lacks do not change the layout.
                if (!c.buttons.isEmpty() && message != null) {
                    val buttons = c.buttons
                    // If the message repeats an id, the last entry wins.
                    val map = LinkedHashMap<String, Boolean>(buttons.size)
                    for (button in buttons) {
                        map.put(button.id, button.active)
                    }
                    val buttons1 = c.buttons
                    val list = ArrayList<Pair<String, String>>()
                    for (button in buttons1) {
                        val label = button.label
                        // Only buttons that send a label override it; the others keep the layout's
                        // label.
                        val c1 = if (label != null) Pair(button.id, label) else null
                        if (c1 != null) {
                            list.add(c1)
                        }
                    }
                    val map1 = list.toMap()
                    val buttons2 = message.buttons
                    val list1 = ArrayList<DeckButton>(buttons2.size)
                    for (button in buttons2) {
                        var s = map1[button.id]
                        if (s == null) s = button.label
                        val b1 = map[button.id]
                        // Example: layout button "mic" with active false and label "Mic", plus
                        // message entry mic with active true and no label, gives active true and
                        // label "Mic".
                        list1.add(button.copy(active = b1 ?: button.active, label = s))
                    }
                    b.layoutMessage = message.copy(buttons = list1)
                    val map2 = LinkedHashMap<String, Boolean>()
                    for (entry in map.entries) {
                        if (entry.value) {
                            map2[entry.key] = entry.value
                        }
                    }
                    // The set is rebuilt from this message alone. IDs it marks active are included
                    // even if the layout lacks them, and IDs it omits are dropped even if the
                    // layout still shows them active.
                    b.activeButtonIds = map2.keys
                }
                val feedback: DeckStateFeedback? = c.feedback
                if (feedback != null) {
                    b.stateFeedback = feedback
                    val hapticPlayer = b.feedbackPlayer
                    if (hapticPlayer != null) {
                        val kind = feedback.kind
                        val b1 = hapticPlayer.strength
                        // Each event's first value is a base intensity scaled by the player's
                        // strength. "error" gives three equal events with third values 0, 90 and
                        // 180. An unknown kind plays a1, which no branch above has assigned, so it
                        // is still the empty list.
                        val list: List<HapticEvent> = when (kind) {
                            "ok" -> {
                                val f = HapticPlayer.scaleIntensity(0.5f, b1)
                                listOf(HapticEvent(f, 0.8f, 0L, 0L))
                            }
                            "step" -> {
                                val f = HapticPlayer.scaleIntensity(0.4f, b1)
                                listOf(HapticEvent(f, 0.9f, 0L, 0L))
                            }
                            "error" -> {
                                val vns = arrayOfNulls<HapticEvent>(3)
                                val f = HapticPlayer.scaleIntensity(1.0f, b1)
                                vns[0] = HapticEvent(f, 0.3f, 0L, 0L)
                                val f1 = HapticPlayer.scaleIntensity(1.0f, b1)
                                vns[1] = HapticEvent(f1, 0.3f, 90L, 0L)
                                val f2 = HapticPlayer.scaleIntensity(1.0f, b1)
                                vns[2] = HapticEvent(f2, 0.3f, 180L, 0L)
                                vns.requireNoNulls().asList()
                            }
                            else -> a1
                        }
                        hapticPlayer.play(list)
                    }
                    // The earlier pending task is removed first, so only the task from the latest
                    // feedback message runs, 1000 ms after that message.
                    val nn1 = b.feedbackResetTask
                    if (nn1 != null) {
                        handler.removeCallbacks(nn1)
                    }
                    handler.postDelayed(DeckActionRunnable(b, 12.toByte()).also { b.feedbackResetTask = it }, 1000L)
                }
                val alert = c.alert
                // An unknown alert leaves a1 untouched, which is still the empty list here, so
                // play receives no events.
                if (alert != null) {
                    val hapticPlayer = b.feedbackPlayer
                    if (hapticPlayer != null) {
                        val b1 = hapticPlayer.strength
                        // rec-on gives two equal events with third values 0 and 120. live-on and
                        // live-off give three events whose first and second values are mirror
                        // images of each other.
                        when (alert) {
                            "mic-muted" -> {
                                val f = HapticPlayer.scaleIntensity(0.9f, b1)
                                a1 = listOf(HapticEvent(f, 0.3f, 0L, 0L))
                            }
                            "mic-live" -> {
                                val vns = arrayOfNulls<HapticEvent>(2)
                                val f = HapticPlayer.scaleIntensity(0.5f, b1)
                                vns[0] = HapticEvent(f, 0.8f, 0L, 0L)
                                val f1 = HapticPlayer.scaleIntensity(0.8f, b1)
                                vns[1] = HapticEvent(f1, 0.9f, 60L, 0L)
                                a1 = vns.requireNoNulls().asList()
                            }
                            "rec-on" -> {
                                val vns = arrayOfNulls<HapticEvent>(2)
                                val f = HapticPlayer.scaleIntensity(0.8f, b1)
                                vns[0] = HapticEvent(f, 0.8f, 0L, 0L)
                                val f1 = HapticPlayer.scaleIntensity(0.8f, b1)
                                vns[1] = HapticEvent(f1, 0.8f, 120L, 0L)
                                a1 = vns.requireNoNulls().asList()
                            }
                            "live-on" -> {
                                val vns = arrayOfNulls<HapticEvent>(3)
                                val f = HapticPlayer.scaleIntensity(0.7f, b1)
                                vns[0] = HapticEvent(f, 0.5f, 0L, 0L)
                                val f1 = HapticPlayer.scaleIntensity(1.0f, b1)
                                vns[1] = HapticEvent(f1, 0.9f, 100L, 0L)
                                val f2 = HapticPlayer.scaleIntensity(1.0f, b1)
                                vns[2] = HapticEvent(f2, 0.9f, 200L, 0L)
                                a1 = vns.requireNoNulls().asList()
                            }
                            "rec-off" -> {
                                val f = HapticPlayer.scaleIntensity(0.5f, b1)
                                a1 = listOf(HapticEvent(f, 0.4f, 0L, 0L))
                            }
                            "live-off" -> {
                                val vns = arrayOfNulls<HapticEvent>(3)
                                val f = HapticPlayer.scaleIntensity(1.0f, b1)
                                vns[0] = HapticEvent(f, 0.9f, 0L, 0L)
                                val f1 = HapticPlayer.scaleIntensity(1.0f, b1)
                                vns[1] = HapticEvent(f1, 0.9f, 100L, 0L)
                                val f2 = HapticPlayer.scaleIntensity(0.7f, b1)
                                vns[2] = HapticEvent(f2, 0.5f, 200L, 0L)
                                a1 = vns.requireNoNulls().asList()
                            }
                        }
                        hapticPlayer.play(a1)
                    }
                }
                // Both refreshes run for every state message, even one with no buttons, feedback
                // or alert.
                b.updateErrorText()
                b.relayoutGrid()
            }
            12 -> {
                val b = target as DeckButtonAdapter
                val c = argument as View
                // Only the tracking set changes; the view itself is not touched.
                b.bouncingViews.remove(c)
            }
            13 -> {
                val b = target as SoundMixer
                val c = argument as AudioTrack
                // Each pass mixes one block of 441 samples: every queued request adds its next
                // samples times its gain. Finished requests are removed, and the block is written
                // as 16-bit PCM.
                val fs = FloatArray(441)
                val ss = ShortArray(441)
                var i2 = 0
                while (b.playing) {
                    Arrays.fill(fs, 0f)
                    // The queue, request positions and idle decision are handled under b.lock, the
                    // same lock taken at the end when clearing track.
                    synchronized(b.lock) {
                        val iterator = b.queue.iterator()
                        while (iterator.hasNext()) {
                            val co1 = iterator.next() as SoundRequest
                            // A request with fewer than 441 samples left fills only the start of
                            // the block; the rest keeps the zeros from the fill. Example: 1,000
                            // samples play as 441, 441 and 118.
                            val min = Math.min(441, co1.samples.size - co1.position)
                            for (i3 in 0 until min) {
                                val f = fs[i3]
                                fs[i3] = (co1.samples as FloatArray)[co1.position + i3] * co1.gain + f
                            }
                            co1.position += min
                            if (co1.position >= (co1.samples as FloatArray).size) {
                                iterator.remove()
                            }
                        }
                        // Stop after a stretch of idle buffers
                        if (b.queue.isEmpty()) i2++ else i2 = 0
                        // i2 counts consecutive blocks that end with an empty queue. On the 301st,
                        // playing is cleared and the loop exits before that block is written.
                        if (i2 > 300) {
                            b.playing = false
                        }
                    }
                    if (!b.playing) {
                        break
                    }
                    for (i3 in 0 until 441) {
                        var f = fs[i3]
                        // Soft-clip louder mixes before converting to 16-bit PCM
                        if (!(f > -0.5f && f < 0.5f)) {
                            // Values strictly between -0.5 and 0.5 pass unchanged. Larger ones
                            // become tanh(1.2x)/1.2, for example 1.0 to about 0.695 and 2.0 to
                            // about 0.820, and never exceed 1/1.2 in size.
                            f = kotlin.math.tanh((f * 1.2f).toDouble()).toFloat() / 1.2f
                        }
                        // Conversion truncates toward zero: 0.25 times 32767 is 8191.75, written
                        // as 8191.
                        ss[i3] = (f.coerceIn(-1.0f, 1.0f) * 32767f).toInt().toShort()
                    }
                    // A negative result from write is an AudioTrack error code; it ends playback.
                    if (c.write(ss, 0, 441) < 0) {
                        b.playing = false
                        break
                    }
                }
                // Stop and release errors are ignored. track is cleared only if it still refers to
                // this track, so a newer track started meanwhile is kept.
                try { c.stop(); c.release() } catch (_: Throwable) {}
                synchronized(b.lock) {
                    if (b.track === c) {
                        b.track = null
                    }
                }
            }
            14 -> {
                val b = target as DisplayActivity
                val c = argument as VideoTrack
                val hu = b.rtcSession
                // The track is attached only while the activity is alive and the session, checked
                // under its lock, is unreleased and still holds this same track. A track replaced
                // before this ran is ignored.
                if (!b.destroyed && !b.isFinishing && !b.isDestroyed && hu != null) {
                    val i2: Int = synchronized(hu.lock) {
                        if (!hu.released && hu.videoTrack === c) 1 else 0
                    }
                    // A present nativeVideoView also makes this a no-op.
                    if (i2 == 1 && b.nativeVideoView == null) {
                        b.prepareRenderer()
                        val y0 = b.cameraRecorder
                        val e: VideoSink
                        val p = y0?.router
                        // If the camera view's recorder has a video tap (its router), frames go to
                        // it; otherwise they go straight to videoView.
                        e = if (y0 != null && p != null) {
                            p
                        } else {
                            val w = b.binding
                            w.videoView
                        }
                        c.addSink(e)
                        b.currentSink = e
                        b.videoTrack = c
                        // In both cases the frame listener is added to videoView, even when the
                        // track's frames go to the router. Before the session has started, the
                        // waiting text is shown, and the overlay too unless it is hidden.
                        if (b.sessionStarted) {
                            val gq1 = AuthFrameListener(b, b.configMessage)
                            val w = b.binding
                            w.videoView.addFrameListener(gq1, 1f)
                        } else {
                            val w = b.binding
                            w.statusText.setText(if (b.isCameraMode()) R.string.cv_status_waiting else R.string.preparing_display)
                            if (!b.isOverlayHidden()) {
                                val w2 = b.binding
                                w2.statusOverlay.visibility = View.VISIBLE
                            }
                            val hq1 = WebcamResultListener(b, 0.toByte())
                            val w2 = b.binding
                            w2.videoView.addFrameListener(hq1, 1f)
                        }
                        // onVideoAttached runs only outside camera mode.
                        if (!b.isCameraMode()) {
                            b.onVideoAttached()
                        }
                    }
                }
            }
            15 -> {
                val b = target as DisplayActivity
                // The callback runs only while the activity is neither finishing nor destroyed,
                // and its return value is discarded.
                val c = argument as () -> Any?
                if (!b.destroyed && !b.isFinishing && !b.isDestroyed) {
                    c()
                }
            }
            16 -> {
                val b = target as DisplayActivity
                val c = argument as String
                val y0 = b.cameraRecorder
                // Nothing happens unless a camera recorder with a video session exists.
                if (y0 != null) {
                    val q = y0.videoSession
                    q?.setCodec(c)
                }
            }
            19 -> {
                val b = target as FrameEncoder
                val f = b.pendingFrames
                val c = argument as VideoFrame
                // The finally block releases the frame and decrements pendingFrames even when
                // drawing throws, so the in-flight count returns to its earlier value.
                try {
                    b.drawFrame(c)
                } catch (e: Exception) {
                    Log.w("FrameEncoder", b.name + " draw failed", e)
                } finally {
                    c.release()
                    f.decrementAndGet()
                }
            }
            20 -> {
                val b = target as FrameEncoder
                val c = argument as MediaCodec
                val info = MediaCodec.BufferInfo()
                // Polls with a 10 ms timeout until running is cleared or closed is set. The first
                // dequeue failure ends the loop, and it is logged only while still running.
                while (b.running && !b.closed) {
                    val dequeueOutputBuffer: Int
                    try {
                        dequeueOutputBuffer = c.dequeueOutputBuffer(info, 10000L)
                    } catch (e: Exception) {
                        if (b.running) {
                            Log.w("FrameEncoder", b.name + " dequeue failed: " + e.message)
                        }
                        return
                    }
                    // -2 is MediaCodec.INFO_OUTPUT_FORMAT_CHANGED. The csd-0 to csd-2 buffers are
                    // read through duplicates from position 0, so the format's own buffers keep
                    // their positions.
                    if (dequeueOutputBuffer == -2) {
                        // A format that cannot be read skips the event, and polling goes on.
                        val outputFormat: MediaFormat = try { c.outputFormat } catch (_: Throwable) { null } ?: continue
                        val mutableList = listOf("csd-0", "csd-1", "csd-2")
                        val list = ArrayList<ByteArray>()
                        val iterator = mutableList.iterator()
                        while (iterator.hasNext()) {
                            val s = iterator.next() as String
                            val byteBuffer: ByteBuffer? = try { outputFormat.getByteBuffer(s) } catch (_: Throwable) { null }
                            val list1 = if (byteBuffer != null) {
                                val buffer1 = byteBuffer.duplicate()
                                buffer1.position(0)
                                val arr = ByteArray(buffer1.remaining())
                                buffer1.get(arr)
                                arr
                            } else null
                            if (list1 != null) {
                                list.add(list1)
                            }
                        }
                        // Join the codec-specific data, giving each part an Annex-B start code
                        var bs: ByteArray? = if (list.isEmpty()) null else {
                            var acc = ByteArray(0)
                            for (o in list) {
                                var bs1 = o
                                val z: Boolean
                                // A part with at least 4 bytes that starts with 00 00 01 or 00 00
                                // 00 01 is kept as is; any other part gets 00 00 00 01 prefixed.
                                // Example: parts AA BB CC DD and EE FF join as 00 00 00 01 AA BB
                                // CC DD 00 00 00 01 EE FF.
                                if (bs1.size >= 4) {
                                    if (bs1[0].toInt() == 0 && bs1[1].toInt() == 0) {
                                        val b1 = bs1[2]
                                        if (b1.toInt() == 1) z = true
                                        else z = b1.toInt() == 0 && bs1[3].toInt() == 1
                                    } else z = false
                                } else z = false
                                if (!z) {
                                    bs1 = byteArrayOf(0.toByte(), 0.toByte(), 0.toByte(), 1.toByte()) + bs1
                                }
                                acc = acc + bs1
                            }
                            acc
                        }
                        // A format with no csd buffers keeps the previous configData.
                        if (bs == null) {
                            bs = b.configData
                        }
                        b.configData = bs
                        // Listener exceptions are swallowed, so the loop keeps draining.
                        try { b.listener.onOutputFormatChanged(outputFormat) } catch (_: Throwable) {}
                    } else if (dequeueOutputBuffer >= 0) {
                        val outputBuffer: ByteBuffer? = try { c.getOutputBuffer(dequeueOutputBuffer) } catch (_: Throwable) { null }
                        val buffer = outputBuffer
                        // A null or empty buffer is released without reaching the listener.
                        if (buffer != null && info.size > 0) {
                            buffer.position(info.offset)
                            buffer.limit(info.offset + info.size)
                            val bs = ByteArray(info.size)
                            buffer.get(bs)
                            val flags = info.flags
                            // Config buffers replace configData and never reach the listener.
                            if (flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                                b.configData = bs
                            } else {
                                val z = flags and MediaCodec.BUFFER_FLAG_KEY_FRAME != 0
                                // A failing listener is logged, and the buffer is still released
                                // below.
                                val a1 = runCatching {
                                    b.listener.onEncodedFrame(info.presentationTimeUs, z, bs)
                                }
                                val e1 = a1.exceptionOrNull()
                                if (e1 != null) {
                                    Log.w("FrameEncoder", b.name + " sample consumer failed", e1)
                                }
                            }
                        }
                        // Every dequeued index is released here, whatever the branches above did.
                        try { c.releaseOutputBuffer(dequeueOutputBuffer, false) } catch (_: Throwable) {}
                    }
                }
            }
            21 -> {
                drainDecoderOutput()
            }
            24 -> {
                val b = target as RemoteControlToolbar
                val c = argument as ViewGroup
                // keyboardVisible is checked again when this runs, so a panel whose keyboard closed
                // in the meantime stays visible.
                if (b.keyboardVisible) {
                    c.visibility = View.GONE
                }
            }
            26 -> {
                val b = target as TurnTestResultHandler
                val c = argument as IceResult
                b.invoke(c)
            }
            // Only a running encoder is stopped and reports the error; when running is already
            // false the message is dropped.
            27 -> {
                val b = target as UsbWebcamEncoder
                val c = argument as String
                if (b.running) {
                    b.stop()
                    b.dispatch(WebcamError(c))
                }
            }
            28 -> {
                drainEncoderOutput()
            }
        }
    }

    /**
     * Builds the kind-20 output task that drains the given codec for the frame encoder.
     */
    constructor(target: FrameEncoder, codec: MediaCodec, width: Int, height: Int) : this(target, codec, 20.toByte())

    /**
     * Polls with a 1 ms timeout while running. Each output buffer is released with render true,
     * which sends it to the codec's output surface. Per-frame latency is recorded for inputs whose
     * send time was stored.
     */
    private fun drainDecoderOutput() {
        val decoder = target as HardwareDecoder
        val codec = argument as MediaCodec
        val info = MediaCodec.BufferInfo()
        while (decoder.running) {
            try {
                val dequeueOutputBuffer = codec.dequeueOutputBuffer(info, 1000L)
                // The sink is told the new size; a format that can't be read or sized is skipped.
                if (dequeueOutputBuffer == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    decoder.outputSink?.let { sink ->
                            val size = try {
                                val outputFormat = codec.outputFormat
                                HardwareDecoder.sizeFromFormat(outputFormat)
                            } catch (_: Throwable) { null }
                            if (size != null) {
                                val (w, h) = size
                                sink.onSizeChanged(w, h)
                            }
                        }
                }
                // Other negative results, such as a poll timeout, simply poll again. So does the
                // format change once the sink has been told.
                if (dequeueOutputBuffer < 0) continue
                codec.releaseOutputBuffer(dequeueOutputBuffer, true)
                // The presentation time looks up the send time stored when the input was queued.
                // Removing it matches each entry once, and an output without an entry is counted
                // in lastFrameTime but gets no latency.
                val sentAt = synchronized(decoder.inputTimestamps) {
                        decoder.inputTimestamps.remove(info.presentationTimeUs)
                    }
                synchronized(decoder.outputLock) { decoder.lastFrameTime = decoder.lastFrameTime + 1 }
                if (sentAt == null) continue
                // Decode latency in milliseconds, from queueing the input to releasing the output
                val latency = ((System.nanoTime() - sentAt) / 1000000L)
                decoder.sampleTimeSum += latency
                // windowBytes keeps the largest latency, and windowFrames counts measured frames.
                if (latency > decoder.windowBytes) decoder.windowBytes = latency
                decoder.windowFrames += 1
                // frameDelayMs holds a moving average of latency that keeps 90% of the old value
                // and takes 10% of the new one. For example, 20 ms followed by a 30 ms frame gives
                // 21 ms. The first measured frame sets it directly.
                decoder.frameDelayMs = if (decoder.frameDelayMs > 0) decoder.frameDelayMs * 0.9 + latency * 0.1 else latency.toDouble()
                // Under outputLock the same latency is added to inputStallCount, its maximum is
                // kept in outputFrameCount, and lostFrameCount is incremented, so a reader holding
                // the lock sees all three updated together.
                synchronized(decoder.outputLock) {
                    decoder.inputStallCount += latency
                    if (latency > decoder.outputFrameCount) decoder.outputFrameCount = latency
                    decoder.lostFrameCount += 1L
                }
            } catch (e: android.media.MediaCodec.CodecException) {
                // A codec error discards this decoder with its diagnostic info and ends the loop.
                // An IllegalStateException, which MediaCodec throws once stopped or released, ends
                // it without a log.
                Log.e("HardwareDecoder", "Decoder output codec error", e)
                decoder.discardDecoder(codec, "codec-error: ${e.diagnosticInfo}")
                return
            } catch (_: IllegalStateException) {
                return
            }
        }
    }

    /**
     * Polls with a 100 ms timeout while running. The first dequeue failure ends the loop, and it
     * is logged only if still running.
     */
    private fun drainEncoderOutput() {
        val encoder = target as UsbWebcamEncoder
        val codec = argument as MediaCodec
        val info = MediaCodec.BufferInfo()
        while (encoder.running) {
            val dequeueOutputBuffer: Int
            try {
                dequeueOutputBuffer = codec.dequeueOutputBuffer(info, 100000L)
            } catch (e: Exception) {
                if (encoder.running) Log.w("UsbWebcamEncoder", "dequeueOutputBuffer failed", e)
                return
            }
            // Negative indices, timeouts and format changes alike, are skipped; no format data is
            // read here.
            if (dequeueOutputBuffer < 0) continue
            try {
                val outputBuffer: ByteBuffer? = codec.getOutputBuffer(dequeueOutputBuffer)
                // Continuing from inside try still runs the finally block, so the index is
                // released first.
                if (outputBuffer == null) continue
                outputBuffer.position(info.offset)
                outputBuffer.limit(info.offset + info.size)
                var bs = ByteArray(info.size)
                outputBuffer.get(bs)
                // The config buffer is kept in codecConfig and is never sent on its own.
                if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                    encoder.codecConfig = bs
                } else if (encoder.running) {
                    val z = info.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME != 0
                    // Key frames carry the codec config in front
                    if (z) {
                        // Example: with a 40-byte config stored, a 5,000-byte key frame is sent as
                        // 5,040 bytes after the header. Before any config has arrived, the frame
                        // goes alone.
                        encoder.codecConfig?.let { bs = it + bs }
                    }
                    // The header is built from the payload size including any prefixed config, the
                    // key-frame flag and rotationIndex, and it is sent in front of the payload.
                    val bs1 = AnyDisplayConstants.usbWebcamFrameHeader(bs.size, z, encoder.rotationIndex)
                    encoder.callback.invoke(bs1 + bs)
                    // The first sent frame sets streamStarted. WebcamStarted is dispatched only if
                    // deviceId is set; a null deviceId still sets the flag, so no later start is
                    // reported.
                    if (!encoder.streamStarted) {
                        encoder.streamStarted = true
                        encoder.deviceId?.let { deviceId -> encoder.dispatch(WebcamStarted(deviceId, encoder.width, encoder.height, encoder.fps)) }
                    }
                }
            } finally {
                // The index is also released when copying or the callback throws. That exception
                // then ends the loop and propagates out of run().
                try { codec.releaseOutputBuffer(dequeueOutputBuffer, false) } catch (_: Throwable) {}
            }
        }
    }
}
