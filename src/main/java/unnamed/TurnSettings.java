/*
 * Immutable value holding TURN settings, compared and hashed by all three fields.
 */
package unnamed;

public final class TurnSettings {

    /** 有効かどうか */
    public final boolean enabled;

    /** TURN サーバーの URL */
    public final String url;

    /** ユーザー名 */
    public final String username;

    public TurnSettings(String url, String username, boolean enabled) {
        this.enabled = enabled;
        this.url = url;
        this.username = username;
    }

    @Override public final boolean equals(final Object obj) {
        if (this != obj) {
            if (obj instanceof TurnSettings) {
                final TurnSettings dataHashKey = (TurnSettings) obj;
                // Any object that is not a TurnSettings is unequal. url and username must be
                // non-null here and in hashCode, or these calls throw NullPointerException.
                if (this.enabled != dataHashKey.enabled || !this.url.equals(dataHashKey.url) || !this.username.equals(dataHashKey.username)) {
                    return false;
                }
            }
            else {
                return false;
            }
        }
        return true;
    }

    @Override public final int hashCode() {
        // Equal objects hash alike because every compared field is mixed in. The hash is url, plus
        // the flag times 31 (Boolean.hashCode gives 1231 or 1237), with that sum times 31, plus
        // username.
        return (this.url.hashCode() + Boolean.hashCode(this.enabled) * 31) * 31 + this.username.hashCode();
    }

    @Override public final String toString() {
        return new StringBuilder("TurnSettings(enabled=").append(this.enabled).append(", url=").append(this.url).append(", username=").append(this.username).append(")").toString();
    }
}
