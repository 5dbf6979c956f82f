/*
 * Receives the bottom banner's load results and swaps the strip in MainActivity. A load sets
 * adLoaded, shows the ad in bannerContainer under placement ACR_B_all and hides the subscription
 * fallback. A failure clears adLoaded and brings the fallback back. It reads and writes
 * MainActivity's package-private fields directly, so findViews() and setUpBannerAd() must have set
 * them up first.
 */
package call.recorder.callrecorder.modules.main;

import android.view.View;

import call.recorder.automatic.acr.R;

import com.adsdk.android.ads.banner.BannerAdListener;

class MainBannerAdListener extends BannerAdListener {
    MainBannerAdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        activity.adLoaded = true;
        // destroyBannerAd() sets bannerAdHelper to null, so a load that arrives after teardown
        // shows nothing.
        if (activity.bannerAdHelper != null) {
            activity.bannerAdHelper.showAd(activity.bannerContainer, "ACR_B_all");
        }

        // The banner strip becomes visible only if the pager exists and bannerAdMode() is nonzero.
        // Otherwise the ad is shown into the container, but no visibility changes.
        if (activity.viewPager != null && activity.bannerAdMode() != 0) {
            activity.findViewById(R.id.main_banner_layout).setVisibility(View.VISIBLE);
            if (activity.fallbackAdLayout != null) {
                activity.fallbackAdLayout.setVisibility(View.GONE);
            }
            if (activity.bannerContainer != null) {
                activity.bannerContainer.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onAdLoadFailed(String error,String msg) {
        super.onAdLoadFailed(error,msg);
        activity.adLoaded = false;
        if (activity.bannerContainer != null) {
            activity.bannerContainer.setVisibility(View.GONE);
        }

        if (activity.fallbackAdLayout != null) {
            activity.fallbackAdLayout.setVisibility(View.VISIBLE);
        }

    }

    final MainActivity activity;
}
