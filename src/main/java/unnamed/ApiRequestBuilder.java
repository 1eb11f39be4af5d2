/*
 * Turns an access token into an authorized JSON request for the endpoint's base URL plus the path.
 * The constructor fixes the endpoint, path, method, body and kind, and buildRequest then takes the
 * token as its input. Both branches set the same Authorization and Accept headers. They differ
 * only in which method names they turn into an explicit request method.
 */
package unnamed;

import java.util.regex.Pattern;

/** Builds authorized JSON requests; kind 0 handles POST, any other kind PUT or DELETE. */
public final class ApiRequestBuilder implements EventSink {
  public final byte kind;

  public final ApiConfig endpoint;

  public final String path;

  public final String method;

  public final String body;

  public ApiRequestBuilder(ApiConfig endpoint, String path, String method, String body, byte kind) {
    this.kind = kind;
    this.endpoint = endpoint;
    this.path = path;
    this.method = method;
    this.body = body;
  }

  @Override
  public final Object buildRequest(Object input) {
    Object obj = null;
    switch (this.kind) {
      case 0:
        String token = (String) input;
        // Throws NullPointerException on a null token before any builder exists.
        token.getClass();
        RequestBuilder requestBuilder = new RequestBuilder();
        // Plain concatenation: a base URL ending in /api and the path /items join to /api/items,
        // with no slash added or removed.
        requestBuilder.url(this.endpoint.baseUrl + this.path);
        requestBuilder.header("Authorization", "Bearer ".concat(token));
        requestBuilder.header("Accept", "application/json");
        // Any other method, including PUT or DELETE given with kind 0, sets no method here.
        if (String_extKt.equals(this.method, "POST")) {
          String str2 = this.body;
          // A null body is sent as an empty JSON object.
          if (str2 == null) str2 = "{}";
          Pattern contentTypePattern = ContentType.pattern;
          requestBuilder.method("POST", RequestBodies.create(str2, MediaTypes.parse("application/json")));
        }
        obj = requestBuilder.build();
        break;
      default:
        String token2 = (String) input;
        token2.getClass();
        RequestBuilder requestBuilder2 = new RequestBuilder();
        requestBuilder2.url(this.endpoint.baseUrl + this.path);
        requestBuilder2.header("Authorization", "Bearer ".concat(token2));
        requestBuilder2.header("Accept", "application/json");
        if (String_extKt.equals(this.method, "PUT")) {
          String str = this.body;
          if (str == null) str = "{}";
          Pattern contentTypePattern = ContentType.pattern;
          requestBuilder2.method("PUT", RequestBodies.create(str, MediaTypes.parse("application/json")));
        } else if (String_extKt.equals(this.method, "DELETE")) {
          // DELETE carries BitMasks.EMPTY_BODY rather than a JSON body.
          requestBuilder2.method("DELETE", BitMasks.EMPTY_BODY);
        }
        obj = requestBuilder2.build();
        break;
    }
    return obj;
  }
}
