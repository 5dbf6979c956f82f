// Stand-in for the caller-ID SDK's missing common.KeyStream: a step of the key schedule of the
// SDK's string cipher (ThirdPartyLibraries.decryptString). Hidden strings stay hidden: the key
// schedule is not rebuilt, so this step leaves the key arrays as they are.
package common;

public final class KeyStream {

    private KeyStream() {
    }

    public static void advance(char[] key1, char[] key3, int index) {
    }
}
