/*
 * Sells one product, SKU, through an IabHelper in-app billing flow and shows whether it is bought
 * or owned. onCreate draws a first state from a premium flag saved in SharedPrefs. When a network
 * is available it then starts helper setup, whose callback queries inventory, and
 * inventoryListener decides between owned and not owned. Purchases run through launchPurchaseFlow,
 * come back through onActivityResult into the helper and end in purchaseListener. Results are
 * shown by updateUi, which sets view visibility and the purchased flag. Once purchased, leaving
 * the screen saves PREMIUM and relaunches the app.
 */
package com.welveren.google.billing.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.prefs.SharedPrefs;
import call.recorder.callrecorder.external.views.EasyLayoutAdapter;
import call.recorder.callrecorder.external.views.EasyLinearLayout;

import com.umeng.analytics.MobclickAgent;

public class BillingActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "InAppBilling";
    /**
     * Product ID used for both the inventory lookup and the purchase flow.
     */
    private static final String SKU = "acr_pro_no_ads";
    /**
     * Request code handed to launchPurchaseFlow. The purchase result arrives in onActivityResult
     * and is forwarded to billingHelper.
     */
    private final static int RC_REQUEST = 10001;

    /**
     * Lines from the pro_infor_list string array, which ProIntroAdapter renders as a numbered
     * list.
     */
    private String[] proInfoList;
    EasyLinearLayout proIntroList;
    EasyLayoutAdapter proIntroAdapter;

    IabHelper billingHelper;
    /**
     * Set to true only by updateUi's owned or purchased branch and never cleared. Back press and
     * toolbar navigation read it to choose between relaunching the app and simply finishing.
     */
    boolean purchased = false;

    /**
     * Premium flag, NOT_PREMIUM or PREMIUM. loadTank and saveTank read it from and write it to the
     * pref_messages_premium preference.
     */
    int tank;
    View purchaseButton;
    private TextView proSummaryText;
    private TextView productNameText;
    private TextView statusText;

    /**
     * Runs after queryInventoryAsync. It dismisses the progress dialog first, so the dialog closes
     * on every path. It then stops if onDestroy has already disposed and nulled the helper.
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (billingHelper == null) return;

            if (result.isFailure()) {
                logError("Failed to query inventory: " + result);
                updateUi(result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");


            // Ownership rests only on whether the inventory holds a purchase for SKU. The
            // SkuDetails is fetched just for logging.
            Purchase premiumPurchase = inventory.getPurchase(SKU);
            SkuDetails sd = inventory.getSkuDetails(SKU);
            Log.d(TAG, "---------------------------------premiumPurchase:"
                    + premiumPurchase);
            Log.d(TAG, "---------------------------------sd:" + sd);
            Log.d(TAG, "---------------------------------inventory:"
                    + inventory);

            // Turns the lookup into a local code: no purchase gives IAB_NO_PURCHASED (the buy
            // screen), and an existing purchase gives IAB_OWNED (the owned screen).
            if (premiumPurchase == null) {
                updateUi(new IabResult(IAB_NO_PURCHASED, null));
            } else {
                updateUi(new IabResult(IAB_OWNED, null));
            }

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    /**
     * Receives the outcome of launchPurchaseFlow. A failed result goes to updateUi unchanged, so
     * its response code selects the matching error branch there.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: "
                    + purchase);
            if (result.isFailure()) {
                logError("Error purchasing: " + result);
                updateUi(result);
                return;
            }
            if (!verifyPurchase(purchase)) {
                logError("Error purchasing. Authenticity verification failed.");
                setProgressShown(false);
                return;
            }

            Log.d(TAG, "Purchase successful.");
            // A confirmed purchase becomes IAB_PURCHASED, which updateUi treats like an owned
            // product and which sets purchased.
            updateUi(new IabResult(IAB_PURCHASED, null));
        }
    };

    /**
     * updateUi installs this on the purchase button in the buyable states. If the helper throws
     * because it is not set up or another async operation is running, the exception is caught and
     * the tap has no visible effect.
     */
    private View.OnClickListener buyClickListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            try {
                billingHelper.launchPurchaseFlow(BillingActivity.this, SKU,
                        RC_REQUEST, purchaseListener, "");

            } catch (IllegalStateException e) {

            } catch (IabHelper.IabAsyncInProgressException e) {

            }
        }
    };

    /**
     * updateUi installs this once the product is owned. It persists PREMIUM before relaunching, so
     * the flag is stored before the task is cleared.
     */
    private View.OnClickListener restartClickListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            tank = PREMIUM;
            saveTank();
            restartApp(getBaseContext());
        }
    };

    /**
     * Most recent dialog from showProgressDialog. Each billing callback dismisses it when the step
     * it covered finishes.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billing_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (purchased) {
                    Log.d(TAG, "toolbar. restartApp");
                    tank = PREMIUM;
                    saveTank();
                    restartApp(getBaseContext());
                } else {
                    finish();
                }
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_prime);
        }

        loadTank();

        // These views must be looked up before the first updateUi call below, which writes to all
        // of them.
        proSummaryText = (TextView) findViewById(R.id.product_pro_summary);
        productNameText = (TextView) findViewById(R.id.product_name_tv);
        statusText = (TextView) findViewById(R.id.statusText);
        purchaseButton = findViewById(R.id.purchase);
        purchaseButton.setOnClickListener(this);

        // Builds the adapter before updateUi, because the not-purchased branch attaches
        // proIntroAdapter to the list.
        initProIntro();

        // Shows the saved state at once, so the screen is filled while billing setup and the
        // inventory query are still pending. A later inventory result overrides it.
        if (tank == NOT_PREMIUM) {
            updateUi(new IabResult(IAB_NO_PURCHASED, null));
        } else {
            updateUi(new IabResult(IAB_OWNED, null));
        }

        // The app's base64 public key is read from resources and passed to IabHelper when it is
        // constructed.
        String base64EncodedPublicKey = getString(R.string.billing_public_key);

        Log.d(TAG, "Creating IAB helper.");
        billingHelper = new IabHelper(this, base64EncodedPublicKey);

        billingHelper.enableDebugLogging(true);

        // Without a network, setup is never started. The no-network state hides the purchase
        // button, so no purchase can be attempted on this screen instance.
        if (!isNetworkAvailable(this)) {
            updateUi(new IabResult(IAB_NO_NETWORK, null));
        } else {
            // setupDone guards against starting setup twice on the same helper.
            if (billingHelper == null || billingHelper.setupDone) {
                return;
            }

            startBillingSetup();
        }
    }

    /**
     * Loads the pro feature lines and creates their adapter. The adapter is not attached here;
     * updateUi attaches it in the not-purchased state.
     */
    void initProIntro() {
        proIntroList = (EasyLinearLayout) findViewById(R.id.pro_intro);
        proInfoList = getResources().getStringArray(R.array.pro_infor_list);
        proIntroAdapter = new ProIntroAdapter();
    }

    /**
     * A two-step chain: startSetup, then on success queryInventoryAsync, whose result reaches
     * inventoryListener. Each step shows its own progress dialog. The first dialog is dismissed
     * before the second is shown, because showProgressDialog overwrites the progressDialog field.
     */
    private void startBillingSetup() {
        Log.d(TAG, "Starting setup.");
        showProgressDialog(null, "Starting setup...");
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // A failed setup result goes to updateUi, whose code-specific branches show the
                // matching error text.
                if (!result.isSuccess()) {
                    updateUi(result);
                    logError("Problem setting up in-app billing: " + result);
                    return;
                }

                // The activity may have been destroyed while setup ran. onDestroy nulls the
                // helper, and querying it then would fail.
                if (billingHelper == null) {
                    return;
                }

                Log.d(TAG, "Setup successful. Querying inventory.");
                showProgressDialog(null, "Querying inventory...");
                try {
                    billingHelper.queryInventoryAsync(inventoryListener);
                } catch (IllegalStateException e) {
                    Log.w(TAG, "IllegalStateException happens: "
                            + e.getMessage());
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Log.w(TAG, "IabAsyncInProgressException happens: "
                            + e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
                + data);

        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    boolean verifyPurchase(Purchase p) {
        p.getDeveloperPayload();

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "Destroying helper.");
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed.");
        if (purchased) {
            Log.d(TAG, "onBackPressed. restartApp");
            tank = PREMIUM;
            saveTank();
            restartApp(getBaseContext());
        } else {
            Log.d(TAG, "onBackPressed. showBillingScreenAd");
        }

        super.onBackPressed();
    }

    /**
     * Switches the screen on a response code. The local IAB_* values from 9900 up and the raw
     * billing responses passed through from the helper share one switch, so the two ranges must
     * not overlap. Each branch sets the text, color and visibility of the name label, button,
     * feature list and summary. Codes with no branch leave the screen unchanged.
     */
    public void updateUi(IabResult result) {
        Log.d(TAG, "updateUi:" + result);

        // Resets the color first because the error branches paint the label red. Without this, a
        // later owned state would keep red text.
        productNameText.setTextColor(getResources().getColor(R.color.black_87_alpha));

        switch (result.getResponse()) {
            // The only state that attaches the feature list adapter. It leaves the summary text as
            // it is.
            case IAB_NO_PURCHASED:

                productNameText.setVisibility(View.GONE);

                statusText.setText(R.string.product_action_btn_buy);
                purchaseButton.setOnClickListener(buyClickListener);
                purchaseButton.setVisibility(View.VISIBLE);

                proIntroList.setAdapter(proIntroAdapter);
                proIntroList.setVisibility(View.VISIBLE);
                break;
            // An inventory query error still keeps the buy button wired, so the user can try to
            // buy even though ownership is unknown.
            case -1002:
            case 6:
                productNameText
                        .setText(R.string.product_inventory_query_error);
                productNameText.setTextColor(Color.RED);
                productNameText.setVisibility(View.VISIBLE);

                statusText.setText(R.string.product_action_btn_buy);
                purchaseButton.setOnClickListener(buyClickListener);
                purchaseButton.setVisibility(View.VISIBLE);
                proIntroList.setVisibility(View.GONE);

                proSummaryText.setVisibility(View.GONE);
                break;

            // Code 7 joins the owned and freshly purchased states. All three switch the button to
            // the restart listener.
            case IAB_OWNED:
            case 7:
            case IAB_PURCHASED:
                productNameText.setText(R.string.product_has_buy);
                productNameText.setVisibility(View.VISIBLE);

                statusText.setText(R.string.product_action_btn_ok);
                purchaseButton.setOnClickListener(restartClickListener);
                purchaseButton.setVisibility(View.VISIBLE);
                proIntroList.setVisibility(View.GONE);

                proSummaryText.setVisibility(View.GONE);

                // The only place that sets purchased. Nothing resets it, so later error results do
                // not undo it.
                purchased = true;
                break;
            // The remaining branches differ only in the message string. Each hides the purchase
            // button, feature list and summary, leaving navigation back as the only action.
            case IAB_NO_NETWORK:
                productNameText.setText(R.string.product_billing_no_network);
                productNameText.setTextColor(Color.RED);
                productNameText.setVisibility(View.VISIBLE);

                purchaseButton.setVisibility(View.GONE);
                proIntroList.setVisibility(View.GONE);

                proSummaryText.setVisibility(View.GONE);
                break;
            case 5:
                productNameText.setText(R.string.product_billing_developer_error);
                productNameText.setTextColor(Color.RED);
                productNameText.setVisibility(View.VISIBLE);

                purchaseButton.setVisibility(View.GONE);
                proIntroList.setVisibility(View.GONE);

                proSummaryText.setVisibility(View.GONE);
                break;
            case 4:
                productNameText.setText(R.string.product_billing_item_unavailable);
                productNameText.setTextColor(Color.RED);
                productNameText.setVisibility(View.VISIBLE);

                purchaseButton.setVisibility(View.GONE);
                proIntroList.setVisibility(View.GONE);

                proSummaryText.setVisibility(View.GONE);
                break;
            case 8:
                productNameText.setText(R.string.product_billing_item_not_owned);
                productNameText.setTextColor(Color.RED);
                productNameText.setVisibility(View.VISIBLE);

                purchaseButton.setVisibility(View.GONE);
                proIntroList.setVisibility(View.GONE);

                proSummaryText.setVisibility(View.GONE);
                break;
            case 1:
                productNameText.setText(R.string.product_billing_user_canceled);
                productNameText.setTextColor(Color.RED);
                productNameText.setVisibility(View.VISIBLE);

                purchaseButton.setVisibility(View.GONE);
                proIntroList.setVisibility(View.GONE);
                proSummaryText.setVisibility(View.GONE);
                break;
            case 3:
                productNameText.setText(R.string.product_billing_unavailable);
                productNameText.setTextColor(Color.RED);
                productNameText.setVisibility(View.VISIBLE);

                purchaseButton.setVisibility(View.GONE);
                proIntroList.setVisibility(View.GONE);
                proSummaryText.setVisibility(View.GONE);

                break;
            default:
                break;
        }

    }

    /**
     * Hiding does nothing when no dialog was ever shown. Showing uses the default title and
     * message strings.
     */
    void setProgressShown(boolean shown) {
        if (shown) {
            showProgressDialog(null, null);
        } else  if (progressDialog != null){
            progressDialog.dismiss();
        }
    }

    void logError(String msg) {
        Log.e(TAG, "**** TrivialDrive Error: " + msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }


    static final int NOT_PREMIUM = 0;
    static final int PREMIUM = 1;

    // Local result codes fed to updateUi alongside the billing response codes
    static final int IAB_OWNED = 9900;
    static final int IAB_NO_PURCHASED = 9901;
    static final int IAB_PURCHASED = 9902;
    static final int IAB_NO_NETWORK = 9903;

    /**
     * Persists tank under pref_messages_premium using the application context, so the value
     * outlives this activity.
     */
    void saveTank() {
        SharedPrefs.put(getApplicationContext(), "pref_messages_premium", tank);
        Log.d(TAG, "Saved data: tank = " + String.valueOf(tank));
    }

    void loadTank() {
        // NOT_PREMIUM is passed as the fallback, so a fresh install starts in the not-purchased
        // state.
        tank = (int) SharedPrefs.get(getApplicationContext(), "pref_messages_premium", NOT_PREMIUM);

        Log.d(TAG, "Loaded data: tank = " + String.valueOf(tank));
    }

    /**
     * A null title or message falls back to string resources. The dialog is indeterminate and not
     * cancelable, so it stays until a callback dismisses it. Each call replaces the field without
     * dismissing the previous dialog.
     */
    private void showProgressDialog(String title, String message) {
        progressDialog = ProgressDialog.show(
                this,
                title == null ? getString(R.string.billing_progress_title)
                        : title,
                message == null ? getString(R.string.billing_progress_msg) : message,
                true, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.purchase:
                try {
                    billingHelper.launchPurchaseFlow(BillingActivity.this, SKU,
                            RC_REQUEST, purchaseListener, "");

                } catch (IabHelper.IabAsyncInProgressException e) {

                }
                break;
        }
    }

    /**
     * Feeds proInfoList to EasyLinearLayout, one inflated pro_intro row per string.
     */
    final class ProIntroAdapter extends EasyLayoutAdapter {
        @Override
        public int getCount() {
            return proInfoList.length;
        }

        public Object getItem(
                int position) {
            return proInfoList[position];
        }

        @Override
        public View getView(int position, ViewGroup parent) {
            View v = getLayoutInflater().inflate(R.layout.pro_intro, parent,
                    false);
            TextView text = (TextView) v
                    .findViewById(R.id.pro_intro);
            // Numbers rows from 1. position + 1 is integer addition done before string
            // concatenation, so position 0 with the text "No ads" shows "1. No ads".
            text.setText(position + 1 + ". "
                    + (String) getItem(position));
            return v;
        }
    }

    /**
     * Returns false when there is no active network, or when the active network reports itself
     * unavailable.
     */
    public boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

    /**
     * Fetches this package's launch intent and starts it with FLAG_ACTIVITY_CLEAR_TASK. A null
     * context does nothing.
     */
    public void restartApp(Context context) {
        if (context != null) {
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
