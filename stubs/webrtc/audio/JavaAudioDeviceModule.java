/*
 * Keeps only the samples callback set on its builder; the context, hardware and attribute setters
 * and release do nothing, unlike the library.
 */
package org.webrtc.audio;

import android.content.Context;
import android.media.AudioAttributes;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android, not the real
 * library, whose native part can't load on this JVM): the Java audio module. A plain
 * object that keeps its settings; it records and plays nothing, so no samples are reported.
 */
public class JavaAudioDeviceModule implements AudioDeviceModule {
    final SamplesReadyCallback samplesReadyCallback;

    JavaAudioDeviceModule(SamplesReadyCallback samplesReadyCallback) {
        this.samplesReadyCallback = samplesReadyCallback;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    @Override
    public void release() {}

    public interface SamplesReadyCallback {
        void onWebRtcAudioRecordSamplesReady(AudioSamples samples);
    }

    public static class AudioSamples {
        private final int sampleRate;
        private final int channelCount;
        private final byte[] data;

        /**
         * The audio format argument is dropped here, unlike the library, which keeps it.
         */
        public AudioSamples(int audioFormat, int channelCount, int sampleRate, byte[] data) {
            this.channelCount = channelCount;
            this.sampleRate = sampleRate;
            this.data = data;
        }

        public int getChannelCount() {
            return channelCount;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public byte[] getData() {
            return data;
        }
    }

    public static class Builder {
        private SamplesReadyCallback samplesReadyCallback;

        Builder() {}

        public Builder setSamplesReadyCallback(SamplesReadyCallback samplesReadyCallback) {
            this.samplesReadyCallback = samplesReadyCallback;
            return this;
        }

        public Builder setUseHardwareAcousticEchoCanceler(boolean useHardwareAcousticEchoCanceler) {
            return this;
        }

        public Builder setUseHardwareNoiseSuppressor(boolean useHardwareNoiseSuppressor) {
            return this;
        }

        public Builder setAudioAttributes(AudioAttributes audioAttributes) {
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(samplesReadyCallback);
        }
    }
}
