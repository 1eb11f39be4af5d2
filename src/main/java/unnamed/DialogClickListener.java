/*
 * Handles dialog clicks in one of three ways, chosen by the kind byte, with first and second cast
 * to different types per kind. With 0, it opens the release's URL in an external app, and shows a
 * toast when no app can take it. With 1, it applies the language picked from
 * ConnectActivity.languageOptions, unless it equals the tag already selected. Any other value
 * passes the stored View to the function held in a ValueBox.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.nogms.R;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final byte kind;
    public final Object first;
    public final Object second;

    public DialogClickListener(Object first, Object second, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i9) {
        switch (this.kind) {
            case 0:
                ConnectActivity this_activity = (ConnectActivity) this.first;
                AppRelease release = (AppRelease) this.second;
                
                boolean z = ConnectActivity.permissionRequested;
                String str = release.url;
                try {
                    // ACTION_VIEW with the parsed URL; when no installed activity handles it,
                    // startActivity throws ActivityNotFoundException, which is logged and answered
                    // with a short toast.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
                    this_activity.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException e9) {
                    Log.w("ExternalUrlLauncher", "No activity can open external URL", e9);
                    Toast.makeText(this_activity, R.string.no_app_for_link, 0).show();
                    return;
                }
            case 1:
                ConnectActivity this_activity2 = (ConnectActivity) this.first;
                String selectedTag = (String) this.second;
                
                boolean z2 = ConnectActivity.permissionRequested;
                dialogInterface.dismiss();
                
                // The click index i9 is the position in languageOptions; each Pair holds the
                // language tag first.
                Pair<String, String> option = this_activity2.languageOptions.get(i9);
                String tag = option.getFirst();
                
                // Intrinsics.areEqual also handles nulls; choosing the already selected tag leaves
                // the locales untouched.
                if (!Intrinsics.areEqual(tag, selectedTag)) {
                    // AppCompat hands the tags to the platform locale manager where there is one
                    // (API 33+); otherwise it stores the locales and applies them to its
                    // activities, but only when they differ from the current ones.
                    AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(tag));
                }
                return;
            default:
                ValueBox valueBox = (ValueBox) this.first;
                View target = (View) this.second;
                // The box holds a Function1 taking the View; a null value means the "showList"
                // property was never set, and that raises UninitializedPropertyAccessException
                // rather than a NullPointerException.
                Object obj = valueBox.value;
                
                if (obj != null) {
                    ((Function1<Object, Object>) obj).invoke(target);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("showList");
                    throw null;
                }
        }
    }
}
