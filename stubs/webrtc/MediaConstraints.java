package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android), not the real
 * library, whose native part can't load on this JVM: constraints are kept, not applied.
 */
public class MediaConstraints {
    public final List<KeyValuePair> mandatory = new ArrayList<>();

    public MediaConstraints() {}

    public static class KeyValuePair {
        final String key;
        final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
