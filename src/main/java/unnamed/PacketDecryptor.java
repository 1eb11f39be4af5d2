package unnamed;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens UDP media packets sealed as AesGcmCipher.encrypt seals them: marker byte -89, the 12-byte
 * nonce whose first byte is the sender's flag, then ciphertext and tag, with the marker as AAD.
 */
public final class PacketDecryptor {
    public final SecretKeySpec key;
    public final Cipher cipher;

    public PacketDecryptor(byte[] key) {
        try {
            this.key = new SecretKeySpec(key.clone(), "AES");
            this.cipher = Cipher.getInstance("AES/GCM/NoPadding");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The plaintext of the first length bytes of data, or null when they are too short, carry
     * another marker or sender flag, or fail authentication.
     */
    public final byte[] unprotect(int length, int flag, byte[] data) {
        // Marker, nonce and the 16-byte tag.
        if (length < 29 || data[0] != -89 || data[1] != flag) {
            return null;
        }
        try {
            this.cipher.init(Cipher.DECRYPT_MODE, this.key, new GCMParameterSpec(128, data, 1, 12));
            this.cipher.updateAAD(new byte[]{-89});
            return this.cipher.doFinal(data, 13, length - 13);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
