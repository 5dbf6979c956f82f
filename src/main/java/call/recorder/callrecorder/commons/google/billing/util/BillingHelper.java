package call.recorder.callrecorder.commons.google.billing.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import call.recorder.callrecorder.util.AppLog;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper over Play Billing for the subscription pages.
 * Connects as soon as it is created. Once connected it reports onBillingReady, then queries the
 * owned subscriptions and in-app items and reports them together through onPurchasesUpdated (an
 * empty list when nothing is owned). A failed connection, query or purchase flow is reported
 * through onBillingError with the response code, so a caller waiting for the result always gets
 * an answer. Every listener call is posted to the main thread and is dropped after release().
 */
public class BillingHelper implements PurchasesUpdatedListener {

    public BillingClient billingClient;

    private final Activity activity;
    private BillingListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Response code of the last connection attempt; OK only while connected.
     */
    private int billingClientResponseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;

    public BillingHelper(Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        connect();
    }

    /**
     * The client's connection state: 0 disconnected, 1 connecting, 2 connected, 3 closed.
     */
    public int getState() {
        BillingClient client = billingClient;
        return client == null ? BillingClient.ConnectionState.CLOSED : client.getConnectionState();
    }

    public int getBillingClientResponseCode() {
        return billingClientResponseCode;
    }

    public void connect() {
        BillingClient client = billingClient;
        if (client == null) {
            return;
        }
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                billingClientResponseCode = billingResult.getResponseCode();
                AppLog.logDebug("BillingHelper setup finished: " + billingClientResponseCode);
                if (billingClientResponseCode == BillingClient.BillingResponseCode.OK) {
                    notifyReady();
                    queryPurchases();
                } else {
                    notifyError(billingClientResponseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                billingClientResponseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
                notifyError(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
            }
        });
    }

    /**
     * Queries the owned subscriptions and in-app items and reports them together, in one call.
     */
    public void queryPurchases() {
        final BillingClient client = billingClient;
        if (client == null || !client.isReady()) {
            notifyError(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
            return;
        }
        client.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult subsResult, List<Purchase> subsPurchases) {
                if (subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    notifyError(subsResult.getResponseCode());
                    return;
                }
                final List<Purchase> purchases = new ArrayList<>();
                if (subsPurchases != null) {
                    purchases.addAll(subsPurchases);
                }
                client.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult inAppResult, List<Purchase> inAppPurchases) {
                        if (inAppResult.getResponseCode() == BillingClient.BillingResponseCode.OK && inAppPurchases != null) {
                            purchases.addAll(inAppPurchases);
                        }
                        notifyPurchases(purchases);
                    }
                });
            }
        });
    }

    /**
     * Queries the products' details (prices and so on); the answer comes on the main thread.
     */
    public void querySkuDetails(String skuType, List<String> skuList, final SkuDetailsResponseListener responseListener) {
        BillingClient client = billingClient;
        if (client == null) {
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(new ArrayList<>(skuList))
                .setType(skuType)
                .build();
        client.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && responseListener != null) {
                            responseListener.onSkuDetailsResponse(billingResult, skuDetailsList);
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts a purchase.
     */
    public void launchPurchaseFlow(String sku, ArrayList<String> skuList, String skuType) {
        launchPurchaseFlow(sku, skuList, null, null, skuType);
    }

    /**
     * Starts a purchase; with an oldSku it replaces that subscription (an upgrade or a downgrade),
     * oldPurchaseToken being the old subscription's purchase token.
     */
    public void launchPurchaseFlow(final String sku, ArrayList<String> skuList, final String oldSku,
                                   final String oldPurchaseToken, String skuType) {
        final BillingClient client = billingClient;
        if (client == null || !client.isReady()) {
            notifyError(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(new ArrayList<>(skuList))
                .setType(skuType)
                .build();
        client.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                SkuDetails target = null;
                if (skuDetailsList != null) {
                    for (SkuDetails details : skuDetailsList) {
                        if (sku.equals(details.getSku())) {
                            target = details;
                            break;
                        }
                    }
                }
                if (target == null) {
                    int code = billingResult.getResponseCode();
                    notifyError(code == BillingClient.BillingResponseCode.OK
                            ? BillingClient.BillingResponseCode.ITEM_UNAVAILABLE : code);
                    return;
                }
                final BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder().setSkuDetails(target);
                if (oldSku != null && oldSku.length() > 0 && oldPurchaseToken != null) {
                    flowBuilder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                            .setOldSkuPurchaseToken(oldPurchaseToken)
                            .build());
                }
                // The flow shows Play's own screen, so it is started on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (billingClient == null || activity.isFinishing()) {
                            return;
                        }
                        BillingResult result = client.launchBillingFlow(activity, flowBuilder.build());
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            notifyError(result.getResponseCode());
                        }
                    }
                });
            }
        });
    }

    /**
     * Acknowledges a purchase; Google refunds a subscription not acknowledged within three days.
     */
    public void acknowledgePurchase(Purchase purchase) {
        BillingClient client = billingClient;
        if (client == null || purchase == null
                || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED
                || purchase.isAcknowledged()) {
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        client.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                AppLog.logDebug("BillingHelper acknowledge: " + billingResult.getResponseCode());
            }
        });
    }

    /**
     * Result of a purchase flow started by launchPurchaseFlow.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK) {
            notifyPurchases(purchases != null ? purchases : new ArrayList<Purchase>());
        } else {
            notifyError(code);
        }
    }

    /**
     * Ends the connection; the listener hears nothing more.
     */
    public void release() {
        listener = null;
        BillingClient client = billingClient;
        billingClient = null;
        if (client != null) {
            client.endConnection();
        }
    }

    private void notifyReady() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBillingReady();
                }
            }
        });
    }

    private void notifyPurchases(final List<Purchase> purchases) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchasesUpdated(purchases);
                }
            }
        });
    }

    private void notifyError(final int responseCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBillingError(responseCode);
                }
            }
        });
    }

    public interface BillingListener {
        /**
         * Connected; prices can be queried now.
         */
        void onBillingReady();

        /**
         * Owned purchases after a query, or the purchases of a finished purchase flow.
         */
        void onPurchasesUpdated(List<Purchase> purchases);

        void onBillingError(int responseCode);
    }
}
