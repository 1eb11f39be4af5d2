/*
 * Holds two fixed key tables. specialKeys is an ordered list of sixteen PresetKey entries, each
 * built from a number and a lower-case name. modifierKeyCodes is a set of seven integers. listOf
 * keeps the entries in the order written, and no number appears in both collections.
 */
package unnamed;

import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public abstract class SpecialKeys {


    public static final List specialKeys = CollectionsKt.listOf(new PresetKey[]{new PresetKey(0x75, "meta_left"), new PresetKey(118, "meta_right"), new PresetKey(119, "fn"), new PresetKey(115, "caps_lock"), new PresetKey(57, "alt_left"), new PresetKey(58, "alt_right"), new PresetKey(113, "ctrl_left"), new PresetKey(114, "ctrl_right"), new PresetKey(59, "shift_left"), new PresetKey(60, "shift_right"), new PresetKey(82, "menu"), new PresetKey(116, "scroll_lock"), new PresetKey(143, "num_lock"), new PresetKey(120, "print_screen"), new PresetKey(121, "pause"), new PresetKey(204, "language_switch")});


    public static final Set modifierKeyCodes = SetsKt.setOf(new Integer[]{Integer.valueOf(218), Integer.valueOf(214), Integer.valueOf(213), Integer.valueOf(215), Integer.valueOf(211), Integer.valueOf(212), 63});
}
