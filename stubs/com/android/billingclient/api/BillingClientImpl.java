// Part of the stand-in for Play Billing (billing 4.x, not served): the BillingClient that answers unpaid.
// Every answer goes to its listener on the main thread, as the real client's do. The user owns only what a
// test set with BillingClient.setTestPurchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class BillingClientImpl extends BillingClient {

    /** The plain price every product shows. */
    private static final String PRICE = "$0.99";

    /** Purchases by SKU type, set only by tests. */
    private static final Map<String, List<Purchase>> OWNED = new HashMap<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile int state = ConnectionState.DISCONNECTED;

    BillingClientImpl(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    static void setOwned(String skuType, List<Purchase> purchases) {
        synchronized (OWNED) {
            if (purchases == null || purchases.isEmpty()) {
                OWNED.remove(skuType);
            } else {
                OWNED.put(skuType, new ArrayList<>(purchases));
            }
        }
    }

    private static List<Purchase> owned(String skuType) {
        synchronized (OWNED) {
            List<Purchase> list = OWNED.get(skuType);
            return list == null ? new ArrayList<Purchase>() : new ArrayList<>(list);
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult ok() {
        return result(BillingResponseCode.OK, "");
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    @Override
    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    @Override
    public int getConnectionState() {
        return state;
    }

    @Override
    public void startConnection(final BillingClientStateListener listener) {
        final BillingResult answer;
        if (state == ConnectionState.CLOSED) {
            answer = result(BillingResponseCode.DEVELOPER_ERROR,
                    "Client was already closed and can't be reused. Please create another instance.");
        } else {
            state = ConnectionState.CONNECTED;
            answer = ok();
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(answer);
            }
        });
    }

    @Override
    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    /** Ends OK with the test purchase of the SKU, if a test set one; else USER_CANCELED (nothing bought). */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            final BillingResult answer = disconnected();
            main.post(new Runnable() {
                @Override
                public void run() {
                    purchasesUpdatedListener.onPurchasesUpdated(answer, null);
                }
            });
            return answer;
        }
        SkuDetails sku = params.getSkuDetails();
        Purchase bought = null;
        for (Purchase p : owned(sku.getType())) {
            if (p.getSkus().contains(sku.getSku())) {
                bought = p;
            }
        }
        final BillingResult answer = bought != null ? ok() : result(BillingResponseCode.USER_CANCELED, "User canceled.");
        final List<Purchase> purchases = bought != null ? new ArrayList<>(java.util.Collections.singletonList(bought)) : null;
        main.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(answer, purchases);
            }
        });
        return ok();
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult answer;
        final List<SkuDetails> details;
        if (!isReady()) {
            answer = disconnected();
            details = null;
        } else {
            answer = ok();
            details = new ArrayList<>();
            try {
                for (String sku : params.getSkusList()) {
                    JSONObject json = new JSONObject()
                            .put("productId", sku)
                            .put("type", params.getSkuType())
                            .put("price", PRICE)
                            .put("title", sku)
                            .put("description", "");
                    details.add(new SkuDetails(json.toString()));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(answer, details);
            }
        });
    }

    @Override
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final Purchase.PurchasesResult r = queryPurchases(skuType);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(r.getBillingResult(), r.getPurchasesList());
            }
        });
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!isReady()) {
            return new Purchase.PurchasesResult(disconnected(), new ArrayList<Purchase>());
        }
        return new Purchase.PurchasesResult(ok(), owned(skuType));
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final BillingResult answer;
        final List<PurchaseHistoryRecord> records;
        if (!isReady()) {
            answer = disconnected();
            records = null;
        } else {
            answer = ok();
            records = new ArrayList<>();
            try {
                for (Purchase p : owned(skuType)) {
                    records.add(new PurchaseHistoryRecord(p.getOriginalJson(), p.getSignature()));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(answer, records);
            }
        });
    }

    /** Marks the test purchase of the token acknowledged; ITEM_NOT_OWNED for any other token. */
    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult answer;
        if (!isReady()) {
            answer = disconnected();
        } else if (acknowledgeOwned(params.getPurchaseToken())) {
            answer = ok();
        } else {
            answer = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(answer);
            }
        });
    }

    /** Acknowledges the owned purchase with the token; false when there is none. */
    private static boolean acknowledgeOwned(String token) {
        synchronized (OWNED) {
            for (List<Purchase> list : OWNED.values()) {
                for (int i = 0; i < list.size(); i++) {
                    Purchase p = list.get(i);
                    if (p.getPurchaseToken().equals(token)) {
                        try {
                            JSONObject json = new JSONObject(p.getOriginalJson()).put("acknowledged", true);
                            list.set(i, new Purchase(json.toString(), p.getSignature()));
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
