// DisplayBridge.routeAddress of another app version: it routes through LanAddrValidator and
// IceUtils.TYPE_PATTERN, which exist nowhere, and nothing calls it. Moved here unchanged from
// DisplayBridge.java; kept out of the build (not-built.txt).
package unnamed;

    /**
     * Decides how an address is routed; addresses that are neither public nor eligible
     * for the data channel are handed to the signaling client.
     */
    public void routeAddress(String ip) {
        PacketType udp = PacketType.UDP;
        LanAddrValidator validator = new LanAddrValidator(activity, (byte) 3);
        // Sends the text over the desktop-input data channel; true when it was delivered.
        DisplayEventHandler eligibility = new DisplayEventHandler(activity, (byte) 19);
        Regex typePattern = IceUtils.TYPE_PATTERN;

        // The same TYPE_PATTERN match sets isUdp and selects argument 2 instead of 1 for the
        // public-address check.
        boolean isUdp = typePattern.toPattern().matcher(ip).find();
        Object result;
        try {
            result = (Boolean) validator.isPublicAddress(ip, !typePattern.toPattern().matcher(ip).find() ? 1 : 2);
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }
        // A check that throws counts as not public, so the address falls through to data channel
        // or signaling routing.
        boolean isPublic = (Boolean) (result instanceof Result.Failure ? Boolean.FALSE : result);
        if (!isUdp && isPublic) {
            // Public addresses that don't match the pattern route over UDP alone and are never
            // handed to the signaling client.
            CollectionsKt.listOf(udp);
        } else {
            PacketType route;
            if ((Boolean) eligibility.invoke(ip)) {
                route = PacketType.DATA_CHANNEL;
            } else {
                SignalingClient ws = activity.webrtcSession;
                if (ws != null && ws.connected) {
                    try {
                        ws.executor.execute(new SendMessageTask(ws, ip, (byte) 7));
                    } catch (Throwable ignored) {
                    }
                }
                route = PacketType.SIGNALING;
            }
            // Public addresses keep UDP as the first route, ahead of the data channel or signaling
            // route.
            if (isPublic) {
                CollectionsKt.listOf(new PacketType[]{udp, route});
            } else {
                CollectionsKt.listOf(route);
            }
        }
    }
