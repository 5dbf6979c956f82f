/*
 * Handles an install broadcast that carries a "referrer" extra. It counts the install, URL-decodes
 * the referrer and copies known campaign query parameters into a Bundle, then logs them. While
 * parsing, it classifies the install and stores an audience type code in PreferenceStore, which
 * getAudienceType reads back. Any exception during handling is reduced to a single logged event.
 */
package com.ixbenex.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.adsdk.common.EventLogger;

import call.recorder.callrecorder.dao.PreferenceStore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class InstallReferrerReceiver extends BroadcastReceiver {
    /**
     * Joins every entry as " key => value;" between "Bundle{" and " }Bundle". For example,
     * utm_source=x gives "Bundle{ utm_source => x; }Bundle". A null bundle gives null.
     */
    private static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        String string = "Bundle{";
        for (String key : bundle.keySet()) {
            string += " " + key + " => " + bundle.get(key) + ";";
        }
        string += " }Bundle";
        return string;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Logged for every broadcast, before any check of the extras.
        EventLogger.logEvent(context, "install_total");

        try {
            String referrer = intent.getStringExtra("referrer");

            // A null or empty referrer logs two events and returns without storing an audience
            // type.
            if (TextUtils.isEmpty(referrer)) {
                EventLogger.logEvent(context, "AUDIENCES_THIRD_PART");
                EventLogger.logEvent(context, "install_no_referrer");
                return;
            }

            Bundle params = parseReferrer(context, referrer);

            // The text is built before the "bundle" entry is added, so it does not include itself.
            // An empty result logs as "Bundle{ }Bundle".
            params.putString("bundle", bundleToString(params));
            EventLogger.logEvent(context, "install_with_referrer", params);

        } catch (Exception e) {
            EventLogger.logEvent(context, "install_parse_referrer_exception");
        }
    }

    private Bundle parseReferrer(Context context, String referrer) throws UnsupportedEncodingException {
        // The referrer arrives percent-encoded. For example, "utm_source%3Dx%26utm_medium%3Dy"
        // decodes to "utm_source=x&utm_medium=y".
        String decodedUrl = URLDecoder.decode(referrer, "UTF-8");
        // A bare parameter string gets a leading "?" so Uri.parse reads it as a query. For
        // example, "utm_source=x" becomes "?utm_source=x".
        if (!decodedUrl.contains("?")) {
            String valueOf = String.valueOf(decodedUrl);
            decodedUrl = valueOf.length() != 0 ? "?".concat(valueOf) : new String("?");
        }
        Uri parsedUri = Uri.parse(decodedUrl);
        Bundle params = new Bundle();
        String utmCampaign = null;
        String campaignId = null;
        String campaignType = null;
        String utmSource = null;
        String utmMedium = null;
        String gclid = null;

        // For an opaque URI the six values stay null. The early return below then yields an empty
        // bundle before any further getQueryParameter call.
        if (parsedUri.isHierarchical()) {
            utmCampaign = parsedUri.getQueryParameter("utm_campaign");
            utmSource = parsedUri.getQueryParameter("utm_source");
            utmMedium = parsedUri.getQueryParameter("utm_medium");
            gclid = parsedUri.getQueryParameter("gclid");
            campaignId = parsedUri.getQueryParameter("campaignid");
            campaignType = parsedUri.getQueryParameter("campaigntype");
        }

        // An empty bundle is returned, and no audience type is stored, unless at least one of
        // these five identifiers is present. campaigntype on its own does not count.
        if (TextUtils.isEmpty(utmCampaign) && TextUtils.isEmpty(utmSource) && TextUtils.isEmpty(utmMedium)
                && TextUtils.isEmpty(gclid) && TextUtils.isEmpty(campaignId)) {
            return params;
        }

        if(!TextUtils.isEmpty(utmCampaign)){
            params.putString("utm_campaign", utmCampaign);
        }
        if(!TextUtils.isEmpty(utmSource)){
            params.putString("utm_source", utmSource);
        }
        if(!TextUtils.isEmpty(utmMedium)){
            params.putString("utm_medium", utmMedium);
        }
        if(!TextUtils.isEmpty(gclid)){
            params.putString("gclid", gclid);
        }
        if(!TextUtils.isEmpty(campaignId)){
            params.putString("campaignid", campaignId);
        }
        if(!TextUtils.isEmpty(campaignType)){
            params.putString("campaigntype", campaignType);
        }

        // These optional parameters are copied only when one of the five identifiers passed the
        // check above.
        String utmContent = parsedUri.getQueryParameter("utm_content");
        if (!TextUtils.isEmpty(utmContent)) {
            params.putString("utm_content", utmContent);
        }

        String utmTerm = parsedUri.getQueryParameter("utm_term");
        if (!TextUtils.isEmpty(utmTerm)) {
            params.putString("utm_term", utmTerm);
        }

        String network = parsedUri.getQueryParameter("network");
        if (!TextUtils.isEmpty(network)) {
            params.putString("network", network);
        }

        String aclid = parsedUri.getQueryParameter("aclid");
        if (!TextUtils.isEmpty(aclid)) {
            params.putString("aclid", aclid);
        }

        String cp1 = parsedUri.getQueryParameter("cp1");
        if (!TextUtils.isEmpty(cp1)) {
            params.putString("cp1", cp1);
        }

        String anid = parsedUri.getQueryParameter("anid");
        if (!TextUtils.isEmpty(anid)) {
            params.putString("anid", anid);
        }

        // The first match wins. google-play/organic stores 10001, appcross/recommend stores 10002,
        // a campaignid and campaigntype pair stores 10003, and anything else stores 20000. For
        // example, utm_source=appcross&utm_medium=recommend stores 10002.
        if (isGooglePlayOrganic(utmSource, utmMedium)) {
            EventLogger.logEvent(context, "AUDIENCE_GP_ORGANIC");
            PreferenceStore.putValue(context, "com.install.referrer.audiences.type", Integer.valueOf(10001));
        } else if (isAppCrossRecommend(utmSource, utmMedium)) {
            EventLogger.logEvent(context, "AUDIENCES_APPCROSS");
            PreferenceStore.putValue(context, "com.install.referrer.audiences.type", Integer.valueOf(10002));
        } else if (hasCampaignInfo(campaignId, campaignType)) {
            EventLogger.logEvent(context, "AUDIENCES_ADWORDS");
            PreferenceStore.putValue(context, "com.install.referrer.audiences.type", Integer.valueOf(10003));
        } else {
            EventLogger.logEvent(context, "AUDIENCES_THIRD_PART");
            PreferenceStore.putValue(context, "com.install.referrer.audiences.type", Integer.valueOf(20000));
        }

        return params;
    }

    private boolean isGooglePlayOrganic(String source, String medium) {
        return TextUtils.equals(source, "google-play") && TextUtils.equals(medium, "organic");
    }

    /**
     * Both values must be non-empty; campaignid alone falls through to 20000.
     */
    private boolean hasCampaignInfo(String campaignId, String campaignType) {
        return !TextUtils.isEmpty(campaignId) && !TextUtils.isEmpty(campaignType);
    }

    private boolean isAppCrossRecommend(String source, String medium) {
        return TextUtils.equals(source, "appcross") && TextUtils.equals(medium, "recommend");
    }

    /**
     * Passes 10001 as the default to PreferenceStore and maps a null result to 0. The cast expects
     * an Integer, which is the type parseReferrer stores.
     */
    public static int getAudienceType(Context context) {
        Object audienceType = PreferenceStore.getValue(context, "com.install.referrer.audiences.type", 10001);
        if (audienceType != null) {
            return (int) audienceType;
        } else {
            return 0;
        }

    }
}
