// Stand-in for the MoPub SDK (com.mopub:mopub-sdk-native-static 5.x, retired), not rebuilt here:
// a native ad made of texts and images.
package com.mopub.nativeads;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public abstract class StaticNativeAd extends BaseNativeAd implements ImpressionInterface, ClickInterface {
    private static final int DEFAULT_IMPRESSION_MIN_TIME_VIEWED_MS = 1000;
    private static final int DEFAULT_IMPRESSION_MIN_PERCENTAGE_VIEWED = 50;

    private String mTitle;
    private String mText;
    private String mMainImageUrl;
    private String mIconImageUrl;
    private String mCallToAction;
    private String mClickDestinationUrl;
    private String mPrivacyInformationIconImageUrl;
    private String mPrivacyInformationIconClickThroughUrl;
    private Double mStarRating;
    private boolean mImpressionRecorded;
    private final Map<String, Object> mExtras = new HashMap<>();

    public final String getTitle() {
        return mTitle;
    }

    public final void setTitle(String title) {
        mTitle = title;
    }

    public final String getText() {
        return mText;
    }

    public final void setText(String text) {
        mText = text;
    }

    public final String getMainImageUrl() {
        return mMainImageUrl;
    }

    public final void setMainImageUrl(String mainImageUrl) {
        mMainImageUrl = mainImageUrl;
    }

    public final String getIconImageUrl() {
        return mIconImageUrl;
    }

    public final void setIconImageUrl(String iconImageUrl) {
        mIconImageUrl = iconImageUrl;
    }

    public final String getCallToAction() {
        return mCallToAction;
    }

    public final void setCallToAction(String callToAction) {
        mCallToAction = callToAction;
    }

    public final String getClickDestinationUrl() {
        return mClickDestinationUrl;
    }

    public final void setClickDestinationUrl(String clickDestinationUrl) {
        mClickDestinationUrl = clickDestinationUrl;
    }

    public final String getPrivacyInformationIconImageUrl() {
        return mPrivacyInformationIconImageUrl;
    }

    public final void setPrivacyInformationIconImageUrl(String url) {
        mPrivacyInformationIconImageUrl = url;
    }

    public final String getPrivacyInformationIconClickThroughUrl() {
        return mPrivacyInformationIconClickThroughUrl;
    }

    public final void setPrivacyInformationIconClickThroughUrl(String url) {
        mPrivacyInformationIconClickThroughUrl = url;
    }

    public final Double getStarRating() {
        return mStarRating;
    }

    public final void setStarRating(Double starRating) {
        mStarRating = starRating;
    }

    public final void addExtra(String key, Object value) {
        if (key != null) {
            mExtras.put(key, value);
        }
    }

    public final Object getExtra(String key) {
        return mExtras.get(key);
    }

    public final Map<String, Object> getExtras() {
        return new HashMap<>(mExtras);
    }

    @Override
    public int getImpressionMinPercentageViewed() {
        return DEFAULT_IMPRESSION_MIN_PERCENTAGE_VIEWED;
    }

    @Override
    public Integer getImpressionMinVisiblePx() {
        return null;
    }

    @Override
    public int getImpressionMinTimeViewed() {
        return DEFAULT_IMPRESSION_MIN_TIME_VIEWED_MS;
    }

    @Override
    public void recordImpression(View view) {
    }

    @Override
    public boolean isImpressionRecorded() {
        return mImpressionRecorded;
    }

    @Override
    public void setImpressionRecorded() {
        mImpressionRecorded = true;
    }

    @Override
    public void handleClick(View view) {
    }

    @Override
    public void prepare(View view) {
    }

    @Override
    public void clear(View view) {
    }

    @Override
    public void destroy() {
    }
}
