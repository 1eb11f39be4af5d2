package unnamed;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.InetAddress;
import java.util.Set;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.protocol.AccountIdentity;
import net.obvolia.anydisplay.protocol.SameAccountWifiFilter;
import net.obvolia.anydisplay.protocol.ServerAddressResolver;

/**
 * Handles a resolved network service. It drops services from other accounts, picks an address and
 * starts connecting.
 */
public final class ServiceResolveListener implements NsdManager.ResolveListener {
    public final ConnectActivity activity;

    public ServiceResolveListener(ConnectActivity connectActivity) {
        this.activity = connectActivity;
    }

    @Override // android.net.nsd.NsdManager.ResolveListener
    public final void onResolveFailed(NsdServiceInfo nsdServiceInfo, int i) {
        // Only a null check; resolve failures are otherwise ignored.
        nsdServiceInfo.getClass();
    }

    @Override // android.net.nsd.NsdManager.ResolveListener
    public final void onServiceResolved(NsdServiceInfo info) {
        info.getClass();
        // The keys mid, login, aid, asub, ip and ips are read through this router.
        ActionRouter actionRouter = new ActionRouter(info, (byte) 2);
        SameAccountWifiFilter sameAccountWifiFilter = SameAccountWifiFilter.INSTANCE;
        String mid = (String) actionRouter.apply("mid");
        String login = (String) actionRouter.apply("login");
        ConnectActivity activity = this.activity;
        Set allowedAccounts = activity.allowedAccounts;
        String aid = (String) actionRouter.apply("aid");
        AuthManager authManager = activity.authManager;
        if (authManager == null) {
            Intrinsics.requireNotNull("authManager");
            throw null;
        }
        String emailHash = AccountIdentity.INSTANCE.emailHash(authManager.getEmail());
        String asub = (String) actionRouter.apply("asub");
        AuthManager authManager2 = activity.authManager;
        if (authManager2 == null) {
            Intrinsics.requireNotNull("authManager");
            throw null;
        }
        // Services rejected by the same-account filter are dropped without any notice.
        if (!sameAccountWifiFilter.allows(mid, login, allowedAccounts, aid, emailHash, asub, authManager2.getSubjectHash())) {
            return;
        }
        ServerAddressResolver serverAddressResolver = ServerAddressResolver.INSTANCE;
        String ip = (String) actionRouter.apply("ip");
        String ips = (String) actionRouter.apply("ips");
        InetAddress host = info.getHost();
        // Chooses among the advertised ip, the ips list and the resolved host against local LAN
        // addresses. A null result means no usable address, and the service is dropped.
        String strChoose = serverAddressResolver.choose(ip, ips, host != null ? host.getHostAddress() : null, serverAddressResolver.localLanAddresses());
        if (strChoose == null) {
            return;
        }
        // The connection job runs in the activity's scope.
        CompatUtils.startCoroutine(activity.scope, null, new ConnectJob(activity, strChoose, info, actionRouter, null, (byte) 0), 3);
    }
}
