/*
 * Opens a private preferences file and supplies an AES key from the Android keystore. The instance
 * gives access to the preferences. The static secretKey returns the key stored under a fixed
 * alias, or makes that key the first time it is asked for it, so every later call gets the same
 * key.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/** Private store of AuthManager's encrypted AuthState, and the AES key that guards it. */
class PrefsStore(context: Context) {
    /**
     * Every instance opens the same named file, so instances share one store.
     */
    val prefs: SharedPreferences = context.getSharedPreferences("keycloak_auth_state", Context.MODE_PRIVATE)

    companion object {
        private const val KEY_ALIAS = "anydisplay_auth_state"

        /** The AES-GCM key in the Android keystore, made on first use. */
        @JvmStatic
        fun secretKey(): SecretKey {
            // The AndroidKeyStore has to be loaded before it can be read; a null parameter is all
            // it takes.
            val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            (keyStore.getEntry(KEY_ALIAS, null) as? KeyStore.SecretKeyEntry)?.let { return it.secretKey }
            // Reached only when the alias holds no secret-key entry. The key is then created
            // inside the keystore and stays there for later calls.
            val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            // The key is limited to GCM without padding, so any cipher that uses it must ask for
            // that mode.
            generator.init(
                KeyGenParameterSpec.Builder(
                    KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build()
            )
            return generator.generateKey()
        }
    }
}
