package unnamed;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.Objects;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.nogms.R;

/**
 * kind selects the action: 0 opens a release URL, 1 applies the chosen language, and any other
 * value runs the stored back action on the view.
 */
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
                    // If no app can handle the link, the exception is caught and a toast is shown
                    // instead of a crash.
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
                
                // i9 is the clicked item's index, so languageOptions must be in the same order as
                // the dialog's list.
                ValuePair option = (ValuePair) this_activity2.languageOptions.get(i9);
                String tag = (String) option.first;
                
                // Choosing the language that is already selected changes nothing.
                if (!StringChecks.isSame(tag, selectedTag)) {
                    AppLocale appLocale = AppLocale.forTag(tag);
                    LocaleLock lock = LocaleStore.lock;
                    Objects.requireNonNull(appLocale);
                    
                    // On supported platforms the tags go to the system. Otherwise the locale is
                    // stored and persisted under stateLock, but only if it differs from the
                    // current one.
                    if (LocaleSupport.isPlatformSupported()) {
                        Object platformLocales = LocaleStore.getPlatformLocales();
                        // If platform locales are unavailable, nothing is applied.
                        if (platformLocales != null) {
                            String languageTags = appLocale.list.locales.toLanguageTags();
                            PlatformLocaleApi.setApplicationLocales(platformLocales, LocaleConverter.toLocaleList(languageTags));
                        }
                    } else if (!appLocale.equals(LocaleStore.current)) {
                        synchronized (LocaleStore.stateLock) {
                            LocaleStore.current = appLocale;
                            LocaleStore.persist();
                        }
                    }
                }
                return;
            default:
                ValueBox valueBox = (ValueBox) this.first;
                View target = (View) this.second;
                Object obj = valueBox.value;
                
                if (obj != null) {
                    ((BackAction) obj).run(target);
                    return;
                } else {
                    // The back action is late-initialized; running before it is set throws.
                    LateinitChecks.throwUninitialized("showList");
                    throw null;
                }
        }
    }
}
