/*
 * Routes content that an input method commits as a URI into the edit text held by the callback,
 * through the view's receive-content path. commitContent wraps the content info and requests URI
 * read permission when flag bit 1 is set, recording the info in a copy of the extras. It then
 * builds a clip payload with either the SDK 31 builder or the legacy builder and hands it to
 * ViewContentSupport.performReceiveContent. Only content that the receiver does not fully consume
 * is passed on to the wrapped connection.
 */
package unnamed;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public final class ContentCommitConnection extends InputConnectionWrapper {
    public final AudioSamplesCallback callback;

    public ContentCommitConnection(InputConnection inputConnection, AudioSamplesCallback audioSamplesCallback) {
        // The second argument false makes the wrapper non-mutable, so the target connection stays
        // the one passed here.
        super(inputConnection, false);
        this.callback = audioSamplesCallback;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int i, Bundle bundle) {
        ActivityHolder activityHolder;
        Bundle extras;
        if (inputContentInfo == null) {
            activityHolder = null;
        } else {
            activityHolder = new ActivityHolder(new ActivityHolder(inputContentInfo, (byte) 21), (byte) 22);
        }
        ReceivingEditText editText = (ReceivingEditText) this.callback.target;
        // Bit 1 asks for a read permission on the content URI.
        if ((i & 1) == 0) {
            extras = bundle;
        } else {
            try {
                ((InputContentInfo) ((ActivityHolder) activityHolder.wrapped).wrapped).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                // If permission cannot be granted, the content is not delivered to the view, and
                // the original call goes to the wrapped connection instead.
                return super.commitContent(inputContentInfo, i, bundle);
            }
            InputContentInfo grantedInfo = (InputContentInfo) ((ActivityHolder) activityHolder.wrapped).wrapped;
            // Copied so the caller's bundle is not changed; a null bundle becomes an empty one.
            Bundle bundle2 = bundle == null ? new Bundle() : new Bundle(bundle);
            bundle2.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", grantedInfo);
            extras = bundle2;
        }
        InputContentInfo contentInfo = (InputContentInfo) ((ActivityHolder) activityHolder.wrapped).wrapped;
        ClipData clipData = new ClipData(contentInfo.getDescription(), new ClipData.Item(contentInfo.getContentUri()));
        ContentPayloadBuilder builder;
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new ActivityHolder(clipData, 2);
        } else {
            LegacyPayloadBuilder legacyBuilder = new LegacyPayloadBuilder();
            builder = legacyBuilder;
            legacyBuilder.clip = clipData;
            legacyBuilder.source = 2;
        }
        builder.setLinkUri(contentInfo.getLinkUri());
        builder.setExtras(extras);
        // A null return means the receiver consumed everything, so the commit counts as handled.
        // Any remainder falls back to the wrapped connection with the original arguments.
        if (ViewContentSupport.performReceiveContent(editText, builder.build()) == null) {
            return true;
        }
        return super.commitContent(inputContentInfo, i, bundle);
    }
}
