/*
 * Registers itself for audio device changes as soon as it is built and passes each added or
 * removed batch to onChange as the raw device array, logging the batch size under tag first.
 * stop() undoes the registration, so it has to be called once the screen is done with it.
 */
package unnamed;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import kotlin.jvm.functions.Function1;

/**
 * Watches the audio devices (headsets, speakers) for a screen: each device added or removed is
 * passed to onChange, on the main thread, until stop().
 */
public final class EventSource extends AudioDeviceCallback {
    public final String tag;
    public final Function1<Object, ?> onChange;
    public final AudioManager audioManager;

    public EventSource(Context context, String tag, Function1<Object, ?> onChange) {
        this.tag = tag;
        this.onChange = onChange;
        this.audioManager = context.getSystemService(AudioManager.class);
        // Without an AudioManager nothing is registered, no callback ever fires and stop() does
        // nothing.
        if (audioManager != null) {
            audioManager.registerAudioDeviceCallback(this, new Handler(Looper.getMainLooper()));
        }
    }

    @Override
    public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        Log.d(tag, "audio devices added: " + addedDevices.length);
        onChange.invoke(addedDevices);
    }

    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        Log.d(tag, "audio devices removed: " + removedDevices.length);
        // onChange gets the same array type for removals as for additions, so the argument alone
        // does not tell it which one happened.
        onChange.invoke(removedDevices);
    }

    public final void stop() {
        if (audioManager != null) {
            audioManager.unregisterAudioDeviceCallback(this);
        }
    }
}
