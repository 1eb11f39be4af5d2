/*
 * Kotlin Function0 task whose kind byte picks one of three audio actions when invoked, each
 * returning Unit: kind 0 enables or disables an AudioTrack, kind 1 sets its volume, and any other
 * kind updates the microphone mute of a DisplayActivity's session. The constructor taking a
 * DisplayActivity always uses kind 2; the other takes the kind explicitly and targets the
 * AudioTrack.
 */
package unnamed;

import net.obvolia.anydisplay.DisplayActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.webrtc.AudioTrack;
import org.webrtc.MediaStreamTrack;

public final class AudioToggleTask implements Function0 {
    public final byte kind;
    public final Object target;
    public final boolean enabled;

    public AudioToggleTask(DisplayActivity displayActivity, boolean z) {
        this.kind = (byte) 2;
        this.target = displayActivity;
        this.enabled = z;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                MediaStreamTrack mediaStreamTrack = (AudioTrack) this.target;
                boolean z = this.enabled;
                try {
                    mediaStreamTrack.setEnabled(z);
                } catch (Throwable th) {
                    // failures are ignored
                }
                return Unit.INSTANCE;
            case 1:
                AudioTrack audioTrack2 = (AudioTrack) this.target;
                // The flag is inverted here: true gives volume 0.0 and false gives full volume
                // 1.0.
                double d = this.enabled ? 0.0d : 1.0d;
                try {
                    audioTrack2.setVolume(d);
                } catch (Throwable th2) {
                    // failures are ignored
                }
                return Unit.INSTANCE;
            default:
                DisplayActivity displayActivity = (DisplayActivity) this.target;
                boolean z3 = this.enabled;
                WebRtcSession webRtcSession = displayActivity.rtcSession;
                if (webRtcSession != null) {
                    // The session is told muted only when the flag and audioActive are both true;
                    // with no session nothing happens.
                    webRtcSession.setMicMuted(z3 && displayActivity.audioActive);
                }
                return Unit.INSTANCE;
        }
    }

    public AudioToggleTask(WebRtcSession webRtcSession, AudioTrack audioTrack, boolean z, byte b) {
        this.kind = b;
        this.target = audioTrack;
        this.enabled = z;
    }
}
