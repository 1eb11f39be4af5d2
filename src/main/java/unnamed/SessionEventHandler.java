/*
 * Adapts session events into Function1 callbacks on a UdpCameraVideoSession, with kind choosing
 * the action. Kind 0 sends the local UDP candidates as a signaling message. Kind 1 asks the
 * encoder for a key frame on its handler. Kind 2 sets a capped bitrate. Any other kind forwards a
 * boolean to the stats collector. Every path returns Unit, and any Throwable, including
 * JSONException from the JSON builders, is rethrown unchanged.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SessionEventHandler implements Function1<Object, Object> {
    public final byte kind;
    public final UdpCameraVideoSession session;

    public SessionEventHandler(UdpCameraVideoSession udpCameraVideoSession, byte b) {
        this.kind = b;
        this.session = udpCameraVideoSession;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.kind) {
                case 0:
                    List list = (List) obj;
                    list.getClass();
                    UdpCameraVideoSession udpCameraVideoSession = this.session;
                    JSONArray jSONArray = new JSONArray();
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        IceCandidate2 iceCandidate2 = (IceCandidate2) it.next();
                        // Each candidate becomes an object with address, port and type. The
                        // message reads {"type":"native-udp","session":id,"candidates":[...]},
                        // sent under the signaling name.
                        jSONArray.put(new JSONObject().put("address", iceCandidate2.address).put("port", iceCandidate2.port).put("type", iceCandidate2.type));
                    }
                    ActionDispatcher actionDispatcher = udpCameraVideoSession.signaling;
                    String jSONObject = new JSONObject().put("type", "native-udp").put("session", udpCameraVideoSession.sessionId).put("candidates", jSONArray).toString();
                    jSONObject.getClass();
                    actionDispatcher.invoke("signaling", jSONObject);
                    return Unit.INSTANCE;
                case 1:
                    ((String) obj).getClass();
                    UdpCameraVideoSession udpCameraVideoSession2 = this.session;
                    FrameEncoder frameEncoder = udpCameraVideoSession2.encoder;
                    // Posting moves requestKeyFrame onto the encoder's handler instead of running
                    // it on the caller's thread.
                    frameEncoder.handler.post(frameEncoder::requestKeyFrame);
                    return Unit.INSTANCE;
                case 2:
                    int intValue = ((Integer) obj).intValue();
                    UdpCameraVideoSession udpCameraVideoSession3 = this.session;
                    // The requested rate never exceeds the preset bitrate. A request of 8000000
                    // against a preset of 4000000 sets 4000000.
                    udpCameraVideoSession3.encoder.setBitrate(Math.min(intValue, udpCameraVideoSession3.qualityPreset.getBitrate()));
                    return Unit.INSTANCE;
                default:
                    Boolean bool = (Boolean) obj;
                    bool.getClass();
                    UdpCameraVideoSession udpCameraVideoSession4 = this.session;
                    SwitchingCallback switchingCallback = udpCameraVideoSession4.statsCollector;
                    // With no stats collector, the boolean is dropped.
                    if (switchingCallback != null) {
                        switchingCallback.invoke(bool);
                    }
                    return Unit.INSTANCE;
            }
        } catch (Throwable th) {
            // sneakyThrow throws itself and never returns. The throw keyword is only there to
            // satisfy the compiler.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions (such as JSONException) unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
