/*
 * main passes the mode and duration to the nested Run test through system properties and runs it
 * with JUnitCore so Robolectric supplies the Android environment. It prints each failure's trace
 * and exits with 0 on success, 1 otherwise. Run polls the activity every 100 ms, printing lines
 * only when something changes.
 */
package net.obvolia.anydisplay.display;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import net.obvolia.anydisplay.DisplayActivity;

/**
 * A session by hand (README): DisplayActivity in Robolectric, from the Intent launchHost builds,
 * for the desktop at 127.0.0.1 (the host stand-in at anydisplay.host.port), in the mode of the
 * first argument (extend) for the seconds of the second (30). It prints the screen's status and
 * each dialog as they change, then leaves with back.
 */
public final class StartSession {
    public static void main(String[] args) {
        // Missing arguments fall back to extend mode and 30 seconds.
        System.setProperty("anydisplay.session.mode", args.length > 0 ? args[0] : "extend");
        System.setProperty("anydisplay.session.seconds", args.length > 1 ? args[1] : "30");
        // Run is built by JUnit, so the properties set above are how it gets its arguments.
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class Run {
        @Test
        public void session() throws Exception {
            DisplayActivity activity = DisplaySessionTest.start(System.getProperty("anydisplay.session.mode"));
            String shown = "";
            Dialog dialog = null;
            // Integer.getInteger reads the property; "30" puts the end 30000 ms ahead.
            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("anydisplay.session.seconds");
            while (System.currentTimeMillis() < end && !activity.isFinishing()) {
                // Runs the UI work posted since the last pass, so the status read next is current.
                shadowOf(Looper.getMainLooper()).idle();
                String status = activity.binding.statusTitle.getText() + ": " + activity.binding.statusText.getText();
                if (!status.equals(shown)) System.out.println("screen: " + (shown = status));
                // Compared by identity: only a newly shown dialog object is printed.
                if (ShadowDialog.getLatestDialog() != dialog) {
                    dialog = ShadowDialog.getLatestDialog();
                    System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
                }
                Thread.sleep(100);
            }
            // Back is pressed only when time ran out, not when the activity finished on its own.
            if (!activity.isFinishing()) activity.getOnBackPressedDispatcher().onBackPressed();
            System.out.println("session ended");
        }

        /**
         * Collects the text depth-first, each TextView's text followed by a space; views holding
         * no text add nothing.
         */
        private static String texts(android.view.View view) {
            if (view instanceof android.widget.TextView) return ((android.widget.TextView) view).getText() + " ";
            StringBuilder all = new StringBuilder();
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
                }
            }
            return all.toString();
        }
    }
}
