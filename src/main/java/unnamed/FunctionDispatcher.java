/*
 * Single-argument function whose branch is chosen by its kind byte. Most kinds only dereference
 * the argument and return Unit. The others trim strings, build keys for device groups and routes,
 * set a text view's line-break style, log warnings, add one to an integer, URL-encode a map entry
 * or test for null. Kind 6 renders each group item through a kind 8 instance, so the two kinds
 * form one key format.
 */
package unnamed;

import android.os.Build;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;
import java.util.Map;

import android.graphics.text.LineBreakConfig;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import net.obvolia.anydisplay.ConnectActivity;

/**
 * Behaviour depends on kind, and each kind casts its argument to a different type. An argument of
 * the wrong type throws ClassCastException.
 * Kinds 10, 12, 15 to 19, 21, 22, 25 and 27 and the file-store constructor, which nothing in this
 * tree constructs, are kept out in FunctionDispatcher.other.java.
 */
public final class FunctionDispatcher implements Function1 {
    public final byte kind;


    @Override
    public final Object invoke(Object obj) {
        try {
            byte b = this.kind;
            // Kinds 0 to 4 and 9 only dereference the argument, so a null throws
            // NullPointerException. Kind 2 also reads the file name and discards it.
            if (b == 0) {
                ((Integer) obj).getClass();
                return Unit.INSTANCE;
            }
            if (b == 1) {
                ((Boolean) obj).getClass();
                return Unit.INSTANCE;
            }
            if (b == 2) {
                File file = (File) obj;
                file.getClass();
                file.getName();
                return Unit.INSTANCE;
            }
            String str = null;
            if (b == 3) {
                DiscoveredHost deviceItem = (DiscoveredHost) obj;
                deviceItem.getClass();
                return Unit.INSTANCE;
            }
            if (b == 4) {
                DiscoveredHost deviceItem2 = (DiscoveredHost) obj;
                deviceItem2.getClass();
                return Unit.INSTANCE;
            }
            // Returns the trimmed text, or null when the input is null or trims to empty. For
            // example, "  cam " gives "cam" and "   " gives null.
            if (b == 5) {
                String str2 = (String) obj;
                if (str2 != null) {
                    String trimmed = StringsKt.trim((CharSequence) str2).toString();
                    if (trimmed != null && trimmed.length() > 0) {
                        str = trimmed;
                    }
                }
                return str;
            }
            // The key has the form key:name:items, with a null name becoming empty. Each item is
            // rendered by kind 8 and the results are comma-joined with limit -1, meaning no limit,
            // so the "..." truncation text never appears.
            if (b == 6) {
                DeviceGroup deviceGroup = (DeviceGroup) obj;
                deviceGroup.getClass();
                String str3 = deviceGroup.key;
                String str4 = deviceGroup.name;
                if (str4 == null) {
                    str4 = "";
                }
                String joined = CollectionsKt.joinToString(deviceGroup.items, ",", "", "", -1, "...", new FunctionDispatcher((byte) 8));
                return new StringBuilder(str3).append(":").append(str4).append(":").append(joined).toString();
            }
            if (b == 7) {
                TextView textView = (TextView) obj;
                textView.getClass();
                if (Build.VERSION.SDK_INT >= 33) {
                    textView.setLineBreakWordStyle(LineBreakConfig.LINE_BREAK_WORD_STYLE_PHRASE);
                }
                return Unit.INSTANCE;
            }
            // Renders a route as transport:available:address, using an empty address when there is
            // no selection or its address is null. For example, an available route with no
            // selection ends in ":true:".
            if (b == 8) {
                LocalRoute connectDevice = (LocalRoute) obj;
                connectDevice.getClass();
                Transport connectionType = connectDevice.transport;
                boolean z = connectDevice.available;
                HostInfo connectionParams = connectDevice.selection;
                if (connectionParams != null) {
                    str = connectionParams.address;
                }
                if (str == null) {
                    str = "";
                }
                return connectionType + ":" + z + ":" + str;
            }
            if (b == 9) {
                ((DiscoveredHost) obj).getClass();
                return Boolean.TRUE;
            }
            if (b == 11) {
                String str5 = (String) obj;
                str5.getClass();
                Log.w("DeckHaptics", str5);
                return Unit.INSTANCE;
            }
            if (b == 13) {
                // Returns the value plus one, for example 4 gives 5; Integer.MAX_VALUE wraps to
                // Integer.MIN_VALUE.
                return ((Integer) obj).intValue() + 1;
            }
            if (b == 14) {
                Map.Entry entry = (Map.Entry) obj;
                entry.getClass();
                // Key and value are encoded separately as UTF-8 form data and joined with '='. For
                // example, key "a b" and value "x&y" give "a+b=x%26y".
                return URLEncoder.encode((String) entry.getKey(), "UTF-8") + "="
                        + URLEncoder.encode((String) entry.getValue(), "UTF-8");
            }
            if (b == 20) {
                // Returns true only for a null argument; any object of any type gives false.
                return obj == null;
            }
            if (b == 24) {
                String str6 = (String) obj;
                str6.getClass();
                Log.w("UdpMedia", "host hole punching failed (" + str6 + ")");
                return Unit.INSTANCE;
            }
            ((String) obj).getClass();
            return Unit.INSTANCE;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public FunctionDispatcher(byte b) {
        this.kind = b;
    }

    // Rethrows checked exceptions (such as those from URLEncoder) without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
