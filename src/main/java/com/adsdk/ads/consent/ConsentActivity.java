/*
 * Hosts the built-in privacy and consent pages as fragments and records the user's choice.
 * onCreate loads the stored consent int into mConsentValue and shows the page that the
 * TARGET_FRAGMENT extra picks. From the privacy page, the more action pushes the consent page onto
 * the back stack. Accept and save set mConsentValue and finish. onDestroy writes the value to the
 * default preferences under CUSTOM_CONSENT_STRING, where AdSdkConsentManager watches for it. Back
 * only pops the back stack or closes without changing the value.
 */
package com.adsdk.ads.consent;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.adsdk.common.AdSdkLog;
import com.adsdk.common.EventLogger;

public class ConsentActivity extends AppCompatActivity implements ConsentFragment.ConsentListener, PrivacyFragment.PrivacyListener {

    /**
     * The value written on destroy. onCreate fills it from preferences, so closing without a
     * choice writes back the value already stored, or -1 when none was.
     */
    private int mConsentValue = -1;

    public static Intent buildConsentIntent(Context context) {
        Intent intent = new Intent(context, ConsentActivity.class);
        intent.putExtra(AdSdkConsentManager.TARGET_FRAGMENT, AdSdkConsentManager.CONSENT_FRAGMENT);
        return intent;
    }

    public static Intent buildPrivacyIntent(Context context) {
        Intent intent = new Intent(context, ConsentActivity.class);
        intent.putExtra(AdSdkConsentManager.TARGET_FRAGMENT, AdSdkConsentManager.PRIVACY_FRAGMENT);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.ad_sdk_consent_consent_activity);
        // Taps outside the window do not finish the activity, so it closes only through its
        // buttons.
        setFinishOnTouchOutside(false);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        mConsentValue = preferences.getInt(AdSdkConsentManager.CUSTOM_CONSENT_STRING, -1);

        // A missing extra reads as 0, PRIVACY_FRAGMENT. Any value other than CONSENT_FRAGMENT
        // shows the privacy page.
        int targetUi = getIntent().getIntExtra(AdSdkConsentManager.TARGET_FRAGMENT, 0);
        // On recreation the fragment manager restores the shown fragment and back stack, so adding
        // one here would stack a second copy. commitNow attaches the fragment before onCreate
        // returns.
        if (savedInstanceState == null) {
            if (targetUi == AdSdkConsentManager.CONSENT_FRAGMENT) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.ad_sdk_consent_container, ConsentFragment.newInstance(), ConsentFragment.FRAGMENT_NAME)
                        .commitNow();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.ad_sdk_consent_container, PrivacyFragment.newInstance(), PrivacyFragment.FRAGMENT_NAME)
                        .commitNow();
            }
        }
    }

    @Override
    public void onBackClick(boolean isChecked) {
        // With a back stack entry, the click goes through onBackPressed. Otherwise the activity
        // closes and keeps mConsentValue; isChecked is ignored.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            onBackPressed();
        } else {
            EventLogger.logEvent(this, "click_sdk_consent_back_key");
            finishActivity();
        }
    }

    @Override
    public void onAcceptClick() {
        EventLogger.logEvent(this, "click_sdk_consent_accept");
        // Sets accept whatever value was stored before. The value reaches preferences only in
        // onDestroy.
        mConsentValue = AdSdkConsentManager.CONSENT_ACCEPT;
        finishActivity();
    }

    @Override
    public void onMoreClick() {
        EventLogger.logEvent(this, "click_sdk_consent_more");
        showConsentFragment();
    }

    @Override
    public void onSaveClick(boolean isChecked) {
        EventLogger.logEvent(this, (isChecked ? "click_sdk_consent_save_accept" : "click_sdk_consent_save_reject"));
        // A checked box records 1 (accept); an unchecked box records 0 (reject).
        mConsentValue = (isChecked ? AdSdkConsentManager.CONSENT_ACCEPT : AdSdkConsentManager.CONSENT_REJECT);
        finishActivity();
    }

    @Override
    public void onLinkClick(String linkUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(linkUrl));
        try {
            // If no installed app can open the link, a long toast is shown instead of the activity
            // crashing.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.ad_sdk_consent_consent_open_failed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reuses a consent fragment already attached under its tag; only a newly made one gets the
     * back label. The back stack entry lets system back or onBackClick return to the privacy page.
     */
    private void showConsentFragment() {
        Fragment consentFragment = getSupportFragmentManager().findFragmentByTag(ConsentFragment.FRAGMENT_NAME);
        if (consentFragment == null) {
            consentFragment = ConsentFragment.newInstance();
            ((ConsentFragment) consentFragment).setBackKeyText(getString(R.string.ad_sdk_consent_consent_back));
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.ad_sdk_consent_container, consentFragment, ConsentFragment.FRAGMENT_NAME)
                .addToBackStack(ConsentFragment.FRAGMENT_NAME)
                .commit();
    }

    /**
     * System back is passed on only while the back stack has an entry. Otherwise it is swallowed, so back
     * alone cannot close the dialog.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        }
    }

    private void persistValue(int value) {
        AdSdkLog.v("persistValue " + value);
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putInt(AdSdkConsentManager.CUSTOM_CONSENT_STRING, value)
                .apply();
    }

    private void finishActivity() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Runs on every way the activity ends, including recreation on a configuration change,
        // after which onCreate reads the saved value back. apply completes asynchronously, and a
        // changed value then reaches the manager's preference listener if it is registered.
        persistValue(mConsentValue);
        super.onDestroy();
    }
}
