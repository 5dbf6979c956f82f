package com.adsdk.ads.config;

/**
 * Which parts of a native ad of one ad unit are clickable (json_native_policy). A part missing
 * from the config stays clickable.
 */
public class NativeClickConfig {
    /** The ad unit id. */
    public String id;
    public boolean title_enable = true;
    public boolean description_enable = true;
    public boolean icon_image_enable = true;
    public boolean main_image_enable = true;
}
