/*
 * Opens the file at the clicked row's position in the activity's recordings list. getOrNull
 * returns null for a position outside the list, so a click with no matching file does nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

import kotlin.collections.CollectionsKt;

import net.obvolia.anydisplay.camera.CameraRecordingsActivity;

public final class RecordingItemClickListener implements AdapterView.OnItemClickListener {
    public final CameraRecordingsActivity activity;

    public RecordingItemClickListener(CameraRecordingsActivity cameraRecordingsActivity) {
        this.activity = cameraRecordingsActivity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        CameraRecordingsActivity cameraRecordingsActivity = this.activity;
        // The list is read when the click happens, so the click uses the current recordings.
        File file = (File) CollectionsKt.getOrNull(cameraRecordingsActivity.recordings, position);
        if (file != null) {
            cameraRecordingsActivity.openRecording(file);
        }
    }
}
