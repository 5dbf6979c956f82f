/*
 * Shows the first privacy notice, with the app name filled into a formatted message. Taps on the
 * accept and more buttons are forwarded through PrivacyListener to the hosting activity, which
 * must implement it.
 */
package com.adsdk.android.ads.consent;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.adsdk.android.ads.util.AdEventUtil;
import com.adsdk.android.ads.util.AppUtils;
import com.adsdk.resources.AdResources;

public class PrivacyFragment extends Fragment {
    public static final String FRAGMENT_NAME = PrivacyFragment.class.getSimpleName();

    private PrivacyListener mPrivacyListener;

    public static PrivacyFragment newInstance() {
        return new PrivacyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View oxView = inflater.inflate(AdResources.Layout.FRAGMENT_PRIVACY, container, false);
        // 添加描述中应用的名字填充占位符
        String appName = getString(AdResources.Strings.DEFAULT_APP_NAME);
        // If AppUtils returns null or an empty string, the default name from the string resource
        // is kept.
        String name = AppUtils.getAppName(oxView.getContext());
        if (!TextUtils.isEmpty(name)) { // 尝试读取应用名称进行填充显示
            appName = name;
        }

        AppCompatTextView textView = oxView.findViewById(AdResources.Ids.PRIVACY_TEXT);
        // String.format fills the message resource's placeholder with appName.
        String privacyText = String.format(getString(AdResources.Strings.PRIVACY_MESSAGE_FORMAT), appName);
        textView.setText(privacyText);

        // 快速接受全部授权
        View acceptButton = oxView.findViewById(AdResources.Ids.ACCEPT_BUTTON);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ConsentActivity responds by setting the value to accept and finishing, which
                // stores it.
                mPrivacyListener.onAcceptClick();
            }
        });

        // 更多去配置授权使用权限
        View moreButton = oxView.findViewById(AdResources.Ids.MORE_BUTTON);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity then shows the consent settings screen and adds it to the back
                // stack, so back returns here.
                mPrivacyListener.onMoreClick();
            }
        });
        return oxView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the host activity does not implement
        // PrivacyListener.
        mPrivacyListener = (PrivacyListener) getActivity();

        AdEventUtil.trackAdEvent("show_sdk_consent_privacy", null);
    }

    interface PrivacyListener {
        // used in PrivacyFragment
        void onAcceptClick();

        void onMoreClick();
    }
}
