/*
 * Creates authorization errors with codes 0 through 9, each with a fixed message, once at class
 * load. Six of them are kept in constants.
 */
package unnamed;

public abstract class AuthorizationErrors {
    public static final AuthError INVALID_ID_TOKEN;
    public static final AuthError ID_TOKEN_PARSE_ERROR;
    public static final AuthError JSON_ERROR;
    public static final AuthError NETWORK_ERROR;
    public static final AuthError PROGRAM_CANCELED;
    public static final AuthError USER_CANCELED;

    static {
        // Codes 0, 4, 6 and 7 are created but are not kept in any field of this class.
        AuthError.create(0, "Invalid discovery document");
        USER_CANCELED = AuthError.create(1, "User cancelled flow");
        PROGRAM_CANCELED = AuthError.create(2, "Flow cancelled programmatically");
        NETWORK_ERROR = AuthError.create(3, "Network error");
        AuthError.create(4, "Server error");
        JSON_ERROR = AuthError.create(5, "JSON deserialization error");
        AuthError.create(6, "Token response construction error");
        AuthError.create(7, "Invalid registration response");
        ID_TOKEN_PARSE_ERROR = AuthError.create(8, "Unable to parse ID Token");
        INVALID_ID_TOKEN = AuthError.create(9, "Invalid ID Token");
    }
}
