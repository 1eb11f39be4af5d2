/*
 * Manages TURN relay settings kept in the turn_settings SharedPreferences file and turns them into
 * WebRTC ICE servers or credentials. Passwords pass through encryptPassword and decryptPassword,
 * which use AES-GCM with a key created once in the Android Keystore and store the Base64
 * ciphertext next to its IV. Reads flow through loadTurnSettings and loadPassword into
 * buildIceServers or buildTurnCredentials. A separate list of up to 10 saved servers is kept as
 * JSON, and each entry's encrypted password sits under keys derived from its id. classifyUrl
 * decides what may enter that list, and normalizeUrl with findSavedServer lets a save update the
 * entry for the same URL and username instead of adding another.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;

public final class TurnConfig {
    /**
     * Group 1 is the scheme (turn or turns), group 2 is everything up to an optional query, group
     * 3 is the whole "?transport=..." suffix and group 4 is the transport value. For example
     * "turns:relay:5349?transport=tcp" gives "turns", "relay:5349" and "tcp". Case is ignored.
     */
    public static final Regex TURN_URI_PATTERN =
            new Regex("^(turns?):([^?#\\s]+)(\\?transport=(udp|tcp))?$", RegexOption.IGNORE_CASE);

    /**
     * Splits a TURN authority into a host and an optional port. The host is either a bracketed
     * IPv6 literal such as [::1] or a name made of letters, digits, dots and hyphens, followed by
     * up to five port digits. The port range is checked in classifyUrl, not here.
     */
    public static final Regex HOST_PORT_PATTERN =
            new Regex("^(\\[[0-9a-fA-F:.]+]|[a-zA-Z0-9.-]+)(?::(\\d{1,5}))?$");

    private static final String PREFS = "turn_settings";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_URL = "url";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD_ENC = "password_enc";
    private static final String KEY_PASSWORD_IV = "password_iv";

    private static final String KEY_SAVED_SERVERS = "saved";
    /**
     * Each saved server's ciphertext and IV are stored under these prefixes followed by its id,
     * outside the JSON list.
     */
    private static final String KEY_SAVED_PASSWORD_PREFIX = "saved_pass_";
    private static final String KEY_SAVED_IV_PREFIX = "saved_iv_";

    public static SecretKey getOrCreateKey()
            throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
            CertificateException {
        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
        // The Android Keystore takes no stream or password, hence load(null).
        ks.load(null);
        KeyStore.Entry entry = ks.getEntry("anydisplay_turn_password", null);
        // An existing key under this alias is reused, so passwords encrypted earlier stay
        // decryptable; a new key is generated only when none exists.
        if (entry instanceof KeyStore.SecretKeyEntry) {
            KeyStore.SecretKeyEntry secret = (KeyStore.SecretKeyEntry) entry;
            return secret.getSecretKey();
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // The key is limited to GCM without padding, matching the AES/GCM/NoPadding transformation
        // that both cipher methods request.
        KeyGenParameterSpec spec =
                new KeyGenParameterSpec.Builder("anydisplay_turn_password",
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes("GCM")
                        .setEncryptionPaddings("NoPadding")
                        .build();
        generator.init(spec);
        SecretKey key = generator.generateKey();
        return key;
    }

    public static Pair<String, String> encryptPassword(String password) {
        Object outcome;
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is passed, so the cipher picks a fresh one on every call. The IV has to be
            // stored with the ciphertext, which is why getIV is returned as the second half of the
            // pair.
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey());
            byte[] ciphertext = cipher.doFinal(password.getBytes(Charsets.UTF_8));
            String encrypted = Base64.encodeToString(ciphertext, Base64.NO_WRAP);
            String iv = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP);
            outcome = new Pair<>(encrypted, iv);
        } catch (Throwable e) {
            outcome = e;
        }
        // Any failure, including Keystore access or key generation, is logged and becomes a null
        // result instead of an exception.
        Throwable error = outcome instanceof Throwable ? (Throwable) outcome : null;
        if (error != null) {
            Log.w("TurnConfig", "password encrypt failed", error);
        }
        return (Pair<String, String>) (outcome instanceof Throwable ? null : outcome);
    }

    public static String decryptPassword(String encryptedBase64, String ivBase64) {
        Object outcome;
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // A wrong IV, altered ciphertext or different key makes doFinal fail the 128-bit tag
            // check, which ends in a logged warning and null.
            cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(),
                    new GCMParameterSpec(128, Base64.decode(ivBase64, Base64.NO_WRAP)));
            byte[] ciphertext = Base64.decode(encryptedBase64, Base64.NO_WRAP);
            byte[] plain = cipher.doFinal(ciphertext);
            outcome = new String(plain, Charsets.UTF_8);
        } catch (Throwable e) {
            outcome = e;
        }
        Throwable error = outcome instanceof Throwable ? (Throwable) outcome : null;
        if (error != null) {
            Log.w("TurnConfig", "password decrypt failed", error);
        }
        return (String) (outcome instanceof Throwable ? null : outcome);
    }

    public static String loadPassword(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String encrypted = prefs.getString(KEY_PASSWORD_ENC, null);
        String iv = prefs.getString(KEY_PASSWORD_IV, null);
        // Both halves are needed; if either is missing, there is no password.
        if (encrypted == null || iv == null) {
            return null;
        }
        return decryptPassword(encrypted, iv);
    }

    public static TurnSettings loadTurnSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // With nothing stored, this reads as disabled with an empty URL and username.
        boolean enabled = prefs.getBoolean(KEY_ENABLED, false);
        String url = prefs.getString(KEY_URL, "");
        if (url == null) {
            url = "";
        }
        String username = prefs.getString(KEY_USERNAME, "");
        if (username == null) {
            username = "";
        }
        return new TurnSettings(url, username, enabled);
    }

    public static ArrayList<PeerConnection.IceServer> buildIceServers(Context context) {
        ArrayList<PeerConnection.IceServer> servers =
                CollectionsKt.arrayListOf(new PeerConnection.IceServer[]{
                        PeerConnection.IceServer.builder("stun:stun.relay-host.example:3478").createIceServer()});
        TurnSettings s = loadTurnSettings(context);
        String password = null;
        // The Keystore is touched only when TURN is on and a URL is set.
        if (s.enabled && s.url.length() > 0) {
            password = loadPassword(context);
        }
        if (s.enabled && s.url.length() > 0 && password != null && password.length() != 0) {
            servers.add(PeerConnection.IceServer.builder(s.url)
                    .setUsername(s.username)
                    .setPassword(password)
                    .createIceServer());
        }
        return servers;
    }

    /**
     * Returns null when TURN is disabled, the URL is empty, StunCodec.parseTarget rejects the URL,
     * or the password is missing, undecryptable or empty.
     */
    public static TurnCreds buildTurnCredentials(Context context) {
        TurnSettings s = loadTurnSettings(context);
        if (!s.enabled || s.url.length() == 0) {
            return null;
        }
        // The URL is checked before the password, so a rejected URL never costs a Keystore call.
        if (StunCodec.parseTarget(s.url) == null) {
            return null;
        }
        String password = loadPassword(context);
        if (password == null || password.length() == 0) {
            return null;
        }
        return new TurnCreds(s.url, s.username, password);
    }

    /**
     * On a match, the scheme and transport are lowercased and the host part keeps its case. Input
     * that does not match comes back only trimmed.
     */
    public static String normalizeUrl(String input) {
        String trimmed = StringsKt.trim((CharSequence) input).toString();
        MatchResult match = TURN_URI_PATTERN.matchEntire(trimmed);
        if (match == null) {
            return StringsKt.trim((CharSequence) input).toString();
        }
        String scheme = ((String) match.getGroupValues().get(1)).toLowerCase(Locale.ROOT);
        Object host = match.getGroupValues().get(2);
        // Group 3 is the whole query or an empty string. For example,
        // TURNS:Relay:5349?TRANSPORT=TCP becomes turns:Relay:5349?transport=tcp, while turn:relay
        // comes back unchanged.
        String transport = ((String) match.getGroupValues().get(3)).toLowerCase(Locale.ROOT);
        return scheme + ":" + host + transport;
    }

    public static String stripTurnScheme(String url) {
        // Flag 66 is CASE_INSENSITIVE plus UNICODE_CASE, so TURN: and Turns: are removed as well.
        Pattern pattern = Pattern.compile("^turns?:", 66);
        String noScheme = pattern.matcher(url).replaceAll("");
        // Cuts off any query, so turns:relay:5349?transport=tcp gives relay:5349. Without a '?',
        // the whole remainder is returned.
        return StringsKt.substringBefore(noScheme, '?', noScheme);
    }

    /**
     * Returns null for a usable TURN URL, otherwise the first problem found, in this order: empty,
     * scheme, host, port, transport. For example, stun:relay gives SCHEME, turn:relay:99999 gives
     * PORT, turn:.relay gives HOST and turns:relay?transport=udp gives TRANSPORT.
     */
    public static TurnUrlError classifyUrl(String url) {
        String trimmed = StringsKt.trim((CharSequence) url).toString();
        if (trimmed.length() == 0) {
            return TurnUrlError.EMPTY;
        }
        MatchResult turnMatch = TURN_URI_PATTERN.matchEntire(trimmed);
        // A string that starts with turn: or turns: but fails the full pattern, for instance
        // because of a space or an unknown transport, is blamed on the host; anything else is
        // blamed on the scheme.
        if (turnMatch == null) {
            String lower = trimmed.toLowerCase(Locale.ROOT);
            if (StringsKt.startsWith(lower, "turn:", false)) {
                return TurnUrlError.HOST;
            }
            String lower2 = trimmed.toLowerCase(Locale.ROOT);
            return StringsKt.startsWith(lower2, "turns:", false) ? TurnUrlError.HOST : TurnUrlError.SCHEME;
        }
        CharSequence authority = (CharSequence) turnMatch.getGroupValues().get(2);
        MatchResult hostPortMatch = HOST_PORT_PATTERN.matchEntire(authority);
        if (hostPortMatch == null) {
            return TurnUrlError.HOST;
        }
        String host = (String) hostPortMatch.getGroupValues().get(1);
        if (StringsKt.startsWith(host, ".", false) || host.endsWith(".")) {
            return TurnUrlError.HOST;
        }
        String portStr = (String) hostPortMatch.getGroupValues().get(2);
        if (portStr.length() > 0) {
            // The port has at most five digits, so parseInt cannot overflow. The range check still
            // rejects 0 and everything from 65536 to 99999.
            int port = Integer.parseInt(portStr);
            if (!(1 <= port && port < 65536)) {
                return TurnUrlError.PORT;
            }
        }
        String scheme = ((String) turnMatch.getGroupValues().get(1)).toLowerCase(Locale.ROOT);
        String transport = ((String) turnMatch.getGroupValues().get(4)).toLowerCase(Locale.ROOT);
        // A turns URL with UDP transport is rejected. A missing transport leaves group 4 empty and
        // passes.
        return (Intrinsics.areEqual(scheme, "turns") && Intrinsics.areEqual(transport, "udp"))
                ? TurnUrlError.TRANSPORT
                : null;
    }

    /**
     * Reads the saved list leniently. Unparseable JSON gives an empty list, and entries that are
     * not objects, have no id, fail classifyUrl or repeat an earlier id are skipped. Kept entries
     * get a normalized URL, a username trimmed and cut to 256 characters and a name cut to 64.
     * Reading stops after 10 entries.
     */
    public static List loadSavedServers(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_SAVED_SERVERS, null);
        if (json == null || json.length() == 0) {
            return CollectionsKt.emptyList();
        }
        Object parsed;
        try {
            parsed = new JSONArray(json);
        } catch (Throwable e) {
            parsed = e;
        }
        JSONArray arr = (JSONArray) (parsed instanceof Throwable ? null : parsed);
        if (arr == null) {
            return CollectionsKt.emptyList();
        }

        ArrayList<SavedServer> out = new ArrayList<>();
        int len = arr.length();
        for (int i = 0; i < len; i++) {
            JSONObject obj = arr.optJSONObject(i);
            if (obj != null) {
                String id = obj.optString("id", "");
                String urlValue = obj.optString("url", "");
                if (!(id.length() == 0)) {
                    if (classifyUrl(urlValue) == null) {
                        boolean hasDuplicate = false;
                        if (!out.isEmpty()) {
                            int dupLen = out.size();
                            for (int j = 0; j < dupLen; j++) {
                                if (Intrinsics.areEqual(out.get(j).id, id)) {
                                    hasDuplicate = true;
                                    break;
                                }
                            }
                        }
                        if (!hasDuplicate) {
                            String normalized = normalizeUrl(urlValue);
                            String username = StringsKt.take(StringsKt.trim((CharSequence) obj.optString("username", "")).toString(), 256);
                            // The name is trimmed, cut to 64 characters and trimmed again, because
                            // the cut can leave trailing spaces.
                            String name = StringsKt.trim((CharSequence) StringsKt.take(StringsKt.trim((CharSequence) obj.optString("name", "")).toString(), 64)).toString();
                            out.add(new SavedServer(id, normalized, username, name));
                            // The cap of 10 matches the limit saveServer enforces.
                            if (out.size() >= 10) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        return out;
    }

    /**
     * Adds or updates a saved server and stores its password encrypted. An empty password or a URL
     * that classifyUrl rejects gives INVALID. A URL and username that are already saved update
     * that entry's name and move it to the front. Otherwise a new entry with a random UUID goes to
     * the front, unless 10 already exist, which gives FULL. Nothing is written unless the status
     * is SAVED and encryption succeeds.
     */
    public static SaveStatus saveServer(Context context, String url, String username, String password, String name) {
        if (password.length() == 0) {
            return SaveStatus.INVALID;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Because the list is read through loadSavedServers, any entries it skips are also missing
        // from what gets written back.
        List<SavedServer> existing = loadSavedServers(context);

        String sanitizedUsername = username;
        String sanitizedName = name;
        UpsertResult result;
        if (classifyUrl(url) != null) {
            result = new UpsertResult(SaveStatus.INVALID, existing, null);
        } else {
            SavedServer match = findSavedServer(existing, url, username);
            if (match != null) {
                // The match keeps its id, URL and username, so its password keys are overwritten
                // in place. Only the name comes from this call.
                String id = match.id;
                String urlValue = match.url;
                String usernameValue = match.username;
                String nameValue = StringsKt.trim((CharSequence) StringsKt.take(StringsKt.trim((CharSequence) sanitizedName).toString(), 64)).toString();
                SavedServer updated = new SavedServer(id, urlValue, usernameValue, nameValue);
                List<SavedServer> withoutId = CollectionsKt.listOf(updated);
                ArrayList<SavedServer> filtered = new ArrayList<>();
                for (SavedServer s : existing) {
                    if (!Intrinsics.areEqual(s.id, id)) {
                        filtered.add(s);
                    }
                }
                // The updated entry goes first and the rest keep their old order: updating B in
                // [A, B, C] gives [B, A, C].
                withoutId = CollectionsKt.plus((Collection<SavedServer>) withoutId, (Iterable<SavedServer>) filtered);
                result = new UpsertResult(SaveStatus.SAVED, withoutId, updated);
            } else if (existing.size() >= 10) {
                result = new UpsertResult(SaveStatus.FULL, existing, null);
            } else {
                String idVal = UUID.randomUUID().toString();
                String urlVal = normalizeUrl(url);
                String userVal = StringsKt.take(StringsKt.trim((CharSequence) sanitizedUsername).toString(), 256);
                String nameVal = StringsKt.trim((CharSequence) StringsKt.take(StringsKt.trim((CharSequence) sanitizedName).toString(), 64)).toString();
                SavedServer created = new SavedServer(idVal, urlVal, userVal, nameVal);
                List<SavedServer> plusCreated = CollectionsKt.listOf(created);
                result = new UpsertResult(SaveStatus.SAVED, CollectionsKt.plus((Collection<SavedServer>) plusCreated, (Iterable<SavedServer>) existing), created);
            }
        }

        if (result.result != SaveStatus.SAVED) {
            return result.result;
        }
        SavedServer entry = result.entry;
        if (entry == null) {
            return result.result;
        }
        String id = entry.id;

        // Passwords longer than 256 characters are cut before encryption.
        Pair<String, String> encrypted = encryptPassword(StringsKt.take(password, 256));
        // An encryption failure ends the save before anything is written, so the list and the
        // password keys stay consistent.
        if (encrypted == null) {
            return SaveStatus.INVALID;
        }
        String passwordEnc = encrypted.getFirst();
        String passwordIv = encrypted.getSecond();

        SharedPreferences.Editor editor = prefs.edit();
        JSONArray arr = new JSONArray();
        List<SavedServer> list = (List<SavedServer>) result.list;
        int listLen = list.size();
        try {
            for (int i = 0; i < listLen; i++) {
                SavedServer server = list.get(i);
                JSONObject obj = new JSONObject();
                obj.put("id", server.id);
                obj.put("url", server.url);
                obj.put("username", server.username);
                obj.put("name", server.name);
                arr.put(obj);
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
        String json = arr.toString();
        // The list and both password keys go through one editor and are committed together. apply
        // writes to disk asynchronously.
        editor.putString(KEY_SAVED_SERVERS, json)
                .putString(KEY_SAVED_PASSWORD_PREFIX + id, passwordEnc)
                .putString(KEY_SAVED_IV_PREFIX + id, passwordIv)
                .apply();
        return SaveStatus.SAVED;
    }

    /**
     * The saved entry for this URL and username, or null. Both are compared in the form saveServer
     * stores them: the URL normalized, the username trimmed and cut to 256 characters.
     */
    public static SavedServer findSavedServer(List<SavedServer> servers, String url, String username) {
        String normalized = normalizeUrl(url);
        String user = StringsKt.take(StringsKt.trim((CharSequence) username).toString(), 256);
        for (SavedServer server : servers) {
            if (server.url.equals(normalized) && server.username.equals(user)) {
                return server;
            }
        }
        return null;
    }

    // Stores only the first result and wakes any thread waiting on the lock.
    public static void completeOnce(Object lock, Ref.ObjectRef<IceResult> result, IceResult next) {
        synchronized (lock) {
            if (result.element == null) {
                result.element = next;
                lock.notifyAll();
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
