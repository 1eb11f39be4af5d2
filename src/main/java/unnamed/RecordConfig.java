package unnamed;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import kotlin.text.StringsKt;

/**
 * The folders of one camera's recordings: videos in primaryDir and snapshots in secondaryDir,
 * under the app's files, one folder per camera device id. The camera view writes into it and
 * CameraRecordingsActivity lists, opens and deletes its files.
 */
public final class RecordConfig {
    public final File primaryDir;
    public final File secondaryDir;
    /** Storage limit of the camera's folders in GB; the recorder sets it from its settings. */
    public volatile int capGb = 10;

    public RecordConfig(Context context, String deviceId) {
        // Ids may hold any character; only safe ones are kept in the folder name, and at most the
        // first 128 of them, as in the per-camera settings keys.
        String key = StringsKt.take(deviceId == null ? "" : deviceId, 128).replaceAll("[^A-Za-z0-9._-]", "_");
        File base = new File(new File(context.getApplicationContext().getFilesDir(), "camera"), key.isEmpty() ? "_" : key);
        primaryDir = new File(base, "recordings");
        secondaryDir = new File(base, "snapshots");
        primaryDir.mkdirs();
        secondaryDir.mkdirs();
    }

    /**
     * The file name in dir, or, when that is taken, the name with "-1" up to "-999" before the
     * extension (the file name patterns allow that suffix).
     */
    public static File childFile(File dir, String name) {
        dir.mkdirs();
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.');
        String stem = dot < 0 ? name : name.substring(0, dot);
        String ext = dot < 0 ? "" : name.substring(dot);
        for (int i = 1; file.exists() && i < 1000; i++) {
            file = new File(dir, stem + "-" + i + ext);
        }
        return file;
    }

    /**
     * Takes a finished recording or snapshot into the store: while both folders together hold more
     * than capGb, the oldest files other than the new one are deleted.
     */
    public final synchronized void addFile(File file) {
        long cap = capGb * 1024L * 1024L * 1024L;
        List<File> files = new ArrayList<>();
        File[] videos = primaryDir.listFiles();
        File[] images = secondaryDir.listFiles();
        if (videos != null) files.addAll(Arrays.asList(videos));
        if (images != null) files.addAll(Arrays.asList(images));
        long total = 0;
        for (File f : files) total += f.length();
        files.sort(Comparator.comparingLong(File::lastModified));
        for (File f : files) {
            if (total <= cap) break;
            if (f.equals(file) || f.getName().endsWith(".part")) continue;
            long size = f.length();
            if (f.delete()) total -= size;
        }
    }

    public final synchronized void delete(File file) {
        file.delete();
    }
}
