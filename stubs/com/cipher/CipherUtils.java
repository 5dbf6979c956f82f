// Stand-in for the product's native key library com.cipher.CipherUtils (a JNI .so, not in the tree): the key
// that signs every request to the app's backend. The key is a setting shared with the backend replacement:
// the system property acr.cipher.key, default "acr-local-cipher-key".
package com.cipher;

public class CipherUtils {

    private static final String DEFAULT_KEY = "acr-local-cipher-key";

    private CipherUtils() {
    }

    public static String getCipherKeyFromJNI() {
        return System.getProperty("acr.cipher.key", DEFAULT_KEY);
    }
}
