/*
 * Shows the consent privacy screen. onCreateView inflates the layout, fills the text with the app
 * name and wires the accept and more buttons. onActivityCreated takes the host activity as the
 * PrivacyListener those buttons call into and logs a show event. The host activity must implement
 * PrivacyListener, or the cast throws ClassCastException.
 */
package com.adsdk.ads.consent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.adsdk.common.EventLogger;
import com.mopub.common.ClientMetadata;

public class PrivacyFragment extends Fragment {
    public static final String FRAGMENT_NAME = PrivacyFragment.class.getSimpleName();

    private PrivacyListener mPrivacyListener;

    public static PrivacyFragment newInstance() {
        return new PrivacyFragment();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPrivacyListener = (PrivacyListener) getActivity();
        EventLogger.logEvent(getActivity(), "show_sdk_consent_privacy");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ad_sdk_consent_privacy_fragment, container, false);
        ClientMetadata clientMetadata = ClientMetadata.getInstance();
        String defaultAppName = getString(R.string.ad_sdk_consent_privacy_app_name_default);
        // Falls back to the bundled default name only when ClientMetadata has no instance. The
        // content resource is a format string, and this name fills its placeholder.
        String appName = clientMetadata != null ? clientMetadata.getAppName() : defaultAppName;
        AppCompatTextView tvPrivacyContent = rootView.findViewById(R.id.ad_sdk_consent_privacy_content);
        tvPrivacyContent.setText(String.format(getString(R.string.ad_sdk_consent_privacy_content), appName));
        rootView.findViewById(R.id.ad_sdk_consent_privacy_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPrivacyListener.onAcceptClick();
            }
        });

        rootView.findViewById(R.id.ad_sdk_consent_privacy_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPrivacyListener.onMoreClick();
            }
        });

        return rootView;
    }

    /**
     * Package-private, so only activities in this package can implement it and host the fragment.
     */
    interface PrivacyListener {
        void onAcceptClick();
        void onMoreClick();
    }
}
