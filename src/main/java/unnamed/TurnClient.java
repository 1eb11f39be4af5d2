/*
 * Runs the client side of a TURN relay over an injected datagram sender, clock and logger.
 * sendRequest builds and signs STUN-style requests, stores each under its hex transaction ID in
 * pendingRequests and sends it to relay. checkTimers resends unanswered requests and fails them in
 * the end, and parseResponse matches answers, checks their HMAC-SHA1 integrity and hands them to
 * the stored callback, or returns peer data. Once allocation is set, checkTimers keeps it alive
 * through refresh and sendPermissions, which requests permissions for the IPv4 peers given to
 * addAddresses. The caller must route incoming datagrams to parseResponse and call checkTimers on
 * a schedule; stop releases the allocation and fails everything still pending.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.text.Regex;
import kotlin.text.RegexOption;

public final class TurnClient
{

    public TurnClient(TurnCreds credentials, Function3<? super byte[], ? super String, ? super Integer, ?> transport, Function0<Long> clock, Function1<? super String, ?> logger)
    {
        random = new SecureRandom();
        this.transport = transport;
        this.clock = clock;
        this.logger = logger;
        this.credentials = StunCodec.parseTarget(credentials.url);
        username = credentials.username;
        password = credentials.password;
        pendingRequests = new HashMap();
        pendingPeers = new LinkedHashSet();
        lastSentTimes = new HashMap();
        sentAddresses = new HashSet();
        // Used for refreshes until a response carries its own lifetime in attribute 13.
        lifetimeSeconds = 600;
    }

    /**
     * Entries that are not dotted IPv4 strings, such as IPv6 literals, are dropped, and
     * pendingPeers being a set keeps a repeated address once; sendPermissions then decides which
     * still need a request.
     */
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
            if(IPV4_PATTERN.matches(addr))
                pendingPeers.add(addr);
        } while(true);
        sendPermissions();
    }

    /**
     * pending.sequence holds the time of the last send, so a request is resent every 500 ms; since
     * retries is incremented before the check, it is sent 5 times in all and failed on the fifth
     * timeout, about 2.5 s after the first send.
     */
    public final void checkTimers()
    {
        if(stopped)
            return;
        long now = clock.invoke();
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
                if(now - pending.sequence >= 500L)
                {
                    int retries = ++pending.retries;
                    if(retries > 4)
                    {
                        // Expired entries are removed through the iterator and collected, so their
                        // callbacks run only after iteration ends; a callback that starts a new
                        // request would otherwise change pendingRequests mid-iteration.
                        it.remove();
                        doomed.add(pending);
                    } else
                    {
                        pending.sequence = now;
                        byte abyte0[] = pending.header;
                        CandidatePair addr = relay;
                        // With no relay the resend is skipped, but the timestamp and retry count
                        // have already advanced.
                        if(addr == null)
                            continue;
                        String ip = addr.address;
                        Integer integer = addr.port;
                        transport.invoke(abyte0, ip, integer);
                    }
                }
            } while(true);
            Object obj1;
            PendingPacket pending1;
            // Each failed request's callback gets null, the same signal sendRequest gives when it
            // cannot send.
            for(Iterator iterator = doomed.iterator(); iterator.hasNext(); pending1.sender.invoke(null))
            {
                obj1 = iterator.next();
                obj1.getClass();
                pending1 = (PendingPacket)obj1;
            }

        }
        // Expiry is checked first, so no refresh is attempted once the time has run out; clearing
        // allocation also stops later refreshes and permission rounds.
        if(allocation != null && !stopped)
            if(now >= allocationExpiry)
            {
                logger.invoke("TURN allocation expired; relay dead");
                allocation = null;
            } else
            {
                // refreshSent keeps a single refresh in flight; the callback in refresh clears it
                // and either moves the deadlines or schedules a retry.
                if(!refreshSent && now >= refreshDeadline)
                    refresh(lifetimeSeconds);
                if(now >= nextPermissionCheck)
                {
                    // nextPermissionCheck starts at 0, so the first call with an allocation sends
                    // permissions at once, then every 10 s.
                    nextPermissionCheck = now + 10000L;
                    sendPermissions();
                }
            }
    }

    /**
     * The release request goes out while stopped is still false, because sendRequest answers null
     * without sending once stopped is set. Its entry in pendingRequests is then failed with the
     * rest, which its callback ignores since seconds is 0.
     */
    public final void stop()
    {
        if(stopped)
            return;
        if(allocation != null)
            refresh(0);
        stopped = true;
        Object obj = pendingRequests.values();
        obj.getClass();
        obj = CollectionsKt.toList((Collection)obj);
        pendingRequests.clear();
        Function1 back1;
        for(Iterator iterator = ((List) (obj)).iterator(); iterator.hasNext(); back1.invoke(null))
        {
            Object obj1 = iterator.next();
            obj1.getClass();
            PendingPacket pending = (PendingPacket)obj1;
            back1 = pending.sender;
        }

    }

    /**
     * Sends method 4 carrying the seconds value as attribute 13, the same attribute updateLifetime
     * reads back; the 0 that stop passes does not set refreshSent.
     */
    public final void refresh(int seconds)
    {
        if(allocation == null)
        {
            return;
        } else
        {
            byte abyte0[] = new byte[4];
            IceUtils.writeUint32(seconds, 0, abyte0);
            if(seconds > 0)
                refreshSent = true;
            abyte0 = StunCodec.attribute(13, abyte0);
            sendRequest(4, CollectionsKt.listOf(abyte0), 0, response -> {
                // Only a real refresh is followed up; the release that stop sends is not.
                if(seconds > 0)
                {
                    refreshSent = false;
                    if(response != null && StunCodec.isSuccess(response.type))
                    {
                        updateLifetime(response);
                    } else
                    {
                        // Tried again in 5 s, while the allocation has not expired.
                        refreshDeadline = clock.invoke() + 5000L;
                        logger.invoke("TURN refresh failed");
                    }
                }
                return Unit.INSTANCE;
            });
            return;
        }
    }

    /**
     * An address already in sentAddresses is skipped; any other is asked for only if lastSentTimes
     * has no time for it or that time is at least 240000 ms (240 s) old.
     */
    public final void sendPermissions()
    {
        if(allocation == null || stopped)
            return;
        long now = clock.invoke();
        ArrayList unpermissioned = new ArrayList();
        for(Iterator iterator = pendingPeers.iterator(); iterator.hasNext();)
        {
            Object ip = iterator.next();
            String s = (String)ip;
            if(!sentAddresses.contains(s))
            {
                Long lastSent = (Long)lastSentTimes.get(s);
                if(lastSent == null || now - lastSent.longValue() >= 0x3a980L)
                    unpermissioned.add(ip);
            }
        }

        // split into batches of at most 16 addresses per request
        int g = unpermissioned.size();
        boolean flag;
        // The batch count rounds up: 37 addresses give 37 / 16 = 2 plus 1 for the remainder, so
        // groups of 16, 16 and 5.
        if(g % 16 == 0)
            flag = false;
        else
            flag = true;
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
            // Addresses are marked before the request goes out, so later calls skip them while
            // they stay in sentAddresses.
            sentAddresses.addAll(group);
            ArrayList attrs = new ArrayList(group.size());
            for(Iterator addrs = group.iterator(); addrs.hasNext();)
                attrs.add(StunCodec.attribute(18, StunCodec.xorAddress(0, (String)addrs.next())));
            sendRequest(8, attrs, 0, new SwitchingCallback(this, group, (byte)7));
        }
    }

    /**
     * nonce counts authentication retries rather than holding a nonce: starting from 0, a
     * challenge re-sends with 1, a second with 2, and at 2 the answer goes to complete, so at most
     * two signed re-sends follow the first send.
     */
    public final void sendRequest(int method, List attributes, int nonce, Function1<? super AuthResponse, ?> complete)
    {
        // Signing is decided from integrityKey at call time; once a challenge has stored a key,
        // every later request is signed from its first send.
        boolean integrity = false;
        if(integrityKey != null)
            integrity = true;
        // A 401 or 438 answer brings the realm and nonce to sign with: the request is sent once
        // more, signed with the long-term key. Every other answer, or null, goes to complete.
        Function1<AuthResponse, Unit> obj = response -> {
            if(response != null && nonce < 2 && !stopped && StunCodec.allowsMissingIntegrity(response.type, response.attrs))
            {
                byte realmValue[] = (byte[])response.attrs.get(Integer.valueOf(20));
                byte nonceValue[] = (byte[])response.attrs.get(Integer.valueOf(21));
                if(realmValue != null && nonceValue != null)
                {
                    realmBytes = realmValue;
                    nonceBytes = nonceValue;
                    integrityKey = StunCodec.longTermKey(username, realmValue, password);
                    sendRequest(method, attributes, nonce + 1, complete);
                    return Unit.INSTANCE;
                }
            }
            complete.invoke(response);
            return Unit.INSTANCE;
        };
        // With no relay or after stop, the callback chain runs at once with null, so callers see
        // the same result as a timed-out request.
        if(relay == null || stopped)
        {
            obj.invoke(null);
            return;
        }
        // The 12 random bytes are the transaction ID; their hex form is the map key that
        // parseResponse rebuilds from bytes 8 to 20 of an answer.
        byte txId1[] = new byte[12];
        random.nextBytes(txId1);
        byte key[] = integrityKey;
        List signedAttributes = attributes;
        if(integrity && key != null)
        {
            // The username goes in as attribute 6 after the caller's attributes, and a realm or
            // nonce not yet received is sent as an empty value.
            byte abyte0[] = username.getBytes(StandardCharsets.UTF_8);
            abyte0 = StunCodec.attribute(6, abyte0);
            byte abyte1[] = realmBytes;
            if(abyte1 == null)
                abyte1 = new byte[0];
            // REALM is attribute 20 and NONCE 21.
            abyte1 = StunCodec.attribute(20, abyte1);
            byte nonce1[] = nonceBytes;
            signedAttributes = CollectionsKt.plus((Collection)attributes, CollectionsKt.listOf(new byte[][] {
                abyte0, abyte1, StunCodec.attribute(21, nonce1 == null ? new byte[0] : nonce1)
            }));
        }
        byte message[] = StunCodec.encode(method, txId1, signedAttributes, integrity ? key : null);
        String txKey = StunCodec.toHex(0, 12, txId1);
        long now = clock.invoke();
        // The entry is stored before transmitting so an immediate answer finds it, and it keeps
        // the signing key so parseResponse verifies the reply with that same key.
        PendingPacket pending = new PendingPacket(message, now, integrity ? key : null, obj);
        pendingRequests.put(txKey, pending);
        CandidatePair addr = relay;
        if(addr == null)
            return;
        transport.invoke(message, addr.address, addr.port);
    }

    /**
     * Returns a pair only for a type 23 message with a parsable attribute 18 and an attribute 19,
     * giving the data and the address it came from; every other message returns null, after any
     * matching request has been answered through its callback.
     */
    public final Pair<byte[], MappedAddress> parseResponse(int length, byte data[])
        throws InvalidKeyException, NoSuchAlgorithmException
    {
        if(!IceUtils.isStunMessage(length, data))
            return null;
        int integrityShort = IceUtils.readUint16(0, data);
        HashMap attrs = new HashMap();
        if(length >= 20)
        {
            // The walk stops at the declared length plus the 20-byte header or at length,
            // whichever is smaller; only the first attribute of each type is kept, and a value is
            // cut short at length.
            int l = Math.min(length, IceUtils.readUint16(2, data) + 20);
            int offset = 20;
            do
            {
                int i = offset + 4;
                if(i > l)
                    break;
                int attrType = IceUtils.readUint16(offset, data);
                int attrLen = IceUtils.readUint16(offset + 2, data);
                int k = Math.min(i + attrLen, length);
                if(!attrs.containsKey(Integer.valueOf(attrType)) && k >= i)
                    attrs.put(Integer.valueOf(attrType), Arrays.copyOfRange(data, i, k));
                // Values are padded to 4 bytes: attrLen 5 adds 3 padding bytes, so offset moves 4
                // + 5 + 3 = 12.
                offset += (4 - attrLen % 4) % 4 + (attrLen + 4);
            } while(true);
        }
        if(integrityShort == 23)
        {
            byte abyte2[] = (byte[])attrs.get(Integer.valueOf(18));
            if(abyte2 != null)
            {
                MappedAddress result = StunCodec.parseAllocation(abyte2);
                if(result != null)
                {
                    byte payload[] = (byte[])attrs.get(Integer.valueOf(19));
                    if(payload != null)
                        return new Pair<>(payload, result);
                }
            }
        } else
        {
            String txKey = StunCodec.toHex(8, 20, data);
            PendingPacket pending = (PendingPacket)pendingRequests.get(txKey);
            if(pending != null)
            {
                // payload is the key the request was signed with; for an unsigned request
                // verification is skipped entirely.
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
                                // Only attribute 8 is checked as the integrity value; it must be
                                // exactly 20 bytes and fit within the declared message, otherwise
                                // verification fails.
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
                                        byte signed[] = Arrays.copyOfRange(data, 0, limit2);
                                        // The length written is offset + 4: for an integrity
                                        // attribute at byte 60 it becomes 64, the 40 bytes of
                                        // attributes before it plus its own 24.
                                        limit2 += 4;
                                        // length field covers everything up to and including the integrity attribute
                                        IceUtils.writeUint16(2, limit2, signed);
                                        Mac hmac2 = Mac.getInstance("HmacSHA1");
                                        hmac2.init(new SecretKeySpec(abyte0, "HmacSHA1"));
                                        // MessageDigest.isEqual compares the computed HMAC with
                                        // the 20 received bytes.
                                        flag = MessageDigest.isEqual(hmac2.doFinal(signed), Arrays.copyOfRange(data, i1, end));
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
                    // A reply that fails verification is dropped unless it is a kind allowed
                    // without integrity; the request stays pending and checkTimers keeps resending
                    // it.
                    if(!flag && !StunCodec.allowsMissingIntegrity(integrityShort, attrs))
                        return null;
                }
                pendingRequests.remove(txKey);
                // The third value is true only for a signed request whose reply passed
                // verification and is not one of the kinds allowed without integrity.
                pending.sender.invoke(new AuthResponse(integrityShort, attrs, abyte0 != null && !StunCodec.allowsMissingIntegrity(integrityShort, attrs)));
                return null;
            }
        }
        return null;
    }

    /**
     * A lifetime under 60 s becomes 60. With 600 s the expiry is now + 600000 ms and the refresh
     * deadline 60000 ms earlier; with 60 s half the lifetime is smaller, so the refresh comes at
     * 30 s. A missing or short attribute 13 keeps the previous lifetimeSeconds.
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
        long now = clock.invoke();
        long lifetimeMs = (long)lifetimeSeconds * 1000L;
        allocationExpiry = now + lifetimeMs;
        refreshDeadline = allocationExpiry - Math.min(60000L, lifetimeMs / 2L);
    }

    /**
     * Checks only the shape: four dot-separated groups of one to three digits.
     */
    public static final Regex IPV4_PATTERN = new Regex("^\\d{1,3}(\\.\\d{1,3}){3}$");
    public static final Regex TURN_URI_PATTERN = new Regex("^turn:(\\[[0-9a-f:.]+]|[a-z0-9.-]+)(?::(\\d{1,5}))?(\\?transport=udp)?$", RegexOption.IGNORE_CASE);
    public boolean sessionReady;
    public final Function1<? super String, ?> logger;
    /**
     * Set together with realmBytes and nonceBytes from a challenge answer, then reused for every
     * later request and reply check.
     */
    public byte[] integrityKey;
    public byte[] realmBytes;
    public byte[] nonceBytes;
    /**
     * Insertion-ordered and without duplicates, so permission batches follow the order in which
     * addresses arrived.
     */
    public final LinkedHashSet pendingPeers;
    public final HashMap lastSentTimes;
    public final HashSet sentAddresses;
    public final SecureRandom random;
    // The TURN server (unresolved) and the long-term credentials.
    public final InetSocketAddress credentials;
    public final String username;
    public final String password;
    /**
     * Outstanding requests by hex transaction ID; filled by sendRequest and emptied by
     * parseResponse, checkTimers and stop.
     */
    public final HashMap pendingRequests;
    /**
     * Milliseconds on the clock's scale, like refreshDeadline, both set by updateLifetime.
     */
    public long allocationExpiry;
    public boolean refreshSent;
    public boolean stopped;
    // Set by the gathering once the allocation attempt has ended, whatever its outcome.
    public boolean finished;
    public int lifetimeSeconds;
    public final Function0<Long> clock;
    // Our relayed address once allocated, and the server it was resolved to.
    public MappedAddress allocation;
    public CandidatePair relay;
    public final Function3<? super byte[], ? super String, ? super Integer, ?> transport;
    public long refreshDeadline;
    public long nextPermissionCheck;
}
