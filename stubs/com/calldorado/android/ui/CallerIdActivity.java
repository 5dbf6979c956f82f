// Stand-in for the caller-ID SDK's missing aftercall screen com.calldorado.android.ui.CallerIdActivity,
// opened by common.WicHandler when a call ends. It shows the caller card (CardCallerInfo), the
// action carousel (CarouselView), the last-call card (CardCallLog, with READ_CALL_LOG) when it has
// a call to show, and the news card (CardNews) when the client set a feed, under the interstitial
// loading screen of BaseActivity (which times out after ClientConfig.getInterstitialMaxRetries()
// seconds when no ad comes, as ads are plain here).
package com.calldorado.android.ui;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import localization.LocalizedStrings;

import com.calldorado.Calldorado;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.R;
import com.calldorado.android.ad.AdData;
import com.calldorado.android.ad.interstitial.InterstitialManager;
import com.calldorado.android.ad.interstitial.InterstitialSerialLoader;
import com.calldorado.android.blocking.BlockDbHandler;
import com.calldorado.android.blocking.BlockObject;
import com.calldorado.android.blocking.BlockedNumberListActivity;
import com.calldorado.android.contact.Contact;
import com.calldorado.android.contact.ContactApi;
import com.calldorado.android.ui.CardViews.CardCallLog;
import com.calldorado.android.ui.CardViews.CardCallerInfo;
import com.calldorado.android.ui.CardViews.CardNews;
import com.calldorado.android.ui.Dialogs.DialogHandler;
import com.calldorado.data.Item;
import com.calldorado.data.Search;
import com.calldorado.permissions.PermissionHelper;
import com.calldorado.util.DisplayUtils;

public class CallerIdActivity extends BaseActivity {

    public static final String EXTRA_PHONE_NUMBER = "phoneNumber";
    public static final String EXTRA_CONTACT_NAME = "contactName";
    public static final String EXTRA_OUTGOING = "isOutgoing";
    public static final String EXTRA_DURATION = "callDuration";

    /** The ad shown on the aftercall, for the debug screens; null when none was shown. */
    public static AdData currentAd;

    private LinearLayout content;
    private String phoneNumber;
    private String contactName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        phoneNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER);
        contactName = intent.getStringExtra(EXTRA_CONTACT_NAME);
        boolean outgoing = intent.getBooleanExtra(EXTRA_OUTGOING, false);
        long duration = intent.getLongExtra(EXTRA_DURATION, 0L);
        if (contactName == null) {
            contactName = LocalizedStrings.getInstance(this).defaultCallerName;
        }
        Search search = CalldoradoApplication.getInstance(this).getCachingModule().get(phoneNumber);
        Item item = Search.hasResults(search) ? search.getItems().get(0) : null;
        Contact contact = ContactApi.getInstance().getContact(this, phoneNumber);
        ClientConfig config = CalldoradoApplication.getInstance(this).getClientConfig();

        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);

        ViewGroup callerRoot = (ViewGroup) View.inflate(this, R.layout.cdo_caller_info, null);
        new CardCallerInfo(callerRoot, this, LocalizedStrings.getInstance(this).callText, contactName, phoneNumber,
                item != null && item.isBusiness(), duration, true, item != null && item.isSpam(), false, search, outgoing,
                new CardCallerInfo.AcContentViewListener() {
                    @Override
                    public void onContentClick() {
                        dial();
                    }
                });
        content.addView(callerRoot);

        content.addView(new CarouselView(this, phoneNumber, contactName, item != null ? item.getAddress() : null,
                true, true, true, true, search, contact != null, new CarouselListener(contact)));

        if (PermissionHelper.hasPermission(this, android.Manifest.permission.READ_CALL_LOG)) {
            CardCallLog callLog = new CardCallLog(this, phoneNumber, contactName, new CardCallLog.AcContentViewListener() {
                @Override
                public void onCallLogClick(String number) {
                    dial();
                }
            });
            if (callLog.getCreateLog()) {
                content.addView(callLog);
            }
        }

        if (config.getNewsFeedUrl() != null) {
            new CardNews(this, config.getNewsFeedUrl(), config.getNewsSourceName(), false).initNews();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        loadingLayout = (LinearLayout) View.inflate(this, R.layout.spinner, null);
        root.addView(loadingLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        InterstitialSerialLoader loader = InterstitialManager.getInstance(this).getSerialLoaders()
                .getLoader(Calldorado.AFTERCALL_ENTER_INTERSTITIAL);
        interstitialLoaded = loader != null && loader.getLoadedAd() != null;
        new Handler().postDelayed(new LoadingTimeoutRunnable(this), 1000L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showInterstitial(Calldorado.AFTERCALL_ENTER_INTERSTITIAL);
    }

    /** Called by CardNews when it shows a cached news item. */
    public void addNewsCardFromDB(CardNews card) {
        if (card.getParent() == null) {
            content.addView(card);
        }
    }

    private void dial() {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    private void sms(String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        if (body != null) {
            intent.putExtra("sms_body", body);
        }
        startActivity(intent);
    }

    private final class CarouselListener implements CarouselView.CarousellItemClickListener {
        private final Contact contact;

        CarouselListener(Contact contact) {
            this.contact = contact;
        }

        @Override
        public void onCallClicked() {
            dial();
        }

        @Override
        public void onBlockClicked(View v) {
            DialogHandler.showBlockDialog(CallerIdActivity.this, contactName, new DialogHandler.BlockCallback() {
                @Override
                public void onSubmit() {
                    String[] parts = DisplayUtils.splitNumber(CallerIdActivity.this, phoneNumber);
                    String prefix = parts != null ? parts[1] : "";
                    String number = parts != null ? parts[0] : phoneNumber;
                    new BlockDbHandler(CallerIdActivity.this).add(new BlockObject(prefix, number,
                            contact != null ? BlockObject.TYPE_CONTACT : BlockObject.TYPE_NUMBER, contactName));
                }

                @Override
                public void onCancel() {
                }
            }, null, false);
        }

        @Override
        public void onSmsClicked() {
            sms(null);
        }

        @Override
        public void onQuickSmsClicked() {
            sms(LocalizedStrings.getInstance(CallerIdActivity.this).quickSmsTexts[0]);
        }

        @Override
        public void onSaveContactClicked() {
            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
            startActivity(intent);
        }

        @Override
        public void onEditContactClicked() {
            if (contact != null) {
                startActivity(new Intent(Intent.ACTION_EDIT,
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getId())));
            }
        }

        @Override
        public void onSettingsClicked() {
            startActivity(new Intent(CallerIdActivity.this, BlockedNumberListActivity.class));
        }
    }
}
