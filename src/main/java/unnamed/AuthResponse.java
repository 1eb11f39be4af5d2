/*
 * Immutable value holding an integer type, an attribute map and an authenticated flag, with
 * equality, hashing and text built from all three fields.
 */
package unnamed;

import java.util.HashMap;

public final class AuthResponse {
    public final int type;
    public final HashMap attrs;
    public final boolean authenticated;

    public AuthResponse(int type, HashMap attrs, boolean authenticated) {
        this.type = type;
        this.attrs = attrs;
        this.authenticated = authenticated;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AuthResponse)) return false;
        AuthResponse response = (AuthResponse) other;
        // The maps are compared with their own equals, so two responses holding distinct maps with
        // equal entries still match.
        if (this.type == response.type
                && this.attrs.equals(response.attrs)
                && this.authenticated == response.authenticated) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Fields are mixed in order: type 2, an empty map (hash 0) and true give
        // ((2*31)+0)*31+1231 = 3153.
        int result = Integer.hashCode(this.type) * 31;
        result = (result + this.attrs.hashCode()) * 31;
        return Boolean.hashCode(this.authenticated) + result;
    }

    @Override
    public final String toString() {
        return "Response(type=" + this.type + ", attrs=" + this.attrs + ", authenticated=" + this.authenticated + ")";
    }
}
