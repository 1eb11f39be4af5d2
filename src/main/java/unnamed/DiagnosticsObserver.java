/*
 * Implements WebRTC's SdpObserver with no state of its own: both failure callbacks write an
 * error-level line tagged SDP with the reason appended. INSTANCE is a static slot that nothing
 * here assigns.
 */
package unnamed;

import android.graphics.Path;
import android.util.Log;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.List;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Logs the SDP steps that fail; the success callbacks do nothing, whatever the variant.
 */
public class DiagnosticsObserver
implements
SdpObserver {
    public static DiagnosticsObserver INSTANCE;
    public final byte variant;

    /**
     * The byte is only stored; construction has no other effect.
     */
    public DiagnosticsObserver(byte by) {
        this.variant = by;
    }

    @Override
    public void onCreateFailure(String string) {
        Log.e("SDP", "Create failed: " + string);
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
    }

    @Override
    public void onSetFailure(String string) {
        Log.e("SDP", "Set failed: " + string);
    }

    @Override
    public void onSetSuccess() {
    }
}
