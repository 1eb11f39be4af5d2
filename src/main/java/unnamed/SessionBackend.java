/*
 * Declares the operations a session drives on its backend: writing headers, opening sinks and body
 * sources, content length, flush, cancel, close and status.
 */
package unnamed;

public interface SessionBackend {
    void flush();

    void writeHeaders(SessionConfig config);

    void cancel();

    void close();

    long contentLength(ResponseMessage response);

    SessionOutput create(boolean z);

    MediaSink openSink(SessionConfig config, long contentLength);

    BodySource open(ResponseMessage response);

    SessionStatus status();
}
