/*
 * Picks the per-channel setting of a native policy entity from the install-referrer audience type:
 * 10001 selects gp, 10003 ad, 10002 app and 20000 thr. Both methods use the same mapping, and any
 * other code falls back to gp, so an unrecognised channel behaves like 10001.
 */
package com.ixbenex.ads.utils;

import android.content.Context;

import com.ixbenex.ads.entity.NativePolicyPublisherEntity;
import com.ixbenex.ads.entity.NativePolicyScreenEntity;
import com.ixbenex.common.receiver.InstallReferrerReceiver;

public class ChannelUtils {

    public static boolean isEnableInChannel(Context context, NativePolicyPublisherEntity entity) {
        boolean isEnable = false;
        switch (InstallReferrerReceiver.getAudiencesType(context)) {
            case 10001:
                isEnable = entity.gp;
                break;
            case 10003:
                isEnable = entity.ad;
                break;
            case 10002:
                isEnable = entity.app;
                break;
            case 20000:
                isEnable = entity.thr;
                break;
            default:
                isEnable = entity.gp;
        }
        return isEnable;
    }
    /**
     * Same mapping as isEnableInChannel, but it reads the int fields of a screen policy entity.
     */
    public static int getDelayInChannel(Context context, NativePolicyScreenEntity entity) {
        int result = 0;
        switch(InstallReferrerReceiver.getAudiencesType(context)) {
            case 10001:
                result = entity.gp;
                break;
            case 10003:
                result = entity.ad;
                break;
            case 10002:
                result = entity.app;
                break;
            case 20000:
                result = entity.thr;
                break;
            default:
                result = entity.gp;
        }
        return result;
    }
}
