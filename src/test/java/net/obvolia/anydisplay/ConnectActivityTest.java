/*
 * Launches ConnectActivity from a launcher intent under Robolectric and checks that clicking the
 * remote tab, then the settings tab, changes its mode and records the settings choice in its
 * preferences.
 */
package net.obvolia.anydisplay;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.ConnectMode;

/** The hub starts from the launcher Intent and its tabs switch the screen. */
@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {
    @Test
    public void startsAndSwitchesTabs() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("net.obvolia.anydisplay.nogms", ConnectActivity.class.getName());
        // setup() drives the activity through create, start and resume, so its binding and tab
        // views exist before the clicks below, and each click is handled synchronously before the
        // assertions run.
        ActivityController<ConnectActivity> controller = Robolectric.buildActivity(ConnectActivity.class, launcher).setup();
        ConnectActivity activity = controller.get();

        activity.binding.remoteTab.root.performClick();
        assertEquals(ConnectMode.REMOTE, activity.mode);
        activity.binding.settingsTab.root.performClick();
        assertEquals(ConnectMode.SETTINGS, activity.mode);
        assertEquals("settings", activity.getPrefs().getString("menu", null));
    }
}
