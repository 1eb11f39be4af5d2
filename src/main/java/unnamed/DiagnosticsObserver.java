package unnamed;

import android.graphics.Path;
import android.util.Log;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.List;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * One object serving several listener interfaces; variant only affects onResult, and the scroll
 * and SDP success callbacks do nothing.
 */
public class DiagnosticsObserver
implements ResultListener,
ScrollListener,
SdpObserver {
    public static DiagnosticsObserver INSTANCE;
    public final byte variant;

    public DiagnosticsObserver(byte by) {
        this.variant = by;
    }

    /**
     * Drops HTTP_1_0 and returns the protocolName of every other entry, in input order; an empty
     * list gives an empty result.
     */
    public static ArrayList protocolNames(List list) {
        ArrayList arrayList = new ArrayList();
        for (Object obj : list) {
            Protocol protocol = (Protocol)obj;
            if (protocol == Protocol.HTTP_1_0) continue;
            arrayList.add(obj);
        }
        ArrayList names = new ArrayList(CollectionUtils.sizeOrDefault(arrayList));
        for (Object obj : arrayList) {
            names.add(((Protocol)obj).protocolName);
        }
        return names;
    }

    /**
     * The prefix is String.length(), the char count, which equals the UTF-8 byte count only for
     * ASCII names.
     */
    public static byte[] encodeLengthPrefixed(List list) throws EOFException {
        Buffer2 buffer2 = new Buffer2();
        // Each name is written as its length followed by its UTF-8 text.
        for (Object name : DiagnosticsObserver.protocolNames(list)) {
            String string = (String)name;
            buffer2.writeInt(string.length());
            buffer2.writeUtf8(string);
        }
        return buffer2.readByteArray(buffer2.size);
    }

    public static Path linePath(float f, float f2, float f3, float f4) {
        Path path = new Path();
        path.moveTo(f, f2);
        path.lineTo(f3, f4);
        return path;
    }

    /**
     * True only when java.vm.name is exactly "Dalvik"; a missing property gives false.
     */
    public static boolean isDalvik() {
        return "Dalvik".equals(System.getProperty("java.vm.name"));
    }

    private final void ignoreResult(int n, Object object) {
    }

    /**
     * Always 1, whatever the arguments.
     */
    public float scaleFactor(float f, float f2) {
        return 1.0f;
    }

    @Override
    public void onScrollLimit(int n, int n2, int n3, boolean bl) {
    }

    @Override
    public void onScrollProgress(int n, int n2, int n3, int n4) {
    }

    /**
     * Variant 9 ignores every result. Other variants log only codes 6, 7 and 8; all other codes,
     * including unknown ones mapped to "", pass silently.
     */
    @Override
    public void onResult(int resultCode, Object updatesCountBeforeRestart) {
        switch (this.variant) {
            default: {
                String resultCodeToString;
                switch (resultCode) {
                    case 1: {
                        resultCodeToString = "RESULT_INSTALL_SUCCESS";
                        break;
                    }
                    case 2: {
                        resultCodeToString = "RESULT_ALREADY_INSTALLED";
                        break;
                    }
                    case 3: {
                        resultCodeToString = "RESULT_UNSUPPORTED_ART_VERSION";
                        break;
                    }
                    case 4: {
                        resultCodeToString = "RESULT_NOT_WRITABLE";
                        break;
                    }
                    case 5: {
                        resultCodeToString = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                        break;
                    }
                    case 6: {
                        resultCodeToString = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                        break;
                    }
                    case 7: {
                        resultCodeToString = "RESULT_IO_EXCEPTION";
                        break;
                    }
                    case 8: {
                        resultCodeToString = "RESULT_PARSE_EXCEPTION";
                        break;
                    }
                    case 10: {
                        resultCodeToString = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                        break;
                    }
                    case 11: {
                        resultCodeToString = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                        break;
                    }
                    default: {
                        resultCodeToString = "";
                    }
                }
                if (resultCode != 6 && resultCode != 7 && resultCode != 8) break;
                // For codes 6 to 8 the second argument must be a Throwable or null, or the cast
                // throws.
                Throwable throwable = (Throwable)updatesCountBeforeRestart;
                Log.e("ProfileInstaller", resultCodeToString, throwable);
                return;
            }
            case 9: {
                return;
            }
        }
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
