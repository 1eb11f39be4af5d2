/*
 * A coroutine block that sends one "remote-audio-output" signaling message carrying a display id
 * and an audio device id. invoke makes a fresh copy tied to the given continuation through create,
 * runs its invokeSuspend at once and returns Unit. invokeSuspend rethrows a failure passed in as
 * its result before it builds and sends the message.
 */
package unnamed;

import net.obvolia.anydisplay.protocol.SignalingMessage;

public final class SendAudioOutputCommand extends SuspendBlock implements Function2 {
    public final int displayId;
    public final String deviceId;
    public final SignalingClient signaling;

    public SendAudioOutputCommand(SignalingClient signaling, int displayId, String deviceId, Continuation continuation) {
        super(2, continuation);
        this.signaling = signaling;
        this.displayId = displayId;
        this.deviceId = deviceId;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ContextProvider contextProvider = (ContextProvider) obj;
        SendAudioOutputCommand command = (SendAudioOutputCommand) create((Continuation) obj2, contextProvider);
        Unit unit = Unit.INSTANCE;
        command.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        return new SendAudioOutputCommand(this.signaling, this.displayId, this.deviceId, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        DisplayUtils.throwOnFailure(obj);
        // Only the message type, the boxed display id and the device id are set, and every other
        // object slot is null; the int before the final null is passed to SignalingMessage as it
        // stands.
        SignalingMessage message = new SignalingMessage("remote-audio-output", null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, new Integer(displayId), deviceId, null, 1310718, null);
        signaling.send(message);
        return Unit.INSTANCE;
    }
}
