/*
 * Reads optional flags from ad-request extras maps, falling back to a fixed default when the map
 * or the key is missing.
 */
package com.mopub.common;

import android.text.TextUtils;

import java.util.Map;

public class MopubExUtils {

    /**
     * A value stored under "native_banner" must be a Boolean, because any other type makes the
     * unboxing cast throw ClassCastException.
     */
    public static boolean getNativeBannerConfig(Map<String,Object> extras)
    {
        if(extras != null)
        {
            Object ret = extras.get("native_banner");
            if(ret != null)
                return (boolean) ret;
        }
        return false;
    }

    public static boolean getSyncLoadImageConfig(Map<String,Object> extras)
    {
        if(extras != null)
        {
            Object ret = extras.get("sync_load_image");
            if(ret != null)
                return (boolean) ret;
        }
        // Defaults to true, so images load synchronously unless the extras explicitly set false.
        return true;
    }

    public static boolean getSwapConfig(Map<String, String> serverExtras) {
        boolean swapOn = false;
        if(serverExtras != null)
        {
            String swapLoad = serverExtras.get("mode");
            if(swapLoad != null)
                swapOn = TextUtils.equals("1", swapLoad);
        }
        return swapOn;
    }
}
