// Stand-in for the product's native cipher com.cipher.CipherHelper (a JNI .so, not in the tree): a plain,
// reversible encryption of a text with a key (CipherUtils.getCipherKeyFromJNI(), system property
// acr.cipher.key). Scheme, for whoever decrypts: AES/ECB/PKCS5Padding of the text's UTF-8 bytes, the AES-128
// key being the first 16 bytes of SHA-256(key as UTF-8), the result in Base64 (standard alphabet, padded,
// no line breaks).
package com.cipher;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CipherHelper {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private CipherHelper() {
    }

    /** The encrypted text; null for a null text. */
    public static String encrypt(String data, String key) {
        if (data == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
            return Base64.encodeToString(cipher.doFinal(data.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES is not available", e);
        }
    }
}
