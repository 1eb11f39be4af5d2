/*
 * Fetches one JSON document over HTTP GET and turns it into an update decision: an AppUpdatePolicy
 * from the policy endpoint, or an AppRelease from the release manifest. A response other than 200,
 * a failed check or any exception ends as null. The coroutine machinery calls invoke, which builds
 * a fresh instance through create with the same variant and runs invokeSuspend on it with Unit.
 * Each request uses 4000 ms connect and read timeouts and reads the whole body as UTF-8. Once the
 * request is configured, the connection is disconnected in a finally block.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Objects;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

/**
 * Coroutine body (a suspend CoroutineScope.() -> T) with two variants. Variant 0 reads the update
 * policy endpoint, and any other value reads the release manifest. The variant carries through
 * create. The servers are set by the system properties anydisplay.update.base and
 * anydisplay.cdn.base.
 */
public final class AppUpdateFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Both bases are read once, when the class loads, so changing either property later has no
     * effect on these values.
     */
    static final String UPDATE_BASE = System.getProperty("anydisplay.update.base", "https://update.vendor.example");
    static final String CDN_BASE = System.getProperty("anydisplay.cdn.base", "https://cdn.vendor.example");

    /**
     * Holds the receiver handed to create on the new instance.
     */
    public Object scope;
    public final byte variant;

    /**
     * The arity 2 given to the superclass matches the two arguments of Function2, the receiver and
     * the continuation.
     */
    public AppUpdateFetcher(Continuation continuation, byte variant) {
        super(2, continuation);
        this.variant = variant;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Any variant other than 0 becomes 1 in the copy, so only two behaviours can run.
        switch (this.variant) {
            case 0:
                AppUpdateFetcher updateFetcher = new AppUpdateFetcher(continuation, (byte) 0);
                updateFetcher.scope = obj;
                return updateFetcher;
            default:
                AppUpdateFetcher releaseFetcher = new AppUpdateFetcher(continuation, (byte) 1);
                releaseFetcher.scope = obj;
                return releaseFetcher;
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Both branches cast the receiver to CoroutineScope, build a fresh instance for this
        // continuation and run it at once with Unit as the resume value. A receiver that is not a
        // CoroutineScope throws ClassCastException here.
        switch (this.variant) {
            case 0:
                return ((AppUpdateFetcher) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((AppUpdateFetcher) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    // Both variants compare the server's build against 190600 and return null on any failure.
    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.variant) {
            case 0:
                // Rethrows if the coroutine was resumed with a failure; otherwise obj is not used.
                ResultKt.throwOnFailure(obj);
                // Stays null unless a 200 response yields a policy, so other status codes end as
                // null.
                Object obj2 = null;
                try {
                    URLConnection openConnection = new URL(UPDATE_BASE + "/api/v1/apps/anydisplay/android").openConnection();
                    // Calling getClass acts as a null check, throwing NullPointerException before
                    // the cast.
                    openConnection.getClass();
                    HttpURLConnection httpURLConnection = (HttpURLConnection) openConnection;
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setConnectTimeout(4000);
                    httpURLConnection.setReadTimeout(4000);
                    httpURLConnection.setRequestProperty("Accept", "application/json");
                    try {
                        if (httpURLConnection.getResponseCode() == 200) {
                            InputStream inputStream = httpURLConnection.getInputStream();
                            inputStream.getClass();
                            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Charsets.UTF_8);
                            BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
                            String readText;
                            // If reading fails, the reader is closed with that throwable attached
                            // and the same throwable is rethrown, which the outer catch turns into
                            // null.
                            try {
                                readText = TextStreamsKt.readText(bufferedReader);
                            } catch (Throwable th) {
                                try {
                                    throw th;
                                } catch (Throwable th2) {
                                    CloseableKt.closeFinally(bufferedReader, th);
                                    throw th2;
                                }
                            }
                            bufferedReader.close();
                            JSONObject jSONObject = new JSONObject(readText);
                            // A missing latestBuild or minSupportedBuild defaults to 0.
                            int optInt = jSONObject.optInt("latestBuild", 0);
                            // The minimum is clamped to latestBuild, so it can never exceed the
                            // latest build; for example, latestBuild 190700 with minSupportedBuild
                            // 190900 gives 190700.
                            int min = Math.min(jSONObject.optInt("minSupportedBuild", 0), optInt);
                            // When 190600 is at or above the effective minimum, updateType decides
                            // the result; otherwise the else branch forces an update. For example,
                            // latestBuild 190700 with minSupportedBuild 190650 gives a minimum of
                            // 190650, which is above 190600, so the result is a FORCE policy for
                            // 190700.
                            if (190600 >= min) {
                                String optString = jSONObject.optString("updateType");
                                // Only the exact strings optional and force are recognised;
                                // anything else, including a missing key, gives null.
                                UpdateType updateType = Intrinsics.areEqual(optString, "optional") ? UpdateType.OPTIONAL : Intrinsics.areEqual(optString, "force") ? UpdateType.FORCE : null;
                                // A policy is built only for a recognised type and a latestBuild
                                // above 190600. For example, optional with latestBuild 190700 and
                                // minSupportedBuild 190000 gives an OPTIONAL policy for 190700,
                                // while latestBuild 190600 gives null.
                                obj2 = (updateType == null || optInt <= 190600) ? null : new AppUpdatePolicy(updateType, optInt, Objects.requireNonNull(jSONObject.optString("latestVersion")));
                            } else {
                                obj2 = new AppUpdatePolicy(UpdateType.FORCE, optInt, Objects.requireNonNull(jSONObject.optString("latestVersion")));
                            }
                        }
                    } finally {
                        httpURLConnection.disconnect();
                    }
                } catch (Throwable th3) {
                    // Malformed JSON, I/O errors and timeouts all end up here.
                    obj2 = ResultKt.createFailure(th3);
                }
                // Failures are returned as null, the same value as when no update applies.
                if (obj2 instanceof Result.Failure) {
                    return null;
                }
                return obj2;
            default:
                ResultKt.throwOnFailure(obj);
                Object obj3 = null;
                try {
                    URLConnection openConnection2 = new URL(CDN_BASE + "/any-display/nogms/latest.json").openConnection();
                    openConnection2.getClass();
                    HttpURLConnection httpURLConnection2 = (HttpURLConnection) openConnection2;
                    httpURLConnection2.setRequestMethod("GET");
                    httpURLConnection2.setConnectTimeout(4000);
                    httpURLConnection2.setReadTimeout(4000);
                    httpURLConnection2.setRequestProperty("Accept", "application/json");
                    // Unlike the policy request, this request also turns off the use of cached
                    // responses.
                    httpURLConnection2.setUseCaches(false);
                    try {
                        // Any status other than 200 skips parsing and leaves the result null.
                        if (httpURLConnection2.getResponseCode() == 200) {
                            InputStream inputStream2 = httpURLConnection2.getInputStream();
                            inputStream2.getClass();
                            InputStreamReader inputStreamReader2 = new InputStreamReader(inputStream2, Charsets.UTF_8);
                            BufferedReader bufferedReader2 = new BufferedReader(inputStreamReader2, 8192);
                            String readText2;
                            try {
                                readText2 = TextStreamsKt.readText(bufferedReader2);
                            } catch (Throwable th4) {
                                try {
                                    throw th4;
                                } catch (Throwable th5) {
                                    CloseableKt.closeFinally(bufferedReader2, th4);
                                    throw th5;
                                }
                            }
                            bufferedReader2.close();
                            JSONObject jSONObject2 = new JSONObject(readText2);
                            // A missing versionCode defaults to 0, which fails the check below.
                            int optInt2 = jSONObject2.optInt("versionCode", 0);
                            String optString2 = jSONObject2.optString("versionName");
                            String optString3 = jSONObject2.optString("downloadUrl");
                            // Three checks must all pass: a versionCode above 190600, a non-blank
                            // versionName, and a downloadUrl that starts with CDN_BASE plus
                            // /any-display/, matched case-sensitively because ignoreCase is false.
                            // Otherwise the result stays null.
                            if (optInt2 > 190600) {
                                optString2.getClass();
                                if (!StringsKt.isBlank(optString2)) {
                                    optString3.getClass();
                                    if (StringsKt.startsWith(optString3, CDN_BASE + "/any-display/", false)) {
                                        // The final flag is true only when minSupportedVersionCode
                                        // exceeds 190600. For example, 190700 gives true, and a
                                        // missing key (read as 0) gives false.
                                        obj3 = new AppRelease(optInt2, optString2, optString3, 190600 < jSONObject2.optInt("minSupportedVersionCode", 0));
                                    }
                                }
                            }
                        }
                    } finally {
                        httpURLConnection2.disconnect();
                    }
                } catch (Throwable th6) {
                    obj3 = ResultKt.createFailure(th6);
                }
                if (obj3 instanceof Result.Failure) {
                    return null;
                }
                return obj3;
        }
    }
}
