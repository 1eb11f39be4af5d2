/*
 * A Throwable-to-Unit callback bound to one OkHttp Call. Invoking it cancels that call, so it fits
 * APIs that take a completion or cancellation handler.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.Call;

public final class CloseOnErrorHandler implements Function1<Throwable, Unit> {
    public final Call request;

    public CloseOnErrorHandler(Call request2) {
        this.request = request2;
    }

    /**
     * Cancels the call no matter what the argument is.
     */
    @Override
    public final Unit invoke(Throwable cause) {
        this.request.cancel();
        return Unit.INSTANCE;
    }
}
