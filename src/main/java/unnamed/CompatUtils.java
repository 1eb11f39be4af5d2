/*
 * Collects unrelated static helpers: trace checks, bounded system-property parsing, binary
 * searches, argument checks, theme and colour lookups, parent-activity intents, an encoder query
 * and a UDP media path. In that path, gatherCandidates finds host, STUN and TURN candidates and
 * returns the TurnClient that sendPacket and processIncomingPacket later take. The relay endpoint
 * stored on that client decides which outgoing packets are wrapped for the relay and which
 * incoming ones are unwrapped as TURN traffic. The abstract class also implements StateCallbacks
 * with two empty hooks.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.BaseBundle;
import android.os.Build;
import android.os.SystemClock;
import android.os.Trace;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.graphics.ColorUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import net.obvolia.anydisplay.nogms.R;

public abstract class CompatUtils implements StateCallbacks {
    /**
     * Filled in lazily by isTraceEnabled before API 29, together with isTagEnabledMethod, so the
     * reflective lookup runs only until it first succeeds.
     */
    public static long traceTagApp;
    public static Method isTagEnabledMethod;
    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];
    /**
     * The order matters: resolveThemeContext reads index 0 first and falls back to index 1 only
     * when index 0 is unset.
     */
    public static final int[] THEME_ATTRS = {16842752, R.attr.theme};
    public static final int[] MATERIAL_THEME_OVERLAY_ATTRS = {R.attr.materialThemeOverlay};
    /**
     * These state sets have the form that ColorStateList.getColorForState takes, the same form as
     * resolveStateColor's state parameter.
     */
    public static final int[] PRESSED_STATE = {16842919};
    public static final int[] FOCUSED_STATE = {16842908};
    public static final int[] SELECTED_PRESSED_STATE = {16842913, 16842919};
    public static final int[] SELECTED_STATE = {16842913};

    public static boolean isTraceEnabled() {
        // From API 29 the public Trace.isEnabled is used, and no reflection is needed.
        if (Build.VERSION.SDK_INT >= 29) {
            return Trace.isEnabled();
        }
        try {
            Method method = isTagEnabledMethod;
            if (method == null) {
                // The tag value and the method are looked up once and reused; if either lookup
                // fails, the cache stays empty and the next call tries again.
                traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
                Class[] parameterTypes = {long.class};
                method = Trace.class.getMethod("isTagEnabled", parameterTypes);
                isTagEnabledMethod = method;
            }
            return (Boolean) method.invoke(null, traceTagApp);
        } catch (Exception e) {
            // A failure inside the invoked method is unwrapped and rethrown, as a RuntimeException
            // if it is not one already. Any other reflection failure just reports tracing as off.
            if (e instanceof InvocationTargetException) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new RuntimeException(cause);
            }
            return false;
        }
    }

    /**
     * Filters MODIFIER_KEYS to the entries that share a bit with tags and whose name differs from
     * packageName. It emits a down event per entry with the bits gathered so far, a down and an up
     * for packageName itself, then up events in reverse order while clearing bits. Example with
     * tags 3 and entries A(1) and B(2): down(1,A), down(3,B), down(3,pkg), up(3,pkg), up(3,B),
     * up(1,A).
     */
    public static List buildFlagEntries(int tags, String packageName, String ownerName) {
        Iterable modifierKeys = ModifierKeys.MODIFIER_KEYS;
        ArrayList matches = new ArrayList<>();
        for (Object element : modifierKeys) {
            Pair match = (Pair) element;
            int meta = ((Number) match.getFirst()).intValue();
            String name = (String) match.getSecond();
            if ((meta & tags) != 0 && !Intrinsics.areEqual(name, packageName)) {
                matches.add(element);
            }
        }
        List returnList = CollectionsKt.createListBuilder();
        int nextMeta = 0;
        int size = matches.size();
        int index = 0;
        while (index < size) {
            Object element = matches.get(index);
            index++;
            Pair match = (Pair) element;
            int meta = ((Number) match.getFirst()).intValue();
            String name = (String) match.getSecond();
            nextMeta |= meta;
            returnList.add(new KeyDownEvent(nextMeta, name, ""));
        }
        returnList.add(new KeyDownEvent(tags, packageName, ownerName));
        returnList.add(new KeyUpEvent(tags, packageName, ownerName));
        // Walking backwards releases the entries in the reverse of their press order. Each up
        // event carries the bits still held before its own bits are cleared.
        ListIterator listIterator = matches.listIterator(matches.size());
        while (true) {
            if (!listIterator.hasPrevious()) {
                return CollectionsKt.build(returnList);
            }
            Pair match = (Pair) listIterator.previous();
            int skippedMeta = ((Number) match.getFirst()).intValue();
            String location = (String) match.getSecond();
            returnList.add(new KeyUpEvent(nextMeta, location, ""));
            nextMeta &= ~skippedMeta;
        }
    }

    /**
     * Grows a value lazily: a null holder becomes the element itself, an ArrayList is appended to
     * in place, and any other single value is replaced by a new list of the old value and the
     * element. Callers must keep the returned object.
     */
    public static final Object appendElement(Object obj, Object element) {
        if (obj == null) {
            return element;
        }
        if (obj instanceof ArrayList) {
            ((ArrayList) obj).add(element);
            return obj;
        }
        ArrayList list = new ArrayList<>(4);
        list.add(obj);
        list.add(element);
        return list;
    }

    public static void sendPacket(DatagramSocket socket, TurnClient turnClient, byte[] data, CandidatePair target) {
        int port = target.port;
        String address = target.address;
        try {
            // Relayed targets are wrapped in a TURN message for the relay's address. If there is
            // no client, allocation or relay endpoint yet, the packet is silently not sent.
            if (target.viaRelay) {
                if (turnClient != null && turnClient.allocation != null) {
                    CandidatePair relayInfo = turnClient.relay;
                    if (relayInfo != null) {
                        // Each relayed message gets a fresh random 12-byte transaction id. The
                        // attributes carry the XOR-encoded peer address and the raw data.
                        byte[] transactionId = new byte[12];
                        turnClient.random.nextBytes(transactionId);
                        byte[] message = StunCodec.encode(22, transactionId,
                                CollectionsKt.listOf(new byte[][]{
                                        StunCodec.attribute(18, StunCodec.xorAddress(port, address)),
                                        StunCodec.attribute(19, data)}),
                                null);
                        socket.send(new DatagramPacket(message, message.length,
                                InetAddress.getByName(relayInfo.address), relayInfo.port));
                    }
                }
            } else {
                socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(address), port));
            }
        } catch (Exception e) {
        }
    }

    /**
     * An unset property, or one hidden by a SecurityException, yields defaultValue without any
     * range check. A set value must parse as a long and lie in minValue..maxValue inclusive, or an
     * IllegalStateException is thrown. For example, "abc" fails to parse, and "0" with a minimum
     * of 1 is out of range.
     */
    public static final long getLongProperty(String name, long defaultValue, long minValue, long maxValue) {
        String str = null;
        try {
            str = System.getProperty(name);
        } catch (SecurityException e) {
        }
        if (str == null) {
            return defaultValue;
        }
        Long parsed = StringsKt.toLongOrNull(str);
        if (parsed == null) {
            throw new IllegalStateException(("System property '" + name + "' has unrecognized value '" + str + "'")
                    .toString());
        }
        long value = parsed;
        if (minValue > value || value > maxValue) {
            throw new IllegalStateException(("System property '" + name + "' should be in range " + minValue + ".."
                    + maxValue + ", but is '" + value + "'").toString());
        }
        return value;
    }

    public static int getIntProperty(String propertyName, int defaultValue, int mask) {
        // The minimum is always 1. The upper bound is Integer.MAX_VALUE only when bit 8 of mask is
        // set, and 2097150 otherwise, so with mask 0 a value of "3000000" throws. The cast is safe
        // because both bounds fit in an int.
        return (int) getLongProperty(propertyName, defaultValue, 1L, (mask & 8) != 0 ? Integer.MAX_VALUE : 2097150);
    }

    public static Context resolveThemeContext(Context context, AttributeSet attributeSet, int defStyleAttr,
            int defStyleRes) {
        TypedArray overlayArray = context.obtainStyledAttributes(attributeSet, MATERIAL_THEME_OVERLAY_ATTRS,
                defStyleAttr, defStyleRes);
        // A zero id means no overlay is declared, and the context is then returned unchanged.
        int overlayThemeId = overlayArray.getResourceId(0, 0);
        overlayArray.recycle();
        // When the context is already a wrapper for this same overlay, no second wrapper is made,
        // so repeated calls do not nest.
        boolean themesMatch = context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getThemeResId() == overlayThemeId;
        if (overlayThemeId != 0 && !themesMatch) {
            ContextThemeWrapper contextWithTheme = new ContextThemeWrapper(context, overlayThemeId);
            // Reapplies the view's own theme attribute on top of the overlay with force set to
            // true, so the explicit theme still wins over the overlay.
            TypedArray themeTypedArray = context.obtainStyledAttributes(attributeSet, THEME_ATTRS);
            int themeResourceId = themeTypedArray.getResourceId(0, 0);
            int fallbackId = themeTypedArray.getResourceId(1, 0);
            themeTypedArray.recycle();
            if (themeResourceId == 0) {
                themeResourceId = fallbackId;
            }
            if (themeResourceId != 0) {
                contextWithTheme.getTheme().applyStyle(themeResourceId, true);
            }
            return contextWithTheme;
        }
        return context;
    }

    public static void beginTraceSection(String sectionName) {
        // Trace.beginSection rejects names longer than 127 characters, so longer names are cut to
        // their first 127.
        Trace.beginSection(sectionName.length() > 127 ? sectionName.substring(0, 127) : sectionName);
    }

    /**
     * Searches the first size entries of an ascending array. It returns the index of a match, or
     * the bitwise complement of the insertion point when there is none. For [1,3,5] and value 4:
     * middle 1 holds 3 so left becomes 2; middle 2 holds 5 so right becomes 1; the loop ends and
     * ~2 = -3 is returned.
     */
    public static final int binarySearchInts(int size, int value, int[] array) {
        int left = 0;
        int right = size - 1;
        while (left <= right) {
            // The unsigned shift halves the sum correctly even if left + right overflows int.
            int middle = (left + right) >>> 1;
            int key = array[middle];
            if (key < value) {
                left = middle + 1;
            } else if (key > value) {
                right = middle - 1;
            } else {
                return middle;
            }
        }
        return ~left;
    }

    /**
     * Same contract as binarySearchInts for longs: a match gives its index, and a miss gives the
     * complement of the insertion point, which is always negative.
     */
    public static final int binarySearchLongs(long[] array, int size, long value) {
        int high = size - 1;
        int low = 0;
        while (low <= high) {
            int centerIndex = (low + high) >>> 1;
            long centerValue = array[centerIndex];
            if (centerValue < value) {
                low = centerIndex + 1;
            } else if (centerValue > value) {
                high = centerIndex - 1;
            } else {
                return centerIndex;
            }
        }
        return ~low;
    }

    /**
     * With no arguments, the shared empty set is returned. Otherwise duplicates collapse into an
     * unmodifiable HashSet with no defined order.
     */
    public static Set setOf(String... values) {
        if (values.length == 0) {
            return Collections.EMPTY_SET;
        }
        return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(values)));
    }

    /**
     * Copies the entries into an insertion-ordered map that is returned unmodifiable. Null keys or
     * values fail the null checks. Any key found in builtInParams is an argument error rather than
     * being skipped.
     */
    public static Map filterAdditionalParameters(Map parameters, Set builtInParams) {
        Map result = new LinkedHashMap<>();
        for (Map.Entry entry : (Set<Map.Entry>) parameters.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            net.openid.appauth.Preconditions.checkNotNull(key, "additional parameter keys cannot be null");
            net.openid.appauth.Preconditions.checkNotNull(value, "additional parameter values cannot be null");
            if (!builtInParams.contains(key)) {
                result.put(key, value);
                continue;
            }
            Preconditions.throwIllegalArgumentMessage("Parameter " + key
                    + " is directly supported via the authorization request builder, use the builder method instead");
            return null;
        }
        return Collections.unmodifiableMap(result);
    }

    public static final void checkBounds(long size, long offset, long byteCount) {
        // Or-ing offset and byteCount sets the sign bit if either is negative, so a single test
        // covers both. Comparing size - offset with byteCount avoids the overflow that offset +
        // byteCount could cause. Example: size 10, offset 4, byteCount 7 fails because 6 < 7.
        if ((offset | byteCount) < 0L || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }

    public static void checkRange(int startIndex, int endIndexExclusive, int collectionSize) {
        // Out-of-range ends throw an index error; start greater than end an argument error.
        if (startIndex < 0 || endIndexExclusive > collectionSize) {
            throw new IndexOutOfBoundsException(
                    "fromIndex: " + startIndex + ", toIndex: " + endIndexExclusive + ", size: " + collectionSize);
        }
        // Equal ends are allowed and describe an empty range.
        if (startIndex <= endIndexExclusive) {
            return;
        }
        Preconditions.throwIllegalArgumentMessage("fromIndex: " + startIndex + " > toIndex: " + endIndexExclusive);
    }

    /**
     * Orders null before any value. The same reference, including two nulls, gives 0 without
     * calling compareTo.
     */
    public static int compareNullable(Comparable left, Comparable right) {
        if (left == right) {
            return 0;
        }
        if (left == null) {
            return -1;
        }
        if (right == null) {
            return 1;
        }
        return left.compareTo(right);
    }

    public static void processIncomingPacket(byte[] data, DatagramPacket packet, TurnClient turnClient,
            PacketHandler packetHandler) throws InvalidKeyException, NoSuchAlgorithmException {
        InetAddress sender = packet.getAddress();
        if (sender != null) {
            String senderAddress = sender.getHostAddress();
            if (senderAddress != null) {
                if (turnClient != null) {
                    int senderPort = packet.getPort();
                    CandidatePair currentRelay = turnClient.relay;
                    // Only a datagram from the exact relay address and port is treated as TURN
                    // traffic. Anything else, including other ports on the relay host, takes the
                    // direct path below.
                    if (currentRelay != null && Intrinsics.areEqual(currentRelay.address, senderAddress)
                            && currentRelay.port == senderPort) {
                        // A null result means the TURN message carried no peer data, so nothing is
                        // delivered. Otherwise the unwrapped payload goes to the handler with the
                        // peer's real address and viaRelay set.
                        Pair turnPayload = turnClient.parseResponse(packet.getLength(), data);
                        if (turnPayload == null) {
                            return;
                        }
                        byte[] payload = (byte[]) turnPayload.getFirst();
                        MappedAddress origin = (MappedAddress) turnPayload.getSecond();
                        packetHandler.handlePacket(payload, payload.length,
                                new CandidatePair(origin.address, origin.port, true));
                        return;
                    }
                }
                // Stray STUN messages on the direct path are dropped. Everything else is delivered
                // with packet.getLength(), because data may be larger than what was received.
                if (!IceUtils.isStunMessage(packet.getLength(), data)) {
                    packetHandler.handlePacket(data, packet.getLength(),
                            new CandidatePair(senderAddress, packet.getPort(), false));
                }
            }
        }
    }

    // Collects host, server-reflexive (STUN) and relay (TURN) candidates for the socket.
    public static Pair gatherCandidates(DatagramSocket socket, byte[] buffer, DatagramPacket packet,
            TurnCreds turnConfig, Function0 cancelled) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException {
        int localPort = socket.getLocalPort();
        // Both deadlines are measured from this moment, before interface enumeration, DNS and STUN
        // sends, so that setup time counts against them.
        long startTime = SystemClock.elapsedRealtime();
        ArrayList hostAddresses = new ArrayList<>();
        Object interfacesResult;
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces != null) {
                interfacesResult = Collections.list(networkInterfaces);
            } else {
                interfacesResult = null;
            }
        } catch (Throwable e) {
            interfacesResult = ResultKt.createFailure(e);
        }
        // A failure or null from enumerating interfaces is treated as having no interfaces,
        // leaving only STUN and TURN candidates.
        List interfaces = (List) (interfacesResult instanceof Result.Failure ? null : interfacesResult);
        Iterator iterator = (interfaces == null ? CollectionsKt.emptyList() : interfaces).iterator();
        while (iterator.hasNext()) {
            NetworkInterface networkInterface = (NetworkInterface) iterator.next();
            Object usable;
            try {
                // An interface whose state query throws is treated as unusable instead of aborting
                // the gathering.
                usable = networkInterface.isUp() && !networkInterface.isLoopback();
            } catch (Throwable e) {
                usable = ResultKt.createFailure(e);
            }
            if (usable instanceof Result.Failure) {
                usable = Boolean.FALSE;
            }
            if ((Boolean) usable) {
                ArrayList addresses = Collections.list(networkInterface.getInetAddresses());
                int size = addresses.size();
                int index = 0;
                while (index < size) {
                    InetAddress address = (InetAddress) addresses.get(index);
                    index++;
                    if (address instanceof Inet4Address) {
                        Inet4Address address4 = (Inet4Address) address;
                        // Only IPv4 addresses are kept, and loopback, link-local, addresses
                        // matching the CGNAT pattern and any "127." address are skipped.
                        if (!address4.isLoopbackAddress() && !address4.isLinkLocalAddress()) {
                            String hostAddress = address4.getHostAddress();
                            if (hostAddress == null || IceUtils.cgnatPattern.containsMatchIn(hostAddress)
                                    || StringsKt.startsWith(hostAddress, "127.", false)) {
                                continue;
                            }
                            hostAddresses.add(hostAddress);
                        }
                    }
                }
            }
        }
        ArrayList localCandidates = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(hostAddresses, 10));
        int hostCount = hostAddresses.size();
        int hostIndex = 0;
        while (hostIndex < hostCount) {
            String hostAddress = (String) hostAddresses.get(hostIndex);
            hostIndex++;
            // Every host candidate uses the socket's own local port.
            localCandidates.add(new IceCandidate2(hostAddress, localPort, "host"));
        }
        SecureRandom random = new SecureRandom();
        FutureTask lookupTask;
        TurnClient turnClient;
        // TURN is tried only when the configured URL parses and a username is set; otherwise the
        // client and lookup both stay null.
        if (turnConfig != null && StunCodec.parseTarget(turnConfig.url) != null
                && turnConfig.username.length() > 0) {
            turnClient = new TurnClient(turnConfig, (data, host, port) -> turnSend(socket, data, host, port), SystemClock::elapsedRealtime,
                    message -> turnLog(message));
            Target server = turnTarget(turnClient.credentials);
            String serverHost = server != null ? server.host : null;
            if (serverHost != null) {
                // The lookup gives the server's first IPv4 address, or null when it has none.
                lookupTask = new FutureTask<>(() -> {
                    for (InetAddress resolved : InetAddress.getAllByName(serverHost)) {
                        if (resolved instanceof Inet4Address) {
                            return resolved.getHostAddress();
                        }
                    }
                    return null;
                });
                Thread thread = new Thread(lookupTask, "UdpMedia-TurnLookup");
                thread.setDaemon(true);
                thread.start();
            } else {
                turnClient = null;
                lookupTask = null;
            }
        } else {
            turnClient = null;
            lookupTask = null;
        }
        // Pending STUN requests, keyed by the hex form of their transaction id.
        HashMap pending = new HashMap<>();
        for (Pair stunServer : (List<Pair>) IceUtils.DEFAULT_STUN_SERVERS) {
            String host = (String) stunServer.getFirst();
            int port = ((Number) stunServer.getSecond()).intValue();
            // Cancellation is checked before each server, so a cancel stops the remaining lookups
            // and sends.
            if ((Boolean) cancelled.invoke()) {
                break;
            }
            try {
                byte[] transactionId = new byte[12];
                random.nextBytes(transactionId);
                InetAddress[] allByName = InetAddress.getAllByName(host);
                InetAddress target = null;
                for (InetAddress candidate : allByName) {
                    if (candidate instanceof Inet4Address) {
                        target = candidate;
                        break;
                    }
                }
                // A server with no IPv4 address is skipped without a warning. A DNS or send
                // exception is logged and gathering moves on to the next server.
                if (target == null) {
                    continue;
                }
                // Builds the 20-byte header: a 16-bit value at offset 0, a zero length at offset
                // 2, a fixed 32-bit value at offset 4 and the transaction id at offsets 8..19.
                byte[] request = new byte[20];
                IceUtils.writeUint16(0, 1, request);
                IceUtils.writeUint16(2, 0, request);
                IceUtils.writeUint32(554869826L, 4, request);
                System.arraycopy(transactionId, 0, request, 8, 12);
                socket.send(new DatagramPacket(request, 20, target, port));
                StringBuilder builder = new StringBuilder();
                for (byte value : transactionId) {
                    // Two lowercase hex digits per byte give a 24-character key. The receive loop
                    // builds the same form from the response's bytes 8..19.
                    builder.append(String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(value)}, 1)));
                }
                pending.put(builder.toString(), transactionId);
            } catch (Exception exception) {
                Log.w("UdpMedia", "STUN " + host + " failed: " + exception.getMessage());
            }
        }
        ArrayList reflexiveCandidates = new ArrayList<>();
        long stunDeadline = startTime + 800L;
        long turnDeadline = startTime + 2000L;
        while (!(Boolean) cancelled.invoke()) {
            long now = SystemClock.elapsedRealtime();
            // STUN waiting ends after 800 ms or once every server has answered. TURN waiting ends
            // after 2000 ms or once the client reports finished. The loop stops when both have
            // ended or when cancelled.
            boolean waitingForStun = !pending.isEmpty() && now < stunDeadline;
            boolean waitingForTurn = turnClient != null && !turnClient.finished && now < turnDeadline;
            if (!waitingForStun && !waitingForTurn) {
                break;
            }
            if (turnClient != null && turnClient.relay == null && !turnClient.finished
                    && (lookupTask != null && lookupTask.isDone())) {
                Object lookupResult;
                try {
                    // get does not block here because isDone was already true. A thrown exception
                    // becomes a failure value and is handled like a missing address.
                    lookupResult = (String) lookupTask.get();
                } catch (Throwable e) {
                    lookupResult = ResultKt.createFailure(e);
                }
                String resolved = (String) (lookupResult instanceof Result.Failure ? null : lookupResult);
                if (resolved != null) {
                    Target server = turnTarget(turnClient.credentials);
                    if (server != null && !turnClient.stopped && turnClient.relay == null) {
                        // The resolved address and the configured port become the relay endpoint
                        // before the first request, so replies from it are routed to
                        // parseResponse.
                        turnClient.relay = new CandidatePair(resolved, server.port, false);
                        turnClient.sendRequest(3,
                                CollectionsKt.listOf(StunCodec.attribute(25, new byte[]{17, 0, 0, 0})), 0,
                                new TurnRequestAction(turnClient, resolved, server, (byte) 6));
                    } else {
                        turnClient.finished = true;
                    }
                } else {
                    Throwable error = lookupResult instanceof Result.Failure ? ((Result.Failure) lookupResult).exception : null;
                    String simpleName;
                    if (error != null) {
                        Throwable cause = error.getCause();
                        // An exception from the lookup task arrives wrapped, so the cause's class
                        // name is reported when there is one. "no IPv4" covers a lookup that
                        // succeeded without an IPv4 address.
                        simpleName = (cause != null ? cause.getClass() : error.getClass()).getSimpleName();
                    } else {
                        simpleName = "no IPv4";
                    }
                    // Checking finished first makes sure that this failure is logged only once.
                    if (!turnClient.finished) {
                        turnClient.finished = true;
                        turnClient.logger.invoke("TURN host lookup failed: ".concat(simpleName));
                    }
                }
            }
            if (turnClient != null) {
                // Called on every pass, so TURN retries and timeouts advance even when no packet
                // arrives.
                turnClient.checkTimers();
            }
            try {
                // The packet's length shrinks to each received datagram, so it is reset to the
                // whole buffer before every receive.
                packet.setData(buffer, 0, buffer.length);
                // Deadlines are only rechecked when receive returns or times out, so the loop's
                // pace depends on the socket's receive timeout.
                socket.receive(packet);
                InetAddress sender = packet.getAddress();
                String senderAddress;
                if (sender != null) {
                    senderAddress = sender.getHostAddress();
                } else {
                    senderAddress = null;
                }
                if (turnClient != null && senderAddress != null) {
                    int senderPort = packet.getPort();
                    CandidatePair relay = turnClient.relay;
                    if (relay != null && Intrinsics.areEqual(relay.address, senderAddress)
                            && relay.port == senderPort) {
                        // Relay traffic during gathering only advances the TURN client; its parsed
                        // result is not used here.
                        turnClient.parseResponse(packet.getLength(), buffer);
                        continue;
                    }
                }
                if (IceUtils.isStunMessage(packet.getLength(), buffer)) {
                    // Bytes 8..19 of a STUN message hold the transaction id.
                    String key = CollectionsKt.joinToString(RangesKt.until(8, 20), "", "", "", -1, "...",
                            (Function1) new ActionRouter(buffer, (byte) 7));
                    byte[] transactionId = (byte[]) pending.get(key);
                    // Responses to unknown or already answered transactions are ignored. An entry
                    // is removed only once a mapped address parses, so a malformed reply leaves
                    // the server pending.
                    if (transactionId != null) {
                        MappedAddress mapped = IceUtils.parseXorMappedAddress(buffer, transactionId,
                                packet.getLength());
                        if (mapped != null) {
                            pending.remove(key);
                            reflexiveCandidates.add(new IceCandidate2(mapped.address, mapped.port, "srflx"));
                        }
                    }
                }
            } catch (SocketTimeoutException e) {
            }
        }
        List allCandidates = CollectionsKt.plus((Collection) localCandidates, (Iterable) reflexiveCandidates);
        MappedAddress allocation;
        if (turnClient != null) {
            allocation = turnClient.allocation;
        } else {
            allocation = null;
        }
        // A client that never got an allocation is stopped and dropped, so the caller receives
        // null and no relay candidate.
        if (turnClient != null && allocation == null) {
            turnClient.stop();
            turnClient = null;
        }
        ArrayList sorted = IceUtils.sortCandidates(allocation != null && turnClient != null
                ? CollectionsKt.plus((Collection) allCandidates, new IceCandidate2(allocation.address, allocation.port, "relay"))
                : allCandidates);
        // The sorted candidates are returned with the live TurnClient, or null. The caller then
        // passes that client to sendPacket and processIncomingPacket.
        return new Pair(sorted, turnClient);
    }

    // The TURN client's transport: its requests go out through the media socket itself.
    private static Unit turnSend(DatagramSocket socket, byte[] data, String host, Integer port) {
        // Passing a null client forces the direct branch of sendPacket, so TURN control messages
        // are never wrapped again.
        sendPacket(socket, null, data, new CandidatePair(host, port, false));
        return Unit.INSTANCE;
    }

    private static Unit turnLog(String message) {
        Log.i("UdpMedia", message);
        return Unit.INSTANCE;
    }

    // The TURN server as host and port; TurnClient keeps it as an unresolved socket address.
    private static Target turnTarget(InetSocketAddress address) {
        // Uses getHostString, which returns the host as configured without a reverse DNS lookup.
        return address != null ? new Target(address.getHostString(), address.getPort()) : null;
    }

    public static int resolveStateColor(ColorStateList colorStateList, int[] state) {
        int baseColor;
        if (colorStateList != null) {
            // A state not in the list falls back to the list's default colour. A null list gives
            // colour 0, and doubling its alpha leaves it 0.
            baseColor = colorStateList.getColorForState(state, colorStateList.getDefaultColor());
        } else {
            baseColor = 0;
        }
        // Doubles the alpha and caps it at 255. For example, alpha 96 becomes 192, and alpha 200
        // becomes 255 instead of 400.
        return ColorUtils.setAlphaComponent(baseColor, Math.min(Color.alpha(baseColor) * 2, 255));
    }

    public static final String hexIdentityHash(Object object) {
        // Based on the identity hash, so a hashCode override on the object does not affect the
        // result.
        return Integer.toHexString(System.identityHashCode(object));
    }

    public static Intent getParentActivityIntent(BaseActivity baseActivity) {
        // An intent supplied by the activity itself takes precedence over the manifest lookup.
        Intent parentActivityIntent = baseActivity.getParentActivityIntent();
        if (parentActivityIntent != null) {
            return parentActivityIntent;
        }
        String parentActivityName;
        try {
            parentActivityName = getParentActivityName(baseActivity, baseActivity.getComponentName());
        } catch (PackageManager.NameNotFoundException e) {
            // If the activity's own component cannot be found, the checked exception is rethrown
            // as an argument error.
            throw new IllegalArgumentException(e);
        }
        if (parentActivityName == null) {
            return null;
        }
        ComponentName target = new ComponentName(baseActivity, parentActivityName);
        try {
            // A parent that has no parent of its own is opened with a main-launcher intent;
            // otherwise a plain intent targets the component. An unknown parent class is logged
            // and gives null.
            if (getParentActivityName(baseActivity, target) == null) {
                return Intent.makeMainActivity(target);
            }
            return new Intent().setComponent(target);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName '" + parentActivityName + "' in manifest");
            return null;
        }
    }

    public static Intent getParentIntentForComponent(BaseActivity baseActivity, ComponentName componentName)
            throws PackageManager.NameNotFoundException {
        String parentActivityName = getParentActivityName(baseActivity, componentName);
        if (parentActivityName == null) {
            return null;
        }
        // The parent is resolved in the package of the given component, not the calling context.
        // Lookup failures propagate to the caller.
        ComponentName target = new ComponentName(componentName.getPackageName(), parentActivityName);
        if (getParentActivityName(baseActivity, target) == null) {
            return Intent.makeMainActivity(target);
        }
        return new Intent().setComponent(target);
    }

    public static String getParentActivityName(Context context, ComponentName componentName)
            throws PackageManager.NameNotFoundException {
        ActivityInfo activityInfo = context.getPackageManager()
                .getActivityInfo(componentName, Build.VERSION.SDK_INT >= 29 ? 269222528 : 787072);
        String parentActivityName = activityInfo.parentActivityName;
        // The manifest parent attribute takes precedence; the support meta-data key is checked
        // only when that attribute is absent.
        if (parentActivityName != null) {
            return parentActivityName;
        }
        BaseBundle metaData = activityInfo.metaData;
        if (metaData == null) {
            return null;
        }
        String name = metaData.getString("android.support.PARENT_ACTIVITY");
        if (name == null) {
            return null;
        }
        // A leading dot is relative to the context's package: with package "pkg", ".Main" becomes
        // "pkg.Main".
        if (name.charAt(0) == '.') {
            return context.getPackageName() + name;
        }
        return name;
    }

    // Returns the last value reached from start towards end with the given step.
    public static final int alignToStep(int start, int end, int step) {
        if (step > 0) {
            if (start < end) {
                // Java's % keeps the dividend's sign, so each remainder is shifted into 0..step-1
                // before taking the difference. For start 0, end 10 and step 3, the difference is
                // (1 - 0) % 3 = 1, giving 9.
                int endMod = end % step;
                int endPositive = endMod < 0 ? endMod + step : endMod;
                int startMod = start % step;
                int difference = (endPositive - (startMod < 0 ? startMod + step : startMod)) % step;
                return end - (difference < 0 ? difference + step : difference);
            }
        } else {
            if (step >= 0) {
                // A zero step is an argument error.
                Preconditions.throwIllegalArgumentMessage("Step is zero.");
                return 0;
            }
            // Mirrors the positive case with the roles of start and end swapped. For start 10, end
            // 0 and step -3, the difference is 1, giving 0 + 1 = 1, the last of 10, 7, 4 and 1.
            if (start > end) {
                int positiveStep = -step;
                int startMod = start % positiveStep;
                int startPositive = startMod < 0 ? startMod + positiveStep : startMod;
                int endMod = end % positiveStep;
                int difference = (startPositive - (endMod < 0 ? endMod + positiveStep : endMod)) % positiveStep;
                return (difference < 0 ? difference + positiveStep : difference) + end;
            }
        }
        // When the range is empty for the step's direction, end itself is returned.
        return end;
    }

    public static boolean supportsEncoder(String mimeType) {
        Object result;
        try {
            boolean found = false;
            // Only encoders are checked, and MIME types are matched case-insensitively. The
            // labelled break stops at the first match.
            MediaCodecInfo[] codecInfos = new MediaCodecList(0).getCodecInfos();
            search: for (MediaCodecInfo info : codecInfos) {
                if (info.isEncoder()) {
                    String[] supportedTypes = info.getSupportedTypes();
                    for (String type : supportedTypes) {
                        if (StringsKt.equals(type, mimeType, true)) {
                            found = true;
                            break search;
                        }
                    }
                }
            }
            result = found;
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }
        // Any failure while listing codecs counts as no support instead of being thrown.
        return (Boolean) (result instanceof Result.Failure ? Boolean.FALSE : result);
    }

    /**
     * Maps a single-bit type 1..512 to its bit position 0..9; combined or other values are an
     * argument error.
     */
    public static int typeToIndex(int type) {
        switch (type) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 4:
                return 2;
            case 8:
                return 3;
            case 16:
                return 4;
            case 32:
                return 5;
            case 64:
                return 6;
            case 128:
                return 7;
            case 256:
                return 8;
            case 512:
                return 9;
            default:
                Preconditions.throwIllegalArgumentMessage("type needs to be >= FIRST and <= LAST, type=" + type);
                return 0;
        }
    }

    /**
     * Both StateCallbacks hooks do nothing here, so a subclass that needs either one must override
     * it.
     */
    @Override
    public void onDismiss() {
    }

    @Override
    public void onHide() {
    }

}
