/*
 * Holds ad-policy values as public, mutable fields (a refresh flag, a layout string, two integer
 * intervals and a trigger method), alongside two string constants.
 */
package call.recorder.callrecorder.modules.acr;

public class ACRAdPolicyData {

    public boolean bool_ad_refresh_enable;
    public String str_ad_layout;
    public int str_ad_refresh_interval;
    public int str_ad_timeout_interval;
    public String str_ad_trigger_method;
    public static final String AD_TRIGGER_CLICK = "click";
    public static final String AD_COVER_IMG_DOWN = "down";

}
