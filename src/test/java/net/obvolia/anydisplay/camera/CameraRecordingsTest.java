/*
 * Writes two recording files into the directory that RecordConfig gives device "cam-1", then opens
 * CameraRecordingsActivity for that device and drives its list. The test waits for both entries,
 * clicks one to get a view intent with a content URI, then long-clicks the other and confirms its
 * deletion. The activity reads and changes the store on IO threads, so every check on the list
 * goes through waitFor.
 */
package net.obvolia.anydisplay.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import net.obvolia.anydisplay.nogms.R;
import unnamed.RecordConfig;

/** One camera's recordings listed, opened in a viewer app through the FileProvider, deleted. */
@RunWith(RobolectricTestRunner.class)
public class CameraRecordingsTest {
    @Test
    public void listsOpensAndDeletesRecordings() throws Exception {
        RecordConfig store = new RecordConfig(RuntimeEnvironment.getApplication(), "cam-1");
        File older = new File(store.primaryDir, "2026-12-01_10-00-00.mp4");
        File newer = new File(store.primaryDir, "2026-12-01_11-00-00_motion.mp4");
        Files.write(older.toPath(), new byte[100]);
        Files.write(newer.toPath(), new byte[200]);
        // The older file's timestamp is set long before the newer file's, which was just written,
        // so the two differ in time as well as in name.
        older.setLastModified(1_000_000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraRecordingsActivity.class).putExtra("device", "cam-1");
        CameraRecordingsActivity activity = Robolectric.buildActivity(CameraRecordingsActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.recordingsList);
        // The adapter is filled only after the IO read posts back to the main looper, so its count
        // is checked repeatedly rather than once.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(newer, list.getAdapter().getItem(0));

        // Since the newer file is listed first, position 1 is the older file.
        list.performItemClick(null, 1, 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The URI is made from the FileProvider authority, the device id and the file name, not
        // from the file's path on disk.
        assertEquals("content://net.obvolia.anydisplay.nogms.recordings/camera/cam-1/recordings/" + older.getName(), view.getDataString());

        // The listener is called directly with a null view. Position 0 is the newer file, which
        // the confirmed dialog deletes from disk.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertFalse(newer.exists());
        assertEquals(older, list.getAdapter().getItem(0));
    }

    /** Lets the main looper run while the store is read on the IO threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // On timeout the loop just returns without throwing, so the assertion that follows is what
        // reports the failure.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
