package com.adsdk.ads.config;

/**
 * One number per install channel (gp, ad, thr, app); -1 where the config gives none.
 */
public class ChannelTimeConfig {
    public String key;
    public int gp = -1;
    public int ad = -1;
    public int thr = -1;
    public int app = -1;
}
