package com.adsdk.android.ads.mrec;

/**
 * Static forms of the listener's default methods; both do nothing.
 */
public final class MrecAdInternalListener$_CC {
    public static void $default$onAdExpanded(MrecAdInternalListener _this) {
    }

    public static void $default$onAdCollapsed(MrecAdInternalListener _this) {
    }
}
