/*
 * Static wrappers that store and read String, int, boolean and long values by key in MMKV's
 * default instance. Each put writes through encode, and each get returns the given default when
 * the key has no stored value.
 */
package call.recorder.callrecorder.dao;

import com.tencent.mmkv.MMKV;

public class MmkvPrefs {

    public static void put(String key, String value){
        MMKV.defaultMMKV().encode(key,value);
    }

    public static void put(String key, int value){
        MMKV.defaultMMKV().encode(key,value);
    }

    public static void put(String key, boolean value){
        MMKV.defaultMMKV().encode(key,value);
    }

    public static void put(String key, long value){
        MMKV.defaultMMKV().encode(key,value);
    }


    public static String get(String key, String def){
        return MMKV.defaultMMKV().decodeString(key,def);
    }

    /**
     * The overload is chosen by the static type of def, so get(key, 0) reads an int and get(key,
     * 0L) reads a long.
     */
    public static int get(String key, int def){
        return MMKV.defaultMMKV().decodeInt(key,def);
    }

    public static boolean get(String key, boolean def){
        return MMKV.defaultMMKV().decodeBool(key,def);
    }

    public static long get(String key, long def){
        return MMKV.defaultMMKV().decodeLong(key,def);
    }

}
