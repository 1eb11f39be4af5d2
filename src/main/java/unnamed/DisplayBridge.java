package unnamed;

import net.obvolia.anydisplay.DisplayActivity;

public final class DisplayBridge {
    public final DisplayActivity activity;

    public DisplayBridge(DisplayActivity activity) {
        this.activity = activity;
    }

    /**
     * Hands a message for the given channel to the signaling client's executor.
     * Does nothing while no connected signaling client exists; failures are ignored.
     */
    public void postToChannel(String channel, String payload) {
        SignalingClient ws = activity.signalingClient;
        if (ws == null || !ws.connected) return; // no channel yet — drop, don't throw
        try {
            ws.executor.execute(new SignalingTask(ws, channel, payload, (byte) 10));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Decides how an address is routed; addresses that are neither public nor eligible
     * for the data channel are handed to the signaling client.
     */
    public void routeAddress(String ip) {
        CandidateType udp = CandidateType.UDP;
        LanAddrValidator validator = new LanAddrValidator(activity, (byte) 3);
        DataChannelEligibility eligibility = new DataChannelEligibility(activity, (byte) 19);
        PatternMatcher typePattern = IceUtils.TYPE_PATTERN;

        // The same TYPE_PATTERN match sets isUdp and selects argument 2 instead of 1 for the
        // public-address check.
        boolean isUdp = typePattern.pattern.matcher(ip).find();
        Object result;
        try {
            result = (Boolean) validator.isPublicAddress(ip, !typePattern.pattern.matcher(ip).find() ? 1 : 2);
        } catch (Throwable e) {
            result = new FailureResult(e);
        }
        // A check that throws counts as not public, so the address falls through to data channel
        // or signaling routing.
        boolean isPublic = (Boolean) (result instanceof FailureResult ? Boolean.FALSE : result);
        if (!isUdp && isPublic) {
            // Public addresses that don't match the pattern route over UDP alone and are never
            // handed to the signaling client.
            ListFactory.listOf(udp);
        } else {
            CandidateType route;
            if ((Boolean) eligibility.isIncluded(ip)) {
                route = CandidateType.DATA_CHANNEL;
            } else {
                SignalingClient ws = activity.signalingClient;
                if (ws != null && ws.connected) {
                    try {
                        ws.executor.execute(new SignalingAddressTask(ws, ip, (byte) 7));
                    } catch (Throwable ignored) {
                    }
                }
                route = CandidateType.SIGNALING;
            }
            // Public addresses keep UDP as the first route, ahead of the data channel or signaling
            // route.
            if (isPublic) {
                CollectionHelpersKt.listOf(new CandidateType[]{udp, route});
            } else {
                ListFactory.listOf(route);
            }
        }
    }
}
