package unnamed

import org.json.JSONObject
import org.webrtc.PeerConnection
import org.webrtc.RTCStats
import org.webrtc.RTCStatsCollectorCallback
import org.webrtc.RTCStatsReport

/**
 * Turns one stats report of [session]'s [peer] (StatsPollLoop) into the stats JSON that the stats
 * line shows (HostMessageTask) and that a relay session also sends to the host as client-stats:
 * the inbound video's size, fps, bytes, frames, packets, jitter and codec, and the selected
 * candidate pair's round trip, incoming bitrate and path. A report that comes after the session
 * was released or moved to another peer is dropped.
 */
class WebrtcStatsCallback(
    private val session: WebRtcSession,
    private val peer: PeerConnection,
    private val remoteReporter: ((String) -> Unit)?,
    private val reporter: (String) -> Unit,
) : RTCStatsCollectorCallback {

    override fun onStatsDelivered(report: RTCStatsReport) {
        val current = synchronized(session.lock) {
            !session.released && session.peerConnection === peer
        }
        if (!current) return
        val statsMap = report.statsMap
        val all = statsMap.values
        val video = all.firstOrNull {
            it.type == "inbound-rtp" && (member(it, "kind") ?: member(it, "mediaType")) == "video"
        }
        // The transport names the pair in use; without it, the nominated pair that succeeded.
        val selectedId = all.firstOrNull { it.type == "transport" }?.let { member(it, "selectedCandidatePairId") as? String }
        val pair = statsMap[selectedId] ?: all.firstOrNull {
            it.type == "candidate-pair" && member(it, "state") == "succeeded" && member(it, "nominated") == true
        }
        val json = JSONObject()
        if (video != null) {
            putNumber(json, "width", video, "frameWidth")
            putNumber(json, "height", video, "frameHeight")
            putNumber(json, "fps", video, "framesPerSecond")
            putNumber(json, "bytesReceived", video, "bytesReceived")
            putNumber(json, "framesDecoded", video, "framesDecoded")
            putNumber(json, "framesDropped", video, "framesDropped")
            putNumber(json, "packetsReceived", video, "packetsReceived")
            putNumber(json, "packetsLost", video, "packetsLost")
            putNumber(json, "jitter", video, "jitter")
            // The codec entry names it as a MIME type, e.g. "video/H264".
            val codec = statsMap[member(video, "codecId") as? String]
            val mimeType = codec?.let { member(it, "mimeType") as? String }
            if (mimeType != null) {
                json.put("codec", mimeType.substringAfter('/'))
            }
        }
        if (pair != null) {
            val rtt = WebRtcSession.statAsDouble(pair, "currentRoundTripTime")
            if (rtt != null) {
                json.put("rttMs", rtt * 1000.0)
            }
            putNumber(json, "availableIncomingBitrate", pair, "availableIncomingBitrate")
            val local = statsMap[member(pair, "localCandidateId") as? String]
            val candidateType = local?.let { member(it, "candidateType") as? String }
            json.put("transport", if (candidateType == "relay") "WebRTC relay" else "WebRTC")
        }
        val text = json.toString()
        reporter(text)
        remoteReporter?.invoke(text)
    }

    private fun member(stats: RTCStats, name: String): Any? = WebRtcSession.getStatMember(stats, name)

    private fun putNumber(json: JSONObject, key: String, stats: RTCStats, name: String) {
        val value = WebRtcSession.statAsDouble(stats, name) ?: return
        json.put(key, value)
    }
}
