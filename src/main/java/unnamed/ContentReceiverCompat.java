/*
 * Static bridges to the platform's receive-content view methods, which unwrap a payload before the
 * call and rewrap the result.
 */
package unnamed;

import android.view.ContentInfo;
import android.view.View;

import java.util.Objects;

public abstract class ContentReceiverCompat {
    public static String[] getReceiveMimeTypes(View view) {
        return view.getReceiveContentMimeTypes();
    }

    public static yl receiveContent(View view, yl payload) {
        ContentInfo info = payload.wrapped.getContentInfo();
        Objects.requireNonNull(info);
        ContentInfo result = view.performReceiveContent(info);
        if (result == null) {
            return null;
        }
        // When the view returns the same ContentInfo, the original payload is returned without a
        // new wrapper; a null result means nothing is left over.
        if (result == info) {
            return payload;
        }
        return new yl(new ActivityHolder(result));
    }
}
