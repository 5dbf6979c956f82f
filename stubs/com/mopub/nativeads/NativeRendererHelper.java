// Stand-in for the MoPub SDK (com.mopub:mopub-sdk-native-static 5.x, retired), not rebuilt here:
// fills the parts of a native ad view: texts, the privacy icon, and the binder's extra views.
package com.mopub.nativeads;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mopub.common.logging.MoPubLog;

import java.util.Map;

public class NativeRendererHelper {

    public static void addTextView(TextView textView, String contents) {
        if (textView == null) {
            MoPubLog.d("Attempted to add text (" + contents + ") to null TextView.");
            return;
        }
        textView.setText(null);
        if (contents == null) {
            MoPubLog.d("Attempted to set TextView contents to null.");
        } else {
            textView.setText(contents);
        }
    }

    /**
     * Shows the privacy icon and opens the click-through page on a tap; hides the icon when the ad
     * has no click-through page.
     */
    public static void addPrivacyInformationIcon(final ImageView privacyInformationIconImageView,
                                                 String privacyInformationImageUrl,
                                                 final String privacyInformationClickthroughUrl) {
        if (privacyInformationIconImageView == null) {
            return;
        }
        if (privacyInformationClickthroughUrl == null) {
            privacyInformationIconImageView.setImageDrawable(null);
            privacyInformationIconImageView.setOnClickListener(null);
            privacyInformationIconImageView.setVisibility(View.INVISIBLE);
            return;
        }
        if (privacyInformationImageUrl != null) {
            NativeImageHelper.loadImageView(privacyInformationImageUrl, privacyInformationIconImageView);
        }
        privacyInformationIconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyInformationClickthroughUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    v.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    MoPubLog.d("No activity to open " + privacyInformationClickthroughUrl);
                }
            }
        });
        privacyInformationIconImageView.setVisibility(View.VISIBLE);
    }

    /**
     * For each extra view id of the binder, shows the ad extra of the same name: a String in a
     * TextView, an image url in an ImageView.
     */
    public static void updateExtras(View mainView, Map<String, Integer> extraViewIds, Map<String, Object> extras) {
        if (mainView == null) {
            MoPubLog.w("Attempted to bind extras on a null main view.");
            return;
        }
        for (String key : extraViewIds.keySet()) {
            int resourceId = extraViewIds.get(key);
            View view = mainView.findViewById(resourceId);
            Object content = extras.get(key);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(null);
                if (content instanceof String) {
                    NativeImageHelper.loadImageView((String) content, (ImageView) view);
                }
            } else if (view instanceof TextView) {
                ((TextView) view).setText(null);
                if (content instanceof String) {
                    addTextView((TextView) view, (String) content);
                }
            } else if (view != null) {
                MoPubLog.d("View bound to " + key + " should be an instance of TextView or ImageView.");
            }
        }
    }
}
