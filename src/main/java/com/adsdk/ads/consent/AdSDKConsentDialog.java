/*
 * The built-in consent dialog. Preloading does nothing and reports false. Showing starts
 * ConsentActivity on its consent page and always reports true.
 */
package com.adsdk.ads.consent;

import android.app.Activity;
import android.content.Context;

/**
 * Shows the consent dialog of the AdSDK itself
 */
public class AdSDKConsentDialog implements ConsentCustomDialog {

    @Override
    public boolean preloadConsentDialog(Context context, String curLang) {
        return false;
    }

    @Override
    public boolean showConsentDialog(Activity context) {
        context.startActivity(ConsentActivity.buildConsentIntent(context));
        return true;
    }
}
