/*
 * Builds a MoPubNative ad loader and registers one renderer per supported ad network, all driven
 * by the same layout and view ids. A caller sets the context, ad id, network listener, optional
 * view ids, clickable flags and exclusions on Builder, then calls nativeRender. nativeRender
 * copies the ids and flags into a separate ViewBinder.Builder for each renderer. build then checks
 * the required settings, adds its options to the local extras map handed to MoPubNative and
 * registers the renderers. nativeRender reads the extra view ids and clickable flags when it runs,
 * so those setters only take effect if called before it.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MoPubNativeAd {
    /**
     * One factory shared by every Builder; build asks it for the Flurry media and static renderers
     * by enum value.
     */
    private static NativeRenderFactory mFactory = NativeRenderFactory.getFactory();

    /**
     * 广告的一站式构造器
     */
    public static class Builder {
        /**
         * Keys under which the add...View setters store view ids in mLocalExtras; getViewId reads
         * them back while nativeRender runs.
         */
        public static final String ACTION_VIEW_ID = "action_view_id";
        public static final String GOOGLE_RATE_ID = "rate_id";
        public static final String GOOGLE_SOCIAL_CONTEXT_ID = "social_context_id";
        /**
         * Holds both caller extras and the view ids above; build adds its own keys to this same
         * map before passing it to setLocalExtras, so a caller extra under one of those keys can
         * be replaced.
         */
        Map<String, Object> mLocalExtras = new HashMap<>();
        /**
         * One binder builder per renderer; each stays null until nativeRender fills it, and build
         * registers a renderer only for the non-null ones, except staticBuilder, which build
         * requires.
         */
        ViewBinder.Builder staticBuilder;
        ViewBinder.Builder mediaBuilder;
        ViewBinder.Builder googleBuilder;
        ViewBinder.Builder googleMrecBuilder;
        ViewBinder.Builder fanBuilder;
        ViewBinder.Builder fanMrecBuilder;
        ViewBinder.Builder fanNativeBannerBuilder;
        /**
         * Held weakly; if the context has been collected by the time build runs, build returns
         * null.
         */
        WeakReference<Context> mContext;
        String adId;
        MoPubNative.MoPubNativeNetworkListener listener;
        String googleTestId;
        ViewBinder.Builder flurryVideoBuilder;
        ViewBinder.Builder flurryStaticBuilder;
        ViewBinder.Builder videoBannerBuilder;
        /**
         * Defaults: images load synchronously and every clickable part is clickable unless turned
         * off.
         */
        boolean syncLoadImage = true;
        boolean mainImageClickable = true;
        boolean iconClickable = true;
        boolean titleClickable = true;
        boolean descClickable = true;
        boolean ctaClickable = true;
        Set<String> excludeList = new HashSet<>(63);

        /**
         * 添加需排除的类
         *
         * @param clzName 类名
         * @return builder
         */
        public Builder addExcludeClass(String clzName) {
            // Duplicate class names collapse in the set; the set reaches the extras only if it is
            // non-empty at build time.
            excludeList.add(clzName);
            return this;
        }

        /**
         * Merges into the same set as the single-name overload, so both can be mixed freely.
         */
        public Builder addExcludeClass(Set<String> s) {
            excludeList.addAll(s);
            return this;
        }

        /**
         * 添加rate view id，只适用于谷歌广告
         * @param id id
         * @return builder
         */
        public Builder addRateView(int id) {
            // Read by nativeRender, so it must be called before it; the id goes to both Google
            // binders as their rating extra.
            mLocalExtras.put(GOOGLE_RATE_ID, id);
            return this;
        }

        /**
         * 添加社交View id
         * @param id id
         * @return builder
         */
        public Builder addSocialView(int id) {
            // Like addRateView, this must precede nativeRender; the id becomes the social_context
            // extra of both Google binders.
            mLocalExtras.put(GOOGLE_SOCIAL_CONTEXT_ID, id);
            return this;
        }

        /**
         * 添加 cta view id
         * @param id
         * @return builder
         */
        public Builder addActionView(int id) {
            // Must precede nativeRender; every binder except the video banner one copies this id
            // as its action_view extra, or 0 when unset.
            mLocalExtras.put(ACTION_VIEW_ID, id);
            return this;
        }

        /**
         * 添加谷歌测试id
         * @param id 测试id
         * @return builder
         */
        public Builder addGoogleTestId(String id) {
            // Written to the extras as google_test_id at build time, and only if non-empty.
            this.googleTestId = id;
            return this;
        }

        /**
         * Written to the extras as sync_load_image on every successful build, true unless changed
         * here.
         */
        public Builder withSyncImage(boolean isSync) {
            syncLoadImage = isSync;
            return this;
        }

        /**
         * 主图是否能点击，默认是true
         * @param clickable true/false
         * @return builder
         */
        public Builder mainImageClickable(boolean clickable) {
            // The clickable flags reach only the Facebook media, Facebook native banner and both
            // Flurry binders, and only when nativeRender runs after the flag is set.
            mainImageClickable = clickable;
            return this;
        }

        /**
         * 图标是否能点击，默认是true
         * @param clickable true/false
         * @return builder
         */
        public Builder iconClickable(boolean clickable) {
            iconClickable = clickable;
            return this;
        }

        /**
         * 标题是否可点击，默认是true
         * @param clickable true/false
         * @return builder
         */
        public Builder titleClickable(boolean clickable) {
            titleClickable = clickable;
            return this;
        }

        /**
         * 文本内容是否可点击，默认是true
         * @param clickable true/false
         * @return builder
         */
        public Builder descClickable(boolean clickable) {
            descClickable = clickable;
            return this;
        }

        /**
         * action/cta按钮是否可点击，默认是true
         * @param clickable true/false
         * @return builder
         */
        public Builder ctaClickable(boolean clickable) {
            ctaClickable = clickable;
            return this;
        }

        public Builder withActivity(Context context) {
            // Only a weak reference is kept, so the builder does not keep the context alive.
            mContext = new WeakReference(context);
            return this;
        }

        public Builder withAdId(String id) {
            // build returns null when this is null or empty.
            adId = id;
            return this;
        }

        public Builder withExtra(String key, Object value) {
            // Stored as is; a value under one of the view id keys counts as a view id only if it
            // is an Integer.
            mLocalExtras.put(key, value);
            return this;
        }

        public Builder networkListener(MoPubNative.MoPubNativeNetworkListener listener) {
            // Required: build returns null without a listener.
            this.listener = listener;
            return this;
        }

        private int getViewId(String s) {
            // Returns 0 when the key is missing or holds a non-Integer; for example
            // withExtra("rate_id", "7") yields 0 because the value is a String, and that 0 is
            // still passed on to the binders.
            int id = 0;
            Object obj = mLocalExtras.get(s);
            if (null != obj) {
                if (obj instanceof Integer) {
                    id = (int) obj;
                }
            }
            return id;
        }

        /*
        默认的构建一个静态循环大图的模板
        主图，main id
        图标，icon id
        主标题，title id
        文本描述，text id
        动作或行文按钮 default id 可以通过`addActionView()`设置
        隐私信息图标 default id
        */
        public Builder nativeRender(final int layoutId,
                                    final int mainId,
                                    final int iconId,
                                    final int titleId,
                                    final int textId,
                                    final int ctaId,
                                    final int privacyInformationIconImageId) {
            // Each helper replaces its binder outright, so calling nativeRender again rebuilds
            // every binder from the new ids and the current flags.
            staticRenderer(layoutId, mainId, iconId, titleId, textId, ctaId, privacyInformationIconImageId);//静态大图的模板
            mediaRenderer(layoutId, mainId, iconId, titleId, textId, ctaId, privacyInformationIconImageId);//分屏循环或全屏的的模板
            fanMediaRenderer(layoutId, mainId, iconId, titleId, textId, ctaId, privacyInformationIconImageId);//fb media模板
            fanBannerRenderer(layoutId, mainId, iconId, titleId, textId, ctaId, privacyInformationIconImageId);//fb native banner模板
            fanMrecRenderer(layoutId, mainId, iconId, titleId, textId, ctaId, privacyInformationIconImageId);//fb mrec模板

            // Only the Google binders take rating and social context ids; the other binders get
            // neither.
            int ratingId = getViewId(GOOGLE_RATE_ID);
            int socialContextId = getViewId(GOOGLE_SOCIAL_CONTEXT_ID);
            googleRenderer(layoutId, mainId, iconId, titleId, textId, ctaId, ratingId, socialContextId);//谷歌大图模板
            googleMrecRenderer(layoutId, mainId, iconId, titleId, textId, ctaId, ratingId, socialContextId);//谷歌mrec模板
            // The video banner binder gets only the layout, no view ids or extras.
            videoBannerRenderer(layoutId);
            flurryStaticRenderer(layoutId,mainId,iconId,titleId,textId,ctaId,privacyInformationIconImageId);
            flurryVideoRenderer(layoutId,mainId,iconId,titleId,textId,ctaId,privacyInformationIconImageId);
            return this;
        }

        public MoPubNative build() {
            MoPubNative moPubNative = null;
            //检查广告各属性的正确性
            if (null != staticBuilder && null != mContext
                    && !TextUtils.isEmpty(adId) && null != listener) {
                Context context = mContext.get();
                // The weak reference may have been cleared even though withActivity was called.
                if (null == context) return null;
                moPubNative = new MoPubNative(context, adId, listener);

                // An empty exclusion set is left out of the extras entirely rather than stored
                // empty.
                if (excludeList.size() > 0) {
                    mLocalExtras.put("exclude_demand_class", excludeList);
                }

                mLocalExtras.put("sync_load_image", syncLoadImage);
                if (!TextUtils.isEmpty(googleTestId)) {
                    mLocalExtras.put("google_test_id", googleTestId);
                }
                // Extras are set before any renderer is registered.
                moPubNative.setLocalExtras(mLocalExtras);
                if (null != fanBuilder) {
                    final FacebookAdRenderer fanAdRenderer =
                            new FacebookAdRenderer(fanBuilder.build());
                    moPubNative.registerAdRenderer(fanAdRenderer);
                }

                if (null != fanNativeBannerBuilder) {
                    moPubNative.registerAdRenderer(new FacebookBannerAdRenderer(fanNativeBannerBuilder.build()));
                }

                if (null != fanMrecBuilder) {
                    final FacebookMrecRenderer facebookMrecRenderer =
                            new FacebookMrecRenderer(fanMrecBuilder.build());
                    moPubNative.registerAdRenderer(facebookMrecRenderer);
                }

                // The Google binder feeds two renderers, and googleBuilder.build() is called
                // separately for each.
                if (null != googleBuilder) {
                    final GoogleUnifiedAdRenderer googleUnifiedAdRenderer =
                            new GoogleUnifiedAdRenderer(googleBuilder.build());
                    moPubNative.registerAdRenderer(googleUnifiedAdRenderer);

                    final GooglePublisherViewRenderer googlePublisherViewRenderer = new GooglePublisherViewRenderer(googleBuilder.build());
                    moPubNative.registerAdRenderer(googlePublisherViewRenderer);
                }

                if (null != googleMrecBuilder) {
                    final GoogleMrecNativeViewRenderer googleMrecNativeViewRenderer =
                            new GoogleMrecNativeViewRenderer(googleMrecBuilder.build());
                    moPubNative.registerAdRenderer(googleMrecNativeViewRenderer);
                }

                if (null != mediaBuilder) {
                    final MoPubVideoNativeAdRenderer moPubVideoNativeAdRenderer =
                            new MoPubVideoNativeAdRenderer(mediaBuilder.build());
                    moPubNative.registerAdRenderer(moPubVideoNativeAdRenderer);
                }

                if (null != videoBannerBuilder) {
                    final VideoAdRenderer videoAdRenderer =
                            new VideoAdRenderer(videoBannerBuilder.build());
                    moPubNative.registerAdRenderer(videoAdRenderer);
                }

                if (null != flurryVideoBuilder) {
                    // Flurry renderers come from the shared factory by enum value rather than from
                    // a constructor here.
                    moPubNative.registerAdRenderer(mFactory.getRender(NativeRenderFactory.ENUM_RENDER.FLURRY_MEDIA, flurryVideoBuilder.build()));

                }

                if (null != flurryStaticBuilder) {
                    moPubNative.registerAdRenderer(mFactory.getRender(NativeRenderFactory.ENUM_RENDER.FLURRY_ST, flurryStaticBuilder.build()));
                }

                // The static renderer is registered on every successful build, after all the
                // others.
                final MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer =
                        new MoPubStaticNativeAdRenderer(staticBuilder.build());
                moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
            }

            // Null whenever the checks above fail or the context is gone, so callers must handle a
            // null result.
            return moPubNative;
        }

        private void videoBannerRenderer(int layoutId) {
            videoBannerBuilder = new ViewBinder.Builder(layoutId);
        }

        /*
        FlurryVideo Static/media 模板
        */
        private void flurryStaticRenderer(int layoutId, int mainImageId, int iconImageId,
                                          int titleId, int textId, int callToActionId, int privacyInformationIconImageId) {
            flurryStaticBuilder = new ViewBinder.Builder(layoutId);
            flurryStaticBuilder.mainImageId(mainImageId);
            flurryStaticBuilder.iconImageId(iconImageId);
            flurryStaticBuilder.titleId(titleId);
            flurryStaticBuilder.textId(textId);
            flurryStaticBuilder.callToActionId(callToActionId);
            flurryStaticBuilder.privacyInformationIconImageId(privacyInformationIconImageId);
            flurryStaticBuilder.setCtaClickable(ctaClickable);
            flurryStaticBuilder.setMainImageClickable(mainImageClickable);
            flurryStaticBuilder.setTitleClickable(titleClickable);
            flurryStaticBuilder.setTextClickable(descClickable);
            flurryStaticBuilder.setIconImageClickable(iconClickable);
            // getViewId runs now, so the action view id is fixed at the time nativeRender runs,
            // not at build.
            flurryStaticBuilder.addExtra("action_view", getViewId(ACTION_VIEW_ID));
        }

        private void flurryVideoRenderer(int layoutId, int mainImageId, int iconImageId,
                                         int titleId, int textId, int callToActionId, int privacyInformationIconImageId) {
            flurryVideoBuilder = new ViewBinder.Builder(layoutId);
            flurryVideoBuilder.mainImageId(mainImageId);
            flurryVideoBuilder.iconImageId(iconImageId);
            flurryVideoBuilder.titleId(titleId);
            flurryVideoBuilder.textId(textId);
            flurryVideoBuilder.callToActionId(callToActionId);
            flurryVideoBuilder.privacyInformationIconImageId(privacyInformationIconImageId);
            flurryVideoBuilder.setCtaClickable(ctaClickable);
            flurryVideoBuilder.setMainImageClickable(mainImageClickable);
            flurryVideoBuilder.setTitleClickable(titleClickable);
            flurryVideoBuilder.setTextClickable(descClickable);
            flurryVideoBuilder.setIconImageClickable(iconClickable);
            flurryVideoBuilder.addExtra("action_view", getViewId(ACTION_VIEW_ID));
        }


        /*
        google mrec模板
         */
        private void googleMrecRenderer(int layoutId, int mainImageId, int iconImageId, int titleId,
                                        int textId, int callToActionId, int ratingBar, int socialContext) {
            // The Google binders set no privacy icon id and no clickable flags; rating and
            // social_context carry the ids from addRateView and addSocialView, or 0.
            googleMrecBuilder = new ViewBinder.Builder(layoutId);
            googleMrecBuilder.mainImageId(mainImageId);
            googleMrecBuilder.iconImageId(iconImageId);
            googleMrecBuilder.titleId(titleId);
            googleMrecBuilder.textId(textId);
            googleMrecBuilder.callToActionId(callToActionId);
            googleMrecBuilder.addExtra("rating", ratingBar);
            googleMrecBuilder.addExtra("social_context", socialContext);
            googleMrecBuilder.addExtra("action_view", getViewId(ACTION_VIEW_ID));
        }


        private void fanMrecRenderer(int layoutId, int mainImageId, int iconImageId,
                                     int titleId, int textId, int callToActionId, int privacyInformationIconImageId) {
            // The Facebook mrec binder takes the privacy icon id but, unlike the other Facebook
            // binders, no clickable flags.
            fanMrecBuilder = new ViewBinder.Builder(layoutId);
            fanMrecBuilder.mainImageId(mainImageId);
            fanMrecBuilder.iconImageId(iconImageId);
            fanMrecBuilder.titleId(titleId);
            fanMrecBuilder.textId(textId);
            fanMrecBuilder.callToActionId(callToActionId);
            fanMrecBuilder.privacyInformationIconImageId(privacyInformationIconImageId);
            fanMrecBuilder.addExtra("action_view", getViewId(ACTION_VIEW_ID));
        }

        /*
        google 静态模板
         */
        private void googleRenderer(int layoutId,
                                    int mainImageId,
                                    int iconImageId,
                                    int titleId,
                                    int textId,
                                    int callToActionId,
                                    int ratingBar,
                                    int socialContext) {
            //主布局以及主要控件属性id
            googleBuilder = new ViewBinder.Builder(layoutId);
            googleBuilder.mainImageId(mainImageId);
            googleBuilder.iconImageId(iconImageId);
            googleBuilder.titleId(titleId);
            googleBuilder.textId(textId);
            googleBuilder.callToActionId(callToActionId);
            googleBuilder.addExtra("rating", ratingBar);
            googleBuilder.addExtra("social_context", socialContext);
            googleBuilder.addExtra("action_view", getViewId(ACTION_VIEW_ID));
        }

        /*
        FB Native Banner 模板
         */
        private void fanBannerRenderer(final int layoutId,
                                       final int mainImageId,
                                       final int iconImageId,
                                       final int titleId,
                                       final int textId,
                                       final int callToActionId,
                                       final int privacyInformationIconImageId) {
            // The native banner and media binders are filled identically; they differ only in the
            // renderer build wraps them in.
            fanNativeBannerBuilder = new ViewBinder.Builder(layoutId);
            fanNativeBannerBuilder.mainImageId(mainImageId);
            fanNativeBannerBuilder.iconImageId(iconImageId);
            fanNativeBannerBuilder.titleId(titleId);
            fanNativeBannerBuilder.textId(textId);
            fanNativeBannerBuilder.callToActionId(callToActionId);
            fanNativeBannerBuilder.privacyInformationIconImageId(privacyInformationIconImageId);
            fanNativeBannerBuilder.setCtaClickable(ctaClickable);
            fanNativeBannerBuilder.setMainImageClickable(mainImageClickable);
            fanNativeBannerBuilder.setTitleClickable(titleClickable);
            fanNativeBannerBuilder.setTextClickable(descClickable);
            fanNativeBannerBuilder.setIconImageClickable(iconClickable);
            fanNativeBannerBuilder.addExtra("action_view", getViewId(ACTION_VIEW_ID));
        }


        /*
        FB Native Media 模板
         */
        private void fanMediaRenderer(final int layoutId,
                                      final int mainImageId,
                                      final int iconImageId,
                                      final int titleId,
                                      final int textId,
                                      final int callToActionId,
                                      final int privacyInformationIconImageId) {
            fanBuilder = new ViewBinder.Builder(layoutId);
            fanBuilder.mainImageId(mainImageId);
            fanBuilder.iconImageId(iconImageId);
            fanBuilder.titleId(titleId);
            fanBuilder.textId(textId);
            fanBuilder.callToActionId(callToActionId);
            fanBuilder.privacyInformationIconImageId(privacyInformationIconImageId);
            fanBuilder.setCtaClickable(ctaClickable);
            fanBuilder.setMainImageClickable(mainImageClickable);
            fanBuilder.setTitleClickable(titleClickable);
            fanBuilder.setTextClickable(descClickable);
            fanBuilder.setIconImageClickable(iconClickable);
            fanBuilder.addExtra("action_view", getViewId(ACTION_VIEW_ID));
        }

        /**
         * mopub 全屏/分屏 Native Ad
         */
        private void mediaRenderer(final int layoutId,
                                   final int mainImageId,
                                   final int iconImageId,
                                   final int titleId,
                                   final int textId,
                                   final int callToActionId,
                                   final int privacyInformationIconImageId) {
            // The media and static MoPub binders take the same ids and action view extra, but no
            // clickable flags.
            mediaBuilder = new ViewBinder.Builder(layoutId);
            mediaBuilder.mainImageId(mainImageId);
            mediaBuilder.iconImageId(iconImageId);
            mediaBuilder.titleId(titleId);
            mediaBuilder.textId(textId);
            mediaBuilder.callToActionId(callToActionId);
            mediaBuilder.privacyInformationIconImageId(privacyInformationIconImageId);
            mediaBuilder.addExtra("action_view", getViewId(ACTION_VIEW_ID));
        }

        private void staticRenderer(final int layoutId,
                                    final int mainImageId,
                                    final int iconImageId,
                                    final int titleId,
                                    final int textId,
                                    final int callToActionId,
                                    final int privacyInformationIconImageId) {
            // A non-null staticBuilder is what build checks to tell that nativeRender has run.
            staticBuilder = new ViewBinder.Builder(layoutId);
            staticBuilder.mainImageId(mainImageId);
            staticBuilder.iconImageId(iconImageId);
            staticBuilder.titleId(titleId);
            staticBuilder.textId(textId);
            staticBuilder.callToActionId(callToActionId);
            staticBuilder.privacyInformationIconImageId(privacyInformationIconImageId);
            staticBuilder.addExtra("action_view", getViewId(ACTION_VIEW_ID));
        }
    }
}
