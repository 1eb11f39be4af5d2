// Parts of SessionActionTask.kt that need AudioTrack.addSink/removeSink and AudioTrackSink, which
// the WebRTC build (ch.threema:webrtc-android 123.0.0) lacks, moved here unchanged: the secondary
// constructor and the kinds 12 and else of invoke(). Kept out of the build (not-built.txt);
// nothing in the app builds them.
package unnamed

import org.webrtc.AudioTrack
import org.webrtc.AudioTrackSink

    /**
     * The session argument is not stored; only the track and sink become first and second.
     */
    constructor(session: WebRtcSession, track: AudioTrack, sink: AudioLevelSink, kind: Byte) : this(track, sink, kind)

            12 -> {
                try {
                    (first as AudioTrack).addSink(second as AudioLevelSink)
                } catch (e: Throwable) {
                }
                return Unit
            }
            else -> {
                try {
                    (first as AudioTrack).removeSink(second as AudioTrackSink)
                } catch (e: Throwable) {
                }
                return Unit
            }
