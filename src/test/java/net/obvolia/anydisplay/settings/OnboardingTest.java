package net.obvolia.anydisplay.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.obvolia.anydisplay.OnboardingActivity;
import net.obvolia.anydisplay.nogms.R;

/**
 * Nothing in the app starts OnboardingActivity, so the test starts it: Next pages on (the
 * label follows), the last page's button ends it, and the download button opens the desktop
 * app's download page.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    @Test
    public void pagesAndOpensTheDownloadPage() {
        OnboardingActivity activity = Robolectric.setupActivity(OnboardingActivity.class);
        TextView label = activity.findViewById(R.id.onboardingPageLabel);
        TextView next = activity.findViewById(R.id.onboardingNext);
        assertEquals("1 of 6", label.getText().toString());
        for (int page = 2; page <= 6; page++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page + " of 6", label.getText().toString());
        }
        assertEquals(activity.getString(R.string.onboarding_start), next.getText().toString());

        activity.findViewById(R.id.onboardingDownload).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://app.example/download", view.getDataString());
        next.performClick();
        assertTrue(activity.isFinishing());
    }
}
