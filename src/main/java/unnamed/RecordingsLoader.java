package unnamed;

import java.io.File;
import java.util.ArrayList;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.camera.CameraRecordingsActivity;

// Kind 0 lists the camera recordings; any other kind probes the local host.
public final class RecordingsLoader extends ContinuationImpl2 implements pw {
    public final byte kind;
    public final BaseActivity activity;

    public RecordingsLoader(BaseActivity baseActivity, yl continuation, byte b) {
        super(continuation);
        this.kind = b;
        this.activity = baseActivity;
    }

    @Override
    public final Object f(Object object, Object object2) {
        switch (this.kind) {
            case 0:
                // Both kinds follow the same path: build a fresh loader for the continuation, then
                // run it.
                return ((RecordingsLoader) create((yl) object2, object)).invokeSuspend(uq0.a);
            default:
                return ((RecordingsLoader) create((yl) object2, object)).invokeSuspend(uq0.a);
        }
    }

    @Override
    public final yl create(yl resultContinuation, Object result) {
        // The copy keeps the activity. Its kind becomes 0 or 1, so any nonzero kind turns into 1.
        switch (this.kind) {
            case 0:
                return new RecordingsLoader(this.activity, resultContinuation, (byte) 0);
            default:
                return new RecordingsLoader(this.activity, resultContinuation, (byte) 1);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.kind) {
            case 0:
                ResultUtils.checkResult(result);
                FileUtils fileUtils = ((CameraRecordingsActivity) this.activity).store;
                if (fileUtils == null) {
                    // A null store never gets past this branch; it ends in a throw.
                    yz.R("store");
                    throw null;
                }
                // listFiles returns null for a missing or unreadable directory, which is treated
                // here as an empty list.
                File[] listFiles = ((File) fileUtils.primaryDir).listFiles();
                if (listFiles == null) {
                    listFiles = new File[0];
                }
                ArrayList arrayList = new ArrayList();
                for (File file : listFiles) {
                    if (FileNames.isRecordingName(file.getName())) {
                        arrayList.add(file);
                    }
                }
                // The secondary directory is filtered by namePattern instead of isRecordingName.
                // Entries with a null name are skipped.
                File[] listFiles2 = ((File) fileUtils.secondaryDir).listFiles();
                if (listFiles2 == null) {
                    listFiles2 = new File[0];
                }
                ArrayList arrayList2 = new ArrayList();
                for (File file2 : listFiles2) {
                    String name = file2.getName();
                    if (name != null && FileNames.namePattern.matches(name)) {
                        arrayList2.add(file2);
                    }
                }
                // The primary matches come first in the joined list, but the final order is set
                // only by the comparator.
                return ListUtils2.sortedWith(ListUtils2.plus(arrayList, arrayList2), new SwitchComparator(new StringComparator((byte) 2), (byte) 1));
            default:
                ResultUtils.checkResult(result);
                return ConnectActivity.probeHost("127.0.0.1");
        }
    }
}
