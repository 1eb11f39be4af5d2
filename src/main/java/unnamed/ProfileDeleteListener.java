package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Ref;

/**
 * Confirm button of "delete profile": removes the profile and every desktop system's use of it,
 * then closes the profile's edit dialog. The flag is set first, so the closing dialog does not
 * store the name field again.
 */
public final class ProfileDeleteListener implements DialogInterface.OnClickListener {
    public final Ref.BooleanRef deleted;
    public final KeyProfileUi ui;
    public final String profileId;
    public final Dialog editDialog;

    public ProfileDeleteListener(Ref.BooleanRef deleted, KeyProfileUi ui, String profileId, Dialog editDialog) {
        this.deleted = deleted;
        this.ui = ui;
        this.profileId = profileId;
        this.editDialog = editDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        deleted.element = true;
        KeyProfiles profiles = ui.loadProfiles();
        List<KeyProfile> remaining = new ArrayList<>();
        for (KeyProfile profile : profiles.profiles) {
            if (!profile.id.equals(profileId)) {
                remaining.add(profile);
            }
        }
        Map<String, String> osMap = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : profiles.osMap.entrySet()) {
            if (!entry.getValue().equals(profileId)) {
                osMap.put(entry.getKey(), entry.getValue());
            }
        }
        ui.saveProfiles(new KeyProfiles(remaining, osMap));
        editDialog.dismiss();
    }
}
