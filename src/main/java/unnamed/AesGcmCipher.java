/*
 * Encrypts messages with AES-GCM under a fixed key and wraps each one in a packet. The constructor
 * copies the key and gets one Cipher that every encrypt call reuses. encrypt advances the
 * per-instance counter, builds a 12-byte nonce from the flag and counter, and authenticates a
 * one-byte marker as additional data. It then puts that marker and the nonce in front of the
 * ciphertext.
 */
package unnamed;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesGcmCipher {
    public final Cipher cipher;
    public long counter;
    public final boolean headerFlag;
    public final SecretKeySpec key;

    public AesGcmCipher(int headerFlag, byte[] key) {
        try {
            this.headerFlag = headerFlag != 0;
            // The key array is copied, so later changes to the caller's array do not affect this
            // key.
            this.key = new SecretKeySpec(Arrays.copyOf(key, key.length), "AES");
            Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
            this.cipher = instance;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static byte[] encrypt(AesGcmCipher aes, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        int length = data.length;
        Cipher cipher = aes.cipher;
        // The counter is incremented before the nonce is built, so the first message from a new
        // instance uses counter 1.
        aes.counter++;
        // Nonce: flag byte, three zero bytes, then the big-endian message counter.
        byte[] nonce = new byte[12];
        nonce[0] = aes.headerFlag ? (byte) 1 : (byte) 0;
        int i = 0;
        while (i < 8) {
            // At i=0 the shift is 56, which puts the most significant byte at nonce[4]; at i=7 it
            // is 0, so counter 1 gives seven zero bytes then 0x01.
            nonce[i + 4] = (byte) (aes.counter >>> (56 - (i * 8)));
            i++;
        }
        // Mode 1 is ENCRYPT_MODE, and the 128-bit tag adds 16 bytes to the ciphertext.
        cipher.init(1, aes.key, new GCMParameterSpec(128, nonce));
        cipher.updateAAD(new byte[]{-89});
        byte[] ciphertext = cipher.doFinal(data, 0, length);
        // Output: marker byte, nonce, then ciphertext with tag.
        byte[] output = new byte[ciphertext.length + 13];
        output[0] = -89;
        System.arraycopy(nonce, 0, output, 1, 12);
        System.arraycopy(ciphertext, 0, output, 13, ciphertext.length);
        return output;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
