/*
 * Handles the outcome of resolving a discovered network service for the connect screen. A resolve
 * that fails because another is running is retried after 300 ms. A resolved service is checked
 * against the signed-in account using its TXT record; then an address is chosen and a connect job
 * is launched in the activity's coroutine scope.
 */
package unnamed;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.protocol.AccountIdentity;
import net.obvolia.anydisplay.protocol.SameAccountWifiFilter;
import net.obvolia.anydisplay.protocol.ServerAddressResolver;

public final class ServiceResolveListener implements NsdManager.ResolveListener {
    public final ConnectActivity activity;

    public ServiceResolveListener(ConnectActivity connectActivity) {
        this.activity = connectActivity;
    }

    @Override // android.net.nsd.NsdManager.ResolveListener
    public final void onResolveFailed(NsdServiceInfo nsdServiceInfo, int i) {
        // getClass() here throws NullPointerException for a null service info.
        nsdServiceInfo.getClass();
        // Before Android 14 one resolve runs at a time, so a service found while another resolves
        // fails with FAILURE_ALREADY_ACTIVE; it is resolved again a little later. Other failures
        // are ignored.
        ConnectActivity activity = this.activity;
        if (i == NsdManager.FAILURE_ALREADY_ACTIVE) {
            activity.handler.postDelayed(() -> {
                NsdManager nsdManager = activity.nsdManager;
                // Retried only while discovery is still running, with a fresh listener.
                if (activity.discovering && nsdManager != null) {
                    nsdManager.resolveService(nsdServiceInfo, new ServiceResolveListener(activity));
                }
            }, 300L);
        }
    }

    @Override // android.net.nsd.NsdManager.ResolveListener
    public final void onServiceResolved(NsdServiceInfo info) {
        info.getClass();
        // The keys mid, login, aid, asub, ip and ips are read through this router: a TXT value as
        // UTF-8, or null when the service does not carry the key.
        Function1<String, String> actionRouter = key -> {
            byte[] value = info.getAttributes().get(key);
            return value != null ? new String(value, StandardCharsets.UTF_8) : null;
        };
        SameAccountWifiFilter sameAccountWifiFilter = SameAccountWifiFilter.INSTANCE;
        String mid = actionRouter.invoke("mid");
        String login = actionRouter.invoke("login");
        ConnectActivity activity = this.activity;
        Set<String> allowedAccounts = activity.accountMachineIds;
        String aid = actionRouter.invoke("aid");
        AuthManager authManager = activity.getAuthManager();
        String emailHash = AccountIdentity.INSTANCE.emailHash(authManager.getEmail());
        String asub = actionRouter.invoke("asub");
        AuthManager authManager2 = activity.getAuthManager();
        // Passes the service's machine and account keys, the activity's allowed machine ids, and
        // the local email and subject hashes. A rejected service is dropped silently.
        if (!sameAccountWifiFilter.allows(mid, login, allowedAccounts, aid, emailHash, asub, authManager2.getSubjectHash())) {
            return;
        }
        ServerAddressResolver serverAddressResolver = ServerAddressResolver.INSTANCE;
        String ip = actionRouter.invoke("ip");
        String ips = actionRouter.invoke("ips");
        InetAddress host = info.getHost();
        // Chooses one address from the advertised ip and ips values, the resolved host address
        // (null if unresolved) and this device's LAN addresses. Null means no usable address.
        String strChoose = serverAddressResolver.choose(ip, ips, host != null ? host.getHostAddress() : null, serverAddressResolver.localLanAddresses());
        if (strChoose == null) {
            return;
        }
        // The job gets the chosen address, the service info and the TXT reader for further keys.
        BuildersKt.launch(activity.coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new ConnectJob(activity, strChoose, info, actionRouter, (byte) 0));
    }
}
