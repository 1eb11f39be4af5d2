package unnamed;

import java.io.File;

/** Told by a RecordingSink when a recording file has been written completely. */
public interface RecordingListener {
    void onRecordingFinished(File file);
}
