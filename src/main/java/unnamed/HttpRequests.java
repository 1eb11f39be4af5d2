/*
 * Sends an HTTP GET that asks for JSON and suspends the caller until the call completes. getJson
 * builds the request and wraps the caller's continuation in a cancellable one whose cancellation
 * cancels the call. It then runs the call on the io executor.
 */
package unnamed;

import java.util.concurrent.Executor;

public abstract class HttpRequests {

    /**
     * The shared client is created lazily, on first access.
     */
    public static final LazyProvider client = new LazyProvider(new Initializer((byte) 16));

    public static Object getJson(String src, Address address, CoroutineBlock callback) {
        HttpRequestBuilder request = new HttpRequestBuilder();
        request.url(src);
        request.header("Accept", "application/json");
        HttpRequest request2 = request.build();
        Call call = new Call(address, request2, false);

        Continuation task = new Continuation(1, CodecNames.intercepted(callback));
        // Cancellation is set up and the cancel handler registered before the task starts, so a
        // cancel at any point during the call reaches it.
        task.initCancellability();
        task.invokeOnCancellation(new CancelHandler(new CancelAction(call, (byte) 1), (byte) 1));

        Executor executor = Dispatchers.io;

        if (executor == null) {
            executor = new DispatcherExecutor(executor, (byte) 0);
        }

        TaskRunnable tasks = new TaskRunnable(task, call, (byte) 8, false);
        executor.execute(tasks);
        return task.getResult();
    }

}
