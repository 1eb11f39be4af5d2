/*
 * Immutable description of an HTTP request (url, method, headers, body and tags) plus a mutable
 * cache-control slot. newBuilder seeds a RequestBuilder from these values with a tag map of its
 * own. toString renders method, url, and any headers and tags on one line.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class HttpRequest {
    public CacheSettings cacheControl;
    public final RequestUrl url;
    public final String method;
    public final HeaderList headers;
    public final RequestPayload body;
    public final Map tags;

    /**
     * Only url and method are null-checked here; headers, body and tags are stored as given.
     */
    public HttpRequest(RequestUrl url, String method, HeaderList headers, RequestPayload body, Map tags) {
        url.getClass();
        method.getClass();
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.body = body;
        this.tags = tags;
    }

    public final RequestBuilder newBuilder() {
        RequestBuilder requestBuilder = new RequestBuilder(0);
        requestBuilder.tags = new LinkedHashMap();
        requestBuilder.url = this.url;
        requestBuilder.method = this.method;
        requestBuilder.body = this.body;
        Map map = this.tags;
        // The builder gets a new LinkedHashMap copy, so editing its tags leaves this request's map
        // unchanged.
        requestBuilder.tags = map.isEmpty() ? new LinkedHashMap() : new LinkedHashMap(map);
        requestBuilder.headers = this.headers.newBuilder();
        return requestBuilder;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Request{method=");
        sb.append(this.method);
        sb.append(", url=");
        sb.append(this.url);
        // Headers are listed only when there are any, for example ", headers=[Accept:text/html,
        // Host:x]". The index check throws if the running count overflows int.
        if (this.headers.size() != 0) {
            sb.append(", headers=[");
            int i = 0;
            Iterator it = this.headers.iterator();
            while (true) {
                ArrayIterator arrayIterator = (ArrayIterator) it;
                if (!arrayIterator.hasNext()) {
                    break;
                }
                Object next = arrayIterator.next();
                int i2 = i + 1;
                if (i < 0) {
                    CollectionErrors.throwIndexOverflow();
                    throw null;
                }
                ValuePair pair = (ValuePair) next;
                String str = (String) pair.first;
                String str2 = (String) pair.second;
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(str);
                sb.append(':');
                sb.append(str2);
                i = i2;
            }
            sb.append(']');
        }
        // Tags appear only when non-empty, for example "Request{method=GET, url=..., tags={...}}".
        if (!this.tags.isEmpty()) {
            sb.append(", tags=");
            sb.append(this.tags);
        }
        return sb.append('}').toString();
    }
}
