/*
 * Contract for pluggable consent dialogs. Each method reports whether it handled the request and
 * may throw any Throwable.
 */
package com.adsdk.ads.consent;

import android.app.Activity;
import android.content.Context;

/**
 * To support custom consent dialogs
 */
public interface ConsentCustomDialog {
    boolean preloadConsentDialog(Context context,String curLang) throws Throwable;
    boolean showConsentDialog(Activity context)throws Throwable;
}
