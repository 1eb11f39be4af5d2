/*
 * Tests whether any of a list of codec video capabilities supports the fixed width and height at
 * the frame rate passed in. It checks each capability in turn, treats a thrown error as
 * unsupported and stops at the first match.
 */
package unnamed;

import android.media.MediaCodecInfo;

import java.util.Iterator;
import java.util.List;

public final class VideoSupportPredicate implements EventSink {
    public final List capabilitiesList;
    public final int width;
    public final int height;

    public VideoSupportPredicate(List capabilitiesList, int width, int height) {
        this.capabilitiesList = capabilitiesList;
        this.width = width;
        this.height = height;
    }

    @Override // unnamed.EventSink
    public final Object isSupported(Object frameRate) {
        int width = this.width;
        int height = this.height;
        // The argument must be an Integer frame rate; any other type fails the cast.
        int intValue = ((Integer) frameRate).intValue();
        List list = this.capabilitiesList;
        // An empty list always yields false.
        boolean isEmpty = list.isEmpty();
        boolean supported = false;
        if (!isEmpty) {
            Iterator it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                MediaCodecInfo.VideoCapabilities capabilities = (MediaCodecInfo.VideoCapabilities) it.next();
                double rate = intValue;
                Object result;
                // An exception from the codec query becomes a Failure and is then treated as
                // false, so one bad capability does not stop the search.
                try {
                    result = Boolean.valueOf(capabilities.areSizeAndRateSupported(width, height, rate));
                } catch (Throwable th) {
                    result = new Failure(th);
                }
                if (result instanceof Failure) {
                    result = Boolean.FALSE;
                }
                // The first capability that supports the size and rate ends the loop with true.
                if (((Boolean) result).booleanValue()) {
                    supported = true;
                    break;
                }
            }
        }
        return Boolean.valueOf(supported);
    }
}
