/*
 * Routes clicks on the touch pad editor's buttons to the owning TouchPadEditor by kind. Kind 0
 * opens the profile chooser, 1 leaves edit mode, 2 offers the control types to add, and 3
 * dismisses the popup; any other kind deletes the selected pad. Choosers are shown through
 * showPopupList together with the handler built for that list.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.obvolia.anydisplay.nogms.R;

/**
 * Click handler for the touch pad editor's buttons; the kind selects the action.
 */
public final class PadMenuClickListener implements View.OnClickListener {
    public final byte kind;
    public final TouchPadEditor owner;

    public PadMenuClickListener(TouchPadEditor touchPadEditor, byte b) {
        this.kind = b;
        this.owner = touchPadEditor;
    }

    @Override
    public final void onClick(View view) {
        byte b = this.kind;
        int i = -1;
        TouchPadEditor touchPadEditor = this.owner;
        switch (b) {
            case 0: {
                List<ProfileEntry> collection = touchPadEditor.profiles.entries;
                ArrayList arrayList = new ArrayList(CollectionUtils3.collectionSizeOrDefault(collection));
                for (ProfileEntry profileEntry : collection) {
                    // The current profile gets a check mark prefix, and every name comes from
                    // profileDisplayName.
                    arrayList.add((profileEntry.id.equals(touchPadEditor.profiles.current().id) ? "✓ " : "").concat(touchPadEditor.profileDisplayName(profileEntry)));
                }
                // Options are every profile, then new, copy and rename, with delete appended only
                // when more than one profile exists, so the only profile can't be deleted from
                // here. With three profiles the list has 7 entries; with one, 6.
                List options = CollectionsUtils.plus(CollectionsUtils.plus(arrayList, CollectionUtilsKt.listOf(touchPadEditor.text(R.string.rc_pad_profile_new), touchPadEditor.text(R.string.rc_pad_profile_copy), touchPadEditor.text(R.string.rc_pad_profile_rename))), collection.size() > 1 ? Lists.listOf(touchPadEditor.text(R.string.rc_pad_profile_delete)) : EmptyCollections.EMPTY_LIST);
                String text = touchPadEditor.text(R.string.rc_pad_profile);
                // Preselect the currently active profile.
                int i2 = 0;
                // The index stays -1 when no entry matches the current id, and that -1 is what
                // showPopupList receives.
                for (ProfileEntry profileEntry : collection) {
                    if (profileEntry.id.equals(touchPadEditor.profiles.current().id)) {
                        i = i2;
                        break;
                    }
                    i2++;
                }
                touchPadEditor.showPopupList(text, options, i, new ProfileSelectListener(collection, touchPadEditor, (byte) 0));
                return;
            }
            case 1:
                touchPadEditor.setEditMode(false);
                return;
            case 2:
                // Adding is offered only below 40 pads; at 40 or more the click does nothing.
                if (touchPadEditor.currentPads().size() < 40) {
                    touchPadEditor.showPopupList(touchPadEditor.text(R.string.rc_pad_add), CollectionUtilsKt.listOf(touchPadEditor.text(R.string.rc_pad_type_key), touchPadEditor.text(R.string.rc_pad_type_mouse), touchPadEditor.text(R.string.rc_pad_type_stick)), -1, new ControlActionHandler(touchPadEditor, (byte) 1));
                    return;
                }
                return;
            case 3:
                touchPadEditor.dismissPopup();
                return;
            default:
                // Clears the selection first, then keeps every pad whose id differs, replaces the
                // pad list with true and rebuilds the editor; with no selection the click does
                // nothing.
                String str = touchPadEditor.selectedPadId;
                if (str != null) {
                    touchPadEditor.selectedPadId = null;
                    Iterable currentPads = touchPadEditor.currentPads();
                    ArrayList arrayList2 = new ArrayList();
                    for (Object obj : currentPads) {
                        if (!Intrinsics.areEqual(((KeyTarget) obj).id, str)) {
                            arrayList2.add(obj);
                        }
                    }
                    touchPadEditor.replacePads(arrayList2, true);
                    touchPadEditor.rebuildEditor();
                    return;
                }
                return;
        }
    }
}
