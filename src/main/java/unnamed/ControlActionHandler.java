/*
 * Runs one of four editor actions on a TouchPadEditor, chosen by the actionType byte fixed at
 * construction, with g's argument cast to suit that action: 0 relabels the selected pad, 1 adds a
 * new control, 2 adds a named profile, and any other value deletes the active profile. Each branch
 * changes editor state and then calls the editor's persist, rebuild or refresh methods so its
 * views catch up. Every branch returns qs0.a.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class ControlActionHandler implements cx {
    /**
     * Chooses the branch in g; every value other than 0, 1 and 2 falls to the profile-deletion
     * branch.
     */
    public final byte actionType;
    public final TouchPadEditor overlayHost;

    public ControlActionHandler(TouchPadEditor editor, byte actionType) {
        this.actionType = actionType;
        this.overlayHost = editor;
    }

    @Override
    public final Object g(Object arg) {
        qs0 unit = qs0.a;
        TouchPadEditor editor = this.overlayHost;
        switch (this.actionType) {
            case 0: {
                String label = (String) arg;
                PadControl selected = editor.selectedPad();
                if (selected != null) {
                    // Builds a copy of the selected pad that carries the new label and hands it to
                    // updatePad; with no selection the label is dropped.
                    editor.updatePad(PadControl.copy(selected, null, label, 0.0f, 0.0f, 0.0f, 0.0f, null, null, null, null, 0.0f, 4091), true);
                }
                // The rebuild runs even when nothing was selected.
                editor.rebuildEditor();
                return unit;
            }
            case 1: {
                // 0 makes a key control, 1 a mouse button, and any other value a stick.
                int controlKind = (Integer) arg;
                List<PadControl> pads = editor.currentPads();
                int attempts = 0;
                float x = 0.5f;
                float y = 0.4f;
                sa0 position;
                // Nudge the new control diagonally until it no longer sits on an existing one.
                search:
                while (true) {
                    // After ten nudges the current point is used even if it still overlaps a pad.
                    if (attempts >= 10) {
                        position = new sa0(Float.valueOf(x), Float.valueOf(y));
                        break;
                    }
                    if (!pads.isEmpty()) {
                        for (PadControl padControl : pads) {
                            // A pad overlaps when both axes lie within 0.04 of the candidate; with
                            // a pad at (0.52, 0.41), the point (0.5, 0.4) moves to (0.56, 0.46)
                            // and the whole list is checked again from its start.
                            if (Math.abs(padControl.x - x) < 0.04f && Math.abs(padControl.y - y) < 0.04f) {
                                x += 0.06f;
                                // Both axes clamp at 0.9, so once x and y both reach it, further
                                // nudges leave the point in place and only the attempt count
                                // grows.
                                if (x > 0.9f) {
                                    x = 0.9f;
                                }
                                y += 0.06f;
                                if (y > 0.9f) {
                                    y = 0.9f;
                                }
                                attempts++;
                                continue search;
                            }
                        }
                    }
                    position = new sa0(Float.valueOf(x), Float.valueOf(y));
                    break;
                }
                PadControl newControl;
                // position holds boxed Floats, unpacked here through Number.
                float floatValue = ((Number) position.a).floatValue();
                float floatValue2 = ((Number) position.b).floatValue();
                // Each kind gets a fresh random UUID as its id; key controls start with the label
                // for "Space", mouse controls with ButtonSide.LEFT, and sticks with "WASD" and a
                // new StickDirections.
                if (controlKind == 0) {
                    ControlType controlType = ControlType.KEY;
                    String uuid = UUID.randomUUID().toString();
                    newControl = new PadControl(uuid, controlType, KeyNames.label("Space"), floatValue, floatValue2, 0.14f, 0.7f, null, null, null, 0.0f, 3840);
                } else if (controlKind != 1) {
                    ControlType controlType2 = ControlType.STICK;
                    StickDirections directions = new StickDirections();
                    String uuid2 = UUID.randomUUID().toString();
                    newControl = new PadControl(uuid2, controlType2, "WASD", floatValue, floatValue2, 0.3f, 0.7f, null, directions, null, 0.0f, 3456);
                } else {
                    ControlType controlType3 = ControlType.MOUSE;
                    String uuid3 = UUID.randomUUID().toString();
                    newControl = new PadControl(uuid3, controlType3, "L", floatValue, floatValue2, 0.16f, 0.7f, ButtonSide.LEFT, null, null, 0.0f, 3712);
                }
                // The new control joins the pad list before its id is selected, so rebuildEditor
                // sees it as the selected pad.
                editor.replacePads(ug.C0(editor.currentPads(), newControl), true);
                editor.selectedPadId = newControl.id;
                editor.rebuildEditor();
                // Only key controls open the key picker at once, starting from the new control's
                // binding; a PadKeyCallback of kind 2 receives the choice.
                if (controlKind == 0) {
                    editor.showKeyPicker(newControl.binding, new PadKeyCallback(editor, newControl, (byte) 2));
                }
                return unit;
            }
            case 2: {
                String name = (String) arg;
                ProfileSet profiles = editor.profileSet;
                long currentTimeMillis = System.currentTimeMillis();
                // The new profile is stamped with the current time and named through a
                // ProfileNamer of kind 4; the returned ProfileSet replaces the editor's before it
                // is persisted and the profile list refreshed.
                editor.profileSet = profiles.addProfile(currentTimeMillis, new ProfileNamer(name, (byte) 4));
                editor.persistProfiles();
                editor.refreshProfiles();
                return unit;
            }
            default:
                // Only the argument 0 triggers deletion; any other Integer returns without
                // changing anything.
                if (((Integer) arg).intValue() == 0) {
                    ProfileSet profiles = editor.profileSet;
                    long currentTimeMillis = System.currentTimeMillis();
                    List profileList = profiles.profiles;
                    // The last remaining profile is never deleted; with one profile the set is
                    // kept as it is, but the persist and refresh steps below still run.
                    if (profileList.size() > 1) {
                        Profile active = profiles.activeProfile();
                        Iterator iterator = profileList.iterator();
                        // Finds the active profile's position by id, or -1 if no profile has that
                        // id.
                        int activeIndex = 0;
                        while (true) {
                            if (!iterator.hasNext()) {
                                activeIndex = -1;
                                break;
                            }
                            if (((Profile) iterator.next()).id.equals(active.id)) {
                                break;
                            }
                            activeIndex++;
                        }
                        ArrayList remaining = new ArrayList<>();
                        Iterator iterator1 = profileList.iterator();
                        int index = 0;
                        while (iterator1.hasNext()) {
                            Object item = iterator1.next();
                            int nextIndex = index + 1;
                            if (index < 0) {
                                vg.r0();
                                throw null;
                            }
                            // Copies every profile except the one at activeIndex; with -1 nothing
                            // is skipped.
                            if (index != activeIndex) {
                                remaining.add(item);
                            }
                            index = nextIndex;
                        }
                        long modifiedAt = active.modifiedAt;
                        String removedId = active.id;
                        // The deletion time is never earlier than the profile's last modification.
                        long deletedAt = Math.max(currentTimeMillis, modifiedAt);
                        int previousIndex = activeIndex - 1;
                        // The profile just before the deleted one becomes active, or the first if
                        // none precedes it: deleting B from [A, B, C] leaves [A, C] with A active,
                        // while deleting A leaves [B, C] with B active.
                        String nextActiveId = ((Profile) remaining.get(previousIndex >= 0 ? previousIndex : 0)).id;
                        ArrayList keptDeletions = new ArrayList<>();
                        for (Object deletion : profiles.deletions) {
                            // Any earlier deletion record for the same id is dropped, so the new
                            // record is the only one for that id.
                            if (!((ProfileDeletion) deletion).profileId.equals(removedId)) {
                                keptDeletions.add(deletion);
                            }
                        }
                        List deletions = r00.h(ug.C0(keptDeletions, new ProfileDeletion(deletedAt, removedId)));
                        profiles = new ProfileSet(nextActiveId, remaining, deletions);
                    }
                    editor.profileSet = profiles;
                    editor.persistProfiles();
                    // The selection is cleared, and the editor, profile list, pads listener and
                    // overlay are all refreshed, even when no profile was removed.
                    editor.selectedPadId = null;
                    editor.rebuildEditor();
                    editor.refreshProfiles();
                    editor.padsListener.onPadsChanged(editor.currentPads());
                    editor.overlayView.invalidate();
                }
                return unit;
        }
    }
}
