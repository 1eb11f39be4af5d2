package net.obvolia.anydisplay.deck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.DesktopHostStandIn;
import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.DeckActivity;
import net.obvolia.anydisplay.nogms.R;

/**
 * The Deck tab's USB row of the host stand-in opens DeckActivity through openTarget and
 * launchHost; the deck shows the host's keys and icons, a tap comes back as deck-state, a page
 * select shows the other page. Then the gate and the host's refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class DeckTest {
    private DesktopHostStandIn host;
    private ConnectActivity hub;

    @After
    public void tearDown() throws Exception {
        if (hub != null) {
            kotlinx.coroutines.CoroutineScopeKt.cancel(hub.coroutineScope, null);
            if (hub.getServerSocket() != null) hub.getServerSocket().close();
        }
        if (host != null) host.close();
        System.clearProperty("anydisplay.host.port");
    }

    @Test
    public void deckRunsAgainstTheHost() throws Exception {
        startHost();
        // The one exception to the gate: this test gives the stand-in the pro plan (pad module).
        host.deck.tier = "pro";
        Intent intent = tapRow(openHub());
        assertEquals(DeckActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("127.0.0.1", intent.getStringExtra("extra_host"));
        assertTrue(intent.getBooleanExtra("extra_is_pro", false));

        DeckActivity deck = Robolectric.buildActivity(DeckActivity.class, intent).setup().get();
        waitFor(() -> key(deck, "Mic") != null && ((ImageView) key(deck, "Mic").findViewById(R.id.imageDeckIcon)).getDrawable() != null);
        assertEquals("Streaming", deck.binding.titleText.getText().toString());
        assertNotNull(key(deck, "Camera"));

        View mic = key(deck, "Mic");
        long now = SystemClock.uptimeMillis();
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor(() -> key(deck, "Mic on") != null);
        assertEquals("mic down", host.deck.presses.get(0));
        assertTrue(deck.activeButtonIds.contains("mic"));

        deck.binding.nextButton.performClick();
        waitFor(() -> key(deck, "Record") != null);
        assertEquals("2 / 2", deck.binding.pageText.getText().toString());
        assertNull(key(deck, "Mic on"));
        // Live is beyond the pro plan: the host locks it and the key takes no taps.
        assertFalse(key(deck, "Live").isClickable());

        // The profile menu's other profile: the host's layout for it replaces the grid.
        deck.binding.profileAnchor.performClick();
        ViewGroup menu = (ViewGroup) deck.popup.getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if ("Editing".equals(menu.getChildAt(i).getContentDescription())) menu.getChildAt(i).performClick();
        }
        waitFor(() -> key(deck, "Cut") != null);
        assertEquals("Editing", deck.binding.titleText.getText().toString());

        host.deck.push("deck-disconnect");
        waitFor(deck::isFinishing);
    }

    @Test
    public void gateAndRefusals() throws Exception {
        startHost();
        // No paid plan (the stand-in's default): the app answers with the module-required dialog.
        ConnectActivity connect = openHub();
        connect.binding.primaryList.getChildAt(0).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                connect.getString(R.string.module_required_message)));

        // A host too old for the deck: the row and a tap tell to update the computer app.
        host.deck.tier = "pro";
        host.deck.supported = false;
        String update = connect.getString(R.string.deck_host_update_required);
        waitFor(() -> hasText(connect.binding.primaryList, update));
        connect.binding.primaryList.getChildAt(0).performClick();
        waitFor(() -> connect.findViewById(R.id.snackbar_text) != null);
        assertEquals(update, ((TextView) connect.findViewById(R.id.snackbar_text)).getText().toString());
        assertNull(shadowOf(connect).getNextStartedActivity());

        // Another phone took the deck: deck-replaced ends it with its message.
        host.deck.supported = true;
        Intent intent = new Intent(connect, DeckActivity.class).putExtra("extra_host", "127.0.0.1")
                .putExtra("extra_is_pro", true).putExtra("extra_is_ad_free", true);
        DeckActivity deck = Robolectric.buildActivity(DeckActivity.class, intent).setup().get();
        waitFor(() -> key(deck, "Mic") != null);
        host.deck.push("deck-replaced");
        waitFor(() -> deck.binding.messageText.getVisibility() == View.VISIBLE);
        assertEquals(deck.getString(R.string.deck_replaced), deck.binding.messageText.getText().toString());
        assertNull(deck.connection);
    }

    private void startHost() throws Exception {
        host = new DesktopHostStandIn(0, "Deck PC", "machine-deck", 1, "", "");
        System.setProperty("anydisplay.host.port", String.valueOf(host.port()));
    }

    /** The hub on its Deck tab, once the USB probe (each second) lists the stand-in. */
    private ConnectActivity openHub() throws Exception {
        hub = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        hub.accountMachineIds = Collections.singleton("machine-deck");
        hub.binding.deckTab.root.performClick();
        waitFor(() -> hub.binding.primaryList.getChildCount() > 0 && hasText(hub.binding.primaryList, "Deck PC"));
        return hub;
    }

    /** Taps the host's row; the Intent launchHost started. */
    private static Intent tapRow(ConnectActivity connect) throws Exception {
        connect.binding.primaryList.getChildAt(0).performClick();
        waitFor(() -> shadowOf(connect).peekNextStartedActivity() != null);
        return shadowOf(connect).getNextStartedActivity();
    }

    private static View key(DeckActivity deck, String label) {
        ViewGroup grid = deck.binding.bottomAnchor;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (((TextView) child.findViewById(R.id.textDeckLabel)).getText().toString().equals(label)) return child;
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Runs the main looper (100 ms of its clock a step) while the stand-in answers on its threads, until done. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
