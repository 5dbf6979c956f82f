package com.adsdk.ads.utils;

import android.content.Context;

import com.adsdk.ads.config.ChannelConfig;
import com.adsdk.ads.config.ChannelTimeConfig;
import com.ixbenex.common.receiver.InstallReferrerReceiver;

/**
 * Selects one of four per-channel fields using the stored install audience type. Any value other than the
 * three listed uses the gp field.
 */
public class ChannelUtils {

    /**
     * Picks the value for the current channel from a time config.
     *
     * @param channelTimeConfig json格式时间配置配置
     * @return the channel's value, or -1 if the config can't be parsed
     */
    public static int getIntegerByChannel(Context context, String channelTimeConfig) {
        // -1 is returned only when the config is empty or not valid JSON. A missing field yields
        // ChannelTimeConfig's default instead.
        int channel = InstallReferrerReceiver.getAudienceType(context);
        int val = -1;
        ChannelTimeConfig timeConfig = AdParser.parseChannelTimeConfig(channelTimeConfig);
        if (timeConfig != null) {
            switch (channel) {
                case 10002:
                    val = timeConfig.app;
                    break;
                case 10003:
                    val = timeConfig.ad;
                    break;
                case 20000:
                    val = timeConfig.thr;
                    break;
                default:
                    val = timeConfig.gp;
                    break;
            }
        }
        return val;
    }

    /**
     * Tells whether the config is enabled for the current channel.
     *
     * @param config json格式渠道配置
     * @return the channel's flag, or false if the config can't be parsed
     */
    public static boolean isEnableByChannel(Context context, String config) {
        // false is returned when the config is empty or not valid JSON. A missing flag yields
        // ChannelConfig's default.
        boolean enable = false;
        int channel = InstallReferrerReceiver.getAudienceType(context);
        ChannelConfig channelConfig = AdParser.parseChannelConfig(config);
        if (channelConfig != null) {
            switch (channel) {
                case 10002:
                    enable = channelConfig.app;
                    break;
                case 10003:
                    enable = channelConfig.ad;
                    break;
                case 20000:
                    enable = channelConfig.thr;
                    break;
                default:
                    enable = channelConfig.gp;
                    break;
            }
        }
        return enable;
    }
}
