/*
 * Builds and runs an on-screen pad editor laid over a container: a full-size canvas of pads, a
 * toolbar, a scrolling property editor for the selected pad and a draggable floating handle, all
 * inside one panel. Profiles are loaded from preferences once, held in `profiles`, and every
 * change is written back through `profileStore` and pushed to `overlayHost` so the live overlay
 * uses the new pads. Edits arriving while the user is editing or a popup is open wait in
 * `pendingProfile`; `commitPendingProfile` merges them only after edit mode ends and the popup
 * closes. Helpers build the rows, sliders, pickers and popups that `rebuildEditor` places in the
 * editor list.
 */
package unnamed;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.nogms.R;

public final class TouchPadEditor {

	public final DisplayActivity activity;

	public final FrameLayout container;

	/**
	 * Preference store that profiles and handle positions are read from and saved to.
	 */
	public final PreferenceStore profileStore;

	/**
	 * Receives pad-list updates and gives access to the overlay whose gesture tracker is
	 * reconciled on commit.
	 */
	public final ActionDispatcher overlayHost;

	public final FrameLayout panel;

	public final PadCanvas canvas;

	public final LinearLayout toolbar;

	public final TextView profileLabel;

	public final TextView addButton;

	public final TextView doneButton;

	public final TextView editHint;

	public final LinearLayout editorList;

	public final ScrollView editorScroll;

	/**
	 * Floating handle shown outside edit mode; `layoutHandle` places it from saved relative
	 * coordinates.
	 */
	public final FloatingPadView handle;

	/**
	 * Full profile set, including the active id, all entries and the tombstone list; the active
	 * entry supplies the pads being edited.
	 */
	public PadProfile profiles;

	/**
	 * Chooses between the landscape and portrait pad lists of the active profile; also keys the
	 * saved handle position.
	 */
	public IconProfile orientation;

	public DragState dragState;

	/**
	 * Starts as the shared empty set held by `EmptySetHolder`.
	 */
	public Set pressedPadIds;

	public boolean editMode;

	/**
	 * Whether the overlay wants the handle shown; the handle is still hidden while in edit mode.
	 */
	public boolean handleVisible;

	/**
	 * Id of the pad whose properties fill the editor list; cleared whenever the profile or mode
	 * changes.
	 */
	public String selectedPadId;

	/**
	 * Profile set waiting to be merged; it is applied only while not in edit mode and with no
	 * popup open.
	 */
	public PadProfile pendingProfile;

	/**
	 * Dim full-screen layer of the open popup list, or null; while non-null, pending profile
	 * commits are held back.
	 */
	public FrameLayout popupLayer;

	/**
	 * Size of the drawing area; `layoutHandle` does nothing until both width and height are
	 * positive.
	 */
	public float areaWidth;

	public float areaHeight;

	/**
	 * Extra top offset added to the toolbar and editor margins so they sit below any top inset.
	 */
	public int topInset;

	public TouchPadEditor(DisplayActivity activity, FrameLayout container,
			PreferenceStore profileStore, ActionDispatcher overlayHost) {
		PadProfile loaded;
		this.activity = activity;
		this.container = container;
		this.profileStore = profileStore;
		this.overlayHost = overlayHost;
		// A missing or unparsable stored value yields null, which falls back to a single default
		// profile with no tombstones.
		PadProfile parsed = ProfileSupport.parseProfiles(profileStore.prefs.getString("profiles.v1", null));
		if (parsed == null) {
			ProfileEntry defaultEntry = PadHelper.INSTANCE.defaultProfile();
			List items = ProfileSupport.singletonList(defaultEntry);
			loaded = new PadProfile(defaultEntry.id, items, EmptyCollections.LIST);
		} else {
			loaded = parsed;
		}
		profiles = loaded;
		orientation = IconProfile.LANDSCAPE;
		dragState = DragState.NONE;
		pressedPadIds = EmptySetHolder.INSTANCE;
		panel = new FrameLayout(activity);
		canvas = new PadCanvas(this);
		toolbar = new LinearLayout(activity);
		profileLabel = makeButton(this, "", 6);
		addButton = makeButton(this, text(R.string.rc_pad_add), 6);
		doneButton = makeButton(this, text(R.string.rc_pad_done), 4);
		editHint = new TextView(activity);
		editorList = new LinearLayout(activity);
		editorScroll = new ScrollView(activity);
		handle = new FloatingPadView(this);

		// The panel starts GONE (8) and is stacked above siblings by a 6dp elevation.
		panel.setVisibility(8);
		panel.setElevation(dp(6.0f));
		panel.addView(this.canvas, new FrameLayout.LayoutParams(-1, -1));

		this.toolbar.setOrientation(0);
		this.toolbar.setGravity(16);
		this.editHint.setTextColor(Ui.TEXT_SECONDARY);
		this.editHint.setTextSize(12.0f);
		this.editHint.setPadding(dp(8.0f), 0, dp(8.0f), 0);
		// Each toolbar item except the first gets a 6dp start margin, spacing the items evenly.
		Iterable iterateOverItems = CollectionUtilsKt.listOf(new View[]{this.profileLabel, this.addButton, this.editHint, this.doneButton});
		int index = 0;
		for (Object item : iterateOverItems) {
			int nextIndex = index + 1;
			if (index < 0) {
				CollectionUtilsKt.throwIndexOverflow();
				throw null;
			}
			View view = (View) item;
			ViewGroup.MarginLayoutParams itemParams = new LinearLayout.LayoutParams(-2, -2);
			if (index > 0) {
				itemParams.setMarginStart(dp(6.0f));
			}
			this.toolbar.addView(view, itemParams);
			index = nextIndex;
		}
		// Gravity 8388659 is top|start; `updateMargins` later adds the offsets from that corner.
		this.panel.addView(this.toolbar, new FrameLayout.LayoutParams(-2, -2, 8388659));

		this.editorList.setOrientation(1);
		this.editorList.setPadding(dp(12.0f), dp(10.0f), dp(12.0f), dp(12.0f));
		this.editorList.setBackground(Ui.rounded(Color.argb(235, 12, 12, 14), dp(16.0f), Ui.BORDER, dp(1.0f)));
		this.editorScroll.addView(this.editorList);
		this.editorScroll.setVisibility(8);
		// The editor card is 264dp wide, pinned top|end (8388661), starting 52dp down so it clears
		// the toolbar.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp(264.0f), -2, 8388661);
		params.topMargin = dp(52.0f);
		this.panel.addView(this.editorScroll, params);
		this.panel.addView(this.handle, new FrameLayout.LayoutParams(dp(44.0f), dp(44.0f), 8388659));
		// Codes 0, 1 and 2 route the profile label, Done and Add taps to their separate handlers
		// in `EditorClickListener`.
		this.profileLabel.setOnClickListener(new EditorClickListener(this, (byte) 0));
		this.doneButton.setOnClickListener(new EditorClickListener(this, (byte) 1));
		this.addButton.setOnClickListener(new EditorClickListener(this, (byte) 2));
		// Both update calls need the views already attached with their layout params;
		// `updateMargins` only adjusts params it finds to be FrameLayout params.
		updateControls();
		updateMargins();
		this.container.addView(this.panel, new FrameLayout.LayoutParams(-1, -1));
	}

	public static TextView makeButton(TouchPadEditor editor, String label, int flags) {
		// Flag 2 selects the dark fill, flag 4 the primary text colour
		boolean accentFill = (flags & 2) == 0;
		boolean buttonText = (flags & 4) == 0;
		TextView view = new TextView(editor.activity);
		view.setText(label);
		view.setTextSize(13.0f);
		view.setGravity(17);
		view.setTextColor(buttonText ? Ui.BUTTON_TEXT : Ui.TEXT_PRIMARY);
		view.setTypeface(Typeface.create("sans-serif-medium", 0));
		view.setPadding(editor.dp(12.0f), editor.dp(8.0f), editor.dp(12.0f), editor.dp(8.0f));
		view.setMinHeight(editor.dp(36.0f));
		view.setClickable(true);
		view.setFocusable(true);
		float radius = editor.dp(18.0f);
		// The second drawable is the pressed state, a white (-1) rounded shape with the same
		// radius.
		view.setBackground(Ui.pressable(Ui.rounded(accentFill ? Ui.ACCENT : Color.argb(235, 12, 12, 14), radius, Ui.BORDER, editor.dp(1.0f)),
				Ui.rounded(-1, radius, null, 0)));
		return view;
	}

	/**
	 * Maps the five directions to short glyphs in the same ordinal order as `actionLabel`: left,
	 * right, middle, wheel up, wheel down.
	 */
	public static String directionGlyph(Direction action) {
		int ordinal = action.ordinal();
		if (ordinal == 0) {
			return "L";
		} else if (ordinal == 1) {
			return "R";
		} else if (ordinal == 2) {
			return "M";
		} else if (ordinal == 3) {
			return "\u2191";
		} else if (ordinal == 4) {
			return "\u2193";
		}
		WhenChecks.throwUnsupported();
		return null;
	}

	/**
	 * Adds one stick-direction row showing the current key's display name; tapping it goes through
	 * `KeyRowAction`, which receives the key id and `onChange`.
	 */
	public static final void addDirectionRow(TouchPadEditor editor, int titleRes, String keyId, ChangeHandler onChange) {
		editor.editorList.addView(editor.makeRow(editor.text(titleRes), ControlNames.displayName(keyId),
				new KeyRowAction(editor, keyId, onChange, (byte) 14)));
	}

	/**
	 * Resolves the localized name of a mouse action for editor rows and the action picker.
	 */
	public final String actionLabel(Direction direction) {
		int i;
		int ordinal = direction.ordinal();
		if (ordinal == 0) {
			i = R.string.rc_pad_mouse_left;
		} else if (ordinal == 1) {
			i = R.string.rc_pad_mouse_right;
		} else if (ordinal == 2) {
			i = R.string.rc_pad_mouse_middle;
		} else if (ordinal == 3) {
			i = R.string.rc_pad_mouse_wheel_up;
		} else if (ordinal != 4) {
			WhenChecks.throwUnsupported();
			return null;
		} else {
			i = R.string.rc_pad_mouse_wheel_down;
		}
		return text(i);
	}

	/**
	 * Adds a profile copy and makes it active; once 20 entries exist the call is silently ignored.
	 */
	public final void addProfile(ProfileEntry entry) {
		if (profiles.entries.size() >= 20) {
			return;
		}
		PadProfile current = profiles;
		long now = System.currentTimeMillis();
		String newId = entry.id;
		// The new entry is stamped later than both now and its own previous timestamp
		ArrayList entries = ListJoins.plus(current.entries, ProfileEntry.copy(entry, null, null, Math.max(now, entry.updatedAt + 1L), 7));
		ArrayList tombstones = new ArrayList();
		// Any tombstone with the new entry's id is dropped, so the added id has no tombstone left
		// in the set.
		for (Object element : (Iterable) current.tombstones) {
			if (!((Tombstone) element).profileId.equals(newId)) {
				tombstones.add(element);
			}
		}
		profiles = new PadProfile(newId, entries, tombstones);
		saveProfile();
		selectedPadId = null;
		rebuildEditor();
		updateControls();
		overlayHost.updatePads(currentPads());
		canvas.invalidate();
	}

	/**
	 * Merges the deferred profile into the current set and brings the live gesture tracker in line
	 * with the resulting pads. Pointers still held on pads that changed or vanished are released
	 * first, so no key or mouse button stays pressed after a layout swap.
	 */
	public final void commitPendingProfile() {
		boolean profileDataChanged;
		if (editMode || popupLayer != null) {
			return;
		}
		PadProfile pendingCopy = pendingProfile;
		if (pendingCopy != null) {
			pendingProfile = null;
			PadProfile nextProfile = Coroutines.merge(profiles, pendingCopy);
			// Profiles are compared by their serialized form, so a save happens only when the
			// merge actually changed something.
			boolean profileListChanged = !Coroutines.serialize(nextProfile).equals(Coroutines.serialize(profiles));
			profileDataChanged = !Coroutines.serialize(nextProfile).equals(Coroutines.serialize(pendingCopy));
			profiles = nextProfile;
			if (profileListChanged) {
				profileStore.saveProfiles(nextProfile);
			}
			// The selection, the editor list and the canvas are reset because the merged pads may
			// no longer contain the selected id.
			selectedPadId = null;
			updateControls();
			rebuildEditor();
			canvas.invalidate();
			Iterable nextPads = currentPads();
			RemoteControlOverlay overlay = overlayHost.overlay;
			GestureTracker tracker = overlay.pointerRegion;
			LinkedHashMap activePointers = (LinkedHashMap) tracker.activePointers;
			Iterable currentPads = (List) tracker.targets;
			// Both id lookup maps start at no less than 16 buckets, whatever the list sizes.
			int capacity = MapFactory.mapCapacity(CollectionSizes.collectionSizeOrDefault(currentPads));
			if (capacity < 16) {
				capacity = 16;
			}
			LinkedHashMap currentById = new LinkedHashMap(capacity);
			for (Object element : currentPads) {
				currentById.put(((KeyTarget) element).id, element);
			}
			int capacity2 = MapFactory.mapCapacity(CollectionSizes.collectionSizeOrDefault(nextPads));
			if (capacity2 < 16) {
				capacity2 = 16;
			}
			LinkedHashMap nextById = new LinkedHashMap(capacity2);
			for (Object element2 : nextPads) {
				nextById.put(((KeyTarget) element2).id, element2);
			}
			ArrayList stampedPayloads = new ArrayList();
			ArrayList changedSlots = new ArrayList();
			// Each active pointer is checked against the old and new pad with the same id; removed
			// pads or changed type, key or mouse action mark the pointer for release.
			for (Map.Entry entry : (Set<Map.Entry>) activePointers.entrySet()) {
				int pointerId = ((Number) entry.getKey()).intValue();
				SlotBinding binding = (SlotBinding) entry.getValue();
				if (binding instanceof KeyBinding) {
					KeyBinding keyBinding = (KeyBinding) binding;
					String padId = keyBinding.padId;
					KeyTarget currentPad = (KeyTarget) currentById.get(padId);
					KeyTarget nextPad = (KeyTarget) nextById.get(padId);
					if (currentPad != null) {
						String hotKey = currentPad.key;
						Direction stickDir = currentPad.mouseAction;
						TargetShape targetShape = currentPad.type;
						// Ordinal 0 is a key pad and releases its key; ordinal 1 is a mouse pad
						// and releases its action, with null treated as LEFT as in the editor.
						if (nextPad == null || nextPad.type != targetShape || !ObjectChecks.areEqual(nextPad.key, hotKey) || nextPad.mouseAction != stickDir) {
							int padType = targetShape.ordinal();
							if (padType != 0) {
								if (padType == 1) {
									Direction wheelDir = stickDir == null ? Direction.LEFT : stickDir;
									ListAdditions.addAll(stampedPayloads, tracker.releaseDirection(wheelDir));
								}
							} else if (hotKey != null) {
								ListAdditions.addAll(stampedPayloads, tracker.releaseKey(hotKey));
							}
							changedSlots.add(Integer.valueOf(pointerId));
						}
					}
				} else if (binding instanceof StickBinding) {
					StickBinding stickBinding = (StickBinding) binding;
					KeyTarget currentPad2 = (KeyTarget) currentById.get(stickBinding.padId);
					KeyTarget nextPad2 = (KeyTarget) nextById.get(stickBinding.padId);
					// Stick pointers are released when either pad is missing or the type or stick
					// key set differs, and every key the stick currently holds is let go.
					if (currentPad2 == null || nextPad2 == null || nextPad2.type != currentPad2.type || !ObjectChecks.areEqual(nextPad2.stickKeys, currentPad2.stickKeys)) {
						Iterator it = stickBinding.keys.iterator();
						while (it.hasNext()) {
							String stickKey = (String) it.next();
							ListAdditions.addAll(stampedPayloads, tracker.releaseKey(stickKey));
						}
						changedSlots.add(Integer.valueOf(pointerId));
					}
				}
			}
			// Slots are removed after the loop rather than during it so the map is not changed
			// while its entries are being iterated.
			Iterator it2 = changedSlots.iterator();
			while (it2.hasNext()) {
				int slot = ((Number) it2.next()).intValue();
				activePointers.remove(Integer.valueOf(slot));
			}
			// The targets must be swapped before dispatch so the release payloads are sent with
			// the new pad list in place.
			tracker.targets = nextPads;
			tracker.dispatch(stampedPayloads);
			if (!changedSlots.isEmpty()) {
				((ActionDispatcher) tracker.callback).notifyPointersChanged();
			}
			if (profileDataChanged) {
				overlay.sendClipboardText();
			}
		}
	}

	/**
	 * Returns the landscape list only for LANDSCAPE and the portrait list for every other
	 * orientation value.
	 */
	public final List currentPads() {
		PadLayouts variant = profiles.active().layouts;
		IconProfile orientation = this.orientation;
		if (orientation == IconProfile.LANDSCAPE) {
			return variant.landscape;
		}
		return variant.portrait;
	}

	/**
	 * Closing the popup lifts the block on commits, so any pending profile is merged right away
	 * unless edit mode is still on.
	 */
	public final void dismissPopup() {
		FrameLayout popupView = popupLayer;
		if (popupView != null) {
			container.removeView(popupView);
		}
		popupLayer = null;
		commitPendingProfile();
	}

	public final int dp(float value) {
		return Ui.dp(activity, value);
	}

	/**
	 * Linear search of the current orientation's pads; null when no pad has `selectedPadId`.
	 */
	public final KeyTarget findSelectedPad() {
		Object match;
		Iterator it = currentPads().iterator();
		while (true) {
			if (it.hasNext()) {
				Object next = it.next();
				if (ObjectChecks.areEqual(((KeyTarget) next).id, selectedPadId)) {
					match = next;
					break;
				}
			} else {
				match = null;
				break;
			}
		}
		return (KeyTarget) match;
	}

	/**
	 * Restores the handle from preferences stored under "icon.<orientation key>.x/.y"; both keys
	 * must exist, otherwise the default point (1.0, 0.18) is used.
	 */
	public final void layoutHandle() {
		if (!(areaWidth <= 0.0f) && !(areaHeight <= 0.0f)) {
			float handleSize = dp(40.0f);
			float edgeMargin = dp(6.0f);
			String orientationKey = orientation.key;
			String xKey = StringConcat.concat("icon.", orientationKey, ".x");
			String yKey = StringConcat.concat("icon.", orientationKey, ".y");
			SharedPreferences prefs = profileStore.prefs;
			ValuePair saved;
			if (prefs.contains(xKey) && prefs.contains(yKey)) {
				Float savedX = prefs.getFloat(xKey, 1.0f);
				Float savedY = prefs.getFloat(yKey, 0.18f);
				saved = new ValuePair(savedX, savedY);
			} else {
				saved = null;
			}
			// Relative position of the handle, kept inside the visible area
			ValuePair position;
			if (saved != null) {
				position = HandlePlacement.clamp(((Number) saved.first).floatValue(), ((Number) saved.second).floatValue(),
						areaWidth, areaHeight, handleSize, edgeMargin, topInset);
			} else {
				position = HandlePlacement.clamp(1.0f, 0.18f, areaWidth, areaHeight, handleSize, edgeMargin, topInset);
			}
			float relativeX = ((Number) position.first).floatValue();
			float relativeY = ((Number) position.second).floatValue();
			View handleView = this.handle;
			// Relative coordinates become pixels, offset by half the view size so the handle is
			// centred on the point; e.g. x 0.5 on a 1000px area with a 44px handle gives 478.
			handleView.setTranslationX(relativeX * areaWidth - handleView.getLayoutParams().width / 2.0f);
			handleView.setTranslationY(relativeY * areaHeight - handleView.getLayoutParams().height / 2.0f);
		}
	}

	/**
	 * Only the built-in default profile with its untouched stored name is shown localized; renamed
	 * profiles show their own name.
	 */
	public final String profileDisplayName(ProfileEntry profile) {
		String profileName = profile.name;
		if (profile.id.equals("default") && profileName.equals("Default")) {
			return text(R.string.rc_pad_default_profile);
		}
		return profileName;
	}

	/**
	 * Rewrites the active profile's pad list for the current orientation, stamped with the current
	 * time. With `save` false the overlay and canvas still update, but nothing is written to
	 * preferences.
	 */
	public final void replacePads(ArrayList pads, boolean save) {
		IconProfile orientation = this.orientation;
		long now = System.currentTimeMillis();
		profiles = profiles.updateActive(now, new ShareSession(orientation, pads, (byte) 5));
		if (save) {
			saveProfile();
		}
		overlayHost.updatePads(pads);
		canvas.invalidate();
	}

	/**
	 * Keeps the pad order and swaps in `updated` by id; if no id matches, the list is pushed back
	 * unchanged.
	 */
	public final void replacePad(KeyTarget updated, boolean save) {
		Iterable pads = currentPads();
		ArrayList updatedPads = new ArrayList(CollectionSizes.collectionSizeOrDefault(pads));
		Iterator it = pads.iterator();
		while (it.hasNext()) {
			KeyTarget pad = (KeyTarget) it.next();
			Object replaced = ObjectChecks.areEqual(pad.id, updated.id) ? updated : pad;
			updatedPads.add(replaced);
		}
		replacePads(updatedPads, save);
	}

	/**
	 * Clears first, so outside edit mode the editor list is left empty, and with no selection it
	 * holds only a hint.
	 */
	public final void rebuildEditor() {
		ViewGroup list = editorList;
		list.removeAllViews();
		KeyTarget selected = findSelectedPad();
		if (!editMode) {
			return;
		}
		if (selected == null) {
			list.addView(Ui.label(activity, text(R.string.rc_pad_edit_empty), 13.0f, Ui.TEXT_SECONDARY, false));
			return;
		}
		PadShape shape = selected.shape;
		TargetShape type = selected.type;
		// Ordinals 0, 1 and 2 are key, mouse and stick; the same mapping chooses the rows added
		// below.
		int padType = type.ordinal();
		int typeName;
		if (padType != 0) {
			if (padType != 1) {
				if (padType == 2) {
					typeName = R.string.rc_pad_type_stick;
				} else {
					WhenChecks.throwUnsupported();
					return;
				}
			} else {
				typeName = R.string.rc_pad_type_mouse;
			}
		} else {
			typeName = R.string.rc_pad_type_key;
		}
		list.addView(Ui.label(activity, text(typeName), 14.0f, Ui.TEXT_PRIMARY, true));
		String labelName = text(R.string.rc_pad_label);
		String label = selected.label;
		list.addView(makeRow(labelName, label.length() == 0 ? "-" : label, new PadEditAction(this, selected, (byte) 1)));
		int editorType = type.ordinal();
		if (editorType != 0) {
			if (editorType != 1) {
				if (editorType != 2) {
					WhenChecks.throwUnsupported();
					return;
				}
				StickDirections stickDirections = selected.stickKeys;
				// A stick without stick keys is shown with a fresh default `StickDirections`, so
				// all four rows and the diagonals toggle still appear.
				StickDirections directions = stickDirections == null ? new StickDirections() : stickDirections;
				addDirectionRow(this, R.string.rc_pad_dir_up, directions.up, new DirectionHandler((byte) 12));
				addDirectionRow(this, R.string.rc_pad_dir_down, directions.down, new DirectionHandler((byte) 9));
				addDirectionRow(this, R.string.rc_pad_dir_left, directions.left, new DirectionHandler((byte) 10));
				addDirectionRow(this, R.string.rc_pad_dir_right, directions.right, new DirectionHandler((byte) 11));
				list.addView(makeRow(text(R.string.rc_pad_diagonals), text(directions.diagonals ? R.string.rc_game_mode_on : R.string.rc_game_mode_off), new DispatchTask(this, (byte) 9)));
			} else {
				Direction direction = selected.mouseAction;
				if (direction == null) {
					direction = Direction.LEFT;
				}
				String actionName = text(R.string.rc_pad_action);
				list.addView(makeRow(actionName, actionLabel(direction), new PadEditAction(this, selected, (byte) 3)));
			}
		} else {
			String keyName = text(R.string.rc_pad_key);
			String keyId = selected.key;
			list.addView(makeRow(keyName, ControlNames.displayName(keyId == null ? "" : keyId), new PadEditAction(this, selected, (byte) 2)));
		}
		String opacityName = text(R.string.rc_pad_opacity);
		TextView opacityLabel = Ui.label(activity, opacityName, 12.0f, Ui.TEXT_SECONDARY, false);
		opacityLabel.setPadding(0, dp(8.0f), 0, 0);
		list.addView(opacityLabel);
		// Opacity 0.2..1.0 maps onto 0..80; e.g. opacity 0.6 gives (0.4/0.8)*80 = 40.
		float normalizedOpacity = (selected.opacity - 0.2f) / 0.8f;
		list.addView(makeSeekBar(Rounding.roundFloat(normalizedOpacity * 80.0f), 80, new SliderListener(this, (byte) 0)));
		// Sticks have no shape or aspect controls; the aspect slider appears only for rectangular
		// pads.
		if (type != TargetShape.STICK) {
			String shapeName = text(R.string.rc_pad_shape);
			String shapeLabel = text(shape == PadShape.RECT ? R.string.rc_pad_shape_rect : R.string.rc_pad_shape_circle);
			list.addView(makeRow(shapeName, shapeLabel, new PadEditAction(this, selected, (byte) 0)));
			if (shape == PadShape.RECT) {
				String aspectName = text(R.string.rc_pad_aspect);
				TextView aspectLabel = Ui.label(activity, aspectName, 12.0f, Ui.TEXT_SECONDARY, false);
				aspectLabel.setPadding(0, dp(8.0f), 0, 0);
				list.addView(aspectLabel);
				float rawAspect = selected.aspect;
				double minLog = Math.log(0.5d);
				double maxLog = Math.log(6.0d);
				// Aspect maps onto the slider on a log scale; non-finite values fall back to 1
				float aspect = Math.abs(rawAspect) <= Float.MAX_VALUE
						? Clamping.clampFloat((float) (Math.round(rawAspect * 10000.0) / 10000.0), 0.5f, 6.0f) : 1.0f;
				// Example: aspect 1 gives (0 - ln 0.5)/(ln 6 - ln 0.5) ≈ 0.279, so the slider
				// shows 28 of 100; 0.5 shows 0 and 6 shows 100.
				double normalizedAspect = (Math.log(aspect) - minLog) / (maxLog - minLog);
				list.addView(makeSeekBar(Clamping.clampInt(Rounding.roundDouble(normalizedAspect * 100.0), 0, 100), 100, new SliderListener(this, (byte) 1)));
			}
		}
		String sizeName = text(R.string.rc_pad_size);
		TextView sizeLabel = Ui.label(activity, sizeName, 12.0f, Ui.TEXT_SECONDARY, false);
		sizeLabel.setPadding(0, dp(4.0f), 0, 0);
		list.addView(sizeLabel);
		// Size 0.05..0.40 maps onto 0..70; e.g. size 0.19 gives (0.14/0.35)*70 = 28.
		float normalizedSize = (selected.size - 0.05f) / 0.35f;
		list.addView(makeSeekBar(Rounding.roundFloat(normalizedSize * 70.0f), 70, new SliderListener(this, (byte) 2)));
		String deleteName = text(R.string.rc_pad_delete);
		// Flag 2 gives the delete button the dark fill with button text colour.
		TextView deleteButton = makeButton(this, deleteName, 2);
		deleteButton.setOnClickListener(new EditorClickListener(this, (byte) 4));
		ViewGroup.MarginLayoutParams deleteParams = new LinearLayout.LayoutParams(-1, -2);
		deleteParams.topMargin = dp(10.0f);
		list.addView(deleteButton, deleteParams);
	}

	/**
	 * Saves every profile, then debounces the overlay's gamepad sync; removing the pending
	 * runnable before reposting means a burst of saves triggers one sync 500 ms after the last.
	 */
	public final void saveProfile() {
		profileStore.saveProfiles(profiles);
		RemoteControlOverlay overlay = overlayHost.overlay;
		if (overlay.gamepadSyncEnabled && !overlay.disposed) {
			overlay.gamepadSyncPending = true;
			overlay.handler.removeCallbacks(overlay.gamepadSyncRunnable);
			overlay.handler.postDelayed(overlay.gamepadSyncRunnable, 500L);
		}
	}

	/**
	 * Switches the active profile; re-selecting the current id does nothing.
	 */
	public final void selectProfile(String id) {
		if (id.equals(profiles.active().id)) {
			return;
		}
		PadProfile profile = profiles;
		List items = profile.entries;
		boolean hasProfile = false;
		if (items == null || !items.isEmpty()) {
			Iterator it = items.iterator();
			while (it.hasNext()) {
				if (((ProfileEntry) it.next()).id.equals(id)) {
					hasProfile = true;
					break;
				}
			}
		}
		// An unknown id leaves the set unchanged, though it is still saved and the editor is still
		// reset.
		if (hasProfile) {
			profile = PadProfile.copy(profile, id, null, 6);
		}
		profiles = profile;
		profileStore.saveProfiles(profile);
		selectedPadId = null;
		rebuildEditor();
		updateControls();
		overlayHost.updatePads(currentPads());
		canvas.invalidate();
	}

	/**
	 * Entering or leaving edit mode clears any pointer state in the overlay so no input stays held
	 * across the switch.
	 */
	public final void setEditMode(boolean enabled) {
		if (editMode == enabled) {
			return;
		}
		editMode = enabled;
		selectedPadId = null;
		overlayHost.overlay.clearPointerState();
		editorScroll.setVisibility(enabled ? 0 : 8);
		rebuildEditor();
		updateControls();
		canvas.invalidate();
		// `editMode` is already false here, so the deferred profile can now be committed.
		if (!enabled) {
			commitPendingProfile();
		}
	}

	/**
	 * Hiding leaves edit mode and closes any popup, both of which can commit pending changes
	 * before the handle hides.
	 */
	public final void setOverlayVisible(boolean visible) {
		if (handleVisible != visible) {
			if (!visible) {
				if (editMode) {
					setEditMode(false);
				}
				dismissPopup();
			}
			handleVisible = visible;
			updateControls();
			canvas.invalidate();
		}
	}

	/**
	 * Sets a pad's key and, if the label still follows the key, its label; the label is cut to 8
	 * characters.
	 */
	public final void setPadLabel(String id, String keyId) {
		KeyTarget pad;
		Iterable pads = currentPads();
		Iterator it = pads.iterator();
		while (true) {
			pad = null;
			if (it.hasNext()) {
				Object next = it.next();
				if (ObjectChecks.areEqual(((KeyTarget) next).id, id)) {
					pad = (KeyTarget) next;
					break;
				}
			} else {
				break;
			}
		}
		if (pad == null) {
			return;
		}
		KeyTarget selectedPad = pad;
		String previous = selectedPad.label;
		String previousKey = selectedPad.key;
		// An empty label or one that still shows the old key name follows the new key
		if (ObjectChecks.areEqual(previous, ControlNames.displayName(previousKey == null ? "" : previousKey)) || previous.length() == 0) {
			previous = ControlNames.displayName(keyId);
		}
		replacePad(KeyTarget.copy(selectedPad, null, StringTrim.take(8, previous), 0.0f, 0.0f, 0.0f, 0.0f, keyId, null, null, null, 0.0f, 3963), true);
		rebuildEditor();
	}

	public final void showActionPicker(KeyTarget pad) {
		String title = text(R.string.rc_pad_action);
		KeySet directions = Direction.ALL;
		List labels = new ArrayList(CollectionSizes.collectionSizeOrDefault(directions));
		IndexedIterator it = new IndexedIterator(directions, (byte) 0);
		while (it.hasNext()) {
			Direction direction = (Direction) it.next();
			labels.add(actionLabel(direction));
		}
		// The list index of the pad's current action marks which option starts highlighted.
		int initialIndex = directions.indexOf(pad.mouseAction);
		showPopupList(title, labels, initialIndex, new ShareSession(this, directions, (byte) 10));
	}

	public final void showKeyPicker(String currentId, EventSink onSelect) {
		PointerList keys = ControlNames.KEYS;
		String title = text(R.string.rc_pad_key);
		List labels = new ArrayList(CollectionSizes.collectionSizeOrDefault(keys));
		ListIterator it = keys.listIterator(0);
		while (it.hasNext()) {
			ControlEntry entry = (ControlEntry) it.next();
			labels.add(entry.label);
		}
		// Finds the current key's position; -1 when no key matches, in which case the popup
		// scrolls to its first option.
		int index = 0;
		ListIterator it2 = keys.listIterator(0);
		while (true) {
			if (it2.hasNext()) {
				Object next = it2.next();
				if (((ControlEntry) next).id.equals(currentId)) {
					break;
				} else {
					index++;
				}
			} else {
				index = -1;
				break;
			}
		}
		showPopupList(title, labels, index, new ShareSession(onSelect, keys, (byte) 13));
	}

	/**
	 * Shows a modal choice list above the container; any earlier popup is dismissed first, so only
	 * one is open at a time.
	 */
	public final void showPopupList(String title, List labels, int checkedIndex, EventSink onSelect) {
		dismissPopup();
		FrameLayout overlay = new FrameLayout(activity);
		overlay.setBackgroundColor(Color.argb(140, 0, 0, 0));
		overlay.setClickable(true);
		overlay.setFocusable(true);
		overlay.setFocusableInTouchMode(true);
		overlay.setElevation(dp(30.0f));
		// Tapping the dim backdrop is handled by code 3; the card itself is clickable, so taps on
		// it stop at the card.
		overlay.setOnClickListener(new EditorClickListener(this, (byte) 3));
		overlay.setOnKeyListener(new BackKeyListener(this));
		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(1);
		int index = 0;
		View scrollToView = null;
		for (Object item : (Iterable) labels) {
			int nextIndex = index + 1;
			if (index < 0) {
				CollectionUtilsKt.throwIndexOverflow();
				throw null;
			}
			String label = (String) item;
			int optionColor = index == checkedIndex ? -1 : Ui.TEXT_PRIMARY;
			boolean isChecked = index == checkedIndex;
			TextView option = Ui.label(activity, label, 15.0f, optionColor, isChecked);
			option.setPadding(dp(16.0f), dp(11.0f), dp(16.0f), dp(11.0f));
			option.setMinHeight(dp(44.0f));
			option.setGravity(16);
			option.setClickable(true);
			option.setFocusable(true);
			int fillColor = index == checkedIndex ? Ui.SELECTED_FILL : 0;
			option.setBackground(Ui.pressable(Ui.rounded(fillColor, dp(10.0f), (Integer) null, 0), Ui.rounded(-1, dp(10.0f), (Integer) null, 0)));
			option.setOnClickListener(new OptionClickListener(this, onSelect, index));
			// The checked option is the scroll target; with no checked index the first option is
			// used instead.
			if (index == checkedIndex || (scrollToView == null && checkedIndex < 0)) {
				scrollToView = option;
			}
			list.addView(option);
			index = nextIndex;
		}
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(list);

		LinearLayout card = new LinearLayout(activity);
		card.setOrientation(1);
		card.setPadding(dp(8.0f), dp(12.0f), dp(8.0f), dp(8.0f));
		card.setBackground(Ui.rounded(Color.rgb(24, 24, 28), dp(18.0f), Ui.BORDER, dp(1.0f)));
		card.setClickable(true);
		TextView titleView = Ui.label(activity, title, 13.0f, Ui.TEXT_SECONDARY, true);
		titleView.setPadding(dp(16.0f), 0, dp(16.0f), dp(8.0f));
		card.addView(titleView);
		card.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0f));

		int containerHeight = container.getHeight();
		int maxCardHeight = (int) (containerHeight * 0.8f);
		if (maxCardHeight < dp(160.0f)) {
			maxCardHeight = dp(160.0f);
		}
		int containerWidth = container.getWidth();
		FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(Math.min(dp(300.0f), containerWidth - dp(32.0f)), -2, 17);
		int totalContentHeight = dp(44.0f) * labels.size();
		// Example at 1 px per dp: a 1000px container caps the card at 800; 10 options need 64 +
		// 440 = 504 and wrap, while 20 need 944 and get 800.
		cardParams.height = dp(64.0f) + totalContentHeight <= maxCardHeight ? -2 : maxCardHeight;
		overlay.addView(card, cardParams);
		container.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
		popupLayer = overlay;
		// Focusing the layer lets `BackKeyListener` receive key events while the popup is open.
		overlay.requestFocus();
		if (scrollToView != null) {
			scrollToView.requestFocus();
			// Scrolling is posted so it runs after the new list has been laid out and has real
			// positions.
			PostRunnable focusTask = new PostRunnable(scroll, scrollToView, this, (byte) 12);
			scroll.post(focusTask);
		}
	}

	/**
	 * Opens a dialog with one single-line field, cursor at the end and length capped at
	 * `maxLength`; OK hands the text to `onDone` via the dialog listener, and Cancel does nothing.
	 */
	public final void showTextInput(String title, String initial, int maxLength, EventSink onDone) {
		EditText editText = new EditText(activity);
		editText.setText(initial);
		editText.setSelection(editText.getText().length());
		editText.setFilters((InputFilter.LengthFilter[]) new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(maxLength)});
		editText.setSingleLine();
		FrameLayout wrapper = new FrameLayout(activity);
		wrapper.setPadding(dp(20.0f), dp(8.0f), dp(20.0f), 0);
		wrapper.addView(editText);
		DialogBuilder builder = new DialogBuilder(activity);
		((DialogParams) builder.params).title = title;
		((DialogParams) builder.params).view = wrapper;
		builder.setPositiveButton(android.R.string.ok, new ConnectDialogClickListener(onDone, editText, (byte) 3));
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
	}

	public final String text(int resId) {
		return activity.getString(resId);
	}

	/**
	 * Builds an accent-tinted slider; user changes reach `onChange` through `ProgressListener`.
	 */
	public final SeekBar makeSeekBar(int progress, int max, ChangeHandler onChange) {
		SeekBar slider = new SeekBar(activity);
		slider.setMax(max);
		slider.setProgress(progress);
		int accent = Ui.ACCENT;
		slider.setProgressTintList(ColorStateList.valueOf(accent));
		slider.setThumbTintList(ColorStateList.valueOf(accent));
		slider.setOnSeekBarChangeListener(new ProgressListener(onChange));
		return slider;
	}

	/**
	 * Builds a tappable row with the label on the left taking the spare width and the value, with
	 * a down-triangle, on the right, capped at 130dp and ellipsized.
	 */
	public final LinearLayout makeRow(String label, String value, Task2 onClick) {
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(0);
		row.setGravity(16);
		row.setClickable(true);
		row.setFocusable(true);
		row.setMinimumHeight(dp(40.0f));
		row.setPadding(dp(10.0f), 0, dp(10.0f), 0);
		float rowRadius = dp(10.0f);
		row.setBackground(Ui.pressable(Ui.rounded(Ui.SURFACE, rowRadius, (Integer) null, 0), Ui.rounded(-1, rowRadius, (Integer) null, 0)));

		TextView labelView = Ui.label(activity, label, 13.0f, Ui.TEXT_SECONDARY, false);
		labelView.setMaxLines(2);
		labelView.setEllipsize(TextUtils.TruncateAt.END);
		row.addView(labelView, new LinearLayout.LayoutParams(0, -2, 1.0f));

		String valueStr = value.concat(" \u25be");
		TextView controlView = Ui.label(activity, valueStr, 14.0f, Ui.TEXT_PRIMARY, true);
		controlView.setMaxLines(1);
		controlView.setEllipsize(TextUtils.TruncateAt.END);
		controlView.setMaxWidth(dp(130.0f));
		ViewGroup.MarginLayoutParams controlParams = new LinearLayout.LayoutParams(-2, -2);
		controlParams.setMarginStart(dp(8.0f));
		row.addView(controlView, controlParams);
		row.setOnClickListener(new RowClickListener(onClick, (byte) 6));

		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
		rowParams.topMargin = dp(6.0f);
		row.setLayoutParams(rowParams);
		return row;
	}

	/**
	 * Syncs toolbar text and visibility with the mode: toolbar items show only in edit mode, and
	 * the handle only outside it when `handleVisible` is set.
	 */
	public final void updateControls() {
		TextView profileView = profileLabel;
		StringBuilder labelSb = new StringBuilder();
		ProfileEntry activeProfile = profiles.active();
		labelSb.append(profileDisplayName(activeProfile));
		labelSb.append(" ▾");
		String labelText = labelSb.toString();
		profileView.setText(labelText);
		toolbar.setVisibility(editMode ? 0 : 8);
		handle.setVisibility((editMode || !handleVisible) ? 8 : 0);
		addButton.setVisibility(editMode ? 0 : 8);
		doneButton.setVisibility(editMode ? 0 : 8);
		editHint.setVisibility(editMode ? 0 : 8);
		TextView hintView = editHint;
		boolean isLandscape = orientation == IconProfile.LANDSCAPE;
		hintView.setText(text(isLandscape ? R.string.rc_pad_edit_landscape : R.string.rc_pad_edit_portrait));
	}

	/**
	 * Reapplies `topInset` on top of the base 12dp toolbar and 52dp editor offsets; the editor
	 * figure must match the constructor's initial margin.
	 */
	public final void updateMargins() {
		FrameLayout.LayoutParams toolbarParams;
		FrameLayout.LayoutParams editorParams = null;
		ViewGroup.LayoutParams toolbarLp = toolbar.getLayoutParams();
		if (toolbarLp instanceof FrameLayout.LayoutParams) {
			toolbarParams = (FrameLayout.LayoutParams) toolbarLp;
		} else {
			toolbarParams = null;
		}
		if (toolbarParams != null) {
			toolbarParams.topMargin = dp(12.0f) + topInset;
			toolbarParams.setMarginStart(dp(12.0f));
			toolbar.setLayoutParams(toolbarParams);
		}
		ViewGroup.LayoutParams editorLp = editorScroll.getLayoutParams();
		if (editorLp instanceof FrameLayout.LayoutParams) {
			editorParams = (FrameLayout.LayoutParams) editorLp;
		}
		if (editorParams != null) {
			editorParams.topMargin = dp(52.0f) + topInset;
			editorParams.setMarginEnd(dp(12.0f));
			editorScroll.setLayoutParams(editorParams);
		}
	}

}
