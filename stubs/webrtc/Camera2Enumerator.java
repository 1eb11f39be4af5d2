/*
 * Reads camera ids, lens facing and SurfaceTexture output sizes from Android's CameraManager, and
 * turns any failed lookup into an empty result.
 */
package org.webrtc;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;
import android.util.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android, not the real
 * library, whose native part can't load on this JVM): the cameras. Names, facing and
 * formats come from Android's CameraManager (Robolectric's shadow here); capturers are the
 * stand-in's Camera2Capturer.
 */
public class Camera2Enumerator {
    private final Context context;

    public Camera2Enumerator(Context context) {
        this.context = context;
    }

    public String[] getDeviceNames() {
        try {
            return cameras().getCameraIdList();
        } catch (Exception e) {
            return new String[0];
        }
    }

    public boolean isFrontFacing(String deviceName) {
        return facing(deviceName) == CameraCharacteristics.LENS_FACING_FRONT;
    }

    public boolean isBackFacing(String deviceName) {
        return facing(deviceName) == CameraCharacteristics.LENS_FACING_BACK;
    }

    public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
        List<CameraEnumerationAndroid.CaptureFormat> formats = new ArrayList<>();
        try {
            CameraCharacteristics characteristics = cameras().getCameraCharacteristics(deviceName);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Range<Integer>[] ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            int max = 0;
            for (Range<Integer> range : ranges == null ? new Range[0] : ranges) {
                max = Math.max(max, range.getUpper());
            }
            // Every size gets 0 to the top AE target fps times 1000, so a top of 30 gives 30000.
            // The WebRTC library instead takes each size's maximum from its minimum frame
            // duration.
            for (Size size : map == null ? new Size[0] : map.getOutputSizes(SurfaceTexture.class)) {
                formats.add(new CameraEnumerationAndroid.CaptureFormat(size.getWidth(), size.getHeight(),
                        new CameraEnumerationAndroid.CaptureFormat.FramerateRange(0, max * 1000)));
            }
        } catch (Exception e) {
            // an unknown camera has no formats
        }
        return formats;
    }

    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Camera2Capturer(context, deviceName, eventsHandler);
    }

    private CameraManager cameras() {
        return (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    private int facing(String deviceName) {
        try {
            Integer facing = cameras().getCameraCharacteristics(deviceName).get(CameraCharacteristics.LENS_FACING);
            return facing == null ? -1 : facing;
        } catch (Exception e) {
            return -1;
        }
    }
}
