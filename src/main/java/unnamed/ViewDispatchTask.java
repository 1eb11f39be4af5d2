/*
 * Performs one of six UI or I/O actions chosen by opcode, each casting target, arg1 and arg2 to
 * the types that action needs. Cases 0 to 2 work on ConnectActivity: case 0 applies a sign-in
 * result to its binding, and cases 1 and 2 remove, add or update an entry in deviceList and notify
 * its adapters. Case 8 ends a pen hover, case 10 writes a message through SignalingClient, and
 * every other opcode changes a webcam's format. A target or argument of the wrong type fails with
 * ClassCastException at the cast. Apart from case 10's catch, exceptions from the called methods
 * escape run.
 */
package unnamed;

import android.net.nsd.NsdServiceInfo;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import androidx.activity.result.ActivityResult;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Pair;
import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.nogms.R;
import net.obvolia.anydisplay.protocol.MessageEnvelope;
import net.obvolia.anydisplay.protocol.PenPhase;
import net.obvolia.anydisplay.protocol.PenTool;
import net.obvolia.anydisplay.protocol.WebcamControlMessage;


/**
 * Runnable shared by several call sites; {@code opcode} selects the action
 * and the three captured objects are its arguments.
 */
public final class ViewDispatchTask implements Runnable {
    public final byte opcode;
    public final Object target;
    public final Object arg1;
    public final Object arg2;

    public ViewDispatchTask(Object target, Object arg1, Object arg2, byte opcode) {
        this.opcode = opcode;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void run() {
        byte opcode = this.opcode;
        // Stays -1 unless the search in case 1 or 2 finds a match, so a negative value means no
        // entry has that host or name.
        int found = -1;
        // Index counter for case 1's search; it advances past each entry that does not match.
        int counter = 0;
        switch (opcode) {
            case 0:
                {
                    // The sign-in result (SwitchingCallback kind 2): arg1 is the kotlin Result value
                    // (Unit, or a Result.Failure), arg2 the activity result of the sign-in page.
                    // Every access to the binding is null-checked. Running this before the
                    // activity has set its binding throws instead of silently doing nothing.
                    ConnectActivity activity = (ConnectActivity) target;
                    // Only the kind of result matters: it is tested for Result.Failure, and its
                    // value is not read.
                    Object result = arg1;
                    ActivityResult state = (ActivityResult) arg2;
                    ScreenBinding binding = activity.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // The spinner is hidden and the sign-in buttons that signIn hid and disabled
                    // are shown and re-enabled, whether the login succeeded or failed.
                    binding.loadingProgress.setVisibility(View.GONE);
                    binding.signInOptions.setVisibility(View.VISIBLE);
                    ScreenBinding binding1 = activity.binding;
                    if (binding1 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding1.primaryButton.setEnabled(true);
                    ScreenBinding binding2 = activity.binding;
                    if (binding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding2.secondaryButton.setEnabled(true);
                    ScreenBinding binding3 = activity.binding;
                    if (binding3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding3.tertiaryButton.setEnabled(true);
                    // On success the error text is hidden and the account views are redrawn and
                    // the account loaded. On failure the error is shown only when the sign-in page
                    // returned a result code other than 0 (RESULT_CANCELED). When it was
                    // cancelled, the previous error visibility is left as it was.
                    if (!(result instanceof Result.Failure)) {
                        ScreenBinding binding4 = activity.binding;
                        if (binding4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        binding4.authErrorText.setVisibility(8);
                        activity.updateAuthUi();
                        activity.refreshAccountState();
                    } else if (state.getResultCode() != 0) {
                        ScreenBinding binding4 = activity.binding;
                        if (binding4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        binding4.authErrorText.setText(R.string.auth_login_failed);
                        ScreenBinding binding5 = activity.binding;
                        if (binding5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        binding5.authErrorText.setVisibility(0);
                    }
                    return;
                }
            case 1:
                {
                    // Removes the first entry whose host equals host or whose name equals the
                    // service name. Later matches stay, so at most one entry is removed per run.
                    ConnectActivity activity = (ConnectActivity) target;
                    String host = (String) arg1;
                    NsdServiceInfo serviceInfo = (NsdServiceInfo) arg2;
                    ArrayList<ServerInfo> list = activity.deviceList;
                    int size = list.size();
                    int index = 0;
                    while (index < size) {
                        Object o = list.get(index);
                        index++;
                        ServerInfo server = (ServerInfo) o;
                        // Intrinsics.areEqual is null-safe, so a null host matches an entry whose
                        // host is also null.
                        if (Intrinsics.areEqual(server.host, host)
                                || Intrinsics.areEqual(server.name, serviceInfo.getServiceName())) {
                            found = counter;
                            break;
                        }
                        counter++;
                    }
                    // Example: with three entries and a match at index 1, the list shrinks to two.
                    // serverAdapter gets notifyItemRangeRemoved(1, 1), and localDeviceAdapter is
                    // refreshed in full.
                    if (found >= 0) {
                        list.remove(found);
                        RecyclerView.Adapter<?> serverAdapter = activity.serverAdapter;
                        if (serverAdapter == null) {
                            // An unset adapter throws here after the entry has already been
                            // removed from the list.
                            Intrinsics.throwUninitializedPropertyAccessException("serverAdapter");
                            throw null;
                        }
                        serverAdapter.notifyItemRangeRemoved(found, 1);
                        LocalDeviceAdapter directAdapter = activity.localDeviceAdapter;
                        if (directAdapter == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("localDeviceAdapter");
                            throw null;
                        }
                        directAdapter.notifyDataSetChanged();
                        activity.updateEmptyState();
                    }
                    return;
                }
            case 2:
                {
                    ConnectActivity activity = (ConnectActivity) target;
                    // server is the newly resolved entry. The separate host argument is used only
                    // for matching, and the stored entry keeps server's own host.
                    ServerInfo server = (ServerInfo) arg1;
                    String name = server.name;
                    String host = (String) arg2;
                    ArrayList<ServerInfo> list = activity.deviceList;
                    int size = list.size();
                    int scanned = 0;
                    int index = 0;
                    while (index < size) {
                        Object o = list.get(index);
                        index++;
                        ServerInfo existing = (ServerInfo) o;
                        // As in case 1, the first entry matching by host or by name wins; name
                        // here is server's name.
                        if (Intrinsics.areEqual(existing.host, host) || Intrinsics.areEqual(existing.name, name)) {
                            found = scanned;
                            break;
                        }
                        scanned++;
                    }
                    // Unknown servers are appended at size - 1. Known ones are replaced only when
                    // one of the compared fields (deck support, platform, machine id, licence tier and modules, host, name) differs, which avoids redundant change
                    // notifications.
                    if (found < 0) {
                        list.add(server);
                        RecyclerView.Adapter<?> serverAdapter = activity.serverAdapter;
                        if (serverAdapter == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("serverAdapter");
                            throw null;
                        }
                        // Example: after adding to a list of two, last is 2 and the insert is
                        // reported at that index.
                        int last = list.size() - 1;
                        serverAdapter.notifyItemInserted(last);
                        LocalDeviceAdapter directAdapter = activity.localDeviceAdapter;
                        if (directAdapter == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("localDeviceAdapter");
                            throw null;
                        }
                        directAdapter.notifyDataSetChanged();
                        activity.updateEmptyState();
                        // Auto-connect happens once, because the flag is cleared before
                        // connecting. After the add the list is not empty here. The entry used is
                        // the first one, which is not necessarily the server just added, and its
                        // isLicensed value fills both boolean arguments.
                        if (activity.getAutoConnect() && !list.isEmpty()) {
                            activity.setAutoConnect(false);
                            ServerInfo first = list.get(0);
                            String firstName = first.name;
                            activity.requestConnection(first.host, first.isLicensed(), first.isLicensed(), null, "extend");
                        }
                    } else if (list.get(found).supportsDeck != server.supportsDeck
                            || !Intrinsics.areEqual(list.get(found).platform, server.platform)
                            || !Intrinsics.areEqual(list.get(found).machineId, server.machineId)
                            || !Intrinsics.areEqual(list.get(found).tier, server.tier)
                            || !Intrinsics.areEqual(list.get(found).modules, server.modules)
                            || !Intrinsics.areEqual(list.get(found).host, server.host)
                            || !Intrinsics.areEqual(list.get(found).name, name)) {
                        list.set(found, server);
                        RecyclerView.Adapter<?> serverAdapter = activity.serverAdapter;
                        if (serverAdapter == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("serverAdapter");
                            throw null;
                        }
                        // Unlike the add and remove paths, an update notifies only serverAdapter
                        // and leaves localDeviceAdapter as it was.
                        serverAdapter.notifyItemChanged(found);
                        activity.updateEmptyState();
                    }
                    return;
                }
            case 8:
                {
                    PenInputHandler handler = (PenInputHandler) target;
                    PenTool tool = (PenTool) arg1;
                    Pair position = (Pair) arg2;
                    // Cleared before the check, so the pending hover is dropped even when no exit
                    // is sent.
                    handler.pendingHover = null;
                    // An exit is sent only for a pen that is in proximity and not in contact.
                    // inProximity is cleared first, so running this again sends nothing more.
                    if (handler.inProximity && !handler.inContact) {
                        handler.inProximity = false;
                        // The pair's first and second numbers become the first two numeric
                        // arguments; the other numeric arguments are zero and the three flags are
                        // false.
                        handler.sendPacket(PenPhase.PROXIMITY_EXIT, tool, ((Number) position.getFirst()).floatValue(),
                                ((Number) position.getSecond()).floatValue(), 0.0F, 0.0F, 0.0F, 0.0F, 0, false, false, false);
                    }
                    return;
                }
            case 10:
                {
                    SignalingClient client = (SignalingClient) target;
                    String type = (String) arg1;
                    String payload = (String) arg2;
                    // Any Exception from toJson or writeLine is logged as a warning naming the
                    // message type. run then returns normally, so the caller does not learn of the
                    // failure.
                    try {
                        client.writeLine(new MessageEnvelope(type, payload).toJson());
                    } catch (Exception e) {
                        Log.w("SignalingClient", "Failed to send ".concat(type), e);
                    }
                    return;
                }
            default:
                {
                    // Any opcode above 11 or below 0 ends here. The device id is stored before the
                    // webcam's format is changed. The reported state then reads width, height and
                    // frame rate after changeFormat.
                    WebcamStreamer controller = (WebcamStreamer) target;
                    // Every opcode other than 0, 1, 2, 8 and 10 reaches this case, including 3 to
                    // 7, 9 and 11. Each of them must therefore come with a WebcamStreamer target,
                    // a String and a WebcamControlMessage.
                    String deviceId = (String) arg1;
                    WebcamControlMessage message = (WebcamControlMessage) arg2;
                    controller.deviceId = deviceId;
                    controller.changeFormat(message);
                    // sendEvent takes deviceId from the argument, which equals the field just set.
                    controller.sendEvent(
                            new WebcamStarted(deviceId, controller.width, controller.height, controller.fps));
                    return;
                }
        }
    }
}
