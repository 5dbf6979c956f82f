/*
 * Shows the consent settings screen: a checkbox preset from the stored consent value, a
 * description with tappable links, a list of underlined links, and back and save buttons. The
 * fragment makes no decision itself. Each tap is forwarded, with the checkbox state or the link
 * text, to the hosting activity. The activity must implement ConsentListener and is captured in
 * onActivityCreated.
 */
package com.adsdk.android.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.adsdk.android.ads.util.AdEventUtil;
import com.adsdk.resources.AdResources;

public class ConsentFragment extends Fragment {
    static final String FRAGMENT_NAME = ConsentFragment.class.getSimpleName();

    private ConsentListener mConsentListener;

    private AppCompatCheckBox mCheckBox;

    public static ConsentFragment newInstance() {
        return new ConsentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View oxView = inflater.inflate(AdResources.Layout.FRAGMENT_CONSENT, container, false);
        SharedPreferences preferences = OxAdSdkConsentManager.getInstance(oxView.getContext()).getSharedPreferences();
        // Accept is the default when nothing is stored, and unknown (-1) also counts as accept, so
        // the box starts checked unless reject (0) was stored.
        int value = preferences.getInt(OxAdSdkConsentManager.CUSTOM_CONSENT_STRING,
                OxAdSdkConsentManager.CONSENT_ACCEPT);
        boolean checkBoxNormal = false;
        if (value == OxAdSdkConsentManager.CONSENT_ACCEPT || value == OxAdSdkConsentManager.CONSENT_UNKNOWN) {
            checkBoxNormal = true;
        }
        mCheckBox = oxView.findViewById(AdResources.Ids.CHECKBOX);
        mCheckBox.setChecked(checkBoxNormal);
        // 描述内容
        AppCompatTextView tvDescription = oxView.findViewById(AdResources.Ids.CONSENT_DESCRIPTION);
        // LinkMovementMethod makes the link spans inside the description text respond to taps.
        tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
        // 相关链接
        ListView listLinks = oxView.findViewById(AdResources.Ids.LINKS_LIST);
        // Items come from a string array resource, and each item's text is also the link handed on
        // when it is tapped.
        final LocalLinksAdapter<String> arrayAdapter = new LocalLinksAdapter<>(oxView.getContext(),
                AdResources.Layout.ITEM_LINK,
                getResources().getStringArray(AdResources.Arrays.LOCAL_LINKS));
        listLinks.setAdapter(arrayAdapter);
        listLinks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the adapter, so the tapped row's string goes to the activity,
                // which parses it as a URI and opens it.
                String item = arrayAdapter.getItem(i);
                mConsentListener.onLinkClick(item);
            }
        });
        // 返回按钮
        View backButton = oxView.findViewById(AdResources.Ids.BACK_BUTTON);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current checkbox state, although ConsentActivity's onBackClick does
                // not use it.
                mConsentListener.onBackClick(mCheckBox.isChecked());
            }
        });
        // 保存
        View saveButton = oxView.findViewById(AdResources.Ids.SAVE_BUTTON);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 结束消息体流程，并作为整个消息体流程的最终值
                mConsentListener.onSaveClick(mCheckBox.isChecked());
            }
        });
        return oxView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the host activity does not implement
        // ConsentListener.
        mConsentListener = (ConsentListener) getActivity();

        AdEventUtil.trackAdEvent("show_sdk_consent_option", null);
    }

    interface ConsentListener {
        // Callbacks from ConsentFragment
        void onBackClick(boolean isChecked);

        void onSaveClick(boolean isChecked);

        void onLinkClick(String link);
    }

    /**
     * Reuses ArrayAdapter's default row view and replaces its text with an underlined copy.
     */
    static class LocalLinksAdapter<T> extends ArrayAdapter<T> {
        LocalLinksAdapter(Context context, int resource, T[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View oxView = super.getView(position, convertView, parent);
            // The cast relies on the item layout's root being an AppCompatTextView, since
            // ArrayAdapter built with only a layout resource returns that root view.
            AppCompatTextView tvItem = (AppCompatTextView) oxView;
            SpannableString spannableString = new SpannableString((CharSequence) getItem(position));
            UnderlineSpan underlineSpan = new UnderlineSpan();
            // The span runs from 0 to the string length, so each entry is underlined in full.
            spannableString.setSpan(underlineSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tvItem.setText(spannableString);
            return oxView;
        }
    }
}
