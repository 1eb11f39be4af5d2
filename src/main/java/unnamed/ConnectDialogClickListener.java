package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.nogms.R;

/**
 * kind fixes what data and target hold. For 0 they are an AppRelease and a ConnectActivity, for 1 a
 * language tag and a ConnectActivity, for 2 a PendingSubmit and a View, and otherwise an EventSink
 * and an EditText.
 * The EventSink of the default kind is a kotlin Function1 taking the text; kind 2, which nothing in
 * this tree constructs, is kept out in ConnectDialogClickListener.other.java.
 */
public final class ConnectDialogClickListener implements DialogInterface.OnClickListener {
    public final Object data;
    public final KeyEvent.Callback target;
    public final byte kind;

    public ConnectDialogClickListener(ConnectActivity target, String currentLanguageTag) {
        this.kind = 1;
        this.target = target;
        this.data = currentLanguageTag;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1: {
                ConnectActivity target = (ConnectActivity) this.target;
                String currentTag = (String) this.data;
                dialog.dismiss();
                // which indexes languageOptions, so the dialog items must be listed in that same
                // order.
                Pair selectedOption = (Pair) target.languageOptions.get(which);
                String selectedTag = (String) selectedOption.getFirst();
                // Choosing the current language changes nothing.
                if (!StringsKt.equals(selectedTag, currentTag, true)) {
                    // AppCompat hands the locales to the platform's locale manager where there is
                    // one; otherwise it stores the request and applies it, but only when it
                    // differs from the one already requested.
                    AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(selectedTag));
                }
                break;
            }
            default: {
                Function1 callback = (Function1) this.data;
                String typedText = ((EditText) this.target).getText().toString();
                // The callback always receives the trimmed text.
                String trimmedText = StringsKt.trim(typedText).toString();
                callback.invoke(trimmedText);
                break;
            }
            case 0: {
                AppRelease release = (AppRelease) this.data;
                Context ctx = (ConnectActivity) this.target;
                // An optional release is remembered in the default profile, so it is not offered
                // again; a required one stays.
                if (!release.required) {
                    ConnectActivity.DEFAULT_PROFILE.remember(release);
                }
                String url = release.url;
                // When no app can open the URL, the failure is logged and a toast is shown instead
                // of propagating the exception.
                try {
                    ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.w("ExternalUrlLauncher", "No activity can open external URL", e);
                    Toast.makeText(ctx, R.string.no_app_for_link, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * The caller must pair kind with matching data and target types, otherwise onClick throws
     * ClassCastException.
     */
    public ConnectDialogClickListener(Object data, KeyEvent.Callback target, byte kind) {
        this.kind = kind;
        this.data = data;
        this.target = target;
    }
}
