package unnamed;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps one TURN allocation on the relay: it resends pending requests, refreshes the allocation
 * before it expires and asks for permissions for peer addresses in batches.
 */
public final class TurnClient
{

    public TurnClient(UiHelper credentials, Transport2 transport, TimeSource clock, StatusLogger logger)
    {
        random = new SecureRandom();
        this.transport = transport;
        this.clock = clock;
        this.logger = logger;
        this.credentials = (Target)StunCodec.parseTarget((String)credentials.delegate);
        username = (String)credentials.container;
        realm = (String)credentials.context;
        pendingRequests = new HashMap();
        pendingPeers = new LinkedHashSet();
        lastSentTimes = new HashMap();
        sentAddresses = new HashSet();
        // This default lifetime applies until a response's LIFETIME attribute replaces it in
        // updateLifetime.
        lifetimeSeconds = 600;
    }

    public final void addAddresses(ArrayList ips)
    {
        if(stopped)
            return;
        Iterator it = ips.iterator();
        do
        {
            if(!it.hasNext())
                break;
            String addr = (String)it.next();
            // Only strings shaped like dotted IPv4 addresses are queued; all others are dropped.
            if(IPV4_PATTERN.matches(addr))
                pendingPeers.add(addr);
        } while(true);
        sendPermissions();
    }

    public final void checkTimers()
    {
        if(stopped)
            return;
        long now = ((Number)clock.compute()).longValue();
        if(!pendingRequests.isEmpty())
        {
            ArrayList doomed = new ArrayList();
            Iterator it = pendingRequests.values().iterator();
            do
            {
                if(!it.hasNext())
                    break;
                Object obj = it.next();
                obj.getClass();
                PendingPacket pending = (PendingPacket)obj;
                // The sequence field holds the last send time. A request is resent after 500 ms
                // without an answer, and on the fifth timeout it is dropped and its callback gets
                // null.
                if(now - pending.sequence >= 500L)
                {
                    int retries = ++pending.retries;
                    if(retries > 4)
                    {
                        it.remove();
                        doomed.add(pending);
                    } else
                    {
                        pending.sequence = now;
                        byte abyte0[] = pending.header;
                        CandidatePair addr = relay;
                        // With no relay, the retry is still counted but nothing is sent.
                        if(addr == null)
                            continue;
                        Transport2 transport2 = transport;
                        String ip = addr.host;
                        Integer integer = addr.port;
                        transport2.send(abyte0, ip, integer);
                    }
                }
            } while(true);
            // Failed requests are reported only after the loop, so a callback that sends a new
            // request does not change pendingRequests during iteration.
            Object obj1;
            PendingPacket pending1;
            for(Iterator iterator = doomed.iterator(); iterator.hasNext(); pending1.sender.accept(null))
            {
                obj1 = iterator.next();
                obj1.getClass();
                pending1 = (PendingPacket)obj1;
            }

        }
        // Expiry is checked first: once past allocationExpiry, the allocation is dropped and no
        // further refreshes or permissions are sent.
        if(allocation != null && !stopped)
            if(now >= allocationExpiry)
            {
                logger.accept("TURN allocation expired; relay dead");
                allocation = null;
            } else
            {
                // While refreshSent stays set, later ticks do not send another refresh.
                if(!refreshSent && now >= refreshDeadline)
                    refresh(lifetimeSeconds);
                if(now >= nextPermissionCheck)
                {
                    // The permission sweep runs at most once every 10 seconds.
                    nextPermissionCheck = now + 10000L;
                    sendPermissions();
                }
            }
    }

    public final void stop()
    {
        if(stopped)
            return;
        // A zero-lifetime refresh releases the allocation. It has to go out before stopped is set,
        // because sendRequest fails at once after a stop.
        if(allocation != null)
            refresh(0);
        stopped = true;
        Object obj = pendingRequests.values();
        obj.getClass();
        // Callbacks iterate a copy because pendingRequests is cleared before they run; each one
        // gets null.
        obj = ListUtils2.toList((Collection)obj);
        pendingRequests.clear();
        BackAction back1;
        for(Iterator iterator = ((List) (obj)).iterator(); iterator.hasNext(); back1.accept(null))
        {
            Object obj1 = iterator.next();
            obj1.getClass();
            PendingPacket pending = (PendingPacket)obj1;
            back1 = pending.sender;
        }

    }

    public final void refresh(int seconds)
    {
        if(allocation == null)
        {
            return;
        } else
        {
            byte abyte0[] = new byte[4];
            IceUtils.writeUint32(seconds, 0, abyte0);
            // A zero lifetime is a release, so it does not count as a sent refresh.
            if(seconds > 0)
                refreshSent = true;
            abyte0 = StunCodec.attribute(13, abyte0);
            sendRequest(4, ListFactory.listOf(abyte0), 0, (new RefreshCallback(seconds, this)));
            return;
        }
    }

    public final void sendPermissions()
    {
        if(allocation == null || stopped)
            return;
        long now = ((Number)clock.compute()).longValue();
        ArrayList unpermissioned = new ArrayList();
        for(Iterator iterator = pendingPeers.iterator(); iterator.hasNext();)
        {
            Object ip = iterator.next();
            String s = (String)ip;
            if(!sentAddresses.contains(s))
            {
                Long lastSent = (Long)lastSentTimes.get(s);
                // An address is requested only if it was never included in a sent batch and was
                // not sent in the last 240000 ms.
                if(lastSent == null || now - lastSent.longValue() >= 0x3a980L)
                    unpermissioned.add(ip);
            }
        }

        // split into batches of at most 16 addresses per request
        int g = unpermissioned.size();
        boolean flag;
        if(g % 16 == 0)
            flag = false;
        else
            flag = true;
        // For example, 35 addresses give three batches of 16, 16 and 3.
        ArrayList groups = new ArrayList(g / 16 + (flag ? 1 : 0));
        for(int i = 0; i >= 0 && i < g; i += 16)
        {
            int b = g - i;
            if(16 <= b)
                b = 16;
            ArrayList group = new ArrayList(b);
            for(int m = 0; m < b; m++)
                group.add(unpermissioned.get(m + i));
            groups.add(group);
        }

        for(Iterator it = groups.iterator(); it.hasNext();)
        {
            List group = (List)it.next();
            // Addresses are marked before the request goes out, so a later sweep does not repeat
            // them.
            sentAddresses.addAll(group);
            ArrayList attrs = new ArrayList(IterableSizes.sizeOf(group));
            for(Iterator addrs = group.iterator(); addrs.hasNext();)
                attrs.add(StunCodec.attribute(18, StunCodec.xorAddress(0, (String)addrs.next())));
            sendRequest(8, attrs, 0, new SwitchingCallback(this, group, (byte)7));
        }
    }

    /**
     * Sends a STUN request to the relay and tracks it by transaction ID. With no relay, or after
     * stop, the callback runs at once with null. With an integrity key, username, nonce and realm
     * attributes are appended and the message is signed.
     */
    public final void sendRequest(int method, List attributes, int nonce, BackAction complete)
    {
        boolean integrity = false;
        if(integrityKey != null)
            integrity = true;
        RequestCallback obj = new RequestCallback(complete, this, nonce, method, attributes);
        if(relay == null || stopped)
        {
            obj.accept(null);
            return;
        }
        byte txId1[] = new byte[12];
        random.nextBytes(txId1);
        byte key[] = integrityKey;
        List signedAttributes = attributes;
        if(integrity && key != null)
        {
            byte abyte0[] = username.getBytes(Encodings.DEFAULT);
            abyte0 = StunCodec.attribute(6, abyte0);
            byte abyte1[] = nonceBytes;
            if(abyte1 == null)
                abyte1 = new byte[0];
            abyte1 = StunCodec.attribute(20, abyte1);
            byte realm1[] = realmBytes;
            signedAttributes = ListUtils2.concat(attributes, CollectionHelpersKt.listOf(new byte[][] {
                abyte0, abyte1, StunCodec.attribute(21, realm1 == null ? new byte[0] : realm1)
            }));
        }
        byte message[] = StunCodec.encode(method, txId1, signedAttributes, integrity ? key : null);
        // This key matches the hex of bytes 8 to 20 of a response, where its transaction ID sits.
        String txKey = StunCodec.toHex(0, 12, txId1);
        long now = ((Number)clock.compute()).longValue();
        PendingPacket pending = new PendingPacket(message, now, integrity ? key : null, obj);
        pendingRequests.put(txKey, pending);
        CandidatePair addr = relay;
        // If relay is null here, the request stays pending, and checkTimers retries it or gives up
        // on it.
        if(addr == null)
            return;
        transport.send(message, addr.host, addr.port);
    }

    /**
     * Returns a CodecFilterFactory only for a Data indication that carries both a peer address and
     * data. A response is matched to its pending request and handed to that request's callback;
     * every other message yields null.
     */
    public final CodecFilterFactory parseResponse(int length, byte data[])
        throws InvalidKeyException, NoSuchAlgorithmException
    {
        if(!IceUtils.isStunMessage(length, data))
            return null;
        int integrityShort = IceUtils.readUint16(0, data);
        HashMap attrs = new HashMap();
        if(length >= 20)
        {
            // The walk stops at the declared length plus the 20-byte header, or at the buffer end
            // if that comes first. Only the first attribute of each type is kept. Values are
            // padded to 4 bytes, so attrLen 5 advances 4 + 5 + 3 = 12.
            int l = Math.min(length, IceUtils.readUint16(2, data) + 20);
            int offset = 20;
            do
            {
                int i = offset + 4;
                if(i > l)
                    break;
                int attrType = IceUtils.readUint16(offset, data);
                int attrLen = IceUtils.readUint16(offset + 2, data);
                // A truncated final attribute is clipped to the received length.
                int k = Math.min(i + attrLen, length);
                if(!attrs.containsKey(Integer.valueOf(attrType)) && k >= i)
                    attrs.put(Integer.valueOf(attrType), ArrayUtilsKt.copyRange(i, k, data));
                offset += (4 - attrLen % 4) % 4 + (attrLen + 4);
            } while(true);
        }
        // Message type 0x0017 is a Data indication. It answers no request, so it is not matched by
        // transaction ID.
        if(integrityShort == 23)
        {
            byte abyte2[] = (byte[])attrs.get(Integer.valueOf(18));
            if(abyte2 != null)
            {
                Allocation result = StunCodec.parseAllocation(abyte2);
                if(result != null)
                {
                    byte payload[] = (byte[])attrs.get(Integer.valueOf(19));
                    if(payload != null)
                        return new CodecFilterFactory(payload, result, (byte)22);
                }
            }
        } else
        {
            String txKey = StunCodec.toHex(8, 20, data);
            PendingPacket pending = (PendingPacket)pendingRequests.get(txKey);
            if(pending != null)
            {
                byte abyte0[] = pending.payload;
                if(abyte0 != null)
                {
                    boolean flag;
                    if(length >= 20)
                    {
                        int k1 = Math.min(length, IceUtils.readUint16(2, data) + 20);
                        int limit2 = 20;
                        do
                        {
                            int i1 = limit2 + 4;
                            if(i1 <= k1)
                            {
                                int attrType = IceUtils.readUint16(limit2, data);
                                int attrLen = IceUtils.readUint16(limit2 + 2, data);
                                // Looks for MESSAGE-INTEGRITY (type 8), whose HMAC-SHA1 value is
                                // 20 bytes long.
                                if(attrType != 8)
                                {
                                    limit2 += (4 - attrLen % 4) % 4 + (attrLen + 4);
                                    continue;
                                }
                                if(attrLen == 20)
                                {
                                    int end = limit2 + 24;
                                    if(end <= k1)
                                    {
                                        // The HMAC covers the bytes before this attribute. For
                                        // example, with the attribute at offset 60, the rewritten
                                        // length is 64: 40 bytes of earlier attributes plus 24 for
                                        // the integrity attribute.
                                        byte signed[] = ArrayUtilsKt.copyRange(0, limit2, data);
                                        limit2 += 4;
                                        // length field covers everything up to and including the integrity attribute
                                        IceUtils.writeUint16(2, limit2, signed);
                                        Mac hmac2 = Mac.getInstance("HmacSHA1");
                                        hmac2.init(new SecretKeySpec(abyte0, "HmacSHA1"));
                                        flag = MessageDigest.isEqual(hmac2.doFinal(signed), ArrayUtilsKt.copyRange(i1, end, data));
                                        break;
                                    }
                                }
                            }
                            flag = false;
                            break;
                        } while(true);
                    } else
                    {
                        flag = false;
                    }
                    // A response without a valid signature is dropped unless StunCodec allows a
                    // missing integrity, and its request stays pending for retries.
                    if(!flag && !StunCodec.allowsMissingIntegrity(integrityShort, attrs))
                        return null;
                }
                pendingRequests.remove(txKey);
                // The flag is true only when a key was held and the HMAC matched.
                pending.sender.accept(new AuthResponse(integrityShort, attrs, abyte0 != null && !StunCodec.allowsMissingIntegrity(integrityShort, attrs)));
                return null;
            }
        }
        return null;
    }

    /**
     * A LIFETIME of at least 4 bytes replaces the lifetime, with a floor of 60 s. For 600 s,
     * expiry is 600000 ms away and refresh comes 60000 ms earlier; for 100 s, refresh comes 50000
     * ms early.
     */
    public final void updateLifetime(AuthResponse response)
    {
        byte abyte0[] = (byte[])response.attrs.get(Integer.valueOf(13));
        if(abyte0 != null)
        {
            if(abyte0.length < 4)
                abyte0 = null;
            if(abyte0 != null)
                lifetimeSeconds = Math.max(60, (int)IceUtils.readUint32(0, abyte0));
        }
        long now = ((Number)clock.compute()).longValue();
        long lifetimeMs = (long)lifetimeSeconds * 1000L;
        allocationExpiry = now + lifetimeMs;
        refreshDeadline = allocationExpiry - Math.min(60000L, lifetimeMs / 2L);
    }

    public static final PatternMatcher IPV4_PATTERN = new PatternMatcher("^\\d{1,3}(\\.\\d{1,3}){3}$");
    public static final PatternMatcher TURN_URI_PATTERN = new PatternMatcher("^turn:(\\[[0-9a-f:.]+]|[a-z0-9.-]+)(?::(\\d{1,5}))?(\\?transport=udp)?$", 0);
    public boolean sessionReady;
    public final BackAction logger;
    public byte[] integrityKey;
    public byte[] realmBytes;
    public byte[] nonceBytes;
    public final LinkedHashSet pendingPeers;
    public final HashMap lastSentTimes;
    public final HashSet sentAddresses;
    public final SecureRandom random;
    public final Target credentials;
    public final String username;
    public final String realm;
    public final HashMap pendingRequests;
    public long allocationExpiry;
    public boolean refreshSent;
    public boolean stopped;
    public int lifetimeSeconds;
    public final TimeSource clock;
    public Allocation allocation;
    public CandidatePair relay;
    public final Transport2 transport;
    public long refreshDeadline;
    public long nextPermissionCheck;
}
