/*
 * Hosts five recording list pages in a tabbed pager and routes everything that concerns them
 * through one field, pageType, which onPageSelected keeps in step with the visible tab. Player
 * messages from MessageDispatcher, EventBus events and calls from the hosting activity all land
 * here and are forwarded to the one AudioFragment that pageType names. A Handler loop on message 0
 * reads the shared player's position every 200 ms while it plays and pushes it to that page. When
 * a track ends, the song is reset and, on a resumed screen, a stored play counter decides whether
 * a rate, upgrade or survey screen opens. onCreate must run before onCreateView, because bindViews
 * builds the pager from the fragment list and listeners that onCreate sets up, and onDestroy
 * detaches the listeners and stops the loop.
 */
package call.recorder.callrecorder.modules.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.google.billing.util.SubscriptionAdsActivity;
import call.recorder.callrecorder.commons.playback.MessageDispatcher;
import call.recorder.callrecorder.commons.playback.MessageListener;
import call.recorder.callrecorder.commons.playback.PlayerController;
import call.recorder.callrecorder.commons.views.NoSrcollViewPage;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.modules.audiolist.AudioListAdapter;
import call.recorder.callrecorder.modules.audiolist.TabPagerAdapter;
import call.recorder.callrecorder.modules.event.AudioPlayEvent;
import call.recorder.callrecorder.modules.event.HeadSetEvent;
import call.recorder.callrecorder.modules.event.LoadingOnLineDataEvent;
import call.recorder.callrecorder.modules.event.MultListDeleteEvent;
import call.recorder.callrecorder.modules.event.MultListFavoriteEvent;
import call.recorder.callrecorder.modules.event.MultListSelectEvent;
import call.recorder.callrecorder.modules.event.MultListShareEvent;
import call.recorder.callrecorder.modules.event.RequestOnLineDataEvent;
import call.recorder.callrecorder.modules.event.RequestOnLineDataFailedEvent;
import call.recorder.callrecorder.modules.event.RequestOnLineDataSuccessEvent;
import call.recorder.callrecorder.modules.settings.QualityFeedbackActivity;
import call.recorder.callrecorder.util.AdConfig;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.AppLog;
import call.recorder.callrecorder.util.DurationFormatter;
import call.recorder.callrecorder.util.PermissionHelper;
import call.recorder.callrecorder.util.RateDialogs;

import com.google.android.material.tabs.TabLayout;
import com.safedk.android.utils.Logger;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnPageChangeListener to learn which tab is selected, and MessageListener to receive
 * player messages by numeric code from MessageDispatcher.
 */
public class MergeListFragment extends Fragment implements ViewPager.OnPageChangeListener, MessageListener {

    /**
     * Takes no arguments; the player, listeners and page fragments are all set up in the lifecycle
     * methods.
     */
    public static MergeListFragment newInstance() {
        return (new MergeListFragment());
    }

    /**
     * The enum order matches pager positions 0 to 4 in onPageSelected and the add order in
     * initFragments, so these three must change together.
     */
    public enum PageType {
        INBOX_PAGE,
        INCALL_PAGE,
        OUTCALL_PAGE,
        FAVORITE_PAGE,
        CROP_PAGE
    }

    private NoSrcollViewPage viewPager;

    private TabLayout tabLayout;

    /**
     * Page fragments in pager order, filled by initFragments and handed to TabPagerAdapter; the
     * list order is the tab order.
     */
    private LinkedList<Fragment> fragments = new LinkedList<Fragment>();

    private TabPagerAdapter adapter;

    /**
     * Each of the five page fields below is also held in fragments; the routing methods reach a
     * page through these fields, chosen by pageType.
     */
    private AudioFragment inboxFragment;

    private AudioFragment incallFragment;

    private AudioFragment outcallFragment;

    private AudioFragment favoriteFragment;

    private AudioFragment cropFragment;

    /**
     * Shown only on the inbox page, and only when storage permission is granted and
     * RecordDao.isRecycleEmpty returns true.
     */
    private LinearLayout emptyLayout;

    /**
     * Shown only on the inbox page while storage permission is missing; its button sends the user
     * to grant it.
     */
    private LinearLayout permissionLayout;

    /**
     * Shared player from PlayerController.getInstance; its current song, position and playing
     * state drive every progress and state update in this class.
     */
    private PlayerController player;

    private MessageDispatcher messageCenter;

    /**
     * Selects the page that receives routed calls; it starts at inbox to match setCurrentItem(0)
     * and only onPageSelected changes it.
     */
    private PageType pageType = PageType.INBOX_PAGE;

    /**
     * True between onResume and onPause; end-of-track prompts and the play counter are handled
     * only while it is true.
     */
    private boolean resumed;

    /**
     * Message 0 is a self-repeating progress tick: each run reads the position, sends it to the
     * current page and re-posts itself 200 ms later while the player plays. Sending 0 starts the
     * loop and removeMessages(0) stops it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Once the activity is gone or finishing the tick is dropped, and since nothing is
            // re-posted the loop ends.
            if (null == handler || getActivity() == null || getActivity().isFinishing()) {
                return false;
            }
            if (player != null && msg.what == 0) {
                int position = player.getCurrentPosition();
                // Progress counts steps of 200 position units, the inverse of seekTo's multiply: a
                // position of 5,000 gives progress 25.
                int progress = position / 200;
                updatePlaybackProgress(progress, DurationFormatter.formatDuration(position));
                // Re-posting only while playing ends the loop on pause or stop; a 1008 message, a
                // track end or bindViews starts it again.
                if (player != null && player.isPlaying()) {
                    handler.sendEmptyMessageDelayed(0, 200);
                }
            }

            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player and dispatcher are fetched first, since registerMessages calls messageCenter
        // and would fail on null.
        player = PlayerController.getInstance(getActivity());
        messageCenter = MessageDispatcher.getInstance();
        registerEventBus();
        registerMessages();
        // Pages are made here, before onCreateView, because bindViews builds the adapter and the
        // offscreen limit from this list.
        initFragments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_merge_list, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets onCreateOptionsMenu add the main menu, whose search item is handled in
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Storage permission can change while the screen is away, so the banners are refreshed on
        // every resume.
        updatePermissionView();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the EventBus subscriber and all five message listeners added in onCreate, so no
        // later event or player message reaches this fragment.
        unregisterEventBus();
        unregisterMessages();
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
        if (fragments != null) {
            fragments.clear();
        }
        if (handler != null) {
            // Stops the progress tick loop.
            handler.removeMessages(0);
        }

        // Playback started from this list is stopped rather than left running with no list to show
        // it.
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search logs an analytics event when the fragment is attached and opens SearchActivity;
        // every other item gets the default handling.
        if (item.getItemId() == R.id.action_search) {
            if (getActivity() != null) {
                AnalyticsLogger.logEvent(getActivity(), "recording_search");
            }
            safeStartActivity(this, new Intent(getActivity(), SearchActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onPageSelected(int position) {
        // Pauses before pageType changes: progress and state updates are routed by pageType, so a
        // track still playing would otherwise report to the newly selected page.
        pausePlayback();
        // Position 0 is inbox, 1 incall, 2 outcall, 3 favorite and 4 crop, as added in
        // initFragments; each newly selected page reloads its data.
        switch (position) {
            case 0: {
                pageType = PageType.INBOX_PAGE;
                if (inboxFragment != null) {
                    inboxFragment.loadingData();
                }
            }
            break;
            case 1: {
                pageType = PageType.INCALL_PAGE;
                if (incallFragment != null) {
                    incallFragment.loadingData();
                }
            }
            break;
            case 2: {
                pageType = PageType.OUTCALL_PAGE;
                if (outcallFragment != null) {
                    outcallFragment.loadingData();
                }
            }
            break;
            case 3: {
                pageType = PageType.FAVORITE_PAGE;
                if (favoriteFragment != null) {
                    favoriteFragment.loadingData();
                }
            }
            break;
            case 4: {
                pageType = PageType.CROP_PAGE;
                if (cropFragment != null) {
                    cropFragment.loadingData();
                }
            }
            break;
        }
        // The banners depend on pageType, and any multi-select mode left open on any page is
        // closed on a tab switch.
        updatePermissionView();
        closeActionModes();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    @Override
    public void onMessage(Message message) {
        // Read once up front, so the delayed end-of-track runnable below acts on the song that was
        // current when the message arrived even if the player moves on.
        final Song currentSong = player.getCurrentSong();
        switch (message.what) {
            case 1004: {
                // A 1004 message whose arg1 is -38 is ignored; any other 1004 runs the same
                // end-of-track handling as 1002 below.
                if (message.arg1 == -38) {
                    break;
                }
            }
            // falls through to the end-of-track handling
            case 1002: {
                // Logs the stored play count before it is updated.
                AppLog.logErrorMessage("list player PLAYER_EVENT_TRACK_ENDED : " + MmkvPrefs.get("pref_play_audio_times", 0));
                if (handler != null) {
                    // After 200 ms the player returns to position 0, the song gets state 0 and the
                    // page is told playback ended; then, only on a resumed screen, the stored play
                    // count picks a prompt and is incremented.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (player != null) {
                                player.seekTo(0L);
                                if (currentSong != null) {
                                    currentSong.playingStatue = 0;
                                }
                                stopPlayingInFragments();
                                updateSongPlayStatue(currentSong, false);
                            }
                            if (resumed) {
                                // Subscribed users see the rate dialog at counts 1, 4 and 9,
                                // passed as 2, 5 and 10, the count after this play.
                                if (DurationFormatter.isSubscribed(getActivity())) {
                                    if (MmkvPrefs.get("pref_play_audio_times", 0) == 1
                                            || MmkvPrefs.get("pref_play_audio_times", 0) == 4
                                            || MmkvPrefs.get("pref_play_audio_times", 0) == 9) {
                                        RateDialogs.showRateDialogWithDelay(getActivity(), MmkvPrefs.get("pref_play_audio_times", 0) + 1);
                                    }
                                } else {
                                    // For users without a subscription, the first finished play
                                    // (count 0) opens RecordUpgradeActivity once; the stored flag
                                    // is set first, so it never opens twice.
                                    if (MmkvPrefs.get("pref_play_audio_times", 0) == 0 && !MmkvPrefs.get("pref_show_is_record_able", false)) {
                                        AnalyticsLogger.logEvent(getActivity(), "recorded_play_show");
                                        MmkvPrefs.put("pref_show_is_record_able", true);
                                        Intent intent = new Intent(getActivity(), RecordUpgradeActivity.class);
                                        safeStartActivity(MergeListFragment.this, intent);
                                    }
                                    // Counts 1 and 4 show the rate dialog with 2 and 5; count 9 is
                                    // left to the survey check below.
                                    if (MmkvPrefs.get("pref_play_audio_times", 0) == 1 || MmkvPrefs.get("pref_play_audio_times", 0) == 4) {
                                        RateDialogs.showRateDialogWithDelay(getActivity(), MmkvPrefs.get("pref_play_audio_times", 0) + 1);
                                    }
                                }
                                // At count 9 a user without a subscription gets
                                // QualityFeedbackActivity once, guarded by a stored flag set
                                // before the start.
                                if (MmkvPrefs.get("pref_play_audio_times", 0) == 9 && !MmkvPrefs.get("pref_is_quality_survey_shown", false)) {
                                    if (!DurationFormatter.isSubscribed(getActivity())) {
                                        MmkvPrefs.put("pref_is_quality_survey_shown", true);
                                        safeStartActivity(MergeListFragment.this, new Intent(getActivity(), QualityFeedbackActivity.class));
                                    }
                                }
                                // The counter grows only for plays that end on a resumed screen,
                                // so every threshold above matches at most once: after the tenth
                                // counted play the value is 10 and none match again.
                                MmkvPrefs.put("pref_play_audio_times", MmkvPrefs.get("pref_play_audio_times", 0) + 1);
                            }
                        }
                    }, 200);
                    // One immediate tick refreshes the shown position; it re-posts only if the
                    // player is still playing.
                    handler.sendEmptyMessage(0);
                }
            }
            break;
            case 1008: {
                // 1008 marks the song as playing (state 1), refreshes its row and starts the tick
                // loop.
                if (currentSong != null) {
                    currentSong.playingStatue = 1;
                }
                updateSongPlayStatue(currentSong, true);
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
            break;
            case 1009: {
                // 1009 marks the song paused (state 2); no tick is sent, so the running loop stops
                // at its next check.
                if (currentSong != null) {
                    currentSong.playingStatue = 2;
                }
                updateSongPlayStatue(currentSong, true);
            }
            break;
        }

    }

    /**
     * 在线数据返回
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RequestOnLineDataSuccessEvent(RequestOnLineDataSuccessEvent event) {
        if (event == null) {
            return;
        }
        // New online data reloads whichever page is visible; the inbox swipe layout is updated
        // whatever page is current.
        loadCurrentPageData();
        if (inboxFragment != null) {
            inboxFragment.updateSwipeLayout();
        }
    }

    /**
     * 在线数据请求失败
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RequestOnLineDataFailedEvent(RequestOnLineDataFailedEvent event) {
        if (event == null) {
            return;
        }
        // On failure there is no reload; only the inbox swipe layout is updated.
        if (inboxFragment != null) {
            inboxFragment.updateSwipeLayout();
        }
    }

    /**
     * 在线数据请求
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RequestOnLineDataEvent(RequestOnLineDataEvent event) {
        if (event == null) {
            return;
        }
        // Online data requests always go to the inbox page, whatever page is visible.
        if (inboxFragment != null) {
            inboxFragment.requestOnLineData(false);
        }
    }

    /**
     * 请求在线数据
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void LoadingOnLineDataEvent(LoadingOnLineDataEvent event) {
        if (event == null) {
            return;
        }
        // Like the request event, this is handled only by the inbox page.
        if (inboxFragment != null) {
            inboxFragment.loadingOnLineData();
        }
    }

    /**
     * 耳机状态变化
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HeadSetEvent(HeadSetEvent event) {
        if (event == null) {
            return;
        }
        // The connection state is passed unchanged to handleHeadSetState, which decides whether
        // the page is told.
        handleHeadSetState(event.connectState);
    }

    private void registerEventBus() {
        // Checked first because EventBus rejects a second registration of the same subscriber with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void registerMessages() {
        // Listens for five numeric player codes; unregisterMessages removes the same five and must
        // stay in step with this list.
        messageCenter.addListener(1002, this);
        messageCenter.addListener(1004, this);
        messageCenter.addListener(1008, this);
        messageCenter.addListener(1010, this);
        messageCenter.addListener(1009, this);
    }

    private void unregisterMessages() {
        messageCenter.removeListener(1002, this);
        messageCenter.removeListener(1004, this);
        messageCenter.removeListener(1008, this);
        messageCenter.removeListener(1010, this);
        messageCenter.removeListener(1009, this);
    }

    /**
     * Creates one AudioFragment per page type, each told its page by newInstance.
     */
    private void initFragments() {
        inboxFragment = AudioFragment.newInstance(PageType.INBOX_PAGE);
        incallFragment = AudioFragment.newInstance(PageType.INCALL_PAGE);
        outcallFragment = AudioFragment.newInstance(PageType.OUTCALL_PAGE);
        favoriteFragment = AudioFragment.newInstance(PageType.FAVORITE_PAGE);
        cropFragment = AudioFragment.newInstance(PageType.CROP_PAGE);
        // Cleared first so a repeat call does not append a second set; the add order is the tab
        // order and must match onPageSelected.
        fragments.clear();
        fragments.add(inboxFragment);
        fragments.add(incallFragment);
        fragments.add(outcallFragment);
        fragments.add(favoriteFragment);
        fragments.add(cropFragment);
    }

    private void bindViews(View view) {
        viewPager = (NoSrcollViewPage) view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // Child fragment manager, so the page fragments are owned by this fragment rather than by
        // the activity.
        adapter = new TabPagerAdapter(getActivity(), getChildFragmentManager(), fragments);
        // With five pages this gives 4, keeping all pages loaded off-screen rather than letting
        // the pager release them.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        // Swiping starts enabled; the host can switch it later through setScanScroll below.
        viewPager.setScanScroll(true);
        // Tabs take their labels from the adapter and refresh when the adapter changes.
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        permissionLayout = (LinearLayout) view.findViewById(R.id.ll_permission);
        TextView permissionBtn = (TextView) view.findViewById(R.id.tv_permission);
        permissionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast assumes the host is MainActivity; subscribed users go to the permission
                // guide, all others get the storage permission request.
                MainActivity activity = (MainActivity) getActivity();
                if (null == activity) {
                    return;
                }
                if (DurationFormatter.isSubscribed(getActivity())) {
                    activity.openPermissionGuide("localaudio");
                } else {
                    activity.requestStoragePermissions();
                }
            }
        });
        // When the view is rebuilt while a track plays the tick restarts; the hasMessages check
        // stops a second loop from running, which would double the update rate.
        if (player != null && player.isPlaying()) {
            if (handler != null && !handler.hasMessages(0)) {
                handler.sendEmptyMessage(0);
            }
        }
    }

    public void setScanScroll(boolean scanScroll) {
        if (viewPager != null) {
            viewPager.setScanScroll(scanScroll);
        }
    }

    /**
     * Closes the mode on every page, not only the current one, so no page keeps a selection after
     * a tab switch.
     */
    public void closeActionModes() {
        if (inboxFragment != null) {
            inboxFragment.closeActionMode();
        }
        if (incallFragment != null) {
            incallFragment.closeActionMode();
        }
        if (outcallFragment != null) {
            outcallFragment.closeActionMode();
        }
        if (favoriteFragment != null) {
            favoriteFragment.closeActionMode();
        }
        if (cropFragment != null) {
            cropFragment.closeActionMode();
        }
    }

    /**
     * Reloads only the page named by pageType; the routing methods below follow the same pattern.
     */
    public void loadCurrentPageData() {
        switch (pageType) {
            case INBOX_PAGE: {
                if (inboxFragment != null) {
                    inboxFragment.loadingData();
                }
            }
            break;
            case INCALL_PAGE: {
                if (incallFragment != null) {
                    incallFragment.loadingData();
                }
            }
            break;
            case OUTCALL_PAGE: {
                if (outcallFragment != null) {
                    outcallFragment.loadingData();
                }
            }
            break;
            case FAVORITE_PAGE: {
                if (favoriteFragment != null) {
                    favoriteFragment.loadingData();
                }
            }
            break;
            case CROP_PAGE: {
                if (cropFragment != null) {
                    cropFragment.loadingData();
                }
            }
            break;
        }
    }

    public void ensureActivity() {
        if (getActivity() == null) {
        }
    }

    /**
     * Nothing happens once the activity is finishing; the inbox reloads only when it is the
     * current page, but the banners are refreshed either way.
     */
    public void refreshInboxData() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (pageType == PageType.INBOX_PAGE && inboxFragment != null) {
            inboxFragment.loadingData();
        }
        updatePermissionView();
    }

    public void updatePermissionView() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Without storage permission the permission banner shows only on inbox and the empty view
        // keeps its visibility; with permission the banner hides and the empty view follows the
        // inbox and RecordDao check.
        boolean hasPermissions = PermissionHelper.hasPermissions(getActivity(), PermissionHelper.storagePermissions);
        if (!hasPermissions) {
            if (pageType != null && pageType == PageType.INBOX_PAGE) {
                permissionLayout.setVisibility(View.VISIBLE);
            } else {
                permissionLayout.setVisibility(View.GONE);
            }
        } else {
            permissionLayout.setVisibility(View.GONE);
            if (pageType != null && pageType == PageType.INBOX_PAGE && RecordDao.isRecycleEmpty(getActivity())
                    && inboxFragment != null) {
                setEmptyVisibility(View.VISIBLE);
            } else {
                setEmptyVisibility(View.GONE);
            }
        }
    }

    public void onDownloadFinished(Song song) {
        // A null song is ignored; otherwise the finished download goes to the current page.
        if (song == null) {
            return;
        }
        switch (pageType) {
            case INBOX_PAGE: {
                if (inboxFragment != null) {
                    inboxFragment.downLoadTaskEnd(song);
                }
            }
            break;
            case INCALL_PAGE: {
                if (incallFragment != null) {
                    incallFragment.downLoadTaskEnd(song);
                }
            }
            break;
            case OUTCALL_PAGE: {
                if (outcallFragment != null) {
                    outcallFragment.downLoadTaskEnd(song);
                }
            }
            break;
            case FAVORITE_PAGE: {
                if (favoriteFragment != null) {
                    favoriteFragment.downLoadTaskEnd(song);
                }
            }
            break;
        }
    }


    /*------------------------------------listen play interface--------------------------*/
    public void onAudioPlayEvent(AudioPlayEvent event) {

        // The event carries the tapped row's holder, whose seek bar, play image and time label are
        // updated directly here.
        final Song song = event.song;
        final AudioListAdapter.AudioItemHolder viewHolder = event.view;
        // The player is fetched again if it is null, so a call after onDestroy or before onCreate
        // still has one.
        if (player == null) {
            player = PlayerController.getInstance(getActivity());
        }
        try {
            final Song oldSong = player.getCurrentSong();
            // Three cases: nothing loaded opens the new song; the same song, matched by both mUrl
            // and _ID, pauses, resumes, restarts or stops; any other song stops the old one and
            // opens the new one.
            if (oldSong == null) {
                song.playingStatue = 1;
                player.open(song);
                viewHolder.seekBar.setProgress(0);
            } else if (TextUtils.equals(oldSong.mUrl, song.mUrl) && oldSong._ID == song._ID) {
                // An expanded row toggles playback; a collapsed row means the user closed it, so
                // playback stops and the row is reset to state 0.
                if (song.isExpand) {
                    if (player.isPlaying()) {
                        player.pause();
                        viewHolder.playingImg.setImageResource(R.drawable.ic_pause);
                        song.playingStatue = 2;
                    } else {
                        /**
                         * try to resume change player state to start
                         */
                        if (event.isPause) {
                            // With isPause set, start is used instead of reopening, and the early
                            // return skips the restart below.
                            player.start();
                            viewHolder.playingImg.setImageResource(R.drawable.ic_playing);
                            song.playingStatue = 1;
                            return;
                        }
                        // Without isPause the track is stopped and opened again from the start.
                        player.stop();
                        player.open(song);
                        song.playingStatue = 1;
                    }
                } else {
                    player.stop();
                    song.playingStatue = 0;
                    updateSongPlayStatue(song, true);
                }
            } else {
                /**
                 * main reason：choose another song
                 */
                player.stop();
                // The old song is stopped before the new one opens, and the row's progress and
                // start time are reset to 0.
                player.open(song);
                viewHolder.seekBar.setProgress(0);
                viewHolder.startTimeText.setText(DurationFormatter.formatDuration(0));
                song.playingStatue = 1;
            }
        } catch (Exception e) {
            // Any failure marks the song stopped (state 0) and refreshes the page so its row stops
            // showing a playing state.
            e.printStackTrace();
            song.playingStatue = 0;
            updateSongPlayStatue(song, true);
        }
    }

    public void seekTo(int progress) {
        if (player == null || getActivity() == null) {
            return;
        }
        // The inverse of the tick's division: progress 25 seeks to 5,000; the page gets -1 instead
        // of a progress value, with the new time label.
        int position = progress * 200;
        player.seekTo(position);
        updatePlaybackProgress(-1, DurationFormatter.formatDuration(position));
    }


    /**
     * Reloads only when something was playing; if nothing plays, the page is left untouched.
     */
    public void pauseAndReload() {
        if (null != player && player.isPlaying()) {
            player.pause();
            loadCurrentPageData();
        }
    }

    public void pausePlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * A null check, because this can run before bindViews has found the layout.
     */
    private void setEmptyVisibility(int visibility) {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(visibility);
        }
    }

    /**
     * 更新播放状态
     *
     * @param song
     * @param progress
     */
    private void updateSongPlayStatue(Song song, boolean progress) {
        // Forwards the song and the progress flag unchanged to the current page.
        switch (pageType) {
            case INBOX_PAGE: {
                if (inboxFragment != null) {
                    inboxFragment.updateSourcePlayStatue(song, progress);
                }
            }
            break;
            case INCALL_PAGE: {
                if (incallFragment != null) {
                    incallFragment.updateSourcePlayStatue(song, progress);
                }
            }
            break;
            case OUTCALL_PAGE: {
                if (outcallFragment != null) {
                    outcallFragment.updateSourcePlayStatue(song, progress);
                }
            }
            break;
            case FAVORITE_PAGE: {
                if (favoriteFragment != null) {
                    favoriteFragment.updateSourcePlayStatue(song, progress);
                }
            }
            break;
            case CROP_PAGE: {
                if (cropFragment != null) {
                    cropFragment.updateSourcePlayStatue(song, progress);
                }
            }
            break;
        }
    }

    /**
     * 更新播放进度
     *
     * @param progress
     * @param duration
     */
    private void updatePlaybackProgress(int progress, String duration) {
        // Used both by the tick, with a real progress value, and by seekTo, with -1.
        switch (pageType) {
            case INBOX_PAGE: {
                if (inboxFragment != null) {
                    inboxFragment.updatePlayingDuration(progress, duration);
                }
            }
            break;
            case INCALL_PAGE: {
                if (incallFragment != null) {
                    incallFragment.updatePlayingDuration(progress, duration);
                }
            }
            break;
            case OUTCALL_PAGE: {
                if (outcallFragment != null) {
                    outcallFragment.updatePlayingDuration(progress, duration);
                }
            }
            break;
            case FAVORITE_PAGE: {
                if (favoriteFragment != null) {
                    favoriteFragment.updatePlayingDuration(progress, duration);
                }
            }
            break;
            case CROP_PAGE: {
                if (cropFragment != null) {
                    cropFragment.updatePlayingDuration(progress, duration);
                }
            }
            break;
        }
    }


    /**
     * Called from the end-of-track runnable, after the player is back at 0, so only the current
     * page clears its playing row.
     */
    private void stopPlayingInFragments() {
        switch (pageType) {
            case INBOX_PAGE: {
                if (inboxFragment != null) {
                    inboxFragment.endPlaying();
                }
            }
            break;
            case INCALL_PAGE: {
                if (incallFragment != null) {
                    incallFragment.endPlaying();
                }
            }
            break;
            case OUTCALL_PAGE: {
                if (outcallFragment != null) {
                    outcallFragment.endPlaying();
                }
            }
            break;
            case FAVORITE_PAGE: {
                if (favoriteFragment != null) {
                    favoriteFragment.endPlaying();
                }
            }
            break;
            case CROP_PAGE: {
                if (cropFragment != null) {
                    cropFragment.endPlaying();
                }
            }
            break;
        }
    }

    /**
     * 耳机插播处理
     *
     * @param connected
     */
    private void handleHeadSetState(int connected) {
        // Nothing happens unless the player is playing. With the speaker on a state of 0 returns
        // early, and any state of 1 returns because the player is already known to be playing.
        if (player != null && player.isPlaying()) {
            if (player.isSpeakerOn() && connected == 0) {
                return;
            }
            if (player.isPlaying() && connected == 1) {
                return;
            }
            // A state of 0 with the speaker off stops the tick before the page is told; other
            // state values notify the page and leave the tick running.
            if (connected == 0 && player.isPlaying()) {
                if (handler != null) {
                    handler.removeMessages(0);
                }
            }
            switch (pageType) {
                case INBOX_PAGE: {
                    if (inboxFragment != null) {
                        inboxFragment.headSetChanged();
                    }
                }
                break;
                case INCALL_PAGE: {
                    if (incallFragment != null) {
                        incallFragment.headSetChanged();
                    }
                }
                break;
                case OUTCALL_PAGE: {
                    if (outcallFragment != null) {
                        outcallFragment.headSetChanged();
                    }
                }
                break;
                case FAVORITE_PAGE: {
                    if (favoriteFragment != null) {
                        favoriteFragment.headSetChanged();
                    }
                }
                break;
                case CROP_PAGE: {
                    if (cropFragment != null) {
                        cropFragment.headSetChanged();
                    }
                }
                break;
            }
        }
    }

    /**
     * 多选列表删除功能
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MultListDeleteEvent(MultListDeleteEvent event) {
        if (event == null) {
            return;
        }
        // Opens the delete confirmation on the current page only; the other pages keep their
        // selections.
        switch (pageType) {
            case INBOX_PAGE: {
                if (inboxFragment != null) {
                    inboxFragment.showDeleteConfirmDialog();
                }
            }
            break;
            case INCALL_PAGE: {
                if (incallFragment != null) {
                    incallFragment.showDeleteConfirmDialog();
                }
            }
            break;
            case OUTCALL_PAGE: {
                if (outcallFragment != null) {
                    outcallFragment.showDeleteConfirmDialog();
                }
            }
            break;
            case FAVORITE_PAGE: {
                if (favoriteFragment != null) {
                    favoriteFragment.showDeleteConfirmDialog();
                }
            }
            break;
            case CROP_PAGE: {
                if (cropFragment != null) {
                    cropFragment.showDeleteConfirmDialog();
                }
            }
            break;
        }
    }

    /**
     * 多选列表分享功能
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MultListShareEvent(MultListShareEvent event) {
        if (event == null) {
            return;
        }
        switch (pageType) {
            case INBOX_PAGE: {
                // Batch gate: when interstitial ads are not allowed and
                // DurationFormatter.isPremiumLocked is true, selecting more than 5 items (6 or
                // more) opens SubscriptionAdsActivity from batchPage instead of sharing; 5 or
                // fewer are shared.
                if (!AdConfig.isInterstitialAdAllowed(getActivity()) && DurationFormatter.isPremiumLocked(getActivity())) {
                    if (inboxFragment != null && inboxFragment.mDeleteList.size() > 5) {
                        Intent intent = new Intent(getActivity(), SubscriptionAdsActivity.class);
                        intent.putExtra("from", "batchPage");
                        safeStartActivity(this, intent);
                        return;
                    }
                }
                if (inboxFragment != null) {
                    inboxFragment.shareAudioFiles(inboxFragment.mDeleteList);
                }
            }
            break;
            case INCALL_PAGE: {
                // Same gate as the inbox case, on the incall selection.
                if (!AdConfig.isInterstitialAdAllowed(getActivity()) && DurationFormatter.isPremiumLocked(getActivity())) {
                    if (incallFragment != null && incallFragment.mDeleteList.size() > 5) {
                        Intent intent = new Intent(getActivity(), SubscriptionAdsActivity.class);
                        intent.putExtra("from", "batchPage");
                        safeStartActivity(this, intent);
                        return;
                    }
                }
                if (incallFragment != null) {
                    incallFragment.shareAudioFiles(incallFragment.mDeleteList);
                }
            }
            break;
            case OUTCALL_PAGE: {
                if (!AdConfig.isInterstitialAdAllowed(getActivity()) && DurationFormatter.isPremiumLocked(getActivity())) {
                    if (outcallFragment != null && outcallFragment.mDeleteList.size() > 5) {
                        Intent intent = new Intent(getActivity(), SubscriptionAdsActivity.class);
                        intent.putExtra("from", "batchPage");
                        safeStartActivity(this, intent);
                        return;
                    }
                }
                if (outcallFragment != null) {
                    outcallFragment.shareAudioFiles(outcallFragment.mDeleteList);
                }
            }
            break;
            case FAVORITE_PAGE: {
                if (!AdConfig.isInterstitialAdAllowed(getActivity()) && DurationFormatter.isPremiumLocked(getActivity())) {
                    if (favoriteFragment != null && favoriteFragment.mDeleteList.size() > 5) {
                        Intent intent = new Intent(getActivity(), SubscriptionAdsActivity.class);
                        intent.putExtra("from", "batchPage");
                        safeStartActivity(this, intent);
                        return;
                    }
                }
                if (favoriteFragment != null) {
                    favoriteFragment.shareAudioFiles(favoriteFragment.mDeleteList);
                }
            }
            break;
            case CROP_PAGE: {
                if (!AdConfig.isInterstitialAdAllowed(getActivity()) && DurationFormatter.isPremiumLocked(getActivity())) {
                    if (cropFragment != null && cropFragment.mDeleteList.size() > 5) {
                        Intent intent = new Intent(getActivity(), SubscriptionAdsActivity.class);
                        intent.putExtra("from", "batchPage");
                        safeStartActivity(this, intent);
                        return;
                    }
                }
                if (cropFragment != null) {
                    cropFragment.shareAudioFiles(cropFragment.mDeleteList);
                }
            }
            break;
        }
    }

    /**
     * 多选列表全选功能
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MultListSelectEvent(MultListSelectEvent event) {
        if (event == null) {
            return;
        }
        switch (pageType) {
            case INBOX_PAGE: {
                if (inboxFragment != null) {
                    // Toggles the selection: if every item is selected all are cleared, otherwise
                    // all are selected.
                    boolean allItemSelected = inboxFragment.isAllItemSelected();
                    inboxFragment.selectAllItems(!allItemSelected);
                }
            }
            break;
            case INCALL_PAGE: {
                if (incallFragment != null) {
                    boolean allItemSelected = incallFragment.isAllItemSelected();
                    incallFragment.selectAllItems(!allItemSelected);
                }
            }
            break;
            case OUTCALL_PAGE: {
                if (outcallFragment != null) {
                    boolean allItemSelected = outcallFragment.isAllItemSelected();
                    outcallFragment.selectAllItems(!allItemSelected);
                }
            }
            break;
            case FAVORITE_PAGE: {
                if (favoriteFragment != null) {
                    boolean allItemSelected = favoriteFragment.isAllItemSelected();
                    favoriteFragment.selectAllItems(!allItemSelected);
                }
            }
            break;
            case CROP_PAGE: {
                if (cropFragment != null) {
                    boolean allItemSelected = cropFragment.isAllItemSelected();
                    cropFragment.selectAllItems(!allItemSelected);
                }
            }
            break;
        }
    }

    /**
     * 多选列表点赞功能
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MultListFavoriteEvent(MultListFavoriteEvent event) {
        if (event == null) {
            return;
        }
        switch (pageType) {
            case INBOX_PAGE: {
                // The same 6-or-more batch gate as sharing, applied before marking the selection
                // as liked.
                if (!AdConfig.isInterstitialAdAllowed(getActivity()) && DurationFormatter.isPremiumLocked(getActivity())) {
                    if (inboxFragment != null && inboxFragment.mDeleteList.size() > 5) {
                        Intent intent = new Intent(getActivity(), SubscriptionAdsActivity.class);
                        intent.putExtra("from", "batchPage");
                        safeStartActivity(this, intent);
                        return;
                    }
                }
                if (inboxFragment != null) {
                    inboxFragment.doLikes(inboxFragment.mDeleteList);
                }

            }
            break;
            case INCALL_PAGE: {
                if (!AdConfig.isInterstitialAdAllowed(getActivity()) && DurationFormatter.isPremiumLocked(getActivity())) {
                    if (incallFragment != null && incallFragment.mDeleteList.size() > 5) {
                        Intent intent = new Intent(getActivity(), SubscriptionAdsActivity.class);
                        intent.putExtra("from", "batchPage");
                        safeStartActivity(this, intent);
                        return;
                    }
                }
                if (incallFragment != null) {
                    incallFragment.doLikes(incallFragment.mDeleteList);
                }
            }
            break;
            case OUTCALL_PAGE: {
                if (!AdConfig.isInterstitialAdAllowed(getActivity()) && DurationFormatter.isPremiumLocked(getActivity())) {
                    if (outcallFragment != null && outcallFragment.mDeleteList.size() > 5) {
                        Intent intent = new Intent(getActivity(), SubscriptionAdsActivity.class);
                        intent.putExtra("from", "batchPage");
                        safeStartActivity(this, intent);
                        return;
                    }
                }
                if (outcallFragment != null) {
                    outcallFragment.doLikes(outcallFragment.mDeleteList);
                }
            }
            break;
            case FAVORITE_PAGE: {
                if (!AdConfig.isInterstitialAdAllowed(getActivity()) && DurationFormatter.isPremiumLocked(getActivity())) {
                    if (favoriteFragment != null && favoriteFragment.mDeleteList.size() > 5) {
                        Intent intent = new Intent(getActivity(), SubscriptionAdsActivity.class);
                        intent.putExtra("from", "batchPage");
                        safeStartActivity(this, intent);
                        return;
                    }
                }
                if (favoriteFragment != null) {
                    favoriteFragment.doLikes(favoriteFragment.mDeleteList);
                }
            }
            break;
            case CROP_PAGE: {
                if (!AdConfig.isInterstitialAdAllowed(getActivity()) && DurationFormatter.isPremiumLocked(getActivity())) {
                    if (cropFragment != null && cropFragment.mDeleteList.size() > 5) {
                        Intent intent = new Intent(getActivity(), SubscriptionAdsActivity.class);
                        intent.putExtra("from", "batchPage");
                        safeStartActivity(this, intent);
                        return;
                    }
                }
                if (cropFragment != null) {
                    cropFragment.doLikes(cropFragment.mDeleteList);
                }
            }
            break;
        }
    }

    /**
     * A null intent is ignored; otherwise a debug line is logged and the given fragment starts the
     * activity.
     */
    public static void safeStartActivity(MergeListFragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcall/recorder/callrecorder/modules/main/c;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }
}
