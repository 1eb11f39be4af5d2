/*
 * Builds, at class load, eight AuthError entries with codes 2000 to 2007, six with OAuth 2.0 error
 * strings and two with null names.
 */
package unnamed;

import java.util.Map;

public abstract class OAuthErrors {
    public static final Map errorsByCode;
    public static final AuthError unknownError;

    static {
        AuthError[] errors = new AuthError[8];
        errors[0] = AuthError.create(2000, "invalid_request");
        errors[1] = AuthError.create(2001, "invalid_client");
        errors[2] = AuthError.create(2002, "invalid_grant");
        errors[3] = AuthError.create(2003, "unauthorized_client");
        errors[4] = AuthError.create(2004, "unsupported_grant_type");
        errors[5] = AuthError.create(2005, "invalid_scope");
        errors[6] = AuthError.create(2006, null);
        // The same instance is placed in the array and exposed as unknownError.
        unknownError = AuthError.create(2007, null);
        errors[7] = unknownError;
        errorsByCode = AuthError.byCode(errors);
    }
}
