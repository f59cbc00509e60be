// Stand-in for the maker's utility library: AES encryption with one built-in key.
package org.gardavan.util.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesSecurity {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public static AesSecurity defaultInstantce =
            new AesSecurity("moz-stand-in-key".getBytes(StandardCharsets.US_ASCII));

    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    private AesSecurity(byte[] key) {
        this.key = new SecretKeySpec(key, "AES");
    }

    // The text is URL-safe Base64 of the random IV followed by the cipher text.
    public String encrypt(byte[] data) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data);
        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
    }

    public byte[] decrypt(String text) throws GeneralSecurityException {
        byte[] in;
        try {
            in = Base64.getUrlDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("Not an encrypted text: " + e.getMessage(), e);
        }
        if (in.length <= IV_LENGTH) {
            throw new GeneralSecurityException("Encrypted text too short!");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Arrays.copyOf(in, IV_LENGTH)));
        return cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
    }
}
