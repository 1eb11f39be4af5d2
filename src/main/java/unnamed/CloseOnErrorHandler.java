package unnamed;

public final class CloseOnErrorHandler implements BackAction {
    public final Request2 request;

    public CloseOnErrorHandler(Request2 request2) {
        this.request = request2;
    }

    /**
     * Closes the request no matter what the argument is.
     */
    @Override
    public final Object invoke(Object object) {
        this.request.close();
        return uq0.a;
    }
}
