/*
 * A coroutine body for two jobs chosen by kind. invoke always makes a fresh copy through create
 * and runs invokeSuspend once with Unit. create keeps the activity and turns any nonzero kind into
 * 1. Neither branch suspends, so each returns its result directly: a sorted list of media files,
 * or the result of probeUsbHost.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.camera.CameraRecordingsActivity;

// Kind 0 lists the camera recordings; any other kind probes the local host.
public final class RecordingsLoader extends SuspendLambda implements Function2<CoroutineScope, Continuation<Object>, Object> {
    public final byte kind;
    /**
     * For kind 0 this must be a CameraRecordingsActivity, or the cast in invokeSuspend throws.
     */
    public final BaseActivity activity;

    public RecordingsLoader(BaseActivity baseActivity, Continuation continuation, byte b) {
        super(2, continuation);
        this.kind = b;
        this.activity = baseActivity;
    }

    @Override
    public final Object invoke(CoroutineScope object, Continuation<Object> object2) {
        switch (this.kind) {
            case 0:
                // Both cases are the same. The kind only matters in create and invokeSuspend.
                return ((RecordingsLoader) create(object, object2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((RecordingsLoader) create(object, object2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object result, Continuation resultContinuation) {
        switch (this.kind) {
            case 0:
                return new RecordingsLoader(this.activity, resultContinuation, (byte) 0);
            default:
                // Any nonzero kind becomes 1 in the copy.
                return new RecordingsLoader(this.activity, resultContinuation, (byte) 1);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.kind) {
            case 0:
                // If the resumed result holds a failure, it is rethrown here.
                ResultKt.throwOnFailure(result);
                RecordConfig fileUtils = ((CameraRecordingsActivity) this.activity).store;
                if (fileUtils == null) {
                    // store is a lateinit property. Reading it before it is set throws
                    // UninitializedPropertyAccessException naming "store".
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                File[] listFiles = fileUtils.primaryDir.listFiles();
                // listFiles returns null if the directory is missing or unreadable. That case
                // counts as empty instead of failing.
                if (listFiles == null) {
                    listFiles = new File[0];
                }
                ArrayList arrayList = new ArrayList();
                for (File file : listFiles) {
                    // Files in the primary directory are kept only if MediaFiles.isVideoFileName
                    // accepts the name.
                    if (MediaFiles.isVideoFileName(file.getName())) {
                        arrayList.add(file);
                    }
                }
                // The secondary directory (snapshots) is filtered by the image name pattern instead.
                // Entries with a null name are skipped.
                File[] listFiles2 = fileUtils.secondaryDir.listFiles();
                if (listFiles2 == null) {
                    listFiles2 = new File[0];
                }
                ArrayList arrayList2 = new ArrayList();
                for (File file2 : listFiles2) {
                    String name = file2.getName();
                    if (name != null && MediaFiles.imageFileNamePattern.matches(name)) {
                        arrayList2.add(file2);
                    }
                }
                // The primary matches come first in the joined list, but the final order is set
                // only by the comparator: newest first, ties by file name in descending order.
                Comparator<File> newestFirst = Comparator.comparingLong(File::lastModified).reversed();
                // Example: a (mtime 200), b (100) and c (200) sort as c, a, b. The newest come
                // first, and a and c tie, so the name order puts c before a.
                return CollectionsKt.sortedWith(CollectionsKt.plus(arrayList, arrayList2), newestFirst.thenComparing(File::getName, Comparator.reverseOrder()));
            default:
                ResultKt.throwOnFailure(result);
                // Probes the loopback address, not a remote one.
                return ConnectActivity.probeUsbHost("127.0.0.1");
        }
    }
}
