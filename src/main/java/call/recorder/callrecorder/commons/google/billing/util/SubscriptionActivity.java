/*
 * Shows a paywall offering a yearly and a weekly Google Play subscription and records the purchase
 * state that results. onCreate picks a locale-specific layout with fallback prices, wires card
 * taps that start the purchase flow through BillingHelper, and starts a looping shake-and-flash
 * animation on the featured card. BillingHelper then calls back: onBillingReady swaps in store
 * prices, onPurchasesUpdated classifies owned products and writes flags and purchase details to
 * MmkvPrefs and PreferenceStore, and onBillingError logs failures. The purchaseClicked flag links
 * these, since only a purchase that follows a tap on this screen logs success, shows a toast and
 * leaves the screen.
 */
package call.recorder.callrecorder.commons.google.billing.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.audio.format.RecorderManager;
import call.recorder.callrecorder.commons.views.dialpad.DensityUtils;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.modules.event.LoginEvent;
import call.recorder.callrecorder.modules.event.ShowMergeGuideEvent;
import call.recorder.callrecorder.modules.guide.BootGuideActivity;
import call.recorder.callrecorder.modules.settings.SupportDeviceActivity;
import call.recorder.callrecorder.network.ServiceAccountManager;
import call.recorder.callrecorder.util.AdConfig;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.CommonUtils;
import call.recorder.callrecorder.util.DurationFormatter;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import me.drakeet.support.toast.ToastCompat;

public class SubscriptionActivity extends AppCompatActivity implements BillingHelper.BillingListener {
    /**
     * Created in onCreate with this activity as its listener and released in onDestroy; every
     * billing callback below comes through it.
     */
    private BillingHelper billingManager;

    /**
     * True once an owned, purchased product from the current week/year offer set is seen; it
     * decides whether purchase details are saved or cleared and is passed to
     * AdConfig.setMergeUser.
     */
    private boolean purchased;
    /**
     * Last owned offer-plan purchase; its token is sent when a card tap replaces the current plan,
     * so it must be set whenever selectedSku names an owned plan.
     */
    private Purchase purchase;
    /**
     * Product id of the owned offer plan, empty until onPurchasesUpdated finds one; the card
     * listeners compare it to decide whether the purchase replaces an existing plan.
     */
    private String selectedSku = "";
    /**
     * True for either a listed older plan or a current offer plan; saved as pref_subs_user.
     */
    private boolean isSubscribed = false;
    /**
     * Set only when acr_pro_no_ads is owned; saved as pref_messages_premium.
     */
    private boolean hasNoAdsSku = false;
    /**
     * Set by a card tap and cleared in onDestroy; success handling and error logging run only
     * while it is true.
     */
    private boolean purchaseClicked = false;
    private ImageView skipButton;
    private ImageView flashOneWeek;
    private ImageView flashOneYear;
    private RelativeLayout oneYearCard;
    private FrameLayout yearlyLayout;
    private FrameLayout weeklyLayout;
    private TextView yearPriceText;
    private TextView weekPriceText;
    /**
     * Only one of the two animators is built, depending on locale, so the other stays null and
     * onDestroy checks both.
     */
    private AnimatorSet yearAnimator;
    private AnimatorSet weekAnimator;
    private TextView subsGuideText;
    private TextView supportDeviceText;
    /**
     * True only for the older plan ids listed in onPurchasesUpdated; saved as pref_old_remove_ad.
     */
    private boolean hasActiveSubs;
    /**
     * The "from" extra, which may be null; the values "initPage" and "passive" add extra analytics
     * events throughout.
     */
    private String source;
    // subscription accessibility 是否已开启，默认没开
    private boolean hadAccessibility;
    /**
     * Read from the intent and used only to pick extra analytics events after a successful
     * purchase.
     */
    private boolean needAccessibility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Japanese layout has no year price text, so yearPriceText stays null there and later
        // updates check for null; both layouts show resource prices until store prices arrive.
        if (CommonUtils.isJapaneseLocale()) {
            setContentView(R.layout.activity_subscription_for_japan);
            weekPriceText = (TextView) findViewById(R.id.sub_week_tv);
            weekPriceText.setText(getString(R.string.text_subs_one_week, getString(R.string.subs_one_week_price_en)));
        } else {
            setContentView(R.layout.activity_subscription);
            yearPriceText = (TextView) findViewById(R.id.sub_year_tv);
            weekPriceText = (TextView) findViewById(R.id.sub_week_tv);
            yearPriceText.setText(getString(R.string.text_subs_one_year, getString(R.string.subs_one_year_price_en)));
            weekPriceText.setText(getString(R.string.text_subs_one_week, getString(R.string.subs_one_week_price_en)));
        }

        Intent intent = getIntent();
        // The comparisons below are written constant-first, so a missing extra simply matches no
        // source.
        source = intent.getStringExtra("from");
        hadAccessibility = intent.getBooleanExtra("hadAccessibility", false);
        needAccessibility = intent.getBooleanExtra("needAccessibility", false);

        AnalyticsLogger.logEvent(this, "subs_show_total");
        if ("initPage".equals(source)) {
            AnalyticsLogger.logEvent(this, "sub_page_show");
        }
        if ("passive".equals(source)) {
            AnalyticsLogger.logEvent(this, "sub_page_show_record");
        }
        // Counts every creation of this page; the total is reported as total_times when a purchase
        // succeeds.
        int subsShowCount = MmkvPrefs.get("pref_show_subs_page_count", 0);
        MmkvPrefs.put("pref_show_subs_page_count", subsShowCount + 1);

        // Billing callbacks begin after this call, so the views used by them are looked up right
        // after it on the main thread.
        billingManager = new BillingHelper(this, this);
        skipButton = (ImageView) findViewById(R.id.tv_skip);
        // Must follow the skipButton lookup because the tint is applied to that view.
        tintSkipButton();
        flashOneYear = (ImageView) findViewById(R.id.iv_flash_one_year);
        flashOneWeek = (ImageView) findViewById(R.id.iv_flash_one_week);
        oneYearCard = (RelativeLayout) findViewById(R.id.relative_subs_one_year);
        yearlyLayout = (FrameLayout) findViewById(R.id.subs_one_year_layout);
        weeklyLayout = (FrameLayout) findViewById(R.id.subs_one_week_layout);
        subsGuideText = (TextView) findViewById(R.id.tv_subs_guide);
        supportDeviceText = (TextView) findViewById(R.id.tv_support_device);
        subsGuideText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        subsGuideText.getPaint().setAntiAlias(true);
        supportDeviceText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        supportDeviceText.getPaint().setAntiAlias(true);
        subsGuideText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("initPage".equals(source)) {
                    AnalyticsLogger.logEvent(SubscriptionActivity.this, "sub_howtouse_click");
                }
                if ("passive".equals(source)) {
                    AnalyticsLogger.logEvent(SubscriptionActivity.this, "sub_howtouse_click_record");
                }

                // Marks the guide as seen, so a later successful purchase posts LoginEvent instead
                // of opening the guide again.
                PreferenceStore.putValue(SubscriptionActivity.this, "pref_is_show_guide_page", true);

                Intent intent = new Intent(SubscriptionActivity.this, BootGuideActivity.class);
                intent.putExtra("from", "howtouse");
                startActivity(intent);
            }
        });
        supportDeviceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("initPage".equals(source)) {
                    AnalyticsLogger.logEvent(SubscriptionActivity.this, "sub_supported_device_click");
                }
                if ("passive".equals(source)) {
                    AnalyticsLogger.logEvent(SubscriptionActivity.this, "sub_supported_device_click_record");
                }

                Intent intent = new Intent(SubscriptionActivity.this, SupportDeviceActivity.class);
                startActivity(intent);
            }
        });
        // The animated card matches the layout's featured plan: weekly in the Japanese layout,
        // yearly elsewhere.
        if (CommonUtils.isJapaneseLocale()) {
            weekAnimator = createSlideAnimator(this, weeklyLayout, flashOneWeek);
            weekAnimator.start();
        } else {
            yearAnimator = createSlideAnimator(this, oneYearCard, flashOneYear);
            yearAnimator.start();
        }
        yearlyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent(SubscriptionActivity.this, "subs_yearly_click");
                if ("initPage".equals(source)) {
                    AnalyticsLogger.logEvent(SubscriptionActivity.this, "sub_yearly_click");
                }
                if ("passive".equals(source)) {
                    AnalyticsLogger.logEvent(SubscriptionActivity.this, "sub_yearly_click_record");
                }

                // Set before launching so the resulting purchase update or error is treated as
                // coming from this tap.
                purchaseClicked = true;
                // When the owned plan is one of the listed ids, the yearly purchase is launched as
                // a replacement of it with the old plan's token; for example, owning acr_1_week
                // passes acr_1_week and purchase's token. Owning crp_1_year itself leaves old_sku
                // empty and launches a plain purchase.
                String old_sku = "";
                if ("crp_1_week".equals(selectedSku)) {
                    old_sku = "crp_1_week";
                }
                if ("acr_1_week".equals(selectedSku)) {
                    old_sku = "acr_1_week";
                }
                if ("acr_one_week206".equals(selectedSku)) {
                    old_sku = "acr_one_week206";
                }
                // Any exception from launching is printed and the tap has no further effect.
                try {
                    if (billingManager != null && !TextUtils.isEmpty("crp_1_year")) {
                        // The full subscription id list is copied into an ArrayList because
                        // launchPurchaseFlow takes that type.
                        List<String> skuList = SubscriptionSkus.getSkus(BillingClient.SkuType.SUBS);
                        ArrayList<String> list = new ArrayList<>(skuList);
                        if (!TextUtils.isEmpty(old_sku)) {
                            billingManager.launchPurchaseFlow("crp_1_year", list, old_sku, purchase.getPurchaseToken(), BillingClient.SkuType.SUBS);
                        } else {
                            billingManager.launchPurchaseFlow("crp_1_year", list, BillingClient.SkuType.SUBS);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        weeklyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent(SubscriptionActivity.this, "subs_1week_click");
                if ("initPage".equals(source)) {
                    AnalyticsLogger.logEvent(SubscriptionActivity.this, "sub_weekly_click");
                }
                if ("passive".equals(source)) {
                    AnalyticsLogger.logEvent(SubscriptionActivity.this, "sub_weekly_click_record");
                }

                purchaseClicked = true;
                // Same replacement rule as the yearly card, except the weekly card treats
                // crp_1_year as a plan to replace and acr_one_week206 as not.
                String old_sku = "";
                if ("crp_1_week".equals(selectedSku)) {
                    old_sku = "crp_1_week";
                }
                if ("acr_1_week".equals(selectedSku)) {
                    old_sku = "acr_1_week";
                }
                if ("crp_1_year".equals(selectedSku)) {
                    old_sku = "crp_1_year";
                }
                try {
                    if (billingManager != null && !TextUtils.isEmpty("acr_one_week206")) {
                        // Copied the same way as in the yearly handler before being passed to
                        // launchPurchaseFlow.
                        List<String> skuList = SubscriptionSkus.getSkus(BillingClient.SkuType.SUBS);
                        ArrayList<String> list = new ArrayList<>(skuList);
                        if (!TextUtils.isEmpty(old_sku)) {
                            billingManager.launchPurchaseFlow("acr_one_week206", list, old_sku, purchase.getPurchaseToken(), BillingClient.SkuType.SUBS);
                        } else {
                            billingManager.launchPurchaseFlow("acr_one_week206", list, BillingClient.SkuType.SUBS);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(SubscriptionActivity.this, "subscription_page_skip");
                if ("initPage".equals(source)) {
                    AnalyticsLogger.logEvent(SubscriptionActivity.this, "sub_page_skip");
                }
                if ("passive".equals(source)) {
                    AnalyticsLogger.logEvent(SubscriptionActivity.this, "sub_page_skip_record");
                }
                // Finishing leads to onDestroy, which posts ShowMergeGuideEvent.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Purchases are re-queried on each return to the screen, but only once the client reports
        // OK; before that the query is skipped.
        if (billingManager != null && billingManager.getBillingClientResponseCode() == BillingClient.BillingResponseCode.OK) {
            billingManager.queryPurchases();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Posted on every destruction, whether the user skipped, pressed back or completed a
        // purchase.
        EventBus.getDefault().post(new ShowMergeGuideEvent());
        super.onDestroy();
        if (null != billingManager) {
            // Ends the billing connection; no further billing callbacks are expected after this.
            billingManager.release();
        }
        // Listeners are removed before cancel because cancelling an AnimatorSet notifies
        // onAnimationEnd, and the set's own end listener would otherwise start it again.
        if (null != yearAnimator && null != oneYearCard) {
            oneYearCard.clearAnimation();
            yearAnimator.removeAllListeners();
            yearAnimator.cancel();
        }
        if (null != weekAnimator && null != weeklyLayout) {
            weeklyLayout.clearAnimation();
            weekAnimator.removeAllListeners();
            weekAnimator.cancel();
        }
        // Cleared so late billing callbacks for this instance do not log success or failure
        // events.
        purchaseClicked = false;
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the skip button, logging the same skip events before
        // finishing.
        if (skipButton != null) {
            skipButton.performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBillingReady() {
        // Requests details for every subscription id, though only crp_1_year and acr_one_week206
        // are displayed.
        List<String> arrayList = SubscriptionSkus.getSkus(BillingClient.SkuType.SUBS);
        billingManager.querySkuDetails(BillingClient.SkuType.SUBS, arrayList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // isActivityAlive returns true when the activity is finishing or destroyed, so in
                // that case the callback returns without touching views.
                if (SubscriptionActivity.this.isActivityAlive()) {
                    return;
                }
                // Each matching product's formatted store price replaces the fallback resource
                // price; other ids are ignored.
                if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        if (TextUtils.equals("crp_1_year", skuDetails.getSku())) {
                            if (null != yearPriceText) {
                                yearPriceText.setText(getString(R.string.text_subs_one_year, skuDetails.getPrice()));
                            }
                        } else if (TextUtils.equals("acr_one_week206", skuDetails.getSku())) {
                            if (null != weekPriceText) {
                                weekPriceText.setText(getString(R.string.text_subs_one_week, skuDetails.getPrice()));
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchaseList) {
        // Flags are only ever set to true inside this loop, so a value set by an earlier update
        // stays until an empty or null list arrives.
        if (purchaseList != null && !purchaseList.isEmpty()) {
            for (Purchase purchase : purchaseList) {
                // Pending or other non-purchased states are skipped and change no flag.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                // Only the first product id of each purchase is examined; a purchase with no ids
                // yields an empty string that matches nothing below.
                ArrayList<String> productIdList = purchase.getSkus();

                String productId = "";
                if (productIdList.size() > 0) {
                    productId = productIdList.get(0);
                }

                if (productId.equals("acr_pro_no_ads")) {
                    hasNoAdsSku = true;
                }

                // Older plans count as subscribed and active but do not set purchased, so their
                // details are cleared in the not-purchased branch further down.
                if (productId.equals("acr_1_mon") ||
                        productId.equals("acr_3_mon") ||
                        productId.equals("acr_1_year") ||
                        productId.equals("1_month_plan") ||
                        productId.equals("6_month_plan") ||
                        productId.equals("1_year_plan") ||
                        productId.equals("acr_one_month_plan") ||
                        productId.equals("acr_six_month_plan") ||
                        productId.equals("acr_one_year_plan") ||
                        productId.equals("sub_year_noads221")) {
                    isSubscribed = true;
                    hasActiveSubs = true;
                    MmkvPrefs.put("pref_crp_manage_subs_sku", productId);
                }

                // Current offer plans set purchased and record this purchase for later plan
                // replacement.
                if (productId.equals("crp_1_week") ||
                        productId.equals("crp_1_year") ||
                        productId.equals("acr_1_week") ||
                        productId.equals("acr_one_week206")) {
                    // Runs on every update that includes an owned offer plan, not only after a
                    // tap; a history of exactly one record logs first_purchased_all_try.
                    if (null != billingManager && null != billingManager.billingClient) {
                        billingManager.billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
                            @Override
                            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                                if (list != null && list.size() == 1) {
                                    AnalyticsLogger.logEvent(SubscriptionActivity.this, "first_purchased_all_try");
                                }
                            }
                        });
                    }
                    // With several owned offer plans, the last one in the list supplies
                    // selectedSku and purchase.
                    purchased = true;
                    isSubscribed = true;
                    selectedSku = productId;
                    this.purchase = purchase;

                    //auto confirm purchase
                    billingManager.acknowledgePurchase(purchase);
                    // Shares its key with the older-plan branch, so whichever matching purchase
                    // comes last in the list is stored.
                    MmkvPrefs.put("pref_crp_manage_subs_sku", productId);
                }
            }
        } else {
            // A null or empty list clears all four flags, which then clears the stored purchase
            // details below.
            purchased = false;
            hasNoAdsSku = false;
            isSubscribed = false;
            hasActiveSubs = false;
        }

        // Stored as 1 or 0 rather than a boolean.
        int preNoads = hasNoAdsSku ? 1 : 0;
        PreferenceStore.putValue(getApplicationContext(), "pref_messages_premium", preNoads);

        boolean oldSubs = isSubscribed;
        PreferenceStore.putValue(getApplicationContext(), "pref_subs_user", oldSubs);

        //store subscription status in prefs
        MmkvPrefs.put("pref_old_remove_ad", hasActiveSubs);
        // The merge-user setting follows only current offer plans, not older ones.
        AdConfig.setMergeUser(getApplicationContext(), purchased);
        // Saves the details of the recorded offer purchase and uploads them through
        // ServiceAccountManager.
        if (purchased) {
            MmkvPrefs.put("pref_crp_subs_content", selectedSku);
            if (purchase != null) {
                MmkvPrefs.put("pref_subs_order_id", purchase.getOrderId());
                MmkvPrefs.put("pref_subs_product_id", selectedSku);
                MmkvPrefs.put("pref_subs_purchase_token", purchase.getPurchaseToken());
                MmkvPrefs.put("pref_subs_purchase_time", purchase.getPurchaseTime());
                ServiceAccountManager.getInstance(getApplicationContext()).uploadSubsInfo2(purchase, "sub");
            }
            // Success reporting and navigation happen only after a card tap here; a purchase found
            // by onResume only updates stored state.
            if (purchaseClicked) {
                Bundle bundle = new Bundle();
                // total_time is milliseconds since first open; for example, first open at T and
                // success at T plus 86400000 reports one day. Without the stored time the default
                // is now, giving about zero.
                bundle.putLong("total_time", System.currentTimeMillis() - MmkvPrefs.get("pref_first_open_time", System.currentTimeMillis()));
                bundle.putInt("total_times", MmkvPrefs.get("pref_show_subs_page_count", 0));
                AnalyticsLogger.logEvent(this, "subs_successfully", bundle);

                // Per-plan success events, with the source and accessibility extras adding more
                // specific ones; other product ids log only subs_successfully.
                if (selectedSku.equals("crp_1_year")) {
                    AnalyticsLogger.logEvent(this, "subs_yearly_succeed");
                    PreferenceStore.putValue(this, "pref_is_subs_tracker_done", true);
                    if ("initPage".equals(source)) {
                        AnalyticsLogger.logEvent(this, "sub_yearly_try");
                    }
                    if ("passive".equals(source)) {
                        AnalyticsLogger.logEvent(this, "sub_yearly_try_record");
                    }
                    if (hadAccessibility) {
                        AnalyticsLogger.logEvent(this, "sub_acc_try_yearly");
                    }
                    if (needAccessibility) {
                        AnalyticsLogger.logEvent(this, "sub_acc_try_yearly2");
                    }
                } else if (selectedSku.equals("acr_one_week206")) {
                    AnalyticsLogger.logEvent(this, "subs_1week_succeed");
                    PreferenceStore.putValue(this, "pref_is_subs_tracker_done", true);
                    if ("initPage".equals(source)) {
                        AnalyticsLogger.logEvent(this, "sub_weekly_try");
                    }
                    if ("passive".equals(source)) {
                        AnalyticsLogger.logEvent(this, "sub_weekly_try_record");
                    }
                    if (hadAccessibility) {
                        AnalyticsLogger.logEvent(this, "sub_acc_try_weekly");
                    }
                    if (needAccessibility) {
                        AnalyticsLogger.logEvent(this, "sub_acc_try_weekly2");
                    }
                }
                // A duration of 0 is the short toast length.
                ToastCompat.makeText(this, getResources().getString(R.string.text_subs_succeed), 0).show();

                RecorderManager.getInstance(this).setModuleEnabled(false);
                // If the guide has not been marked as seen, it is opened with from=subs; otherwise
                // DurationFormatter is reset and LoginEvent is posted.
                boolean isShowGuidePage = (boolean) (PreferenceStore.getValue(this, "pref_is_show_guide_page", false));
                if (!isShowGuidePage) {
                    Intent intent = new Intent(this, BootGuideActivity.class);
                    intent.putExtra("from", "subs");
                    startActivity(intent);
                } else {
                    DurationFormatter.reset(this);
                    EventBus.getDefault().post(new LoginEvent());
                }
                // Leaves the paywall after success, which also triggers onDestroy's cleanup and
                // ShowMergeGuideEvent.
                finish();
            }
        } else {
            // No offer plan owned: every saved purchase detail is blanked, even when an older plan
            // still marks the user as subscribed.
            MmkvPrefs.put("pref_crp_subs_content", "");
            MmkvPrefs.put("pref_subs_order_id", "");
            MmkvPrefs.put("pref_subs_product_id", "");
            MmkvPrefs.put("pref_subs_purchase_token", "");
            MmkvPrefs.put("pref_subs_purchase_time", 0L);
        }
    }

    @Override
    public void onBillingError(int errorCode) {
        // Maps the billing response code to its constant name; an unlisted code is logged as its
        // decimal text.
        Bundle bundle = new Bundle();
        String result = null;
        switch (errorCode) {
            case BillingClient.BillingResponseCode.ERROR: // Fatal error during the API action.
                result = "ERROR";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED: //Requested feature is not supported by Play Store on the current device.
                result = "FEATURE_NOT_SUPPORTED";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED: //User pressed back or canceled a dialog
                result = "USER_CANCELED";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:   //Network connection is down
                result = "SERVICE_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:   //Billing API version is not supported for the type requested
                result = "BILLING_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:  //Requested product is not available for purchase
                result = "ITEM_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:   //Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for in-app billing in Google Play
                result = "DEVELOPER_ERROR";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:    //Failure to purchase since item is already owned
                result = "ITEM_ALREADY_OWNED";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:    //Failure to consume since item is not owned
                result = "ITEM_NOT_OWNED";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:    //Service disconnected
                result = "SERVICE_DISCONNECTED";
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:    //Service time out
                result = "SERVICE_TIMEOUT";
                break;
            default:
                result = errorCode + "";
        }
        bundle.putString("result", result);

        // Failures are logged only after a card tap, so errors from background queries are not
        // reported.
        if (purchaseClicked)
            AnalyticsLogger.logEvent(this, "sub_google_failed", bundle);
    }

    /**
     * Builds a shake of the card followed by a light sweep across it; context is used only to
     * resolve the pixel distances.
     */
    private static AnimatorSet createSlideAnimator(Context context, final View card, final View flash) {
        // Shake keyframes in pixels decay 25, 15 and 6 to each side and return to 0, taking 1000
        // ms after a 200 ms delay.
        ObjectAnimator animatorHorizontal = ObjectAnimator.ofFloat(card, "translationX", 0, 25, -25,
                15, -15, 6, -6, 0);
        animatorHorizontal.setDuration(1000);
        animatorHorizontal.setStartDelay(200);

        // The flash view becomes visible only after the shake ends, just before its sweep begins.
        animatorHorizontal.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (flash != null) {
                    flash.setVisibility(View.VISIBLE);
                }
            }
        });

        // The flash travels from 42 dp left of its position to the dp_330 offset over 1200 ms and
        // is then hidden.
        int distance = context.getResources().getDimensionPixelOffset(R.dimen.dp_330);
        ObjectAnimator animatorHorizontal1 = ObjectAnimator.ofFloat(flash, "translationX", -DensityUtils.dpToPx(context, 42.0F), distance);
        animatorHorizontal1.setDuration(1200);
        animatorHorizontal1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (null != flash) {
                    flash.setVisibility(View.GONE);
                }
            }
        });

        // restarts itself so the shake and flash loop
        final AnimatorSet set = new AnimatorSet();
        // Each loop lasts about 2400 ms: the 200 ms delay, the 1000 ms shake and the 1200 ms
        // sweep.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                set.start();
            }
        });
        // Sequential play is what makes the shake end listener reveal the flash just before it
        // starts moving.
        set.playSequentially(animatorHorizontal, animatorHorizontal1);
        return set;
    }

    /**
     * If getting the color fails, the error is printed and the button keeps its untinted look.
     */
    private void tintSkipButton() {
        try {
            skipButton.setColorFilter(getResources().getColor(R.color.white));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the activity is finishing or destroyed; isDestroyed needs API 17, so older
     * devices check only isFinishing.
     */
    public boolean isActivityAlive() {
        return isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed());
    }

}
