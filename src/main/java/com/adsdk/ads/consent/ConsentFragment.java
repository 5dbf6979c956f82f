/*
 * The consent page. It has a checkbox for accepting, a note with a clickable privacy-policy link,
 * and a list of demand-partner links. Every click goes to the host activity through
 * ConsentListener, and the fragment itself stores nothing. The checkbox starts from the stored
 * consent int. The host decides what a back or save click with that checkbox state means.
 */
package com.adsdk.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.adsdk.common.AppUtils;
import com.adsdk.common.EventLogger;

public class ConsentFragment extends Fragment {


    /**
     * The tag ConsentActivity uses both to add this fragment and to find it again.
     */
    static final String FRAGMENT_NAME = ConsentFragment.class.getSimpleName();
    /**
     * Null or empty keeps the back label from the layout. It must be set before onCreateView to
     * take effect.
     */
    private String mBackKeyText;

    interface ConsentListener {
        void onBackClick(boolean isChecked);

        void onSaveClick(boolean isChecked);

        void onLinkClick(String linkUrl);

    }

    public static ConsentFragment newInstance() {
        return new ConsentFragment();
    }

    private ConsentListener mConsentListener;
    private AppCompatCheckBox mCheckBox;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement ConsentListener, or this cast throws
        // ClassCastException.
        mConsentListener = (ConsentListener) getActivity();
        EventLogger.logEvent(getActivity(), "show_sdk_consent_option");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ad_sdk_consent_consent_fragment, container, false);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(view.getContext());
        // Here a missing key defaults to 1 rather than -1. Both 1 and -1 check the box, so only a
        // stored 0 (reject) starts it unchecked.
        int persistValue = preferences.getInt(AdSdkConsentManager.CUSTOM_CONSENT_STRING, 1);
        boolean setChecked = persistValue == AdSdkConsentManager.CONSENT_ACCEPT || persistValue == AdSdkConsentManager.CONSENT_UNKNOWN;

        mCheckBox = (AppCompatCheckBox) view.findViewById(R.id.ad_sdk_consent_consent_cb);
        mCheckBox.setChecked(setChecked);

        AppCompatTextView textView = (AppCompatTextView) view.findViewById(R.id.ad_sdk_consent_consent_note);
        addLink(textView);

        ListView listView = (ListView) view.findViewById(R.id.ad_sdk_consent_consent_demand_links);
        // Rows come from a string-array resource, and each row's text is itself the URL passed to
        // onLinkClick.
        LocalLinksAdapter<String> adapter = new LocalLinksAdapter<>(view.getContext(), R.layout.ad_sdk_consent_consent_links_item, getResources().getStringArray(R.array.ad_sdk_consent_consent_demand_links));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String link = adapter.getItem(position);
                mConsentListener.onLinkClick(link);
            }
        });

        view.findViewById(R.id.ad_sdk_consent_consent_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConsentListener.onBackClick(mCheckBox.isChecked());
            }
        });


        if(!TextUtils.isEmpty(mBackKeyText)){
            TextView backView = (TextView) view.findViewById(R.id.ad_sdk_consent_consent_back);
            backView.setText(mBackKeyText);
        }

        view.findViewById(R.id.ad_sdk_consent_consent_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConsentListener.onSaveClick(mCheckBox.isChecked());
            }
        });
        return view;
    }

    /**
     * Because only a layout resource is given, ArrayAdapter needs the row layout's root to be a
     * text view. getView further casts that root to AppCompatTextView and each item to
     * CharSequence, so T must be a CharSequence type such as String.
     */
    class LocalLinksAdapter<T> extends ArrayAdapter<T> {

        LocalLinksAdapter(Context context, int resource, T[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            AppCompatTextView textView = (AppCompatTextView) view;
            // The whole row text is underlined each time a row is bound, including recycled rows.
            SpannableString spannableString = new SpannableString((CharSequence) getItem(position));
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
            return view;
        }
    }

    /**
     * Span over the policy words in the note. A tap goes to the host's onLinkClick, and the text
     * is drawn underlined in the SDK link color.
     */
    class ClickSpanOpen extends ClickableSpan {

        private Context context;
        String mLinkContent;

        public ClickSpanOpen(Context context, String link) {
            this.context = context;
            // getString needs the fragment to be attached. A null or empty link falls back to this
            // default policy URL.
            mLinkContent = getString(R.string.ad_sdk_consent_consent_policy_link);
            if (!TextUtils.isEmpty(link)) {
                mLinkContent = link;
            }
        }

        @Override
        public void onClick(View widget) {
            if (mConsentListener != null) {
                mConsentListener.onLinkClick(mLinkContent);
            }
        }


        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(context.getResources().getColor(R.color.ad_sdk_consent_link_color));
            ds.setUnderlineText(true);
        }
    }

    /**
     * Formats the note around the policy words and makes those words clickable. A value found
     * under "consent_note" by AppUtils.loadDefaultsFromMetadata replaces the default link URL.
     */
    private void addLink(AppCompatTextView textView) {
        if (textView == null) {
            return;
        }

        String defaultUri = null;
        Object object = AppUtils.loadDefaultsFromMetadata(getContext(), "consent_note");
        try {
            if (object != null) {
                defaultUri = String.valueOf(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String mLinkTxt = getString(R.string.ad_sdk_consent_consent_policy);

        String content = getString(R.string.ad_sdk_consent_consent_note, mLinkTxt);

        SpannableString spannableString = new SpannableString(content);

        String linkContent = spannableString.toString();

        // The note format must use its argument; otherwise indexOf returns -1 and setSpan throws.
        // Example: a note "Read our %1$s." with "Privacy Policy" gives "Read our Privacy Policy.",
        // so the span runs from 9 to 23.
        int mStart = linkContent.indexOf(mLinkTxt);
        int mEnd = mStart + mLinkTxt.length();

        ClickSpanOpen clickSpan = new ClickSpanOpen(getContext(), defaultUri);
        spannableString.setSpan(clickSpan, mStart, mEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannableString);
        // Without LinkMovementMethod, taps on the TextView never reach the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Call this before the fragment's view is created; ConsentActivity does so for the
     * back-stacked consent page.
     */
    public void setBackKeyText(String backKeyText) {
        this.mBackKeyText=backKeyText;
    }
}
