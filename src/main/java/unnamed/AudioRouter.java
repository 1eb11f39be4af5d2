package unnamed;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import java.util.Set;

import kotlin.collections.SetsKt;

import net.obvolia.anydisplay.CameraShareActivity;

/**
 * Routes the phone's audio while a viewer talks back (CameraShareHost.screenLock) and puts the
 * earlier routing back afterwards.
 */
public final class AudioRouter
{
    // AudioDeviceInfo types: wired headset, wired headphones, Bluetooth SCO, USB headset, BLE headset
    public static final Set PRESET_CODES = SetsKt.setOf(new Integer[] { 3, 4, 7, 22, 26 });
    public boolean audioStateSaved;
    public int savedMode;
    public boolean savedSpeakerphone;
    public final AudioManager manager;

    public AudioRouter(final CameraShareActivity cameraShareActivity) {
        // getClass() fails fast with NullPointerException if the audio service is unavailable.
        final Object systemService = cameraShareActivity.getApplicationContext().getSystemService("audio");
        systemService.getClass();
        this.manager = (AudioManager)systemService;
    }

    /**
     * Saves the current mode and speaker state once, switches to MODE_IN_COMMUNICATION and plays
     * the viewer's voice on a connected headset, or on the loudspeaker when none is attached. Each
     * step is best effort.
     */
    public final void start() {
        synchronized (this) {
            if (this.audioStateSaved) {
                return;
            }
            this.audioStateSaved = true;
            final AudioManager manager = this.manager;
            this.savedMode = manager.getMode();
            this.savedSpeakerphone = manager.isSpeakerphoneOn();
            try {
                manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } catch (Throwable ignored) {
            }
            try {
                if (Build.VERSION.SDK_INT >= 31) {
                    AudioDeviceInfo target = null;
                    AudioDeviceInfo speaker = null;
                    for (AudioDeviceInfo device : manager.getAvailableCommunicationDevices()) {
                        if (target == null && PRESET_CODES.contains(device.getType())) {
                            target = device;
                        } else if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                            speaker = device;
                        }
                    }
                    AudioDeviceInfo chosen = target != null ? target : speaker;
                    if (chosen != null) {
                        manager.setCommunicationDevice(chosen);
                    }
                } else {
                    boolean headset = false;
                    for (AudioDeviceInfo device : manager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                        if (PRESET_CODES.contains(device.getType())) {
                            headset = true;
                        }
                    }
                    manager.setSpeakerphoneOn(!headset);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Synchronized so that only one caller restores. Does nothing unless state was saved.
     */
    public final void restoreAudioState() {
        synchronized (this) {
            if (!this.audioStateSaved) {
                return;
            }
            // The flag is cleared first, so a second call is a no-op even if a restore step
            // throws.
            this.audioStateSaved = false;
            final int sdkInt = Build.VERSION.SDK_INT;
            final AudioManager manager = this.manager;
            // Restoring is best effort; failures are ignored
            try {
                // From API 31 the communication device is cleared. Older APIs restore the saved
                // speakerphone flag instead.
                if (sdkInt >= 31) {
                    manager.clearCommunicationDevice();
                } else {
                    manager.setSpeakerphoneOn(this.savedSpeakerphone);
                }
            } catch (Throwable ignored) {
            }
            // Kept in its own try, so a failure in the routing step above still lets the mode be
            // restored.
            try {
                this.manager.setMode(this.savedMode);
            } catch (Throwable ignored) {
            }
        }
    }
}
