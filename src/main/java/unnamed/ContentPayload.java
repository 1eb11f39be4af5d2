/*
 * Exposes a clip, its flags, a ContentInfo and a source code.
 */
package unnamed;

import android.content.ClipData;
import android.view.ContentInfo;

public interface ContentPayload {
    ClipData getClip();

    int getFlags();

    ContentInfo getContentInfo();

    int getSource();
}
