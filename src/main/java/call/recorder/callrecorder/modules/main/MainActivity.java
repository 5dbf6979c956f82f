package call.recorder.callrecorder.modules.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.CallbackResultFragment;
import call.recorder.callrecorder.commons.google.GoogleSignInManager;
import call.recorder.callrecorder.commons.views.NoSrcollViewPage;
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
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.PermissionHelper2;

import com.adsdk.android.ads.banner.OxBannerAdHelper;
import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;

import java.util.LinkedList;
import java.util.List;

import np.dcc.protect.EntryPoint;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen. Several fields are package-private or public because the listener and task
 * classes in this package read and write them directly. For example, MainBannerAdListener uses
 * adLoaded, bannerContainer and fallbackAdLayout.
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

    private MainPermissionHelper permissionHelper;
    private MainRecorderHelper recorderHelper;
    /**
     * StartRecordServiceTask reads this and skips the auto-record check while it is null.
     */
    MainServiceHelper serviceHelper;
    private UseInstructionFragment guideHelper;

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
                    AnalyticsLogger.logEvent3(MainActivity.this.getApplicationContext(), "grant_click_inapp");
                    MainActivity.this.d();
                    break;
            }
        }
    };

    /**
     * Native methods have no Java body. Calls resolve at run time to a linked implementation, and
     * an unresolved one throws UnsatisfiedLinkError.
     */
    private native void c(String text);

    private native void j();

    private native void k();

    private native void l();

    private native void m();

    public native int a();

    private native void n();

    private native void o();

    public native void a(int position, boolean enabled);

    public native void a(String text);

    public native void a(boolean enabled);

    public native void a(boolean enabled, String text);

    final native void s();

    public static native void safedk_MainActivity_startActivityForResult_47dd4304d4f8b42bfb676c7599eb73b2(MainActivity activity, Intent intent, int requestCode);

    public static native void safedk_MainActivity_startActivity_391c9dd805513abc57618fe94f936919(MainActivity activity, Intent intent);

    /**
     * The two arrays are parallel: results[i] is the outcome for requestedPermissions[i].
     */
    @Override
    public native void onRequestPermissionsResult(int requestCode, String[] requestedPermissions, int[] results);

    @Override
    public native void a(int requestCode, List perms);

    @Override
    public native void b(int requestCode, List perms);

    private native void p();

    private native void q();

    final native void t();

    private native void r();

    private native void u();

    public native void b();

    public native void b(boolean enabled);

    public native void b(String text);

    /**
     * state is one of ViewPager's SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING or
     * SCROLL_STATE_SETTLING.
     */
    @Override
    public native void onPageScrollStateChanged(int state);

    /**
     * Called repeatedly while scrolling. position is the left page shown, and positionOffset runs
     * from 0 up to, but not including, 1.
     */
    @Override
    public native void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /**
     * Can fire before the scroll animation has settled.
     */
    @Override
    public native void onPageSelected(int position);

    public native void c();

    public native void c(boolean enabled);

    public native void d(boolean enabled);

    public native void e();

    public native void e(boolean enabled);

    public native void d();

    public native void f();

    public native void h();

    public native void i();

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    /**
     * EventBus delivers this and every other ThreadMode.MAIN handler here on the main thread, so
     * they may touch views. They run only while this instance is registered.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public native void RefreshPageDataEvent(RefreshPageDataEvent event);

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public native void MigrationLoadingGoneEvent(MigrationLoadingGoneEvent event);

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public native void FinishMainActivityEvent(FinishMainActivityEvent event);

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public native void RecommendAppListEvent(RecommendAppListEvent event);

    /**
     * Returning true shows the menu; returning false hides it.
     */
    @Override
    public native boolean onCreateOptionsMenu(Menu menu);

    /**
     * Runs before every display of the menu, so state-dependent changes belong here rather than in
     * onCreateOptionsMenu.
     */
    @Override
    public native boolean onPrepareOptionsMenu(Menu menu);

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public native void NoScrollableViewPagerEvent(ScrollableViewPagerEvent event);

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public native void TopAppEvent(TopAppEvent event);

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public native void FirebasePushEvent(FirebasePushEvent event);

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public native void onLoginEvent(LoginEvent event);

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public native void onClearDownloadNotifyEvent(ClearDownloadNotifyEvent event);

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public native void RetrievalDataEvent(RetrievalDataEvent event);

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public native void GoogleDriveDeleteEvent(GoogleDriveDeleteEvent event);

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public native void ProgressChangedEvent(ProgressChangedEvent event);

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public native void AudioPlayEvent(AudioPlayEvent event);

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public native void MediaPlayerEvent(MediaPlayerEvent event);

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public native void DownLoadTaskEndEvent(DownLoadTaskEndEvent event);

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public native void RefreshNativeAdEvent(RefreshNativeAdEvent event);

    @Override
    protected native void onStart();

    @Override
    protected native void onResume();

    @Override
    protected native void onPause();

    @Override
    protected native void onDestroy();

    @Override
    public native void onBackPressed();

    /**
     * Called instead of onCreate when an existing instance is brought back. getIntent() keeps
     * returning the old intent unless setIntent() is called.
     */
    @Override
    protected native void onNewIntent(Intent intent);

    /**
     * requestCode tells apart the launches made with startActivityForResult.
     */
    @Override
    public native void onActivityResult(int requestCode, int resultCode, Intent data);

    static {
        // Runs once at class initialization, before any method of this class, native ones
        // included, can execute.
        EntryPoint.stub(20);
    }
}
