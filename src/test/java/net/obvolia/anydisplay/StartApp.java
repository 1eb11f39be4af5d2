/*
 * Runs the app's launcher activity under Robolectric from a plain main method, renders its window
 * to an image file and prints what the screen shows. main hands the nested Run class to JUnitCore,
 * because only the Robolectric runner builds the Android environment that Run.start needs.
 * Run.start asks the package manager which activity answers the launcher intent, sets that
 * activity up, then sizes, lays out and draws its decor view into a bitmap before walking the view
 * tree for its texts. The process exit code reports whether that single run passed.
 */
package net.obvolia.anydisplay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app in Robolectric, its Android host. It creates the
 * manifest's launcher activity from the launcher Intent, takes it through create, start and
 * resume, saves a PNG of its window to target/start.png and prints the texts on screen.
 */
public final class StartApp {
    public static void main(String[] args) {
        // Calling Run.start directly would fail, since there would be no Robolectric application,
        // package manager or looper to use.
        Result result = JUnitCore.runClasses(Run.class);
        // Failures are printed from their stack traces only; a passing run prints nothing here.
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Exit status 0 means the run passed and 1 means it failed, so scripts can check the
        // result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static final class Run {
        @Test
        public void start() throws Exception {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage("net.obvolia.anydisplay.nogms");
            // The activity class is taken from the manifest's MAIN/LAUNCHER entry for the package
            // rather than named here; if nothing matches, resolveActivity returns null and this
            // line throws NullPointerException.
            Class<?> activityClass = Class.forName(org.robolectric.RuntimeEnvironment.getApplication()
                    .getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
            // Setting the class name makes the intent explicit for the controller, and setup()
            // takes the activity through create, start and resume before get() returns it.
            android.app.Activity activity = Robolectric.buildActivity(activityClass.asSubclass(android.app.Activity.class),
                    launcher.setClassName("net.obvolia.anydisplay.nogms", activityClass.getName())).setup().get();
            View root = activity.getWindow().getDecorView();
            // A window drawn off screen has no size of its own, so exact 1080x2340 pixel specs
            // give it one; the bitmap below is made the same size so the whole window fits it.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 2340);
            Bitmap bitmap = Bitmap.createBitmap(1080, 2340, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            // The target directory must already exist under the working directory, or
            // FileOutputStream throws FileNotFoundException.
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + activityClass.getName() + "; window saved to " + png.getPath());
            printTexts(root);
        }

        private static void printTexts(View view) {
            // A view that is GONE or INVISIBLE is skipped together with its whole subtree, so
            // hidden labels are never printed.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            // Texts are printed depth-first in layout order, and views with empty text are left
            // out.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }
    }
}
