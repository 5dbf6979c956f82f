/*
 * Shows a remove-ads subscription page with a yearly and a monthly plan, and runs the purchase
 * through BillingHelper, which reports back through this activity's listener methods. onCreate
 * reads the "from" extra, sets the yearly sku as the default choice and builds the views with
 * default prices. When billing is ready, store prices replace those defaults. Tapping a plan
 * selects it and starts a purchase at once. onPurchasesUpdated turns the owned skus into flags,
 * saves them to preferences, and closes the page when any flag is set; mCurrentSku found there
 * becomes mOldSku when the user switches plans.
 */
package call.recorder.callrecorder.commons.google.billing.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.audio.format.RecorderManager;
import call.recorder.callrecorder.commons.views.dialpad.DensityUtils;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.AppLog;
import call.recorder.callrecorder.util.DurationFormatter;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.support.toast.ToastCompat;

public class SubscriptionAdsActivity extends AppCompatActivity implements View.OnClickListener, BillingHelper.BillingListener {
    /**
     * The plan the next purchase launches; the plan rows change it. startPurchase does nothing
     * while it is empty.
     */
    private String mSelectedSku = "";
    // 已订阅的套餐sku，切换订阅时作为oldSku传入
    private String mOldSku = "";
    /**
     * Sku of a held current remove-ads plan, set only in onPurchasesUpdated. While it is empty,
     * copying it into mOldSku keeps mOldSku empty, so a plain purchase is launched instead of a
     * plan switch.
     */
    private String mCurrentSku = "";
    // 是否已订阅去广告
    private boolean mRemoveAds = false;
    // 旧会员或订阅会员
    private boolean mOldRemoveAds = false;
    // 是否已点击订阅按钮进行购买和处理订阅
    private boolean mPurchaseStarted;
    // 最近一次查询到的购买记录
    private Purchase mLastPurchase;
    /**
     * Price labels: they show default prices from initViews until onBillingReady fills in the
     * store prices.
     */
    private TextView tvSubYear;
    private TextView tvSubMonth;

    private ImageView ivYearSelected;
    private View subsOneMonth;
    private ImageView ivMonthSelected;

    // 订阅
    private View relativeSubs;
    private View tvSubsGuide;
    private ImageView ivSkip;

    /**
     * Loops by restarting itself in its own end listener, so onDestroy must drop its listeners
     * before cancelling it.
     */
    private AnimatorSet flashAnimator;
    private BillingHelper billingHelper;
    /**
     * Null when the extra is absent; every check is written as "literal".equals(mFrom), so null
     * falls through to the default layout.
     */
    private String mFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subscription_ads);

        mFrom = this.getIntent().getStringExtra("from");
        billingHelper = new BillingHelper(this, this);
        // Yearly is preselected, so the flashing button buys the yearly plan unless a plan row is
        // tapped first.
        mSelectedSku = "sub_year_noads221";

        initViews();
        AnalyticsLogger.logEvent(getApplicationContext(), "ads_subs_show");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingHelper != null) {
            billingHelper.release();
        }
        if (flashAnimator != null && relativeSubs != null) {
            relativeSubs.clearAnimation();
            // cancel() also delivers onAnimationEnd, and the set's own listener would then call
            // start() again; removing the listeners first stops that restart.
            flashAnimator.removeAllListeners();
            flashAnimator.cancel();
        }
        if (relativeSubs != null) {
            // Drops the click listeners on the plan rows, the buy button, the guide link and the
            // skip icon so the views stop calling back into this activity once it is destroyed.
            relativeSubs.setOnClickListener(null);
        }
        if (subsOneYear != null) {
            subsOneYear.setOnClickListener(null);
        }
        if (subsOneMonth != null) {
            subsOneMonth.setOnClickListener(null);
        }
        if (tvSubsGuide != null) {
            tvSubsGuide.setOnClickListener(null);
        }
        if (ivSkip != null) {
            ivSkip.setOnClickListener(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the skip click, so it logs the same close event and finishes; ivSkip
        // is set in initViews, so the fallback runs only if that view is missing.
        if (ivSkip != null) {
            ivSkip.performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_skip:
                AnalyticsLogger.logEvent(getApplicationContext(), "ads_subs_close");
                finish();
                break;
            case R.id.subs_one_month:
                AnalyticsLogger.logEvent(getApplicationContext(), "ads_subs_monthly_click");
                mSelectedSku = "acr_one_month_plan";
                // A plan switch is only recorded when the tapped plan differs from the held one.
                // Example: holding "sub_year_noads221" and tapping monthly sets mOldSku to it, so
                // the purchase replaces the yearly plan.
                if (!"acr_one_month_plan".equals(mCurrentSku)) {
                    mOldSku = mCurrentSku;
                }
                updateSelectedPlan();
                startPurchase();
                break;
            case R.id.subs_one_year:
                AnalyticsLogger.logEvent(getApplicationContext(), "ads_subs_yearly_click");
                mSelectedSku = "sub_year_noads221";
                if (!"sub_year_noads221".equals(mCurrentSku)) {
                    mOldSku = mCurrentSku;
                }
                updateSelectedPlan();
                startPurchase();
                break;
            case R.id.relative_subs:
                AnalyticsLogger.logEvent(getApplicationContext(), "ads_subs_start_click");
                // Buys whatever plan is currently selected, which is yearly unless a row was
                // tapped.
                startPurchase();
                break;
            case R.id.tv_subs_guide:
                AnalyticsLogger.logEvent(getApplicationContext(), "continue_ad_version");
                // Only when opened from "initPage" does it go on to MainActivity with the local
                // record plan and the recorder module enabled; from any other source it just
                // closes.
                if ("initPage".equals(mFrom)) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("recordPlan", "localRecord");
                    RecorderManager.getInstance(this).setModuleEnabled(true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
                break;
        }
    }

    @Override
    public void onBillingReady() {
        // Queries every subscription sku, but only the yearly and monthly entries are shown; the
        // others are ignored.
        List<String> skuList = SubscriptionSkus.getSkus("subs");
        billingHelper.querySkuDetails("subs", skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // The response can arrive after the page has closed, so views are not touched
                // then.
                if (isFinishingOrDestroyed()) {
                    return;
                }

                // On a null or empty list the default prices from initViews stay on screen.
                if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        if (TextUtils.equals("sub_year_noads221", skuDetails.getSku())) {
                            tvSubYear.setText(getString(R.string.text_subs_one_year_remove_ads,
                                    skuDetails.getPrice()));
                            tvYearSubtitle.setText(getString(R.string.text_remove_ad_subs_year_subtitle,
                                    skuDetails.getPrice()));
                        } else if (TextUtils.equals("acr_one_month_plan", skuDetails.getSku())) {
                            tvSubMonth.setText(getString(R.string.text_subs_one_month_remove_ads,
                                    skuDetails.getPrice()));
                        }
                    }
                }
            }
        });
    }


    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        if (purchases != null && !purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                String theSku = "";
                ArrayList<String> skuBought = purchase.getSkus();

                // A purchase with no skus keeps theSku empty; it matches no group but is still
                // acknowledged and kept as mLastPurchase.
                if (skuBought.size() > 0) {
                    theSku = skuBought.get(0);
                }

                mLastPurchase = purchase;
                billingHelper.acknowledgePurchase(purchase);
                // The one-time product marks an old premium user, which blocks startPurchase.
                if (theSku.equals("acr_pro_no_ads")) {
                    mOldPremium = true;
                }
                // Older subscription skus mark a past remove-ads buyer but do not set mRemoveAds.
                if (theSku.equals("acr_1_mon")
                        || theSku.equals("acr_3_mon")
                        || theSku.equals("acr_1_year")
                        || theSku.equals("1_month_plan")
                        || theSku.equals("6_month_plan")
                        || theSku.equals("1_year_plan")
                        || theSku.equals("acr_six_month_plan")) {
                    mOldRemoveAds = true;
                }

                // Current plans set all remove-ads flags and store the sku so the subscription can
                // be managed later.
                if (theSku.equals("acr_one_year_plan")
                        || theSku.equals("acr_one_month_plan")
                        || theSku.equals("sub_year_noads221")
                ) {
                    mCurrentSku = theSku;
                    mRemoveAds = true;
                    mOldRemoveAds = true;
                    MmkvPrefs.put("pref_crp_manage_subs_sku", theSku);
                }
            }
        } else {
            mOldPremium = false;
            mRemoveAds = false;
            mOldRemoveAds = false;
        }

        AppLog.logDebug("mOldPremium = "+mOldPremium+"  mRemoveAds = "+mRemoveAds+"  mOldRemoveAds = "+mOldRemoveAds);

        // The premium flag is stored as 1 or 0, not as a boolean.
        PreferenceStore.putValue(getApplicationContext(), "pref_messages_premium",
                mOldPremium ? 1 : 0);
        // 是否购买了去广告
        PreferenceStore.putValue(getApplicationContext(), "pref_subs_user", mRemoveAds);
        // 是否购买过去广告套餐
        MmkvPrefs.put("pref_old_remove_ad", mOldRemoveAds);

        if (mRemoveAds) {
            trackSubscriptionResult(mCurrentSku);
        }

        // Any owned product closes the page, so a user who already owns a product sees it close as
        // soon as purchases are reported.
        if (mOldPremium || mOldRemoveAds || mRemoveAds) {
            DurationFormatter.onPageClosed(this);
            finish();
        }
    }

    /**
     * 上报google结算失败埋点
     *
     * @param responseCode 结算返回码
     */
    @Override
    public void onBillingError(int responseCode) {
        // Known response codes are logged by their names; any other code is logged as its decimal
        // text, e.g. 12 gives "12". Code 0 also takes that path and is logged as "0".
        String errorInfo;
        Bundle params = new Bundle();
        switch (responseCode) {
            case -3:
                errorInfo = "SERVICE_TIMEOUT";
                break;
            case -2:
                errorInfo = "FEATURE_NOT_SUPPORTED";
                break;
            case -1:
                errorInfo = "SERVICE_DISCONNECTED";
                break;
            case 1:
                errorInfo = "USER_CANCELED";
                break;
            case 2:
                errorInfo = "SERVICE_UNAVAILABLE";
                break;
            case 3:
                errorInfo = "BILLING_UNAVAILABLE";
                break;
            case 4:
                errorInfo = "ITEM_UNAVAILABLE";
                break;
            case 5:
                errorInfo = "DEVELOPER_ERROR";
                break;
            case 6:
                errorInfo = "ERROR";
                break;
            case 7:
                errorInfo = "ITEM_ALREADY_OWNED";
                break;
            case 8:
                errorInfo = "ITEM_NOT_OWNED";
                break;
            default:
                errorInfo = responseCode + "";
                break;
        }
        params.putString("result", errorInfo);
        AnalyticsLogger.logEvent(getApplicationContext(), "sub_google_failed", params);
    }


    /**
     * Stays false until onPurchasesUpdated finds the one-time product; startPurchase checks it.
     */
    private boolean mOldPremium;
    private TextView tvYearSubtitle;
    private View subsOneYear;
    private ImageView ivFlash;
    private ImageView ivAppName;
    private ImageView ivTopImg;
    private TextView tvBatchDesc1;
    private TextView tvBatchDesc2;
    private TextView subsDesc;
    private TextView tvSave;

    /**
     * 初始化界面
     */
    private void initViews() {

        // 年订阅
        tvSubYear = (TextView) findViewById(R.id.sub_year_tv);
        // 月订阅
        tvSubMonth = (TextView) findViewById(R.id.sub_month_tv);
        // 年订阅副标题
        tvYearSubtitle = (TextView) findViewById(R.id.tv_year_subtitle);

        // 默认价格，查询到商品详情后更新
        tvSubYear.setText(getString(R.string.text_subs_one_year_remove_ads, getString(R.string.remove_ads_year_price_en)));
        tvSubMonth.setText(getString(R.string.text_subs_one_month_remove_ads, getString(R.string.remove_ads_month_price_en)));
        tvYearSubtitle.setText(getString(R.string.text_remove_ad_subs_year_subtitle, getString(R.string.remove_ads_year_price_en)));

        subsOneYear = findViewById(R.id.subs_one_year);
        ivYearSelected = findViewById(R.id.iv_subs_one_year_selected);
        subsOneYear.setOnClickListener(this);
        subsOneMonth = findViewById(R.id.subs_one_month);
        ivMonthSelected = findViewById(R.id.iv_subs_one_month_selected);
        subsOneMonth.setOnClickListener(this);

        ivTopImg = findViewById(R.id.iv_top_img);
        ivAppName = findViewById(R.id.tv_appname);
        tvBatchDesc1 = findViewById(R.id.tv_batch_desc1);
        tvBatchDesc2 = findViewById(R.id.tv_batch_desc2);

        // 订阅按钮（闪动）
        relativeSubs = findViewById(R.id.relative_subs);
        subsDesc = findViewById(R.id.subs_desc);
        tvSave = findViewById(R.id.tv_save);
        relativeSubs.setOnClickListener(this);

        ivFlash = findViewById(R.id.iv_flash);
        // Built only after relativeSubs and ivFlash are found, and started at once so the buy
        // button shakes while the page is open.
        flashAnimator = createFlashAnimator(this, relativeSubs, ivFlash);
        flashAnimator.start();

        ivSkip = (ImageView) findViewById(R.id.tv_skip);
        tvSubsGuide = findViewById(R.id.tv_subs_guide);

        ivSkip.setOnClickListener(this);
        tvSubsGuide.setOnClickListener(this);

        tintSkipButton();

        // Applies the preselected yearly plan to the row borders, tick icons and description text.
        updateSelectedPlan();

        // The batch and recycle-bin sources share the batch artwork and hide the app name; they
        // differ only in the first description text.
        if ("batchPage".equals(mFrom)) {
            ivAppName.setVisibility(View.GONE);
            tvBatchDesc1.setVisibility(View.VISIBLE);
            tvBatchDesc1.setText(getResources().getString(R.string.text_subs_for_batch_des1));
            tvBatchDesc2.setVisibility(View.VISIBLE);
            ivTopImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_sub_for_batch_bg));
        } else if ("recycleBinPage".equals(mFrom)) {
            ivAppName.setVisibility(View.GONE);
            tvBatchDesc1.setVisibility(View.VISIBLE);
            tvBatchDesc1.setText(getResources().getString(R.string.text_subs_for_recyclebin_des1));
            tvBatchDesc2.setVisibility(View.VISIBLE);
            ivTopImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_sub_for_batch_bg));
        } else {
            ivAppName.setVisibility(View.VISIBLE);
            tvBatchDesc1.setVisibility(View.GONE);
            tvBatchDesc2.setVisibility(View.GONE);
            ivTopImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_sub_bg));
        }
    }


    /**
     * 选择订阅类型后，UI的更改
     */
    private void updateSelectedPlan() {
        // A sku other than these two leaves the rows as they are.
        if (TextUtils.equals("sub_year_noads221", mSelectedSku)) {
            subsOneYear.setBackground(getResources().getDrawable(R.drawable.btn_border_selected));
            ivYearSelected.setImageResource(R.drawable.img_circle_blue_selected);
            subsOneMonth.setBackground(null);
            ivMonthSelected.setImageResource(R.drawable.img_circle_blue_unselected);

            tvSave.setVisibility(View.VISIBLE);
            tvYearSubtitle.setVisibility(View.VISIBLE);
            subsDesc.setText(getString(R.string.text_sub_year_des_remove_ads));
        } else if (TextUtils.equals("acr_one_month_plan", mSelectedSku)) {

            subsOneYear.setBackground(null);
            ivYearSelected.setImageResource(R.drawable.img_circle_blue_unselected);
            subsOneMonth.setBackground(getResources().getDrawable(R.drawable.btn_border_selected));
            ivMonthSelected.setImageResource(R.drawable.img_circle_blue_selected);

            tvSave.setVisibility(View.INVISIBLE);
            tvYearSubtitle.setVisibility(View.GONE);
            subsDesc.setText(getString(R.string.text_sub_month_des_remove_ads));
        }
    }

    /**
     * 根据选择开始订阅
     */
    private void startPurchase() {
        // Old premium users only get a toast; no purchase flow is launched.
        if (mOldPremium) {
            ToastCompat.makeText(getApplicationContext(), getString(R.string.pro_old_user_tip), 0).show();
            return;
        }
        if (TextUtils.isEmpty(mSelectedSku)) {
            return;
        }
        try {
            if (billingHelper != null && !TextUtils.isEmpty(mSelectedSku)) {
                List<String> skus = SubscriptionSkus.getSkus("subs");
                ArrayList<String> skuList = new ArrayList<String>(skus);
                // A plan switch passes the old sku with the token of mLastPurchase. mOldSku is
                // only non-empty after onPurchasesUpdated has set mCurrentSku, which also set
                // mLastPurchase.
                if (!TextUtils.isEmpty(mOldSku)) {
                    billingHelper.launchPurchaseFlow(mSelectedSku, skuList, mOldSku, mLastPurchase.getPurchaseToken(),
                            "subs");
                } else {
                    billingHelper.launchPurchaseFlow(mSelectedSku, skuList, "subs");
                }
                // Set after the flow is launched; any exception while launching leaves it false.
                mPurchaseStarted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mPurchaseStarted = false;
        }
    }


    /**
     * 订阅按钮闪动动画
     */
    private static AnimatorSet createFlashAnimator(Context context, final View target, View target2) {

        // 订阅按钮左右抖动
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, "translationX", 0, 25, -25, 15, -15, 6, -6, 0);
        // The values are pixel offsets for a shake that fades out: 25, 15 and 6 px each way over
        // 1000 ms, after a 200 ms delay.
        objectAnimator.setDuration(1000);
        objectAnimator.setStartDelay(200);
        // The flash image is shown only after the shake ends, just before the sweep runs.
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (target2 != null) {
                    target2.setVisibility(View.VISIBLE);
                }
            }
        });

        // 闪光点横向移动
        int screenWidth = context.getResources().getDimensionPixelOffset(R.dimen.dp_330);
        // The flash moves from 42dp left of its place to the dp_330 dimension and is hidden when
        // it arrives.
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(target2,
                "translationX", -DensityUtils.dpToPx(context, 42), screenWidth);
        objectAnimator2.setDuration(1200);
        objectAnimator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (target2 != null) {
                    target2.setVisibility(View.GONE);
                }
            }
        });

        final AnimatorSet set = new AnimatorSet();
        // 循环播放
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                set.start();
            }
        });
        set.playSequentially(objectAnimator, objectAnimator2);
        return set;
    }

    private void tintSkipButton() {
        try {
            // Tints the skip icon white; a failure is only printed, and the icon keeps its own
            // colour.
            ivSkip.setColorFilter(getResources().getColor(R.color.white));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only with mCurrentSku, which starts as "" and is never null, so the string switch
     * cannot throw. Skus other than monthly and yearly log nothing.
     */
    private void trackSubscriptionResult(String skus) {
        switch (skus) {
            case "acr_one_month_plan":
                AnalyticsLogger.logEvent(getApplicationContext(), "ads_subs_month_done");
                break;
            case "sub_year_noads221":
                AnalyticsLogger.logEvent(getApplicationContext(), "ads_subs_yearly_try");
                break;
            default:
                break;
        }
    }

    public boolean isFinishingOrDestroyed() {
        // The non-short-circuit | still gives a plain OR; isDestroyed is only called on API 17 and
        // up.
        return this.isFinishing() | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && this.isDestroyed());
    }
}
