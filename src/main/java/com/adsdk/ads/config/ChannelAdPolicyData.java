package com.adsdk.ads.config;

import java.util.List;

/**
 * Channel policy of one ad unit (json_native_channel_policy): which demand classes each install
 * channel may use.
 */
public class ChannelAdPolicyData {
    /** The ad unit id. */
    public String id;
    public List<ChannelConfig> entities;
}
