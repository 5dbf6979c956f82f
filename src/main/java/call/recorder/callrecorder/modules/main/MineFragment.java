/*
 * Builds the app's "mine" settings tab: a column of option rows, switches for auto-record, overlay
 * and accessibility, a login row, a service-number row and an optional list of recommended apps.
 * onCreate registers the fragment on the default EventBus and onDestroy unregisters it, so
 * purchase, login, logout and deactivate events can update the rows while the fragment lives.
 * onCreateView reads the new-version flag and then calls initViews, which finds every row and sets
 * its initial state. onResume, setUserVisibleHint and onActivityResult re-read permission and
 * login state to keep the switches and titles in step. State is shared through MmkvPrefs keys such
 * as pref_login_uid, pref_login_area and the service-number keys, which onLoginSuccessEvent and
 * fetchServiceNumbers write.
 */
package call.recorder.callrecorder.modules.main;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.google.billing.util.SubscriptionActivity;
import call.recorder.callrecorder.commons.google.billing.util.SubscriptionAdsActivity;
import call.recorder.callrecorder.commons.views.dialpad.DensityUtils;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.entity.ServiceNumsInfo;
import call.recorder.callrecorder.dao.entity.ServiceNumsInfos;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.external.LanguageDialog;
import call.recorder.callrecorder.external.floatview.AdManager;
import call.recorder.callrecorder.modules.SettingsKeys;
import call.recorder.callrecorder.modules.audiolist.RecommendAdapter;
import call.recorder.callrecorder.modules.event.DeactivateSuccessEvent;
import call.recorder.callrecorder.modules.event.LoginSuccessEvent;
import call.recorder.callrecorder.modules.event.LogoutSuccessEvent;
import call.recorder.callrecorder.modules.event.PurchaseUpdateSucceedEvent;
import call.recorder.callrecorder.modules.event.RequestOnLineDataEvent;
import call.recorder.callrecorder.modules.event.RetrievalDataEvent;
import call.recorder.callrecorder.modules.google.GoogleLoginSettingActivity;
import call.recorder.callrecorder.modules.service.CallAccessibilityService;
import call.recorder.callrecorder.modules.service.CallRecordService;
import call.recorder.callrecorder.modules.settings.AboutActivity;
import call.recorder.callrecorder.modules.settings.FAQActivity;
import call.recorder.callrecorder.modules.settings.FeedBackActivity;
import call.recorder.callrecorder.modules.settings.RecycleBinActivity;
import call.recorder.callrecorder.modules.settings.SettingsActivity;
import call.recorder.callrecorder.network.ApiConfig;
import call.recorder.callrecorder.network.ServiceAccountManager;
import call.recorder.callrecorder.util.AdConfig;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.AppLauncher;
import call.recorder.callrecorder.util.AppLog;
import call.recorder.callrecorder.util.CommonUtils;
import call.recorder.callrecorder.util.DurationFormatter;
import call.recorder.callrecorder.util.PhoneNumberHelper;
import call.recorder.callrecorder.util.RecommendAppHelper;
import call.recorder.callrecorder.util.RecommendAppInfo;

import com.cipher.CipherUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import me.drakeet.support.toast.ToastCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for every row wired with setOnClickListener(this), dispatched by
 * view id in onClick, and as the item listener for the recommendation list, dispatched by position
 * in onItemClick.
 */
public class MineFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * View references are filled in initViews; the event handlers can run before or after that, so
     * most of them null-check these fields before use.
     */
    private View autoRecordItem;
    private SwitchCompat autoRecordSwitch;
    private RelativeLayout drawOverItem;
    private SwitchCompat drawOverSwitch;
    private View googleCloudItem;
    private View recycleBinItem;
    private View settingItem;
    private View feedbackItem;
    private View faqItem;
    private View switchLanguageItem;
    private View aboutItem;
    private View rateUsItem;
    private View useInstructionItem;
    private View removeAdsItem;
    private TextView newTipsText;

    /**
     * Read from pref has_new_version_code in onCreateView just before initViews, which uses it to
     * show or hide the tip on the about row. A later change to the pref is only seen when the view
     * is rebuilt.
     */
    private boolean hasNewVersion;
    /**
     * Set to true when a purchase-update event arrives; nothing in this class sets it back to
     * false.
     */
    private boolean purchaseSucceeded;
    private RelativeLayout accessibilityItem;
    private SwitchCompat accessibilitySwitch;
    private ImageView mergeLoginLogo;
    private TextView mergeLoginTitle;
    private View mergeLoginItem;
    private View serviceNumItem;
    /**
     * Shows the formatted outgoing service number. It is written from initViews,
     * onLoginSuccessEvent, onActivityResult for request 11, and the network result in
     * fetchServiceNumbers.
     */
    private TextView serviceNumberText;
    private ListView recommendList;
    /**
     * Created only when AdConfig.isInterstitialAdAllowed is false; otherwise it stays null and
     * updateRecommendList returns without doing anything.
     */
    private RecommendAdapter recommendAdapter;

    /**
     * Returns a plain instance with no arguments bundle; all state comes from stored prefs.
     */
    public static MineFragment newInstance(){
        return new MineFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here rather than in onCreateView means events can arrive while the views are
        // still null, which is why the handlers check the view fields first.
        registerEventBus();
        // Needed so that onCreateOptionsMenu is called, where the menu is cleared.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_mine,container,false);
        // Must be read before initViews, which uses it to set the about row's tip.
        hasNewVersion = MmkvPrefs.get("has_new_version_code",false);
        initViews(layout);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the overlay permission one second after resume and sets the switch to match.
        // The null check covers a resume before initViews has run. setChecked here fires the
        // switch's change listener, but that listener only requests permission when the switch is
        // pressed, so this sync does not start a request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (drawOverSwitch != null){
                    if (DurationFormatter.canDrawOverlays(getActivity())){
                        drawOverSwitch.setChecked(true);
                    } else {
                        drawOverSwitch.setChecked(false);
                    }
                }
            }
        },1000);

        // The accessibility row is visible only when isAccessibilityRequired is true and the user
        // is not a merge user. The switch mirrors the service's enabled state either way, so it is
        // correct if the row is later shown.
        if (accessibilityItem != null && accessibilitySwitch != null) {
            final boolean isEnabled = DurationFormatter.isAccessibilityServiceEnabled(getActivity(), CallAccessibilityService.class);
            if (DurationFormatter.isAccessibilityRequired() && !DurationFormatter.isMergeUser(getActivity())) {
                accessibilityItem.setVisibility(View.VISIBLE);
            } else {
                accessibilityItem.setVisibility(View.GONE);
            }
            if (isEnabled) {
                accessibilitySwitch.setChecked(true);
            } else {
                accessibilitySwitch.setChecked(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration done in onCreate, so no events reach the fragment after it is
        // destroyed.
        unregisterEventBus();
        // Detaches the listeners set in initViews so the rows no longer hold a reference to this
        // fragment.
        if (mergeLoginItem != null) {
            mergeLoginItem.setOnClickListener(null);
        }
        if (serviceNumItem != null) {
            serviceNumItem.setOnClickListener(null);
        }
        if (googleCloudItem != null) {
            googleCloudItem.setOnClickListener(null);
        }
        if (recycleBinItem != null) {
            recycleBinItem.setOnClickListener(null);
        }
        if (settingItem != null) {
            settingItem.setOnClickListener(null);
        }
        if (feedbackItem != null) {
            feedbackItem.setOnClickListener(null);
        }
        if (faqItem != null) {
            faqItem.setOnClickListener(null);
        }
        if (switchLanguageItem != null) {
            switchLanguageItem.setOnClickListener(null);
        }
        if (aboutItem != null) {
            aboutItem.setOnClickListener(null);
        }
        if (rateUsItem != null) {
            rateUsItem.setOnClickListener(null);
        }
        if (useInstructionItem != null) {
            useInstructionItem.setOnClickListener(null);
        }
        if (autoRecordSwitch != null) {
            autoRecordSwitch.setOnClickListener(null);
        }
        if (drawOverSwitch != null) {
            drawOverSwitch.setOnCheckedChangeListener(null);
        }
        if (removeAdsItem != null) {
            removeAdsItem.setOnClickListener(null);
        }
        if (recommendList != null) {
            recommendList.setOnItemClickListener(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns before super.onActivityResult when the fragment is detached, because every
        // branch below needs the activity.
        if (getActivity() == null) return;
        switch (requestCode){
            // Request codes 1000 and 1001 are handled the same way. After 500 ms the overlay
            // permission is checked again. If it was granted, the switch is set on, "overlay_got"
            // is logged and, for merge users, the float view is shown through AdManager. Otherwise
            // the switch is set off.
            case 1000:
            case 1001:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (DurationFormatter.canDrawOverlays(getActivity())){
                            if (drawOverSwitch != null){
                                drawOverSwitch.setChecked(true);
                            }
                            AnalyticsLogger.logEvent(getActivity(), "overlay_got");
                            if (DurationFormatter.isMergeUser(getActivity())){
                                AdManager.getInstance(getActivity()).showFloatView(getActivity());
                            }
                        } else {
                            if (drawOverSwitch != null){
                                drawOverSwitch.setChecked(false);
                            }
                        }
                    }
                },500);
                break;
            // Request 11 is started by openServiceNumber. On return, the formatted number stored
            // under pref_format_outgoing_service_num is shown, whatever the result code. The case
            // then falls into default, which only breaks.
            case 11:
                if (serviceNumberText != null) {
                    serviceNumberText.setText(MmkvPrefs.get("pref_format_outgoing_service_num", ""));
                }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getActivity() == null) {
                return;
            }

            if (mergeLoginLogo != null && mergeLoginTitle != null) {
                // An empty pref_login_uid counts as logged out and shows the login icon and title.
                // Any stored uid shows the logout pair. The same rule is repeated in initViews and
                // in the login, logout and deactivate handlers.
                if (TextUtils.isEmpty(MmkvPrefs.get("pref_login_uid", ""))) {
                    mergeLoginLogo.setImageDrawable(getResources().getDrawable(R.drawable.ic_color_login));
                    mergeLoginTitle.setText(getString(R.string.mine_login_merge));
                } else {
                    mergeLoginLogo.setImageDrawable(getResources().getDrawable(R.drawable.ic_color_logout));
                    mergeLoginTitle.setText(getString(R.string.mine_logout_merge));
                }
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (DurationFormatter.canDrawOverlays(getActivity())){
                        drawOverSwitch.setChecked(true);
                    } else {
                        drawOverSwitch.setChecked(false);
                    }
                }
            },1000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseUpdateSucceedEvent(final PurchaseUpdateSucceedEvent event) {
        if (event == null) {
            return;
        }
        purchaseSucceeded = true;
        if (!TextUtils.isEmpty(MmkvPrefs.get("pref_login_uid", ""))) {
            ServiceAccountManager.getInstance(getActivity()).getUserInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(final LoginSuccessEvent event) {
        if (event == null) {
            return;
        }

        if (mergeLoginLogo != null && mergeLoginTitle != null) {
            if (TextUtils.isEmpty(MmkvPrefs.get("pref_login_uid", ""))) {
                mergeLoginLogo.setImageDrawable(getResources().getDrawable(R.drawable.ic_color_login));
                mergeLoginTitle.setText(getString(R.string.mine_login_merge));
            } else {
                mergeLoginLogo.setImageDrawable(getResources().getDrawable(R.drawable.ic_color_logout));
                mergeLoginTitle.setText(getString(R.string.mine_logout_merge));
            }
        }
        if (serviceNumberText != null) {
            // Shows the default ApiConfig.servicePhoneNumber first. The loop below overwrites it
            // when a cached entry matches the login area.
            serviceNumberText.setText(ApiConfig.servicePhoneNumber);
            serviceNumberText.setVisibility(View.VISIBLE);
        }
        if (serviceNumItem != null) {
            // The service-number row is shown only when a uid is stored, matching how initViews
            // sets it up for merge users.
            serviceNumItem.setVisibility(TextUtils.isEmpty(MmkvPrefs.get("pref_login_uid", "")) ? View.GONE : View.VISIBLE);
        }

        EventBus.getDefault().post(new RequestOnLineDataEvent());

        if (!TextUtils.isEmpty(MmkvPrefs.get("pref_login_uid", ""))) {
            ServiceAccountManager.getInstance(getActivity()).getUserInfo();
        }

        // Matching needs pref_login_area. When it is empty, both the cached lookup and the network
        // fetch are skipped.
        String livingAreaCode = MmkvPrefs.get("pref_login_area", "");
        if (!TextUtils.isEmpty(livingAreaCode)) {
            ArrayList<ServiceNumsInfo> infos = DurationFormatter.getServiceNumsInfos(getActivity());
            for (int i = 0; i < infos.size(); ++i) {
                ServiceNumsInfo info = infos.get(i);
                if (info != null) {
                    // Stored areas carry a leading "+" and entries do not, so "+44" matches an
                    // entry with area "44". Feature "0" sets the local and outgoing numbers and
                    // the formatted text; feature "1" sets the incoming number. If several entries
                    // match, the last one wins.
                    if (livingAreaCode.equals("+" + info.area) && info.feature.equals("0")) {
                        MmkvPrefs.put("pref_local_service_num", "+" + info.phone_number);
                        MmkvPrefs.put("pref_outgoing_service_num", "+" + info.phone_number);
                        String serviceNumberFormat = PhoneNumberHelper.formatServiceNumber(info);
                        MmkvPrefs.put("pref_format_outgoing_service_num", serviceNumberFormat);
                        if (serviceNumberText != null) {
                            serviceNumberText.setText(serviceNumberFormat);
                        }
                    }
                    if (livingAreaCode.equals("+" + info.area) && info.feature.equals("1")) {
                        MmkvPrefs.put("pref_incoming_service_num", "+" + info.phone_number);
                    }
                }
            }

            // Refreshes from the server with the same matching, so fresh data replaces what the
            // cached list just wrote.
            fetchServiceNumbers();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutSuccessEvent(final LogoutSuccessEvent event) {
        if (event == null) {
            return;
        }

        if (mergeLoginLogo != null && mergeLoginTitle != null && serviceNumberText != null) {
            if (TextUtils.isEmpty(MmkvPrefs.get("pref_login_uid", ""))) {
                mergeLoginLogo.setImageDrawable(getResources().getDrawable(R.drawable.ic_color_login));
                mergeLoginTitle.setText(getString(R.string.mine_login_merge));
                serviceNumberText.setVisibility(View.GONE);
                serviceNumItem.setVisibility(View.GONE);
            } else {
                mergeLoginLogo.setImageDrawable(getResources().getDrawable(R.drawable.ic_color_logout));
                mergeLoginTitle.setText(getString(R.string.mine_logout_merge));
                serviceNumberText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeactivateSuccessEvent(final DeactivateSuccessEvent event) {
        if (event == null) {
            return;
        }

        if (mergeLoginLogo != null && mergeLoginTitle != null && serviceNumberText != null) {
            if (TextUtils.isEmpty(MmkvPrefs.get("pref_login_uid", ""))) {
                mergeLoginLogo.setImageDrawable(getResources().getDrawable(R.drawable.ic_color_login));
                mergeLoginTitle.setText(getString(R.string.mine_login_merge));
                serviceNumberText.setVisibility(View.GONE);
            } else {
                mergeLoginLogo.setImageDrawable(getResources().getDrawable(R.drawable.ic_color_logout));
                mergeLoginTitle.setText(getString(R.string.mine_logout_merge));
                serviceNumberText.setVisibility(View.VISIBLE);
            }
        }

        // Deleting the records and the directory runs on a new thread. Posting RetrievalDataEvent
        // and logging the event go back to the UI thread, and only if the fragment is still
        // attached when the work ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RecordDao.deleteRecords(getActivity(), "Song", null, null);
                StoragePaths.deleteDirectoryByPath(StoragePaths.callRecorderDir);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new RetrievalDataEvent());
                            AnalyticsLogger.logEvent(getActivity(), "deactivate_account_file_success");
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item from the menu while this fragment supplies the options menu.
        menu.clear();
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to one helper below. Rows with no case, or ids not listed, do nothing.
        switch (v.getId()) {
            case R.id.item_merge_login:
                // When logged out, the click leads to the subscription screen or the login flow;
                // when logged in, it opens the user info screen.
                if (TextUtils.isEmpty(MmkvPrefs.get("pref_login_uid", ""))) {
                    startSubscriptionOrLogin();
                } else {
                    openUserInfo();
                }
                break;
            case R.id.item_service_num:
                openServiceNumber();
                break;
            case R.id.item_google_cloud:
                openCloudSetting();
                break;
            case R.id.item_recycle_bin:
                openRecycleBin();
                break;
            case R.id.item_setting:
                openSettings();
                break;
            case R.id.item_feedback:
                openFeedback();
                break;
            case R.id.item_faq:
                openFaq();
                break;
            case R.id.item_switch_language:
                switchLanguage();
                break;
            case R.id.item_about:
                openAbout();
                break;
            case R.id.item_rate_us:
                rateApp();
                break;
            case R.id.item_use_instruction:
                openUseInstruction();
                break;
            // After opening the remove-ads screen, the case falls into default, which only breaks.
            case R.id.item_remove_ads: {
                openRemoveAds();
            }
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter directly, so the list must have no header views. If no
        // activity can launch the package, the ActivityNotFoundException is caught and only
        // printed.
        RecommendAppInfo item = (RecommendAppInfo) recommendAdapter.getItem(position);
        try {
            AppLauncher.launchApp(getActivity(), item.packageName);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void registerEventBus(){
        // EventBus throws if the same subscriber registers twice, so the check makes a repeated
        // call harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus(){
        // The check likewise avoids an error when unregistering a fragment that was never
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Finds every row in the inflated layout, sets its icon, title, visibility and listener, and
     * reads the initial state from prefs and permission checks. It relies on hasNewVersion already
     * being set.
     */
    private void initViews(View layout){
        autoRecordItem = layout.findViewById(R.id.item_auto_record);
        autoRecordSwitch = layout.findViewById(R.id.sc_auto);
        // Defaults to true, so auto-record counts as on until the user turns it off.
        boolean chooseAutoRecord = (boolean) PreferenceStore.getValue(getActivity(), SettingsKeys.recordSoundKey, true);
        autoRecordSwitch.setChecked(chooseAutoRecord);
        // A click listener is used rather than a checked-change listener, so setChecked calls from
        // the dialogs do not run this code again.
        autoRecordSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the switch on makes sure the recording service is running. Turning it
                // off is undone at once and handed to a confirm dialog, so the pref written below
                // stays true until the user confirms.
                if (autoRecordSwitch.isChecked()) {
                    CallRecordService.ensureServiceRunning(getActivity());
                } else {
                    autoRecordSwitch.setChecked(true);
                    showDisableAutoRecordDialog(autoRecordSwitch);
                }
                PreferenceStore.putValue(getActivity(), SettingsKeys.recordSoundKey, autoRecordSwitch.isChecked());
                // A service that already runs is not started again, so the notification is
                // brought up to date here.
                CommonUtils.createDialToRecordNotification(getActivity());
            }
        });
        drawOverSwitch = layout.findViewById(R.id.sc_draw_over);
        if (DurationFormatter.canDrawOverlays(getActivity())){
            drawOverSwitch.setChecked(true);
        } else {
            drawOverSwitch.setChecked(false);
        }

        // This listener fires on every setChecked, including the programmatic syncs in onResume,
        // setUserVisibleHint and onActivityResult.
        drawOverSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean drawOverIsChecked) {
                if (getActivity() == null) {
                    return;
                }
                AnalyticsLogger.logEvent(getActivity(), "grant_overlay_enable");
                // isPressed tells a user touch apart from a programmatic change, so only a real
                // toggle asks MainActivity for the overlay permission. The first argument is 0
                // when isOverlayPermissionSupported is true and 1 otherwise.
                if (drawOverSwitch.isPressed()){
                    if (DurationFormatter.isOverlayPermissionSupported()){
                        ((MainActivity) getActivity()).requestOverlayPermission(0, false);
                    } else {
                        ((MainActivity) getActivity()).requestOverlayPermission(1, false);
                    }
                }
            }
        });
        drawOverItem = layout.findViewById(R.id.item_draw_over);
        // The row click does something only for merge users. Without stored subscription content
        // it opens the subscription screen; without a uid it starts login; with both it makes the
        // switch clickable again.
        drawOverItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DurationFormatter.isMergeUser(getActivity())){
                    if (TextUtils.isEmpty(MmkvPrefs.get("pref_crp_subs_content", ""))){
                        Intent subsIntent = new Intent(getActivity(), SubscriptionActivity.class);
                        startActivity(subsIntent);
                    } else if (TextUtils.isEmpty(MmkvPrefs.get("pref_login_uid",""))) {
                        DurationFormatter.startLogin(getActivity());
                    } else {
                        drawOverSwitch.setClickable(true);
                    }
                }
            }
        });

        // Sets the initial clickability for merge users by the same rule as the row click: the
        // switch is clickable only when subscription content and a uid are both stored. Other
        // users keep the switch's default clickability.
        if (DurationFormatter.isMergeUser(getActivity())){
            if (TextUtils.isEmpty(MmkvPrefs.get("pref_crp_subs_content", ""))){
                drawOverSwitch.setClickable(false);
            } else if (TextUtils.isEmpty(MmkvPrefs.get("pref_login_uid",""))) {
                drawOverSwitch.setClickable(false);
            } else {
                drawOverSwitch.setClickable(true);
            }
        }

        TextView overTitle = layout.findViewById(R.id.tv_float_title);
        TextView overContent = layout.findViewById(R.id.tv_float_content);
        // Merge users see the alternate title and description strings for the overlay permission.
        if (DurationFormatter.isMergeUser(getActivity())){
            overTitle.setText(getString(R.string.mine_draw_permission_title_android_q));
            overContent.setText(getString(R.string.mine_draw_permission_android_q));
        } else {
            overTitle.setText(getString(R.string.mine_draw_permission_title));
            overContent.setText(getString(R.string.mine_draw_permission));
        }

        accessibilityItem = layout.findViewById(R.id.item_accessibility);
        accessibilitySwitch = layout.findViewById(R.id.sc_accessibility_choose);
        final boolean isEnabled = DurationFormatter.isAccessibilityServiceEnabled(getActivity(), CallAccessibilityService.class);
        if (DurationFormatter.isAccessibilityRequired() && !DurationFormatter.isMergeUser(getActivity())) {
            accessibilityItem.setVisibility(View.VISIBLE);
        } else {
            accessibilityItem.setVisibility(View.GONE);
        }
        if (isEnabled) {
            accessibilitySwitch.setChecked(true);
        } else {
            accessibilitySwitch.setChecked(false);
        }
        // A click opens the system accessibility settings and then starts the guide activity on
        // top of them. The checked state the click toggles is put back to match the real service
        // state by onResume on return.
        accessibilitySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                if (accessibilitySwitch.isPressed()) {
                    AnalyticsLogger.logEvent(getActivity(), "accessibility_setting_click");
                    DurationFormatter.openAccessibilitySettings(getActivity());
                    Intent intent = new Intent(getActivity(), AccessibilityGuideTipsActivity.class);
                    startActivity(intent);
                }
            }
        });

        mergeLoginItem = layout.findViewById(R.id.item_merge_login);
        mergeLoginItem.setOnClickListener(this);
        // The logo and title are looked up inside the row, because every row reuses the same child
        // ids.
        mergeLoginLogo = mergeLoginItem.findViewById(R.id.iv_logo);
        mergeLoginTitle = mergeLoginItem.findViewById(R.id.tv_title);
        if (TextUtils.isEmpty(MmkvPrefs.get("pref_login_uid", ""))) {
            mergeLoginLogo.setImageDrawable(getResources().getDrawable(R.drawable.ic_color_login));
            mergeLoginTitle.setText(getString(R.string.mine_login_merge));
        } else {
            mergeLoginLogo.setImageDrawable(getResources().getDrawable(R.drawable.ic_color_logout));
            mergeLoginTitle.setText(getString(R.string.mine_logout_merge));
        }

        serviceNumItem = layout.findViewById(R.id.item_service_num);
        serviceNumItem.setOnClickListener(this);
        ImageView iconS = serviceNumItem.findViewById(R.id.iv_logo);
        iconS.setImageDrawable(getResources().getDrawable(R.drawable.ic_color_service_num));
        TextView titleS = serviceNumItem.findViewById(R.id.tv_title);
        serviceNumberText = serviceNumItem.findViewById(R.id.tv_service_number);
        // Falls back to ApiConfig.servicePhoneNumber when no formatted number has been stored yet.
        serviceNumberText.setText(MmkvPrefs.get("pref_format_outgoing_service_num", ApiConfig.servicePhoneNumber));
        serviceNumberText.setVisibility(View.VISIBLE);
        titleS.setText(getResources().getString(R.string.text_service_num_title));

        // Merge users get the login row and, only when logged in, the service-number row, but no
        // auto-record row. All other users get the auto-record row and neither of the other two.
        if (DurationFormatter.isMergeUser(getActivity())){
            autoRecordItem.setVisibility(View.GONE);
            serviceNumItem.setVisibility(TextUtils.isEmpty(MmkvPrefs.get("pref_login_uid", "")) ? View.GONE : View.VISIBLE);
            mergeLoginItem.setVisibility(View.VISIBLE);
        } else {
            autoRecordItem.setVisibility(View.VISIBLE);
            mergeLoginItem.setVisibility(View.GONE);
            serviceNumItem.setVisibility(View.GONE);
        }

        // The plain rows below all follow one pattern: set this fragment as click listener, then
        // fill the row's own iv_logo and tv_title children.
        googleCloudItem = layout.findViewById(R.id.item_google_cloud);
        googleCloudItem.setOnClickListener(this);
        ImageView icon0 = googleCloudItem.findViewById(R.id.iv_logo);
        icon0.setImageDrawable(getResources().getDrawable(R.drawable.ic_color_cloud));
        TextView title0 = googleCloudItem.findViewById(R.id.tv_title);
        title0.setText(getString(R.string.mine_cloud_account));

        recycleBinItem = layout.findViewById(R.id.item_recycle_bin);
        recycleBinItem.setOnClickListener(this);
        ImageView icon1 = recycleBinItem.findViewById(R.id.iv_logo);
        icon1.setImageDrawable(getResources().getDrawable(R.drawable.ic_setting_recyclebin));
        TextView title1 = recycleBinItem.findViewById(R.id.tv_title);
        title1.setText(getString(R.string.recycle_tool_bar_title));

        settingItem = layout.findViewById(R.id.item_setting);
        settingItem.setOnClickListener(this);
        ImageView icon2 = settingItem.findViewById(R.id.iv_logo);
        icon2.setImageDrawable(getResources().getDrawable(R.drawable.ic_color_setting));
        TextView title2 = settingItem.findViewById(R.id.tv_title);
        title2.setText(getString(R.string.mine_recording_setting));

        feedbackItem = layout.findViewById(R.id.item_feedback);
        feedbackItem.setOnClickListener(this);
        ImageView icon3 = feedbackItem.findViewById(R.id.iv_logo);
        icon3.setImageDrawable(getResources().getDrawable(R.drawable.ic_color_feedback));
        TextView title3 = feedbackItem.findViewById(R.id.tv_title);
        title3.setText(getString(R.string.mine_feedback));

        faqItem = layout.findViewById(R.id.item_faq);
        faqItem.setOnClickListener(this);
        ImageView icon = faqItem.findViewById(R.id.iv_logo);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_color_faq));
        TextView title = faqItem.findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.faq_complete_title));

        switchLanguageItem = layout.findViewById(R.id.item_switch_language);
        switchLanguageItem.setOnClickListener(this);
        ImageView iconLanguage = switchLanguageItem.findViewById(R.id.iv_logo);
        iconLanguage.setImageDrawable(getResources().getDrawable(R.drawable.ic_color_map));
        TextView titleLanguage = switchLanguageItem.findViewById(R.id.tv_title);
        titleLanguage.setText(getResources().getString(R.string.text_switch_language_title));

        aboutItem = layout.findViewById(R.id.item_about);
        aboutItem.setOnClickListener(this);
        ImageView icon4 = aboutItem.findViewById(R.id.iv_logo);
        icon4.setImageDrawable(getResources().getDrawable(R.drawable.ic_color_about));
        TextView title4 = aboutItem.findViewById(R.id.tv_title);
        title4.setText(getResources().getString(R.string.text_about_title));
        newTipsText = aboutItem.findViewById(R.id.tv_new_tips);
        // INVISIBLE rather than GONE keeps the tip's space in the row, so the title does not shift
        // when the tip appears.
        if (hasNewVersion){
            newTipsText.setVisibility(View.VISIBLE);
        } else {
            newTipsText.setVisibility(View.INVISIBLE);
        }

        rateUsItem = layout.findViewById(R.id.item_rate_us);
        rateUsItem.setOnClickListener(this);
        ImageView icon6 = rateUsItem.findViewById(R.id.iv_logo);
        icon6.setImageDrawable(getResources().getDrawable(R.drawable.ic_color_rateus));
        TextView title6 = rateUsItem.findViewById(R.id.tv_title);
        title6.setText(getResources().getString(R.string.text_rate));

        useInstructionItem = layout.findViewById(R.id.item_use_instruction);
        useInstructionItem.setOnClickListener(this);
        ImageView icon7 = useInstructionItem.findViewById(R.id.iv_logo);
        icon7.setImageDrawable(getResources().getDrawable(R.drawable.ic_color_how_to_use));
        TextView title7 = useInstructionItem.findViewById(R.id.tv_title);
        title7.setText(getResources().getString(R.string.text_use_title));

        removeAdsItem = layout.findViewById(R.id.item_remove_ads);
        removeAdsItem.setOnClickListener(this);
        // The remove-ads row is hidden for merge users and whenever interstitial ads are allowed;
        // it is shown only when neither holds.
        if (DurationFormatter.isMergeUser(getActivity()) || AdConfig.isInterstitialAdAllowed(getActivity())) {
            removeAdsItem.setVisibility(View.GONE);
        } else {
            removeAdsItem.setVisibility(View.VISIBLE);
        }

        recommendList = layout.findViewById(R.id.recommend_list);
        // The recommendation list is set up only when interstitial ads are not allowed. The fetch
        // is started asynchronously and the adapter is attached at once. updateRecommendList
        // refills it and resizes the list when data arrives.
        if (!AdConfig.isInterstitialAdAllowed(getActivity())) {
            RecommendAppHelper.fetchRecommendAppsAsync(getContext(), true);
            recommendList.setOnItemClickListener(this);
            recommendAdapter = new RecommendAdapter(getContext());
            recommendList.setAdapter(recommendAdapter);
            adjustListViewHeight(recommendList);
        }
    }

    /**
     * Offers to turn auto-record back on when the stored choice is false and the user is not a
     * merge user. It does nothing when detached, and any exception is only printed.
     */
    public void checkAutoRecordState(){
        try{
            if (getActivity() == null) {
                return;
            }
            boolean chooseAutoRecord = (boolean) PreferenceStore.getValue(getActivity(), SettingsKeys.recordSoundKey, true);
            if (!chooseAutoRecord && !DurationFormatter.isMergeUser(getActivity())){
                showEnableAutoRecordDialog();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Does nothing when the list was never set up in initViews. Otherwise it replaces the adapter
     * data and recomputes the list height so all rows show.
     */
    public void updateRecommendList(List<RecommendAppInfo> recommendations) {
        if (recommendAdapter == null || recommendList == null) {
            return;
        }
        recommendAdapter.setRecommendations(recommendations);
        adjustListViewHeight(recommendList);
    }

    /**
     * With subscription content stored, login starts only when no uid is stored; with both stored,
     * the call does nothing. Without subscription content, the subscription screen opens.
     */
    private void startSubscriptionOrLogin() {
        if (!TextUtils.isEmpty(MmkvPrefs.get("pref_crp_subs_content", ""))) {
            if (TextUtils.isEmpty(MmkvPrefs.get("pref_login_uid", ""))) {
                DurationFormatter.startLogin(getActivity());
            }
        } else {
            Intent subsIntent = new Intent(getActivity(), SubscriptionActivity.class);
            startActivity(subsIntent);
        }
    }

    /**
     * Opens the user info screen and also asks for a fresh copy of the user info.
     */
    private void openUserInfo() {
        Intent userInfoIntent = new Intent(getActivity(), UserInfoActivity.class);
        startActivity(userInfoIntent);
        ServiceAccountManager.getInstance(getActivity()).getUserInfo();
    }

    /**
     * Logged-out users get a toast. Others open the service-number screen with request code 11,
     * whose return onActivityResult uses to refresh the shown number.
     */
    private void openServiceNumber() {
        if (TextUtils.isEmpty(MmkvPrefs.get("pref_login_uid",""))) {
            ToastCompat.makeText(getActivity(), getResources().getString(R.string.text_login_tips), Toast.LENGTH_SHORT).show();
        } else {
            Intent serviceIntent = new Intent(getActivity(), ServiceNumActivity.class);
            startActivityForResult(serviceIntent, 11);
        }
    }

    private void openRecycleBin() {
        Intent recycleBinIntent = new Intent(getActivity(), RecycleBinActivity.class);
        startActivity(recycleBinIntent);
    }

    private void openSettings(){
        AnalyticsLogger.logEvent(getActivity(), "setting_click");
        Intent settingIntent =  new Intent(getActivity(), SettingsActivity.class);
        startActivity(settingIntent);
    }

    private void openCloudSetting() {
        AnalyticsLogger.logEvent(getActivity(), "cloud_click");
        Intent googleIntent = new Intent(getActivity(), GoogleLoginSettingActivity.class);
        // The "from" extra tells the cloud login screen that it was opened from settings.
        googleIntent.putExtra("from", "setting");
        startActivity(googleIntent);
    }

    private void openFeedback(){
        Intent feedbackIntent = new Intent(getActivity(), FeedBackActivity.class);
        startActivity(feedbackIntent);
    }

    private void openFaq(){
        AnalyticsLogger.logEvent(getActivity(), "faq_click");
        Intent faqIntent = new Intent(getActivity(), FAQActivity.class);
        startActivity(faqIntent);
    }

    private void switchLanguage() {
        new LanguageDialog(getActivity()).show();
    }

    private void openAbout(){
        AnalyticsLogger.logEvent(getActivity(), "about_click");
        Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
        startActivity(aboutIntent);
    }

    private void rateApp(){
        // Opens the store page for this app's own package name.
        AppLauncher.openAppInMarket(getActivity(), getActivity().getPackageName());
    }

    private void openUseInstruction(){
        // The next line casts the host to MainActivity, so this fragment must be hosted by that
        // activity.
        AnalyticsLogger.logEvent(getActivity(), "how_to_use_click");
        ((MainActivity) getActivity()).showUseInstruction();
    }

    private void openRemoveAds() {
        AnalyticsLogger.logEvent(getActivity(), "remove_ads_click");
        Intent subAdsIntent = new Intent(getActivity(), SubscriptionAdsActivity.class);
        startActivity(subAdsIntent);
    }

    /**
     * Confirms turning auto-record off. By the time this shows, the switch has been forced back
     * on, so cancelling only dismisses and leaves both the switch and the pref on. An outside
     * touch cannot dismiss the dialog.
     */
    private void showDisableAutoRecordDialog(SwitchCompat autoSwitch) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.recorder_switch_alert_dialog, null);
        TextView cancelBtn = dialogView.findViewById(R.id.cancel);
        TextView yesBtn = dialogView.findViewById(R.id.yes);

        final AlertDialog disableAutoRecordDialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .create();
        disableAutoRecordDialog.setCanceledOnTouchOutside(false);
        disableAutoRecordDialog.show();

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableAutoRecordDialog.dismiss();
            }
        });

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableAutoRecordDialog.dismiss();
                // The switch is turned off and the pref written only on confirm. The dial-to-record
                // notification, whose text follows the pref, is then reposted under id 10, which
                // both dialogs use, so it is replaced rather than added.
                autoSwitch.setChecked(false);
                PreferenceStore.putValue(getActivity(), SettingsKeys.recordSoundKey, false);
                final NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(10, CommonUtils.createDialToRecordNotification(getActivity()));
            }
        });
    }

    private void showEnableAutoRecordDialog() {
        // Reuses the disable dialog's layout and changes the description and the confirm label to
        // the enable wording.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.recorder_switch_alert_dialog, null);
        TextView content = dialogView.findViewById(R.id.desc);
        content.setText(getString(R.string.enable_call_recorder_desc));
        TextView cancelBtn = dialogView.findViewById(R.id.cancel);
        TextView yesBtn = dialogView.findViewById(R.id.yes);
        yesBtn.setText(getString(R.string.dialog_enable));

        final AlertDialog enableAutoRecordDialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .create();
        enableAutoRecordDialog.setCanceledOnTouchOutside(false);
        enableAutoRecordDialog.show();

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling leaves the pref false, so checkAutoRecordState will offer this dialog
                // again on its next call.
                enableAutoRecordDialog.dismiss();
            }
        });

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableAutoRecordDialog.dismiss();
                // Writes the pref before the notification is built, so the reposted dial-to-record
                // notification, under the same id 10 as in the disable dialog, reflects
                // auto-record being on.
                PreferenceStore.putValue(getActivity(), SettingsKeys.recordSoundKey, true);
                // setChecked does not fire the switch's click listener, so this does not reopen
                // the disable flow.
                autoRecordSwitch.setChecked(true);
                final NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(10, CommonUtils.createDialToRecordNotification(getActivity()));
            }
        });
    }

    // Sizes the list to its full content height so it can sit inside a scrolling parent.
    private void adjustListViewHeight(ListView listView) {
        // Returns early for a null list or a list with no adapter, leaving the layout height
        // untouched.
        if (listView == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Sums each row's natural height. For example, 3 rows of 60 px give 180 px.
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            // MeasureSpec 0 is UNSPECIFIED with size 0, so each row reports its own preferred
            // height rather than one bounded by the list's width.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds a fixed 30 dp plus one divider between each pair of rows. With 3 rows of 60 px, a 2
        // px divider and 30 dp equal to 60 px, the height is 180 + 60 + 4 = 244 px. With zero rows
        // the divider term is negative, giving 30 dp minus one divider.
        params.height = totalHeight + DensityUtils.dpToPx(getContext(), 30.0F) + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Fetches the service numbers for the stored login area and number and applies them as
     * onLoginSuccessEvent does. It returns silently unless both prefs are non-empty.
     */
    private void fetchServiceNumbers() {
        final String area = MmkvPrefs.get("pref_login_area", "");
        final String number = MmkvPrefs.get("pref_login_number", "");
        if (TextUtils.isEmpty(area) || TextUtils.isEmpty(number)) {
            return;
        }
        // Wraps the blocking HTTP call in an Observable. The subscribeOn(Schedulers.io()) further
        // down makes this body run on an IO thread, wherever that call sits in the chain.
        Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(ObservableEmitter<Response> emitter) throws Exception {
                // The Uid header is the plain concatenation of area and number, so "+44" and
                // "12345" give "+4412345".
                String tempUid = area + number;
                String tempTimestamp = DurationFormatter.getTimestamp();
                // Randkey is the md5 of area, number, timestamp and the JNI key joined together.
                // The md5 form field, built next, uses the same parts without the timestamp, so
                // only the header changes from call to call.
                String tempValue = area + number + tempTimestamp + CipherUtils.getCipherKeyFromJNI();
                String tempRandKey = DurationFormatter.md5(tempValue);
                String md5ValueTempResult = area + number + CipherUtils.getCipherKeyFromJNI();
                String md5Value = DurationFormatter.md5(md5ValueTempResult);
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("area", area);
                builder.add("num", number);
                builder.add("md5", md5Value);
                FormBody formBody = builder.build();
                Request request = new Request.Builder()
                            .url(ApiConfig.newServiceNumUrl)
                            .post(formBody)
                            .addHeader("Uid", tempUid)
                            .addHeader("Timestamp", tempTimestamp)
                            .addHeader("Randkey", tempRandKey)
                            .build();
                    // A new pool and client are built for each call. The pool keeps up to 20 idle
                    // connections for 20 minutes, connect and read each time out after 30 seconds,
                    // and failed connections are retried.
                    ConnectionPool pool = new ConnectionPool(20, 20, TimeUnit.MINUTES);
                    OkHttpClient client = new OkHttpClient().newBuilder()
                            .connectionPool(pool)
                            .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                            .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                            .retryOnConnectionFailure(true)
                            .build();
                    // execute blocks this IO thread until the reply arrives. An IOException thrown
                    // here reaches the error consumer below.
                    Response response = client.newCall(request).execute();
                    emitter.onNext(response);
            }
        })
        .map(new Function<Response, ServiceNumsInfos>() {
            @Override
            public ServiceNumsInfos apply(Response response) throws Exception {
                // Reading the body with string() consumes and closes it. Only the non-success and
                // missing-body paths reach the explicit close below.
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        String resultStr = responseBody.string();
                        ServiceNumsInfos serviceNumsInfos = new Gson().fromJson(
                                resultStr, ServiceNumsInfos.class);
                        return serviceNumsInfos;
                    }
                }
                response.close();
                // In RxJava 2, map may not emit null, so this return ends the stream with an error
                // that goes to the error consumer rather than to accept.
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread())
            .doOnNext(new Consumer<ServiceNumsInfos>() {
                @Override
                public void accept(ServiceNumsInfos result) throws Exception {

                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<ServiceNumsInfos>() {
                @Override
                public void accept(ServiceNumsInfos serviceNumsInfos) throws Exception {
                    // The result is dropped when the fragment is detached or its activity is
                    // finishing, so nothing is stored and no views change.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    AppLog.logErrorMessage("getServiceNumFromNet() accept : " + serviceNumsInfos);
                    JsonArray jsonArray = serviceNumsInfos.getResult();
                    // The whole response's string form is saved via saveServiceNums before the
                    // entries are matched.
                    DurationFormatter.saveServiceNums(serviceNumsInfos.toString());
                    if (jsonArray != null) {
                        // Each array element is parsed separately. The matching is the same as in
                        // onLoginSuccessEvent, comparing the stored area against "+" plus the
                        // entry's area, and later matches overwrite earlier ones.
                        for (int i = 0; i < jsonArray.size(); ++i) {
                            JsonElement jsonElement = jsonArray.get(i);
                            ServiceNumsInfo info = new Gson().fromJson(jsonElement,
                                    ServiceNumsInfo.class);
                            if (info != null) {
                                if (area.equals("+" + info.area) && info.feature.equals("0")) {
                                    MmkvPrefs.put("pref_local_service_num", "+" + info.phone_number);
                                    MmkvPrefs.put("pref_outgoing_service_num", "+" + info.phone_number);
                                    String serviceNumberFormat = PhoneNumberHelper.formatServiceNumber(info);
                                    MmkvPrefs.put("pref_format_outgoing_service_num", serviceNumberFormat);
                                    if (serviceNumberText != null) {
                                        serviceNumberText.setText(serviceNumberFormat);
                                    }
                                }
                                if (area.equals("+" + info.area) && info.feature.equals("1")) {
                                    MmkvPrefs.put("pref_incoming_service_num", "+" + info.phone_number);
                                }
                            }
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // On failure, only the message is logged. The service numbers already stored
                    // and the shown text stay as they were.
                    AppLog.logErrorMessage("getServiceNumFromNet error : " + throwable.getMessage());
                }
            });
    }
}
