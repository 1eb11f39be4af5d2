/*
 * Drives ConnectActivity's TURN settings sheet with its own views: it opens the settings tab and
 * the TURN row, ticks the sheet's checkboxes, types the URL, user and password, then clicks
 * buttons found by their visible text. The TurnStandIn started once for the class accepts only
 * user "ada" with password "secret". Because the connection check finishes off the main thread,
 * test() polls the main looper until one of the known result texts appears. Saved settings are
 * then read back both from a freshly started activity and through TurnConfig.
 */
package net.obvolia.anydisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import net.obvolia.anydisplay.nogms.R;
import turn.TurnStandIn;
import unnamed.TurnConfig;

/**
 * Settings -> TURN against the TURN stand-in, through the org.webrtc stand-in's real Allocate:
 * a server is tested (OK), saved and in use across a restart; a URL that doesn't parse and a wrong
 * password are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class TurnSettingsTest {
    static TurnStandIn turn;

    @BeforeClass
    public static void startTurn() throws Exception {
        TestKeyStore.install();
        // If the property is unset, port 0 lets the server pick a free port, and turn.port() then
        // reports the port it really uses.
        turn = new TurnStandIn(Integer.getInteger("anydisplay.turn.port", 0), "ada", "secret", "anydisplay");
    }

    @AfterClass
    public static void stopTurn() {
        turn.close();
    }

    @Test
    public void testsSavesAndUsesServer() {
        ConnectActivity activity = start();
        List<View> sheet = openTurnSettings(activity, "turn:127.0.0.1:" + turn.port(), "secret");
        // The check must succeed before Save is pressed, matching the order a user follows.
        assertEquals(activity.getString(R.string.turn_ok), test(activity, sheet));
        click(sheet, activity.getString(R.string.turn_save));
        // Saving closes the sheet.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The second activity has to read the saved settings from storage, which shows they
        // persist after a restart; exactly one server is on the saved list afterwards.
        ConnectActivity restarted = start();
        assertEquals(restarted.getString(R.string.turn_in_use), restarted.binding.rowEight.value.getText().toString());
        assertEquals("turn:127.0.0.1:" + turn.port(), TurnConfig.loadTurnSettings(restarted).url);
        assertEquals(1, TurnConfig.loadSavedServers(restarted).size());
    }

    @Test
    public void refusesBadUrlAndWrongPassword() {
        ConnectActivity activity = start();
        // The http scheme is refused by the app before any request is sent, so the wrong password
        // has no effect yet.
        List<View> sheet = openTurnSettings(activity, "http://127.0.0.1:" + turn.port(), "wrong");
        click(sheet, activity.getString(R.string.turn_test));
        // Exactly one visible view must carry the scheme error after this first Test click.
        assertEquals(1, withText(sheet, activity.getString(R.string.turn_err_scheme)).size());
        // With the URL fixed and "wrong" still in the password field, the server itself rejects
        // the login, which shows as the auth result.
        fields(sheet).get(1).setText("turn:127.0.0.1:" + turn.port());
        assertEquals(activity.getString(R.string.turn_auth), test(activity, sheet));
    }

    private static ConnectActivity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("net.obvolia.anydisplay.nogms", ConnectActivity.class.getName());
        return Robolectric.buildActivity(ConnectActivity.class, launcher).setup().get();
    }

    /** Settings tab, the TURN row, TURN on, then URL, user and password typed into the sheet. */
    private static List<View> openTurnSettings(ConnectActivity activity, String url, String password) {
        activity.binding.settingsTab.root.performClick();
        activity.binding.rowEight.root.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        // performClick toggles each checkbox, so this turns TURN on only if every checkbox starts
        // unchecked when the sheet opens.
        for (View view : views) {
            if (view instanceof CheckBox) view.performClick();
        }
        // Fields are counted in layout order. Index 0 is left as the sheet fills it, and indexes 1
        // to 3 take the URL, user and password.
        List<EditText> fields = fields(views);
        fields.get(1).setText(url);
        fields.get(2).setText("ada");
        fields.get(3).setText(password);
        return views;
    }

    /** Test, then the main looper runs until the result shows. */
    private static String test(ConnectActivity activity, List<View> sheet) {
        click(sheet, activity.getString(R.string.turn_test));
        // Scheme errors are not in this list, so a URL the app refuses before any request would
        // only end the loop at the 15 second timeout.
        String[] results = {activity.getString(R.string.turn_ok), activity.getString(R.string.turn_auth),
                activity.getString(R.string.turn_no_response)};
        long end = System.currentTimeMillis() + 15_000;
        // The 20 ms sleep gives the worker thread time to post its result, and idle() runs that
        // result on the main looper.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String result : results) {
                if (!withText(sheet, result).isEmpty()) return result;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no TURN test result");
    }

    private static void click(List<View> views, String text) {
        // Throws IndexOutOfBoundsException when no visible view has the text, which fails the test
        // at the missing button.
        withText(views, text).get(0).performClick();
    }

    /**
     * The sheet list is captured when the sheet opens, so a result only counts if it shows in a
     * view that was already in the list at that time.
     */
    private static List<View> withText(List<View> views, String text) {
        List<View> found = new ArrayList<>();
        for (View view : views) {
            // EditText extends TextView, so it is excluded by name; together with the visibility
            // check, only shown labels and buttons can match.
            if (view instanceof TextView && !(view instanceof EditText) && view.getVisibility() == View.VISIBLE
                    && text.contentEquals(((TextView) view).getText())) found.add(view);
        }
        return found;
    }

    private static List<EditText> fields(List<View> views) {
        List<EditText> fields = new ArrayList<>();
        for (View view : views) {
            if (view instanceof EditText) fields.add((EditText) view);
        }
        return fields;
    }

    private static void collect(View view, List<View> out) {
        // Pre-order, parent before children, so the list keeps layout order, which fields() and
        // the index-based typing rely on.
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
