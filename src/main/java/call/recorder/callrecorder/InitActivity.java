/*
 * Launch activity that asks billing for the user's purchases and then routes to MainActivity.
 * onCreate registers for push events, creates the BillingHelper, migrates data and captures the
 * launch extras. onResume connects billing. onPurchasesUpdated turns the purchased SKUs into
 * subscription flags, persists them, and chooses between the local-record and merge-record modes.
 * Navigation happens only from onPurchasesUpdated or onBillingError, so the activity stays open
 * until one of them is called.
 */
package call.recorder.callrecorder;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import call.recorder.callrecorder.commons.audio.format.RecorderManager;
import call.recorder.callrecorder.commons.firebase.push.PushData;
import call.recorder.callrecorder.commons.firebase.push.PushNotificationHelper;
import call.recorder.callrecorder.commons.google.billing.util.BillingHelper;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.migration.DataMigration;
import call.recorder.callrecorder.modules.applock.AppNumberUnlockActivity;
import call.recorder.callrecorder.modules.event.FirebasePushEvent;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.util.AdConfig;

import com.android.billingclient.api.Purchase;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own BillingListener, so purchase results and billing errors arrive in the callbacks
 * below.
 */
public class InitActivity extends AppCompatActivity implements BillingHelper.BillingListener {
    private BillingHelper billingHelper;
    /**
     * Set by onPurchasesUpdated, which only sets these flags to true for a non-empty list, or
     * clears them all for an empty or null one.
     */
    private boolean hasSubs = false;
    private boolean hasProNoAds = false;

    private boolean hasCrpSub = false;
    private boolean oldRemoveAd;

    /**
     * Holds the last matching crp-type SKU from the purchase list and is stored when hasCrpSub is
     * true.
     */
    private String subSku = "";

    private boolean showAppLock = false;
    private String from;
    private boolean selectedAudioPage = false;

    private boolean comeFromNotification = false;
    private boolean comeFromSwitchLanguage = false;


    private boolean showSub = false;
    private boolean showSubTips = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();

        billingHelper = new BillingHelper(this, this);
        DataMigration.migrateData(getApplicationContext());

        Intent intent = getIntent();
        // Extras missing from the intent leave from null and the booleans false.
        if (intent != null) {
            from = intent.getStringExtra("from");
            selectedAudioPage = intent.getBooleanExtra("selected_audio_page",false);
            comeFromNotification = intent.getBooleanExtra("come_from_notification",false);
            comeFromSwitchLanguage = intent.getBooleanExtra("come_from_switch_language",false);
            showSub = intent.getBooleanExtra("is_show_sub",false);
            showSubTips = intent.getBooleanExtra("is_show_sub_tips",false);
        }

        if (showAppLock) {
            showAppLock = AppNumberUnlockActivity.getInstance() != null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        PushNotificationHelper.handlePushIntent(getIntent());
        // Runs on every resume, and connects only while getState() returns 0.
        if (billingHelper != null && billingHelper.getState() == 0) {
            billingHelper.connect();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration and the BillingHelper created in onCreate.
        unregisterEventBus();
        if (billingHelper != null) {
            billingHelper.release();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushNotificationHelper.handlePushIntent(intent);
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        // Only the first SKU of each purchase is checked, and an empty SKU list gives "", which
        // matches nothing. For example, purchases "acr_1_year" then "crp_1_week" set hasSubs,
        // oldRemoveAd and hasCrpSub, and leave subSku and pref_crp_manage_subs_sku as
        // "crp_1_week".
        if (purchases != null && !purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                ArrayList<String> temp = purchase.getSkus();
                String sku = "";
                if (temp.size() > 0) {
                    sku = temp.get(0);
                }
                if (sku.equals("acr_pro_no_ads")) {
                    hasProNoAds = true;
                }
                if (sku.equals("acr_1_mon") ||
                        sku.equals("acr_3_mon") ||
                        sku.equals("acr_1_year") || sku.equals("1_month_plan")
                        || sku.equals("6_month_plan") || sku.equals("1_year_plan") || sku.equals("acr_one_month_plan")
                || sku.equals("acr_six_month_plan") || sku.equals("acr_one_year_plan") || sku.equals("sub_year_noads221")) {
                    hasSubs = true;
                    oldRemoveAd = true;
                    MmkvPrefs.put("pref_crp_manage_subs_sku", sku);

                }
                if (sku.equals("crp_1_week") || sku.equals("crp_1_year") || sku.equals("acr_1_week") || sku.equals("acr_one_week206")) {
                    hasCrpSub = true;
                    hasSubs = true;
                    subSku = sku;
                    MmkvPrefs.put("pref_crp_manage_subs_sku", sku);
                }
            }
        } else {
            hasSubs = false;
            hasProNoAds = false;
            hasCrpSub = false;
            oldRemoveAd = false;
        }
        // The no-ads purchase is stored as the int 1 or 0, not as a boolean.
        PreferenceStore.putValue(getApplicationContext(), "pref_messages_premium", hasProNoAds ? 1 : 0);

        PreferenceStore.putValue(getApplicationContext(), "pref_subs_user", hasSubs);

        MmkvPrefs.put("pref_old_remove_ad",oldRemoveAd);

        // The merge-user setting follows hasCrpSub, and the crp subscription content is written,
        // or cleared to null, to match.
        AdConfig.setMergeUser(getApplicationContext(), hasCrpSub);
        if (hasCrpSub) {
            MmkvPrefs.put("pref_crp_subs_content", subSku);
        } else {
            MmkvPrefs.put("pref_crp_subs_content", null);
        }

        // The app continues to MainActivity after any purchase update, whatever the result.
        openMainActivity();
    }

    @Override
    public void onBillingError(int responseCode) {
        // A billing error still opens MainActivity, using whatever flags are already set.
        openMainActivity();
    }

    @Override
    public void onBillingReady() {

    }

    /**
     * Without a crp subscription, this enables the recorder module, sets localRecord and forwards
     * the subscription-page extras. With one, it disables the module, sets mergeRecord, and
     * forwards "from" only when it is "notification" or "floatBtn", along with the audio-page
     * flag.
     */
    private void openMainActivity() {
        Intent intent;
        if (!hasCrpSub) {
            intent = new Intent(InitActivity.this, MainActivity.class);
            intent.putExtra("recordPlan", "localRecord");
            RecorderManager.getInstance(InitActivity.this).setModuleEnabled(true);

            intent.putExtra("come_from_notification",comeFromNotification);
            intent.putExtra("come_from_switch_language",comeFromSwitchLanguage);
            intent.putExtra("is_show_sub",showSub);
            intent.putExtra("is_show_sub_tips",showSubTips);

        } else {
            intent = new Intent(InitActivity.this, MainActivity.class);
            intent.putExtra("recordPlan", "mergeRecord");
            if ("notification".equals(from)){
                intent.putExtra("from", "notification");
            }
            if ("floatBtn".equals(from)){
                intent.putExtra("from","floatBtn");
            }
            intent.putExtra("selected_audio_page",selectedAudioPage);
            RecorderManager.getInstance(InitActivity.this).setModuleEnabled(false);

            intent.putExtra("come_from_notification",comeFromNotification);
            intent.putExtra("come_from_switch_language",comeFromSwitchLanguage);

        }
        // setFlags replaces any existing flags on the intent with just CLEAR_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        safeStartActivity(InitActivity.this, intent);
        // Finishing removes this activity from the back stack once MainActivity is started.
        finish();

    }

    /**
     * Delivered on the main thread, so the push window can be shown directly from here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void FirebasePushEvent(FirebasePushEvent event) {
        if (event == null) {
            return;
        }
        PushData pushData = event.getPushData();
        if (pushData == null) {
            return;
        }
        PushNotificationHelper.showPushWindow(InitActivity.this, pushData,false);
    }

    private void registerEventBus() {
        // The isRegistered check keeps EventBus from throwing when register is called twice for
        // the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public static void safeStartActivity(InitActivity initActivity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcall/recorder/callrecorder/InitActivity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored and nothing is started.
        if (intent == null)
            return;
        initActivity.startActivity(intent);
    }
}
