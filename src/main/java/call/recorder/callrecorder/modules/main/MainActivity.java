package call.recorder.callrecorder.modules.main;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.CallRecorderApplication;
import call.recorder.callrecorder.commons.CallbackResultFragment;
import call.recorder.callrecorder.commons.firebase.push.PushNotificationHelper;
import call.recorder.callrecorder.commons.google.billing.util.SubscriptionActivity;
import call.recorder.callrecorder.commons.google.GoogleSignInManager;
import call.recorder.callrecorder.commons.security.AppVersion;
import call.recorder.callrecorder.commons.views.NoSrcollViewPage;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.modules.audiolist.IndicatorPagerAdapter;
import call.recorder.callrecorder.modules.event.AudioPlayEvent;
import call.recorder.callrecorder.modules.event.ClearDownloadNotifyEvent;
import call.recorder.callrecorder.modules.event.DownLoadTaskEndEvent;
import call.recorder.callrecorder.modules.event.FinishMainActivityEvent;
import call.recorder.callrecorder.modules.event.FirebasePushEvent;
import call.recorder.callrecorder.modules.event.GoogleDriveDeleteEvent;
import call.recorder.callrecorder.modules.event.LoginEvent;
import call.recorder.callrecorder.modules.event.MediaPlayerEvent;
import call.recorder.callrecorder.modules.event.MigrationLoadingGoneEvent;
import call.recorder.callrecorder.modules.event.ProgressChangedEvent;
import call.recorder.callrecorder.modules.event.RecommendAppListEvent;
import call.recorder.callrecorder.modules.event.RefreshNativeAdEvent;
import call.recorder.callrecorder.modules.event.RefreshPageDataEvent;
import call.recorder.callrecorder.modules.event.RetrievalDataEvent;
import call.recorder.callrecorder.modules.event.ScrollableViewPagerEvent;
import call.recorder.callrecorder.modules.event.TopAppEvent;
import call.recorder.callrecorder.modules.guide.UseInstructionFragment;
import call.recorder.callrecorder.util.AdConfig;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.AppDialogs;
import call.recorder.callrecorder.util.DurationFormatter;
import call.recorder.callrecorder.util.PermissionHelper;
import call.recorder.callrecorder.util.PermissionHelper2;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.banner.OxBannerAdHelper;
import com.adsdk.android.ads.consent.OxAdSdkConsentManager;
import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;
import com.safedk.android.utils.Logger;

import java.util.LinkedList;
import java.util.List;

import me.drakeet.support.toast.ToastCompat;

import np.dcc.protect.EntryPoint;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen. Several fields are package-private or public because the listener and task
 * classes in this package read and write them directly. For example, MainBannerAdListener uses
 * adLoaded, bannerContainer and fallbackAdLayout.
 * <p>
 * Tabs, in pager order: recordings (MergeListFragment), dial pad (FragmentDial), record
 * (RecordFragment for the "mergeRecord" plan, LocalRecordFragment otherwise), how to use
 * (UseInstructionFragment) and me (MineFragment).
 */
public class MainActivity extends CallbackResultFragment implements ViewPager.OnPageChangeListener, PermissionHelper2.PermissionCallback {

    NoSrcollViewPage viewPager;
    public LinearLayout permissionLayout;
    public LinearLayout tipsLayout;
    public LinearLayout emptyLayout;
    public LinearLayout searchLayout;
    private FragmentDial dialFragment;

    private TextView emptyText;

    private LinkedList<Fragment> fragments = new LinkedList <Fragment>();
    private String lastQuery;
    private boolean isForeground = false;
    private boolean adShown = false;
    private boolean permissionRequested = false;
    private boolean contactsAllowed = false;
    private boolean overlayChecked = false;
    private boolean batteryChecked = false;
    /**
     * CheckOverlayStatusTask sets this to the green selection drawable once overlay permission is
     * granted. It may be null, and the task checks for that.
     */
    ImageView overlayStatusIcon;
    /**
     * True after the last banner load succeeded and false after it failed. Only
     * MainBannerAdListener writes it.
     */
    boolean adLoaded = false;
    public RelativeLayout headerLayout;
    public TextView badgeText;
    private ImageView menuIcon;
    private RelativeLayout recycleBinLayout;
    private RelativeLayout subscribeLayout;

    private ImageView recordIcon;
    private ImageView contactsIcon;
    private ImageView settingsIcon;
    private ImageView helpIcon;
    private ImageView closeIcon;

    public TabLayout tabLayout;
    private LottieAnimationView animationView;
    private TextView titleText;
    private TextView subtitleText;
    public Toolbar toolbar;
    private ImageView shareIcon;
    public ImageView searchIcon;
    private ScrollView scrollView;
    private IndicatorPagerAdapter dataHelper;
    FrameLayout bannerContainer;
    LinearLayout fallbackAdLayout;
    private LinearLayout bottomLayout;

    private String[] permissions;
    private int[] grantResults;
    private String fromAction;
    /**
     * May be null. MainBannerAdListener then skips showAd but still updates the banner visibility.
     */
    OxBannerAdHelper bannerAdHelper;

    /**
     * The recordings tab. It owns the storage-permission banner of the list and the playback that
     * the list's bus events drive.
     */
    private MergeListFragment permissionHelper;
    /**
     * The record tab: RecordFragment or LocalRecordFragment, chosen by the recordPlan extra.
     */
    private Fragment recorderHelper;
    /**
     * The me tab.
     * StartRecordServiceTask reads this and skips the auto-record check while it is null.
     */
    MineFragment serviceHelper;
    private UseInstructionFragment guideHelper;

    private final Handler handler = new Handler();
    private ConsentFinishListener consentListener;
    /**
     * True while an overlay request made from the float-window dialog waits for its result.
     */
    private boolean guideOverlayPending = false;
    /**
     * startRecordServiceOnce() runs its step once per screen.
     */
    private boolean serviceStarted = false;

    private GoogleSignInManager googleHelper;

    /**
     * Only a successful sign-in does anything: it clears the listener on googleHelper. Sign-out
     * and failure are ignored.
     */
    private GoogleSignInManager.SignInListener googleCallback = new GoogleSignInManager.SignInListener() {
        @Override
        public void onSignInSuccess() {
            googleHelper.clearListener();
        }

        @Override
        public void onSignOutComplete() {
        }

        @Override
        public void onSignInFailed() {
        }
    };

    /**
     * Reacts only to the view with id tv_request. Clicks from any other view fall through the
     * switch and do nothing.
     */
    private View.OnClickListener grantClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_request:
                    AnalyticsLogger.logEvent(MainActivity.this.getApplicationContext(), "grant_click_inapp");
                    MainActivity.this.requestRecordPermissions();
                    break;
            }
        }
    };

    /**
     * The methods below are this screen's steps. The listener and task classes of this package call
     * bannerAdMode(), requestOverlayPermission(int, boolean), requestRecordPermissions(),
     * showAccessibilityTipsDialog(), showBatteryTipsDialog(), runDeferredLoad() and
     * startRecordServiceOnce().
     */

    /**
     * Shows text in a short toast.
     */
    private void showToast(String text) {
        if (TextUtils.isEmpty(text) || isFinishingOrDestroyed()) {
            return;
        }
        ToastCompat.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up the permission banner, the storage-move overlay, the menu panel and the banner
     * strip, and joins their controls.
     */
    private void findViews() {
        permissionLayout = findViewById(R.id.ll_main_permission);
        findViewById(R.id.tv_request).setOnClickListener(grantClickListener);
        tipsLayout = findViewById(R.id.ll_main_tips);
        emptyText = findViewById(R.id.tv_main_tips);

        scrollView = findViewById(R.id.sv_main_menu);
        recycleBinLayout = findViewById(R.id.rl_menu_recycle_bin);
        recycleBinLayout.setOnClickListener(new RecycleBinClickListener(this));
        subscribeLayout = findViewById(R.id.rl_menu_remove_ads);
        subscribeLayout.setOnClickListener(new SubscriptionAdsClickListener(this));
        // Removing ads is offered only to users who get ads.
        subscribeLayout.setVisibility(bannerAdMode() != 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.rl_menu_how_to_use).setOnClickListener(new HowToUseClickListener(this));
        findViewById(R.id.rl_menu_facebook).setOnClickListener(new FacebookLikeClickListener(this));

        bannerContainer = findViewById(R.id.banner_container);
        fallbackAdLayout = findViewById(R.id.fallback_ad_layout);
        closeIcon = findViewById(R.id.iv_banner_close);
    }

    /**
     * Sets up the toolbar: the title of the current tab, the share icon and the menu icon that
     * opens the menu panel. The tabs add their own items (search, multi-select, upgrade).
     */
    private void setUpToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        titleText = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        shareIcon = toolbar.findViewById(R.id.iv_share);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });
        menuIcon = toolbar.findViewById(R.id.iv_menu);
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMenuPanelVisible(scrollView != null && scrollView.getVisibility() != View.VISIBLE);
            }
        });
    }

    /**
     * Joins the multi-select header. The recordings pages show and hide it while they select,
     * and its buttons post the MultList* events to the recordings tab.
     */
    private void setUpMultiSelectHeader() {
        headerLayout = findViewById(R.id.header_layout);
        searchIcon = findViewById(R.id.iv_select_all);
        badgeText = findViewById(R.id.tv_select_all);
        findViewById(R.id.ll_select_all).setOnClickListener(new SelectClickListener(this));
        findViewById(R.id.iv_header_favorite).setOnClickListener(new FavoriteClickListener(this));
        findViewById(R.id.iv_header_share).setOnClickListener(new ShareClickListener(this));
        findViewById(R.id.iv_header_delete).setOnClickListener(new DeleteClickListener(this));
        headerLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the tabs. The record tab depends on the recordPlan extra. Each tab shows its
     * indicator view, and the tab views carry their position as tag for SurpriseLongClickListener.
     */
    private void setUpTabs() {
        viewPager = findViewById(R.id.main_viewpager);
        tabLayout = findViewById(R.id.main_tab_layout);

        // A re-created screen gets its tabs back from the fragment manager, so those instances are
        // kept instead of new ones.
        permissionHelper = (MergeListFragment) restoredTab(0, MergeListFragment.newInstance());
        dialFragment = (FragmentDial) restoredTab(1, new FragmentDial());
        if ("mergeRecord".equals(getIntent().getStringExtra("recordPlan"))) {
            recorderHelper = restoredTab(2, RecordFragment.newInstance());
        } else {
            recorderHelper = restoredTab(2, new LocalRecordFragment());
        }
        guideHelper = (UseInstructionFragment) restoredTab(3, UseInstructionFragment.newInstance());
        serviceHelper = (MineFragment) restoredTab(4, MineFragment.newInstance());
        fragments.clear();
        fragments.add(permissionHelper);
        fragments.add(dialFragment);
        fragments.add(recorderHelper);
        fragments.add(guideHelper);
        fragments.add(serviceHelper);

        String[] titles = new String[]{
                getString(R.string.main_tab_recordings),
                getString(R.string.main_tab_dial),
                getString(recorderHelper instanceof RecordFragment ? R.string.main_tab_record : R.string.main_tab_voice_memo),
                getString(R.string.main_tab_help),
                getString(R.string.main_tab_mine)};
        int[] icons = new int[]{
                R.drawable.ic_tab_recordings,
                R.drawable.ic_tab_dial,
                R.drawable.ic_tab_record,
                R.drawable.ic_tab_help,
                R.drawable.ic_tab_mine};
        dataHelper = new IndicatorPagerAdapter(this, getSupportFragmentManager(), fragments, titles, icons);
        // Every tab stays alive, so the bus events and calls from this screen always reach a
        // fragment with its views.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setAdapter(dataHelper);
        viewPager.addOnPageChangeListener(this);
        viewPager.setScanScroll(true);
        tabLayout.setupWithViewPager(viewPager);

        SurpriseLongClickListener longClickListener = new SurpriseLongClickListener(this);
        for (int i = 0; i < dataHelper.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) {
                continue;
            }
            View indicator = dataHelper.createIndicatorView(i);
            tab.setCustomView(indicator);
            View tabView = (View) indicator.getParent();
            if (tabView != null) {
                tabView.setTag(Integer.valueOf(i));
                tabView.setOnLongClickListener(longClickListener);
            }
            ImageView icon = indicator.findViewById(R.id.iv_indicator_item);
            if (i == 1) {
                contactsIcon = icon;
            } else if (i == 2) {
                recordIcon = icon;
            } else if (i == 3) {
                helpIcon = icon;
            } else if (i == 4) {
                settingsIcon = icon;
            }
        }
        // The pager does not report its first page, so the title and icons are set here.
        onPageSelected(viewPager.getCurrentItem());
    }

    /**
     * 1 when this user gets the bottom banner: ads are not switched off by the ad config and the
     * user has no ad-free plan; 0 otherwise.
     */
    public int bannerAdMode() {
        if (!AdConfig.isInterstitialAdAllowed(this) && !DurationFormatter.isSubscribed(getApplicationContext())) {
            return 1;
        }
        return 0;
    }

    /**
     * Sets up the bottom banner (placement ACR_B_all). The subscription strip stands in until an
     * ad has loaded; MainBannerAdListener swaps them.
     */
    private void setUpBannerAd() {
        View bannerLayout = findViewById(R.id.main_banner_layout);
        if (bannerAdMode() == 0) {
            bannerLayout.setVisibility(View.GONE);
            return;
        }
        if (bannerAdHelper != null) {
            return;
        }
        bannerLayout.setVisibility(View.VISIBLE);
        bannerContainer.setVisibility(View.GONE);
        fallbackAdLayout.setVisibility(View.VISIBLE);
        fallbackAdLayout.setOnClickListener(new SubscriptionAdsClickListener(this));
        closeIcon.setOnClickListener(new BannerCloseClickListener(this));
        bannerAdHelper = OxBannerAdHelper.createAd(this,
                OxAdSdkManager.getInstance().getMediationPlatform(this) == 0 ? "YOUR_BANNER_AD_UNIT_ID"
                        : "ca-app-pub-0000000000000000/0000000000");
        bannerAdHelper.setAdListener(new MainBannerAdListener(this));
        bannerAdHelper.loadAd();
    }

    /**
     * Drops the banner ad.
     */
    private void destroyBannerAd() {
        if (bannerAdHelper != null) {
            bannerAdHelper.destroyAd();
            bannerAdHelper = null;
        }
        adLoaded = false;
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
    }

    /**
     * Asks for the draw-over-apps permission. position is 0 where the system has an overlay
     * settings page and 1 where only the app's details page can grant it. enabled is true when the
     * request comes from the float-window dialog; its result then continues the start-up steps.
     */
    public void requestOverlayPermission(int position, boolean enabled) {
        guideOverlayPending = enabled;
        try {
            if (position == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                safedk_MainActivity_startActivityForResult(this, intent, 1000);
            } else {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                safedk_MainActivity_startActivityForResult(this, intent, 1001);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            DurationFormatter.openAppDetailSettings(this);
        }
    }

    /**
     * Opens the "call the service number?" prompt. text names who asked: "floatBtn" or
     * "notification".
     */
    public void openRecordTips(String text) {
        Intent intent = new Intent(this, RecordNotifiTipsActivity.class);
        intent.putExtra("from", text == null ? "" : text);
        safedk_MainActivity_startActivity(this, intent);
    }

    /**
     * Shows or hides the overlay that covers the list while recordings move to a new folder.
     */
    public void setMigrationOverlayVisible(boolean enabled) {
        if (tipsLayout != null) {
            tipsLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Offers the subscription: the guide dialog when enabled, else the subscription screen with
     * text as its "from" extra.
     */
    public void offerSubscription(boolean enabled, String text) {
        if (enabled) {
            showSubscriptionGuideDialog();
            return;
        }
        Intent intent = new Intent(this, SubscriptionActivity.class);
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra("from", text);
        }
        safedk_MainActivity_startActivity(this, intent);
    }

    /**
     * The work left for after the first frame: the banner, the ad consent, the Google Drive
     * account, then the start-up steps (permissions, overlay, tips).
     */
    final void runDeferredLoad() {
        if (isFinishingOrDestroyed()) {
            return;
        }
        setUpBannerAd();
        // The update dialog offers a newer version; after an update, what is new shows once.
        if (MmkvPrefs.get("has_new_version_code", false)) {
            AppVersion.showUpdateDialog(this);
        } else if (AppVersion.isShowWhatsNew(this)) {
            PreferenceStore.putValue(this, "VersionChecker_show_whats_new", false);
            AppDialogs.showUpdateSummary(this);
        }
        OxAdSdkConsentManager consentManager = OxAdSdkConsentManager.getInstance(this);
        if (consentManager.isSupportedGDPR()) {
            consentListener = new ConsentFinishListener(this);
            consentManager.addStatusListener(consentListener);
            consentManager.showConsentDialog(this);
        }
        // A signed-in Drive account gets its service back, so backups work from the start.
        if (googleHelper != null && googleHelper.isSignedIn()) {
            googleHelper.signIn(this, googleCallback);
        }
        if (PermissionHelper.hasAllRequiredPermissions(getApplicationContext())) {
            continueStartUpSteps();
        } else if (!permissionRequested) {
            showRecordPermissionDialog();
        } else {
            startRecordServiceOnce();
        }
    }

    public static void safedk_MainActivity_startActivityForResult(MainActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcall/recorder/callrecorder/modules/main/MainActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent is logged but not started.
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void safedk_MainActivity_startActivity(MainActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcall/recorder/callrecorder/modules/main/MainActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * The two arrays are parallel: results[i] is the outcome for requestedPermissions[i].
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requestedPermissions, int[] results) {
        permissions = requestedPermissions;
        grantResults = results;
        // The base class hands results of the tabs' own requests to the tabs; the screen's own
        // requests (100 required, 101 contacts, 102 storage) go to the two callbacks below.
        super.onRequestPermissionsResult(requestCode, requestedPermissions, results);
        PermissionHelper2.dispatchPermissionResult(requestCode, requestedPermissions, results, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 100:
                if (PermissionHelper.hasAllRequiredPermissions(getApplicationContext())) {
                    AnalyticsLogger.logEvent(getApplicationContext(), "permission_record_got_inapp");
                }
                if (PermissionHelper.hasPermissions(getApplicationContext(), PermissionHelper.storagePermissions)) {
                    StoragePaths.migrateStorage(this);
                    setMigrationOverlayVisible(CallRecorderApplication.getInstance().isRecording());
                }
                updatePermissionBanner();
                reloadRecordings();
                if (PermissionHelper.hasAllRequiredPermissions(getApplicationContext())) {
                    continueStartUpSteps();
                } else {
                    startRecordServiceOnce();
                }
                break;
            case 101:
                contactsAllowed = PermissionHelper.hasContactsPermissions(getApplicationContext());
                reloadRecordings();
                break;
            case 102:
                if (PermissionHelper.hasPermissions(getApplicationContext(), PermissionHelper.storagePermissions)) {
                    StoragePaths.migrateStorage(this);
                    setMigrationOverlayVisible(CallRecorderApplication.getInstance().isRecording());
                }
                updatePermissionBanner();
                reloadRecordings();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 100:
                AnalyticsLogger.logEvent(getApplicationContext(), "permission_record_refuse_inapp");
                // Refused for good: the next grant tap shows the way to the app settings instead.
                if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
                    PreferenceStore.putValue(getApplicationContext(), "acr_new_pref", "pref_record_key", true);
                }
                showToast(getString(R.string.request_permission_record_refuse));
                updatePermissionBanner();
                startRecordServiceOnce();
                break;
            case 101:
                AnalyticsLogger.logEvent(getApplicationContext(), "permission_contact_refuse");
                if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
                    PreferenceStore.putValue(getApplicationContext(), "acr_new_pref", "pref_contact_key", true);
                }
                showToast(getString(R.string.request_permission_contacts_identify_dialog_refuse));
                break;
            case 102:
                showToast(getString(R.string.main_storage_refuse));
                break;
            default:
                break;
        }
    }

    /**
     * The start-up steps once the required permissions are held: the overlay permission first
     * (float-window dialog), then CheckOverlayStatusTask picks the next step.
     */
    private void continueStartUpSteps() {
        if (isFinishingOrDestroyed()) {
            return;
        }
        if (DurationFormatter.canDrawOverlays(this)) {
            new CheckOverlayStatusTask(this).run();
        } else if (!overlayChecked) {
            overlayChecked = true;
            showFloatWindowDialog();
        } else {
            startRecordServiceOnce();
        }
    }

    /**
     * The float-window dialog: it asks for the draw-over-apps permission that the after-call
     * screens need. Enable goes through FloatWindowClickListener; cancel moves on to
     * startRecordServiceOnce().
     */
    private void showFloatWindowDialog() {
        final int position = DurationFormatter.isOverlayPermissionSupported() ? 0 : 1;
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_main_tips, null);
        overlayStatusIcon = view.findViewById(R.id.iv_status);
        overlayStatusIcon.setVisibility(View.VISIBLE);
        AlertDialog dialog = tipsDialog(view, R.string.main_float_window_title, R.string.main_float_window_desc, R.string.dialog_enable);
        dialog.setCanceledOnTouchOutside(false);
        view.findViewById(R.id.yes).setOnClickListener(new FloatWindowClickListener(this, dialog, position));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                startRecordServiceOnce();
            }
        });
        dialog.show();
        AnalyticsLogger.logEvent(getApplicationContext(), "float_window_show");
    }

    /**
     * A dialog_main_tips dialog (view) with its title, text and confirm label; the caller joins the
     * confirm button. Its cancel button cancels the dialog, which its cancel and dismiss listeners
     * hear of.
     */
    private AlertDialog tipsDialog(View view, int titleRes, int descRes, int yesRes) {
        ((TextView) view.findViewById(R.id.title)).setText(titleRes);
        ((TextView) view.findViewById(R.id.desc)).setText(descRes);
        ((TextView) view.findViewById(R.id.yes)).setText(yesRes);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        return dialog;
    }

    /**
     * The last start-up step: the recording service is made sure to run and auto-recording is
     * offered if it is off (StartRecordServiceTask). It runs once per screen.
     */
    final void startRecordServiceOnce() {
        if (serviceStarted || isFinishingOrDestroyed()) {
            return;
        }
        serviceStarted = true;
        handler.postDelayed(new StartRecordServiceTask(this), 500);
    }

    /**
     * The subscription guide dialog, sent by is_show_sub_tips after a recording that failed or
     * came out empty.
     */
    private void showSubscriptionGuideDialog() {
        if (isFinishingOrDestroyed()) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_main_tips, null);
        AlertDialog dialog = tipsDialog(view, R.string.main_sub_guide_title, R.string.main_sub_guide_desc, R.string.main_sub_guide_ok);
        view.findViewById(R.id.yes).setOnClickListener(new SubscriptionGuideClickListener(this, dialog));
        dialog.show();
        AnalyticsLogger.logEvent(getApplicationContext(), "push_sub_guide_show");
    }

    /**
     * Acts on the extras of the intent that opened or re-opened this screen. The one-shot
     * requests are taken off the intent, so a re-created screen does not repeat them.
     */
    private void handleIntentExtras() {
        Intent intent = getIntent();
        if (intent == null || viewPager == null) {
            return;
        }
        fromAction = intent.getStringExtra("from");
        if (intent.getBooleanExtra("selected_audio_page", false) || intent.getBooleanExtra("come_from_popupwindow", false)) {
            selectRecordingsTab(true);
        } else if (intent.getBooleanExtra("come_from_switch_language", false)) {
            viewPager.setCurrentItem(fragments.indexOf(serviceHelper));
        } else if (intent.getBooleanExtra("come_from_notification", false)) {
            // The dial-to-record notification opens the dial pad.
            viewPager.setCurrentItem(fragments.indexOf(dialFragment));
        } else if ("notification".equals(fromAction) || "floatBtn".equals(fromAction)) {
            viewPager.setCurrentItem(fragments.indexOf(recorderHelper));
        }
        if (intent.getBooleanExtra("is_show_sub", false)) {
            offerSubscription(false, "passive");
        } else if (intent.getBooleanExtra("is_show_sub_tips", false)) {
            offerSubscription(true, null);
        }
        if (intent.getBooleanExtra("is_show_login", false)) {
            DurationFormatter.startLogin(this);
        }
        if (intent.getBooleanExtra("is_show_record_tips", false)) {
            openRecordTips(intent.getStringExtra("show_record_tips_from"));
        }
        intent.removeExtra("selected_audio_page");
        intent.removeExtra("come_from_popupwindow");
        intent.removeExtra("come_from_switch_language");
        intent.removeExtra("come_from_notification");
        intent.removeExtra("is_show_sub");
        intent.removeExtra("is_show_sub_tips");
        intent.removeExtra("is_show_login");
        intent.removeExtra("is_show_record_tips");
    }

    /**
     * The dialog that asks for the permissions needed to record calls. Grant goes through
     * RequestPermissionClickListener; cancel moves on to startRecordServiceOnce().
     */
    public void showRecordPermissionDialog() {
        if (isFinishingOrDestroyed()) {
            return;
        }
        permissionRequested = true;
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_main_tips, null);
        AlertDialog dialog = tipsDialog(view, R.string.main_permission_title, R.string.main_permission_desc, R.string.main_permission_grant);
        dialog.setCanceledOnTouchOutside(false);
        view.findViewById(R.id.yes).setOnClickListener(new RequestPermissionClickListener(this, dialog));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                startRecordServiceOnce();
            }
        });
        dialog.show();
        AnalyticsLogger.logEvent(getApplicationContext(), "permission_record_show_inapp");
    }

    /**
     * Lets the pagers swipe or not; a seek bar being dragged in the list turns swiping off.
     */
    public void setPagerSwipeEnabled(boolean enabled) {
        if (viewPager != null) {
            viewPager.setScanScroll(enabled);
        }
        if (permissionHelper != null) {
            permissionHelper.setScanScroll(enabled);
        }
    }

    /**
     * Sets the toolbar title.
     */
    public void setToolbarTitle(String text) {
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    /**
     * state is one of ViewPager's SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING or
     * SCROLL_STATE_SETTLING.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // A swipe closes the menu panel.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            setMenuPanelVisible(false);
        }
    }

    /**
     * Called repeatedly while scrolling. position is the left page shown, and positionOffset runs
     * from 0 up to, but not including, 1.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Nothing follows the pager while it moves; onPageSelected does the work.
    }

    /**
     * Can fire before the scroll animation has settled.
     */
    @Override
    public void onPageSelected(int position) {
        if (position < 0 || position >= fragments.size()) {
            return;
        }
        if (dataHelper != null) {
            setToolbarTitle(String.valueOf(dataHelper.getPageTitle(position)));
        }
        Fragment current = fragments.get(position);
        if (contactsIcon != null) {
            contactsIcon.setSelected(current == dialFragment);
        }
        if (recordIcon != null) {
            recordIcon.setSelected(current == recorderHelper);
        }
        if (helpIcon != null) {
            helpIcon.setSelected(current == guideHelper);
        }
        if (settingsIcon != null) {
            settingsIcon.setSelected(current == serviceHelper);
        }
        // Leaving the recordings ends their multi-select and inline playback.
        if (permissionHelper != null && current != permissionHelper) {
            permissionHelper.closeActionModes();
            permissionHelper.pausePlayback();
        }
        setMenuPanelVisible(false);
        supportInvalidateOptionsMenu();
    }

    /**
     * Shows the permission banner while a permission needed to record calls is missing.
     */
    public void updatePermissionBanner() {
        if (permissionLayout == null) {
            return;
        }
        permissionLayout.setVisibility(PermissionHelper.hasAllRequiredPermissions(getApplicationContext()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens or closes the menu panel under the toolbar's menu icon.
     */
    public void setMenuPanelVisible(boolean enabled) {
        if (scrollView != null) {
            scrollView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the bottom banner (enabled and the user gets ads) or takes it away.
     */
    public void setBannerAdShown(boolean enabled) {
        if (enabled && bannerAdMode() != 0) {
            setUpBannerAd();
            return;
        }
        destroyBannerAd();
        findViewById(R.id.main_banner_layout).setVisibility(View.GONE);
        if (subscribeLayout != null) {
            subscribeLayout.setVisibility(bannerAdMode() != 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shares the app's store link.
     */
    public void shareApp() {
        AnalyticsLogger.logEvent(getApplicationContext(), "main_share_click");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.main_share_app_text, "https://play.google.com/store/apps/details?id=" + getPackageName()));
        safedk_MainActivity_startActivity(this, Intent.createChooser(intent, getString(R.string.main_share_app_title)));
    }

    /**
     * Selects the recordings tab; enabled also reloads its current page.
     */
    public void selectRecordingsTab(boolean enabled) {
        if (viewPager == null || permissionHelper == null) {
            return;
        }
        viewPager.setCurrentItem(fragments.indexOf(permissionHelper));
        if (enabled) {
            reloadRecordings();
        }
    }

    /**
     * Asks for the permissions needed to record calls (the permission banner's grant button and
     * the permission dialog). After a refusal for good, only the way to the app settings is shown.
     */
    public void requestRecordPermissions() {
        permissionRequested = true;
        if ((Boolean) PreferenceStore.getValue(getApplicationContext(), "acr_new_pref", "pref_record_key", false)) {
            PermissionHelper.showPermissionDeniedDialog(this, getString(R.string.main_permission_denied));
            AnalyticsLogger.logEvent(getApplicationContext(), "launch_setting_page_record");
        } else {
            PermissionHelper.requestPermissions(this, 100, PermissionHelper.requiredPermissions);
        }
    }

    /**
     * Reloads the page shown in the recordings tab.
     */
    public void reloadRecordings() {
        if (permissionHelper != null && permissionHelper.getView() != null) {
            permissionHelper.loadCurrentPageData();
            permissionHelper.updatePermissionView();
        }
    }

    /**
     * The accessibility tips dialog (devices that need the accessibility service to learn the
     * caller's number). Enable goes through AccessibilityTipsClickListener; either way
     * startRecordServiceOnce() follows.
     */
    public void showAccessibilityTipsDialog() {
        if (isFinishingOrDestroyed()) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_main_tips, null);
        AlertDialog dialog = tipsDialog(view, R.string.main_accessibility_title, R.string.main_accessibility_desc, R.string.dialog_enable);
        view.findViewById(R.id.yes).setOnClickListener(new AccessibilityTipsClickListener(this, dialog));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                startRecordServiceOnce();
            }
        });
        dialog.show();
        AnalyticsLogger.logEvent(getApplicationContext(), "acc_show");
    }

    /**
     * The battery tips dialog, shown once: it leads to the app's settings page, where background
     * limits are lifted (OpenSettingsDialogListener). Either way startRecordServiceOnce()
     * follows.
     */
    public void showBatteryTipsDialog() {
        if (isFinishingOrDestroyed()) {
            return;
        }
        PreferenceStore.putValue(getApplicationContext(), "is_battery_tips_shown", true);
        batteryChecked = true;
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_main_tips, null);
        AlertDialog dialog = tipsDialog(view, R.string.main_battery_title, R.string.main_battery_desc, R.string.main_open_settings);
        view.findViewById(R.id.yes).setOnClickListener(new OpenSettingsDialogListener(this, dialog));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                startRecordServiceOnce();
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        googleHelper = GoogleSignInManager.getInstance();
        // A newer version in the store (remote config) is marked on the me tab and in About.
        MmkvPrefs.put("has_new_version_code", AppVersion.hasNewVersion(this));
        findViews();
        setUpToolbar();
        setUpMultiSelectHeader();
        setUpTabs();
        updatePermissionBanner();
        // A move of the recordings folder that is still running keeps the list covered until
        // MigrationLoadingGoneEvent arrives.
        setMigrationOverlayVisible(CallRecorderApplication.getInstance().isRecording());
        handleIntentExtras();
        handler.postDelayed(new DeferredLoadTask(this), 500);
    }

    /**
     * EventBus delivers this and every other ThreadMode.MAIN handler here on the main thread, so
     * they may touch views. They run only while this instance is registered.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void RefreshPageDataEvent(RefreshPageDataEvent event) {
        if (event == null) {
            return;
        }
        reloadRecordings();
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void MigrationLoadingGoneEvent(MigrationLoadingGoneEvent event) {
        if (event == null) {
            return;
        }
        setMigrationOverlayVisible(false);
        reloadRecordings();
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void FinishMainActivityEvent(FinishMainActivityEvent event) {
        if (event == null) {
            return;
        }
        finish();
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void RecommendAppListEvent(RecommendAppListEvent event) {
        if (event == null || serviceHelper == null) {
            return;
        }
        serviceHelper.updateRecommendList(event.getList());
    }

    /**
     * Returning true shows the menu; returning false hides it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The tabs add their own items (search, multi-select, upgrade); the screen adds none.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Runs before every display of the menu, so state-dependent changes belong here rather than in
     * onCreateOptionsMenu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Search is hidden while the multi-select header shows.
        MenuItem search = menu.findItem(R.id.action_search);
        if (search != null) {
            search.setVisible(headerLayout == null || headerLayout.getVisibility() != View.VISIBLE);
        }
        return true;
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void NoScrollableViewPagerEvent(ScrollableViewPagerEvent event) {
        if (event == null) {
            return;
        }
        setPagerSwipeEnabled(event.canScrollable);
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void TopAppEvent(TopAppEvent event) {
        if (event == null) {
            return;
        }
        // A call to the service number has ended: the recordings come to the front.
        if (!isForeground) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("selected_audio_page", true);
            safedk_MainActivity_startActivity(this, intent);
        } else {
            selectRecordingsTab(true);
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void FirebasePushEvent(FirebasePushEvent event) {
        if (event == null || event.getPushData() == null || !isForeground) {
            return;
        }
        PushNotificationHelper.showPushWindow(this, event.getPushData(), false);
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onLoginEvent(LoginEvent event) {
        if (event == null) {
            return;
        }
        // After a subscription the service-number recording needs a signed-in number.
        if (TextUtils.isEmpty(MmkvPrefs.get("pref_login_uid", ""))) {
            DurationFormatter.startLogin(this);
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onClearDownloadNotifyEvent(ClearDownloadNotifyEvent event) {
        if (event == null) {
            return;
        }
        // While this screen is in front the new recordings show in the list, so their
        // notification is cleared and the inbox reloaded.
        if (isForeground) {
            NotificationManagerCompat.from(this).cancel(110);
            if (permissionHelper != null && permissionHelper.getView() != null) {
                permissionHelper.refreshInboxData();
            }
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void RetrievalDataEvent(RetrievalDataEvent event) {
        if (event == null) {
            return;
        }
        if (permissionHelper != null) {
            permissionHelper.closeActionModes();
        }
        reloadRecordings();
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void GoogleDriveDeleteEvent(GoogleDriveDeleteEvent event) {
        if (event == null) {
            return;
        }
        reloadRecordings();
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void ProgressChangedEvent(ProgressChangedEvent event) {
        if (event == null || permissionHelper == null) {
            return;
        }
        permissionHelper.seekTo(event.progress);
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void AudioPlayEvent(AudioPlayEvent event) {
        if (event == null || permissionHelper == null) {
            return;
        }
        permissionHelper.onAudioPlayEvent(event);
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void MediaPlayerEvent(MediaPlayerEvent event) {
        if (event == null || permissionHelper == null) {
            return;
        }
        // A recording was deleted from the list; what plays stops.
        permissionHelper.pausePlayback();
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void DownLoadTaskEndEvent(DownLoadTaskEndEvent event) {
        if (event == null || permissionHelper == null) {
            return;
        }
        permissionHelper.onDownloadFinished(event.song);
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void RefreshNativeAdEvent(RefreshNativeAdEvent event) {
        if (event == null) {
            return;
        }
        setBannerAdShown(false);
        setBannerAdShown(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        updatePermissionBanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        updatePermissionBanner();
        // A purchase made meanwhile takes the banner away.
        if (bannerAdHelper != null && bannerAdMode() == 0) {
            setBannerAdShown(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        setMenuPanelVisible(false);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        destroyBannerAd();
        if (consentListener != null) {
            OxAdSdkConsentManager.getInstance(this).removeStatusListener(consentListener);
        }
        if (googleHelper != null) {
            googleHelper.detachListener();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the menu panel, then the multi-select, then returns to the recordings tab
        // before it leaves.
        if (scrollView != null && scrollView.getVisibility() == View.VISIBLE) {
            setMenuPanelVisible(false);
            return;
        }
        if (headerLayout != null && headerLayout.getVisibility() == View.VISIBLE && permissionHelper != null) {
            permissionHelper.closeActionModes();
            return;
        }
        if (viewPager != null && viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Called instead of onCreate when an existing instance is brought back. getIntent() keeps
     * returning the old intent unless setIntent() is called.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Another record plan needs another record tab, so the screen starts again with this
        // intent in a fresh task.
        String plan = intent.getStringExtra("recordPlan");
        if (plan != null && ("mergeRecord".equals(plan) != (recorderHelper instanceof RecordFragment))) {
            Intent restart = new Intent(intent);
            restart.setClass(this, MainActivity.class);
            restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            safedk_MainActivity_startActivity(this, restart);
            finish();
            return;
        }
        handleIntentExtras();
    }

    /**
     * requestCode tells apart the launches made with startActivityForResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
            case 1001:
                // The me tab shows the overlay state in its switch.
                if (serviceHelper != null && serviceHelper.isAdded()) {
                    serviceHelper.onActivityResult(requestCode, resultCode, data);
                }
                if (guideOverlayPending) {
                    guideOverlayPending = false;
                    if (DurationFormatter.canDrawOverlays(this)) {
                        handler.postDelayed(new CheckOverlayStatusTask(this), 500);
                    } else {
                        startRecordServiceOnce();
                    }
                }
                break;
            case 1011:
                // Back from the app's settings page.
                updatePermissionBanner();
                reloadRecordings();
                break;
            default:
                break;
        }
    }

    /**
     * The tab at position as the fragment manager kept it across a re-creation, or fresh when there
     * is none. A kept tab of another class is removed, so the pager shows the fresh one.
     */
    private Fragment restoredTab(int position, Fragment fresh) {
        Fragment kept = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":" + position);
        if (kept == null) {
            return fresh;
        }
        if (kept.getClass() == fresh.getClass()) {
            return kept;
        }
        getSupportFragmentManager().beginTransaction().remove(kept).commitNowAllowingStateLoss();
        return fresh;
    }

    /**
     * The contacts sheet, asked for by the recordings when a rename needs the contacts. Grant goes
     * through ContactPermissionClickListener; Back is logged by ContactPermissionKeyListener.
     */
    public void showPermissionDialog() {
        if (isFinishingOrDestroyed()) {
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.permission_request, null);
        ((TextView) contentView.findViewById(R.id.tv_title)).setText(getString(R.string.main_contacts_title));
        ((TextView) contentView.findViewById(R.id.tv_desc)).setText(getString(R.string.main_contacts_desc));
        TextView grant = contentView.findViewById(R.id.tv_grant);
        grant.setText(getString(R.string.main_permission_grant));
        AlertDialog dialog = PermissionHelper.createBottomSheetDialog(this, contentView);
        grant.setOnClickListener(new ContactPermissionClickListener(this, dialog));
        dialog.setOnKeyListener(new ContactPermissionKeyListener(this));
        dialog.show();
        AnalyticsLogger.logEvent(getApplicationContext(), "permission_contact_show");
    }

    /**
     * Switches to the how-to-use tab (the me tab's "how to use" row).
     */
    public void showUseInstruction() {
        if (viewPager != null && guideHelper != null) {
            viewPager.setCurrentItem(fragments.indexOf(guideHelper));
        }
    }

    /**
     * Opens the system accessibility settings with the tips screen on top (the list's
     * accessibility banner).
     */
    public void openAccessibilitySettings() {
        AnalyticsLogger.logEvent(getApplicationContext(), "accessibility_setting_click");
        DurationFormatter.openAccessibilitySettings(this);
        safedk_MainActivity_startActivity(this, new Intent(this, AccessibilityGuideTipsActivity.class));
    }

    /**
     * Opens the draw-over-apps settings (the list's overlay banner).
     */
    public void openOverlaySettings() {
        requestOverlayPermission(DurationFormatter.isOverlayPermissionSupported() ? 0 : 1, false);
    }

    /**
     * Opens the permission guide screen. When it is done it comes back here on the recordings tab,
     * with from as the "from" extra.
     */
    public void openPermissionGuide(String from) {
        Intent previousIntent = new Intent(this, MainActivity.class);
        previousIntent.putExtra("from", from);
        previousIntent.putExtra("selected_audio_page", true);
        Intent intent = new Intent(this, RequestPermissionsActivity.class);
        intent.putExtra("previous_intent", previousIntent);
        safedk_MainActivity_startActivity(this, intent);
    }

    /**
     * Asks for the storage permissions that the recordings list needs (request 102).
     */
    public void requestStoragePermissions() {
        PermissionHelper.requestPermissions(this, 102, PermissionHelper.storagePermissions);
    }

    static {
        // Runs once at class initialization, before any method of this class, native ones
        // included, can execute.
        // The code protector's stand-in does nothing.
        EntryPoint.stub(20);
    }
}
