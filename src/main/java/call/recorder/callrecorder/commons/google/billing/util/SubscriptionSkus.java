/*
 * Holds the fixed product ids used for billing queries, with one list for the one-time product and
 * one for subscriptions.
 */
package call.recorder.callrecorder.commons.google.billing.util;

import java.util.Arrays;
import java.util.List;

/**
 * 商品sku列表
 */
public final class SubscriptionSkus {
    /**
     * in-app product
     * */
    private static final String[] inAppSkus = {"acr_pro_no_ads"};
    /**
     * Subscription Product
     */
    private static final String[] subsSkus = {"acr_1_mon", "acr_3_mon", "acr_1_year", "1_month_plan",
            "6_month_plan", "1_year_plan", "acr_one_month_plan", "acr_six_month_plan",
            "acr_one_year_plan", "sub_year_noads221", "crp_1_week","acr_1_week", "crp_1_year","acr_one_week206"};

    /**
     * "inapp" gives the one-time list; any other type, null included, gives the subscription list.
     * Lists are fixed-size views of the arrays, so callers copy them before changing them.
     */
    public static final List<String> getSkus(String skuType) {
        return "inapp".equals(skuType) ? Arrays.asList(inAppSkus) : Arrays.asList(subsSkus);
    }
}
