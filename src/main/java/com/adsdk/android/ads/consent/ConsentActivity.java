/*
 * Hosts the consent flow. An intent extra picks the first screen: the privacy notice or the
 * consent settings. The user's choice arrives from both fragments through their listener
 * callbacks. It is held in mConsentValue, which is seeded from the stored preference, changed by
 * accept or save, and written back to SharedPreferences in onDestroy. Link taps open an external
 * viewer, and a toast appears when no app can handle the link.
 */
package com.adsdk.android.ads.consent;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.adsdk.android.ads.util.AdEventUtil;
import com.adsdk.resources.AdResources;
import com.safedk.android.utils.Logger;

public class ConsentActivity extends AppCompatActivity implements ConsentFragment.ConsentListener,
        PrivacyFragment.PrivacyListener {
    /**
     * Replaced in onCreate by the stored value, so leaving without choosing writes the previous
     * value back.
     */
    private int mConsentValue = OxAdSdkConsentManager.CONSENT_UNKNOWN;

    /**
     * Builds an intent whose extra makes onCreate start on the privacy screen; buildConsentIntent
     * differs only in choosing the consent settings screen.
     */
    public static Intent buildPrivacyIntent(Context context) {
        Intent intent = new Intent(context, ConsentActivity.class);
        intent.putExtra(OxAdSdkConsentManager.TARGET_FRAGMENT, OxAdSdkConsentManager.PRIVACY_FRAGMENT);
        return intent;
    }

    public static Intent buildConsentIntent(Context context) {
        Intent intent = new Intent(context, ConsentActivity.class);
        intent.putExtra(OxAdSdkConsentManager.TARGET_FRAGMENT, OxAdSdkConsentManager.CONSENT_FRAGMENT);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 禁止点击屏幕外退出
        setFinishOnTouchOutside(false);
        setContentView(AdResources.Layout.ACTIVITY_CONSENT);
        SharedPreferences preferences = OxAdSdkConsentManager.getInstance(this).getSharedPreferences();
        // Unknown (-1) is the default, so on a first run with no stored key the value stays
        // unknown.
        mConsentValue = preferences.getInt(OxAdSdkConsentManager.CUSTOM_CONSENT_STRING,
                OxAdSdkConsentManager.CONSENT_UNKNOWN);
        // 根据传入参数决定第一个显示的 Fragment
        int mTargetFragment = getIntent().getIntExtra(OxAdSdkConsentManager.TARGET_FRAGMENT,
                OxAdSdkConsentManager.PRIVACY_FRAGMENT);
        // Only on a fresh start; after recreation the fragment manager restores the fragment it
        // already had, and adding another would duplicate it.
        if (savedInstanceState == null) {
            // Any value other than CONSENT_FRAGMENT (1), including the default used when the extra
            // is missing, falls through to the privacy screen.
            if (mTargetFragment == OxAdSdkConsentManager.CONSENT_FRAGMENT) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(AdResources.Ids.FRAGMENT_CONTAINER, ConsentFragment.newInstance(),
                                ConsentFragment.FRAGMENT_NAME)
                        .commitNow();
            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(AdResources.Ids.FRAGMENT_CONTAINER, PrivacyFragment.newInstance(),
                                PrivacyFragment.FRAGMENT_NAME)
                        .commitNow();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Persisting here covers every exit: back, accept and save all end in finish, which leads
        // to onDestroy.
        persistValue(mConsentValue);
        super.onDestroy();
    }

    private void showConsentFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment cf = fm.findFragmentByTag(ConsentFragment.FRAGMENT_NAME);
        // Reuses a consent fragment already registered under its tag instead of creating a second
        // one.
        Fragment fragment = cf == null ? ConsentFragment.newInstance() : cf;
        // Put on the back stack so that back from the settings screen returns to the screen shown
        // before it, instead of closing the activity.
        fm.beginTransaction()
                .replace(AdResources.Ids.FRAGMENT_CONTAINER, fragment, ConsentFragment.FRAGMENT_NAME)
                .addToBackStack(ConsentFragment.FRAGMENT_NAME)
                .commit();
    }

    @Override
    public void onBackPressed() {
        AdEventUtil.trackAdEvent("click_sdk_consent_back_key", null);
        // An empty back stack means the first screen is showing, so back closes the activity;
        // onDestroy saves the current value.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackClick(boolean isChecked) {
        // The checkbox state is ignored here, so going back leaves mConsentValue as it was.
        onBackPressed();
    }

    @Override
    public void onSaveClick(boolean checked) {
        AdEventUtil.trackAdEvent(checked ? "click_sdk_consent_save_accept" : "click_sdk_consent_save_reject", null);
        // Checked maps to accept (1) and unchecked to reject (0); finish then leads to onDestroy,
        // which stores the value.
        mConsentValue = checked ?
                OxAdSdkConsentManager.CONSENT_ACCEPT : OxAdSdkConsentManager.CONSENT_REJECT;
        finish();
    }

    @Override
    public void onLinkClick(String link) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(link));
        // An ActivityNotFoundException, raised when no installed app handles the link, becomes a
        // toast instead of a crash.
        try {
            startLinkActivity(this, intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this,
                    getString(AdResources.Strings.UNABLE_TO_OPEN_LINK),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void onAcceptClick() {
        // Accepting on the privacy screen logs the same event as saving with the box checked.
        AdEventUtil.trackAdEvent("click_sdk_consent_save_accept", null);
        mConsentValue = OxAdSdkConsentManager.CONSENT_ACCEPT;
        finish();
    }

    @Override
    public void onMoreClick() {
        AdEventUtil.trackAdEvent("click_sdk_consent_more", null);
        // Go to consent settings
        showConsentFragment();
    }

    /**
     * Only accept logs the yes event; both unknown and reject log the no event.
     */
    private void persistValue(int consentValue) {
        if (consentValue == OxAdSdkConsentManager.CONSENT_ACCEPT) {
            AdEventUtil.trackAdEvent("consent_gdpr_yes", null);
        } else {
            AdEventUtil.trackAdEvent("consent_gdpr_no", null);
        }

        SharedPreferences preferences = OxAdSdkConsentManager.getInstance(this).getSharedPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            int current = preferences.getInt(OxAdSdkConsentManager.CUSTOM_CONSENT_STRING,
                    OxAdSdkConsentManager.CONSENT_UNKNOWN);
            // Whether or not this branch runs, the next write stores consentValue, so the key ends
            // up holding the value passed in.
            if (current == OxAdSdkConsentManager.CONSENT_UNKNOWN && consentValue ==
                    OxAdSdkConsentManager.CONSENT_UNKNOWN) {
                // Reset the consent value
                editor.remove(OxAdSdkConsentManager.CUSTOM_CONSENT_STRING).apply();
            }
            // A change to this key notifies registered preference listeners, which is how
            // OxAdSdkConsentManager learns the choice after it shows this screen.
            editor.putInt(OxAdSdkConsentManager.CUSTOM_CONSENT_STRING, consentValue).apply();
        }
    }

    // Logs the call and starts the activity unless the intent is null.
    public static void startLinkActivity(ConsentActivity consentActivity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/adsdk/android/ads/consent/ConsentActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        consentActivity.startActivity(intent);
    }
}
