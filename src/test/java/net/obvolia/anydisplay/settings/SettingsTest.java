/*
 * Drives the hub's Settings tab through its row views. It picks a language in the row-one dialog,
 * adds a key profile in the row-three dialog, destroys the hub, then starts a fresh one to read
 * both values back. The start helper builds the hub and attaches the P2P side between create and
 * the rest of the lifecycle. The click and find helpers locate a view by its text in a view tree.
 */
package net.obvolia.anydisplay.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.host.P2pSystem;
import net.obvolia.anydisplay.host.WifiDiscoveryTest;
import net.obvolia.anydisplay.nogms.R;

/**
 * In the Settings tab a language is chosen and a key profile is added; both are kept and
 * read back when the hub starts again.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void languageAndKeyProfileAreKept() throws Exception {
        ActivityController<ConnectActivity> controller = start();
        ConnectActivity activity = controller.get();
        activity.binding.settingsTab.root.performClick();

        activity.binding.rowOne.root.performClick();
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 7 is the list entry the later assertion expects back as the tag "de".
        languages.getListView().performItemClick(null, 7, 7);

        activity.binding.rowThree.root.performClick();
        Dialog profiles = ShadowDialog.getLatestDialog();
        click(profiles.getWindow().getDecorView(), activity.getString(R.string.key_profile_new));
        WifiDiscoveryTest.stop(activity);
        // The hub is taken all the way to destroy, so the second start can only see what was kept,
        // not what the first instance held in memory.
        controller.pause().stop().destroy();

        activity = start().get();
        assertEquals("de", activity.currentLanguageTag());
        // The count is 1 because exactly one profile was added above.
        assertEquals(activity.getString(R.string.key_profile_count, 1),
                ((TextView) activity.binding.rowThree.value).getText().toString());
        WifiDiscoveryTest.stop(activity);
    }

    /** The hub, started with the system's Wi-Fi P2P side that its onPause needs. */
    static ActivityController<ConnectActivity> start() {
        ActivityController<ConnectActivity> controller = Robolectric.buildActivity(ConnectActivity.class).create();
        // Attaching must follow create, which makes the activity instance, and precede the
        // start-to-resume steps and the later onPause.
        P2pSystem.attach(controller.get());
        return controller.start().postCreate(null).resume().visible();
    }

    /** Clicks the clickable view that holds the text [text]. */
    static void click(View root, String text) {
        // The text must be present in the tree; the loop below then climbs to the nearest
        // clickable ancestor, such as a row wrapping its label.
        View view = find(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        assertTrue(view.performClick());
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * given text exactly, or null when none matches.
     */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
