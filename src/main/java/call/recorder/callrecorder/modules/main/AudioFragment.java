/*
 * Shows the call recordings for one page type (inbox, incoming, outgoing, edited or favorite) in a
 * sticky-header list. The recordings are loaded from RecordDao on a background TaskRunner and
 * pushed into an AudioListAdapter. Tapping a row opens a details screen, and a long press starts
 * modal multi-choice mode, where checked songs gather in mDeleteList for deletion, which marks
 * them is_recycle in the database. mSongList is the shared state: refreshPage,
 * updateSourcePlayStatue and downLoadTaskEnd rewrite it in place and hand it to the adapter, while
 * the host activity calls the public methods to pass in playback progress, online refresh, search,
 * share and favorite requests. The first header view of the list is an ad container, so every list
 * position is turned into a song index by subtracting getHeaderViewsCount().
 */
package call.recorder.callrecorder.modules.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.playback.PlayerController;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.external.pinnedlistview.SearchTask;
import call.recorder.callrecorder.external.pinnedlistview.TaskRunner;
import call.recorder.callrecorder.external.stickylistheaders.StickyListHeadersListView;
import call.recorder.callrecorder.modules.audiolist.AudioListAdapter;
import call.recorder.callrecorder.modules.main.MergeListFragment.PageType;
import call.recorder.callrecorder.modules.service.CallAccessibilityService;
import call.recorder.callrecorder.network.download.DownloadManager;
import call.recorder.callrecorder.network.merge.OnlineAudioMerger;
import call.recorder.callrecorder.util.AdConfig;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.CommonUtils;
import call.recorder.callrecorder.util.DurationFormatter;
import call.recorder.callrecorder.util.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.drakeet.support.toast.ToastCompat;

/**
 * The same list drives both plain taps and modal batch selection, because this fragment is both
 * its item-click listener and its multi-choice callback; newInstance stores the page type in the
 * arguments so that it survives recreation.
 */
public class AudioFragment extends Fragment implements AbsListView.MultiChoiceModeListener,
        AdapterView.OnItemClickListener {

    /**
     * Argument key under which newInstance stores the PageType and from which onCreate reads it
     * back.
     */
    public static final String KEY_CURRENT_PAGE = "current_page";
    private Activity mActivity;
    private StickyListHeadersListView mListView;
    private SwipeRefreshLayout mSwipeLayout;
    private RelativeLayout mTipRl;
    private TextView mTipDes;
    private ImageView mIvCancel;
    private ActionMode mActionMode;
    private RelativeLayout mTipPermissionRl;
    private TextView mTipPermissionDes;
    private TextView mTipPermissionOk;
    private AudioListAdapter mAudioListAdapter;
    /**
     * Songs now backing the adapter; every refresh clears and refills this same list object rather
     * than assigning a new one.
     */
    private List<Song> mSongList = new ArrayList<>();
    /**
     * Holds the latest search result, which refreshPage then copies into mSongList.
     */
    private List<Song> mSearchList = new ArrayList<>();
    /**
     * Songs checked during action mode, kept free of duplicates by onItemCheckedStateChanged and
     * emptied in onDestroyActionMode and onDestroy.
     */
    public List<Song> mDeleteList = new ArrayList<>();
    /**
     * Used as is when the fragment has no arguments.
     */
    private PageType mCurrentPage = PageType.INBOX_PAGE;
    /**
     * Created lazily by loadingData and reused by later loads; cancelled and dropped in onDestroy.
     */
    private TaskRunner mAsyncTaskThreadPool = null;
    /**
     * Blocks overlapping online refreshes; it is set when a refresh starts and only
     * updateSwipeLayout clears it.
     */
    private boolean isRefresh = false;
    /**
     * True when scrolling last stopped with the final row visible; updateSourcePlayStatue reads it
     * to keep the last song in view.
     */
    private boolean isSlideBottom = false;

    /**
     * Added as the first header view, so it takes list position 0 and shifts every song position
     * by one.
     */
    private LinearLayout mNativeAdContainer;

    /**
     * Page type goes in as a Serializable argument, so onCreate gets it back even after the system
     * recreates the fragment.
     */
    public static AudioFragment newInstance(PageType type) {
        AudioFragment fragment = new AudioFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_CURRENT_PAGE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Replaces the INBOX_PAGE default only when arguments exist, and a page built through
            // newInstance always has them.
            mCurrentPage = (PageType) bundle.getSerializable(KEY_CURRENT_PAGE);
        }
        // onCreate runs before onCreateView, so initView and the loaders it starts already find
        // the activity set here.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_audio_page, container, false);
        // initView relies on mActivity and mCurrentPage, both set in onCreate.
        initView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, and the select-all toggle would
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mActivity != null) {
            // Banners are re-evaluated on every resume, 1000 ms later; the fragment may be
            // detached by then, so bannerTips checks isAdded again before touching any views.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bannerTips();
                }
            },1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page ends any selection, which runs onDestroyActionMode and resets every
        // song's selection flags.
        closeActionMode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the loader made in loadingData and drops the reference, so a later load would
        // create a new runner.
        if (mAsyncTaskThreadPool != null) {
            mAsyncTaskThreadPool.cancel(true);
            mAsyncTaskThreadPool = null;
        }
        // Detaches this fragment from the list so the list holds no callbacks into a destroyed
        // fragment.
        mListView.setMultiChoiceModeListener(null);
        mListView.setOnItemClickListener(null);
        if (mSongList != null) {
            mSongList.clear();
        }
        if (mSearchList != null) {
            mSearchList.clear();
        }
        if (mDeleteList != null) {
            mDeleteList.clear();
        }
        if (mAudioListAdapter != null) {
            mAudioListAdapter.dismissPopups();
        }
        // Stops any spinner and clears isRefresh.
        updateSwipeLayout();
        if (mNativeAdContainer != null) {
            mNativeAdContainer.clearAnimation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,  data);
        switch (requestCode) {
            // Request code 1000 is the overlay-permission round trip, and its outcome is only
            // logged; canDrawOverlays is checked on API 23 and above, and any older device is
            // logged as a refusal.
            case 1000:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(getActivity())) {
                    AnalyticsLogger.logEvent(getActivity().getApplicationContext(), "request_overlay_got");
                } else {
                    AnalyticsLogger.logEvent(getActivity().getApplicationContext(), "request_overlay_refuse");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_recording, menu);
        // The item works as a toggle: when every song is checked it unchecks all of them,
        // otherwise it checks all of them.
        MenuItem itemSelected = menu.findItem(R.id.ic_nav_mult);
        itemSelected.setVisible(true);
        MenuItemCompat.setShowAsAction(itemSelected, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        itemSelected.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean isSelected = isAllItemSelected();
                selectAllItems(!isSelected);
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No options item is handled here; the select-all item uses its own click listener.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Kept so that closeActionMode can finish the mode from dialogs, onPause or background
        // callbacks.
        mActionMode = actionMode;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Every prepare disables and collapses all rows, shows the activity's header and sets the
        // adapter again; returning false tells the framework the menu did not change.
        refreshSongs(false, false);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).headerLayout.setVisibility(View.VISIBLE);
            mListView.setAdapter(mAudioListAdapter);
        }
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // No menu actions are handled inside the mode; delete, share and favorite go through
        // public methods such as showDeleteConfirmDialog and doLikes.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Undoes what onPrepareActionMode and onItemCheckedStateChanged set, leaving each song
        // unchecked, not recycled and enabled before the adapter is updated.
        if (!mDeleteList.isEmpty()) {
            mDeleteList.clear();
        }
        for (Song song : mSongList) {
            song.mDelete = false;
            song.mIsRecycle = 0;
            song.mIsEnable = true;
        }
        mAudioListAdapter.setSongs(mSongList);
        mActionMode = null;
        if (getActivity() != null) {
            ((MainActivity) getActivity()).headerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views come first, so the adapter index is the position minus the header count.
        // With one header, position 3 is song index 2, and a tap on position 0 (the ad header) is
        // ignored.
        int count = mListView.getHeaderViewsCount();
        int index = position;
        if (index >= count) {
            index = position - count;
        } else {
            return;
        }
        Song song = (Song) mAudioListAdapter.getItem(index);
        // A song with no local path cannot open details: status 1 only shows a toast, status 2 or
        // 3 restarts the download when the network is up, and any other status does nothing.
        if (TextUtils.isEmpty(song.mUrl)) {
            if (song.mLoadStatue == 1) {
                ToastCompat.makeText(mActivity, getString(R.string.text_down_loading_tip), Toast.LENGTH_SHORT).show();
            } else if (song.mLoadStatue == 2 || song.mLoadStatue == 3) {
                if(CommonUtils.isNetworkAvailable(mActivity)) {
                    DownloadManager.getInstance(mActivity).startDownload(true);
                } else {
                    ToastCompat.makeText(mActivity, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
            return;
        }
        // Sets the expanded flag on the song object that goes into the intent.
        song.isExpand = true;
        Intent intent = new Intent();
        intent.putExtra("current_click_song", song);
        intent.putExtra("current_page", mCurrentPage);
        // Playback is paused before the details screen opens, and the earlier state goes along as
        // is_playing.
        PlayerController controller = PlayerController.getInstance(mActivity);
        boolean isPlaying = false;
        if (controller != null) {
            isPlaying = controller.isPlaying();
        }
        if (controller != null && isPlaying) {
            controller.pause();
        }
        intent.putExtra("is_playing", isPlaying);
        // CLEAR_TOP reuses a details activity already on the back stack instead of stacking a
        // second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(mActivity.getApplicationContext(), DetailsAudioFileActivity.class);
        startActivity(intent);
        AnalyticsLogger.logEvent(mActivity, "list_to_detail");
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {
        // Removes the same header offset as onItemClick, then checks the index against the adapter
        // count before reading a song.
        int count = mListView.getHeaderViewsCount();
        int index = position;
        if (index >= count) {
            index = position - count;
        }
        if (mAudioListAdapter != null && index >= 0 && index < mAudioListAdapter.getCount()) {
            Song song = (Song) mAudioListAdapter.getItem(index);
            song.mDelete = checked;
            // The recycle flag is set on both check and uncheck; onDestroyActionMode puts it back
            // to 0.
            song.mIsRecycle = 1;
            mAudioListAdapter.notifyDataSetChanged();
            if (checked) {
                // The contains checks keep at most one entry per song, even when a row is reported
                // in the same state twice.
                if (!mDeleteList.contains(song)) {
                    mDeleteList.add(song);
                }
            } else {
                if (mDeleteList.contains(song)) {
                    mDeleteList.remove(song);
                }
            }
            int total = mSongList.size();
            // The title shows selected over total; three of ten songs reads "3/10". The select
            // icon then shows either select-all or deselect-all.
            actionMode.setTitle(mDeleteList.size() + "/" + total);
            refreshSelectIcon(isAllItemSelected());
        }
    }

    protected void initView(View view) {
        // Inflated without a parent because it becomes a list header; an empty LinearLayout stands
        // in if inflation yields null.
        mNativeAdContainer = (LinearLayout) LayoutInflater.from(mActivity).
                inflate(R.layout.splash_ad_container_layout, null);
        if (mNativeAdContainer == null) {
            mNativeAdContainer = new LinearLayout(mActivity);
        }
        mListView = (StickyListHeadersListView) view.findViewById(R.id.list_view);
        // Added before setAdapter, which older ListView versions require, so the header stays at
        // position 0 in every index calculation in this class.
        mListView.addHeaderView(mNativeAdContainer);
        mListView.setOnItemClickListener(this);
        // In modal mode a long press starts an action mode with this fragment as its callback, and
        // setItemChecked then reports through onItemCheckedStateChanged.
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListView.setMultiChoiceModeListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Only the idle state updates the flag. With one header and 20 songs, count is 21,
                // so a last visible position of 20 means the bottom was reached.
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int lastItem = absListView.getLastVisiblePosition();
                    if (lastItem == absListView.getCount() - 1) {
                        isSlideBottom = true;
                    } else {
                        isSlideBottom = false;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        mAudioListAdapter = new AudioListAdapter(mActivity);
        mListView.setAdapter(mAudioListAdapter);
        // Only the inbox page starts loading from here; on that page the ad header is hidden when
        // interstitial ads are allowed.
        if (PageType.INBOX_PAGE == mCurrentPage) {
            loadingData();
            if (AdConfig.isInterstitialAdAllowed(mActivity)) {
                mNativeAdContainer.setVisibility(View.GONE);
            }
        }
        mTipRl = (RelativeLayout) view.findViewById(R.id.rl_remove_tip);
        mTipDes = (TextView) view.findViewById(R.id.tv_tip_content);
        mIvCancel = (ImageView) view.findViewById(R.id.iv_cancel);
        mTipPermissionRl = (RelativeLayout) view.findViewById(R.id.rl_permission_tip);
        mTipPermissionDes = (TextView) view.findViewById(R.id.tv_content);
        mTipPermissionOk = (TextView) view.findViewById(R.id.tv_tip_ok);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        mSwipeLayout.setColorSchemeColors(Color.RED);
        // The user must pull 300 pixels before a refresh triggers.
        mSwipeLayout.setDistanceToTriggerSync(300);
        // set the background color to white
        mSwipeLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);
        // Pull-to-refresh works only on the inbox page for merge users; those users also get an
        // online request right away, and every other page has swipe disabled.
        if (mCurrentPage == PageType.INBOX_PAGE && DurationFormatter.isMergeUser(mActivity)) {
            requestOnLineData(true);
            mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    String areaCode = MmkvPrefs.get("pref_login_area", "");
                    String number = MmkvPrefs.get("pref_login_number", "");
                    if (isRefresh) {
                        return;
                    }
                    // The flag is raised before the checks, so each early exit below calls
                    // updateSwipeLayout to lower it again; a request that is sent leaves it raised
                    // until updateSwipeLayout is called.
                    isRefresh = true;
                    if (TextUtils.isEmpty(areaCode) || TextUtils.isEmpty(number)) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastCompat.makeText(mActivity, getString(R.string.text_refresh_data_tip), Toast.LENGTH_SHORT).show();
                                updateSwipeLayout();
                            }
                        });
                        return;
                    }
                    if (!CommonUtils.isNetworkAvailable(mActivity)) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastCompat.makeText(mActivity, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                                updateSwipeLayout();
                            }
                        });
                        return;
                    }
                    // Pulling always passes refresh=true to the merger.
                    OnlineAudioMerger.getInstance(mActivity).requestAudioList(true);
                }
            });
        } else {
            mSwipeLayout.setEnabled(false);
        }
    }

    /**
     * Sends an online request only when no refresh is running, the activity is alive, a login area
     * and number are stored, the network is up and storage permission is granted; otherwise it
     * does nothing.
     */
    public void requestOnLineData(boolean refresh) {
        if (mSwipeLayout != null
                && !isRefresh
                && mActivity != null
                && !mActivity.isFinishing()) {
            String areaCode = MmkvPrefs.get("pref_login_area", "");
            String number = MmkvPrefs.get("pref_login_number", "");
            if (!TextUtils.isEmpty(areaCode)
                    && !TextUtils.isEmpty(number)
                    && CommonUtils.isNetworkAvailable(mActivity)
                    && PermissionHelper.hasPermissions(mActivity, PermissionHelper.storagePermissions)) {
                // Measuring first gives the swipe layout a size before setRefreshing(true), which
                // may run before the first layout pass.
                mSwipeLayout.measure(View.MeasureSpec.UNSPECIFIED,
                        View.MeasureSpec.UNSPECIFIED);
                mSwipeLayout.setRefreshing(true);
                isRefresh = true;
                OnlineAudioMerger.getInstance(mActivity).requestAudioList(refresh);
            }
        }
    }

    /**
     * Uses the same gate as requestOnLineData but only shows the spinner and raises isRefresh,
     * without asking OnlineAudioMerger for data.
     */
    public void loadingOnLineData() {
        if (mSwipeLayout != null
                && !isRefresh
                && mActivity != null
                && !mActivity.isFinishing()) {
            String areaCode = MmkvPrefs.get("pref_login_area", "");
            String number = MmkvPrefs.get("pref_login_number", "");
            if (!TextUtils.isEmpty(areaCode)
                    && !TextUtils.isEmpty(number)
                    && CommonUtils.isNetworkAvailable(mActivity)
                    && PermissionHelper.hasPermissions(mActivity, PermissionHelper.storagePermissions)) {
                mSwipeLayout.measure(View.MeasureSpec.UNSPECIFIED,
                        View.MeasureSpec.UNSPECIFIED);
                mSwipeLayout.setRefreshing(true);
                isRefresh = true;
            }
        }
    }

    /**
     * Always clears isRefresh, even when the views are gone, so that a later refresh can start.
     */
    public void updateSwipeLayout() {
        if (mSwipeLayout != null && mSwipeLayout.isRefreshing() && mActivity != null) {
            mSwipeLayout.setRefreshing(false);
        }
        isRefresh = false;
    }

    /**
     * Finishing the mode triggers onDestroyActionMode, which clears the selection and nulls
     * mActionMode.
     */
    public void closeActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * Queries RecordDao on the calling thread; refreshPage copies the results into mSongList, and
     * the list returned to the caller is the DAO's own list, not mSearchList.
     */
    public List<Song> doSearch(String keyWord) {
        mSearchList.clear();
        List<Song> searchList = RecordDao.searchSongs(getActivity(), keyWord);
        mSearchList.addAll(searchList);
        refreshPage(mSearchList);
        return searchList;
    }

    /**
     * A position of -1 leaves the seek bar as it is and updates only the elapsed-time text;
     * exceptions from the holder's views are printed and ignored.
     */
    public void updatePlayingDuration(int position, String curDuration) {
        try {
            AudioListAdapter.AudioItemHolder holder = mAudioListAdapter.getPlayingHolder();
            if (holder == null) {
                return;
            }
            if (position != -1) {
                holder.seekBar.setProgress(position);
            }
            holder.startTimeText.setText(curDuration);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the playing row's seek bar and elapsed time back to zero and sets the ic_pause image.
     */
    public void endPlaying() {
        try {
            AudioListAdapter.AudioItemHolder holder = mAudioListAdapter.getPlayingHolder();
            if (holder != null) {
                holder.seekBar.setProgress(0);
                holder.startTimeText.setText(DurationFormatter.formatDuration(0));
                holder.playingImg.setImageResource(R.drawable.ic_pause);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts as a tap on the playing row's button, so the row's own click handler reacts to the
     * headset change.
     */
    public void headSetChanged() {
        try {
            AudioListAdapter.AudioItemHolder holder = mAudioListAdapter.getPlayingHolder();
            if (holder != null) {
                holder.playingImg.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the first song with a matching CallUUID and replaces it at the same index in both
     * mSongList and the adapter; with no match, nothing changes.
     */
    public void downLoadTaskEnd(Song song) {
        if (getActivity() == null || getActivity().isFinishing() || song == null || mAudioListAdapter == null) {
            return;
        }
        for (Song songTem : mSongList) {
            if (TextUtils.equals(songTem.CallUUID, song.CallUUID)) {
                int index = mSongList.indexOf(songTem);
                mSongList.set(index, song);
                mAudioListAdapter.updateSong(index, song, mListView);
                break;
            }
        }
    }

    /**
     * With a null song every row goes back to status 0 and collapsed. Otherwise, rows whose mUrl
     * and _ID both match take the given song's playingStatue and isExpand, and every other row is
     * reset.
     */
    public void updateSourcePlayStatue(Song song, boolean needSetData) {
        if (mActivity == null
                || mActivity.isFinishing()
                || mAudioListAdapter == null
                || mListView == null) {
            return;
        }
        List<Song> songs = new ArrayList<>();
        if (song == null) {
            for (Song tempSong : mSongList) {
                tempSong.playingStatue = 0;
                tempSong.isExpand = false;
                songs.add(tempSong);
            }
        } else {
            for (Song tempSong : mSongList) {
                if (TextUtils.equals(song.mUrl, tempSong.mUrl)
                        && song._ID == tempSong._ID) {
                    tempSong.playingStatue = song.playingStatue;
                    tempSong.isExpand = song.isExpand;
                } else {
                    tempSong.playingStatue = 0;
                    tempSong.isExpand = false;
                }
                songs.add(tempSong);
            }
        }
        // songs holds the same objects in the same order, so clearing and refilling keeps the
        // mSongList object while it is rebuilt.
        mSongList.clear();
        if (songs.size() > 0) {
            mSongList.addAll(songs);
        }
        if (mAudioListAdapter != null) {
            // needSetData picks setSongs, which may scroll to the bottom, over setSongsSilently.
            if (needSetData) {
                mAudioListAdapter.setSongs(mSongList);
                // When the list sits at the bottom and the updated song is the last of 20 (index
                // 19), the list selects its last adapter row so that row stays in view.
                if (isSlideBottom) {
                    int position = mSongList.indexOf(song);
                    int total = mSongList.size();
                    if (position == total - 1) {
                        mListView.setSelection(mAudioListAdapter.getCount() - 1);
                    }
                }
            } else {
                mAudioListAdapter.setSongsSilently(mSongList);
            }
        }
    }

    /**
     * Returns without loading when storage permission is missing; each call queues a new task on
     * the shared runner, which queries in the background and refreshes the page in onPostExecute.
     */
    public void loadingData() {
        if (mActivity == null
                || mActivity.isFinishing()
                || !PermissionHelper.hasPermissions(mActivity.getApplicationContext(), PermissionHelper.storagePermissions)) {
            return;
        }
        if (mAsyncTaskThreadPool == null) {
            mAsyncTaskThreadPool = new TaskRunner();
        }
        SearchTask<Void, Void, List<Song>> task = new SearchTask<Void, Void, List<Song>>() {
            @Override
            public List<Song> doInBackground(Void... params) {
                return getSongList();
            }

            @Override
            public void onPostExecute(List<Song> songs) {
                super.onPostExecute(songs);
                // getSongList never returns null, so an empty result still reaches refreshPage and
                // clears the page.
                if (songs == null) {
                    return;
                }
                refreshPage(songs);
            }
        };
        mAsyncTaskThreadPool.execute(task);
    }

    /**
     * Every guard fails quietly, which leaves the page showing its previous list.
     */
    private void refreshPage(List<Song> songs) {
        if (songs == null || mActivity == null || mActivity.isFinishing()
                || !PermissionHelper.hasPermissions(mActivity.getApplicationContext(), PermissionHelper.storagePermissions)) {
            return;
        }
        if (mCurrentPage == null) {
            return;
        }
        if (mAudioListAdapter == null) {
            return;
        }
        try {
            mSongList.clear();
            mSongList.addAll(songs);
            // Runs after the copy and before setSongs, so the adapter first receives the list with
            // the current song's play state already applied.
            updatePlayingSongStatueWhenRefreshList();
            mAudioListAdapter.setSongs(mSongList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the first song matching the controller's current song by mUrl and _ID and copies
     * isExpand onto it; playingStatue becomes 1 when playing, 2 when paused and 0 otherwise.
     * Exceptions are printed and ignored.
     */
    private void updatePlayingSongStatueWhenRefreshList() {
        try {
            Song curPlayingSong;
            PlayerController controller = PlayerController.getInstance(mActivity);
            curPlayingSong = controller.getCurrentSong();
            boolean isPlaying = controller != null && (controller.isPlaying() || controller.isPaused());
            boolean needUpdateSongStatue = isPlaying && curPlayingSong != null;
            if (needUpdateSongStatue) {
                for (Song song1 : mSongList) {
                    if (TextUtils.equals(song1.mUrl, curPlayingSong.mUrl)
                            && song1._ID == curPlayingSong._ID) {
                        int indexPlaying = mSongList.indexOf(song1);
                        song1.isExpand = curPlayingSong.isExpand;
                        song1.playingStatue = controller.isPlaying() ? 1 : (controller.isPaused() ? 2 : 0);
                        mSongList.set(indexPlaying, song1);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get Song list.
     *
     * @return media data list.
     */

    private List<Song> getSongList() {
        // Runs on the loader's background thread through doInBackground and returns an empty list
        // when the activity is gone or storage permission is missing.
        List<Song> songList = new ArrayList<Song>();
        if (mActivity == null
                || mActivity.isFinishing()) {
            return songList;
        }
        songList.clear();
        if (!PermissionHelper.hasPermissions(mActivity.getApplicationContext(), PermissionHelper.storagePermissions)) {
            return songList;
        }
        try {
            // Each page type maps to one RecordDao query, and any other type leaves the list
            // empty; an exception is printed, and the list built so far is returned.
            switch (mCurrentPage) {
                case INBOX_PAGE:
                    songList.addAll(RecordDao.getActiveSongs(mActivity.getApplicationContext()));
                    break;
                case INCALL_PAGE:
                    songList.addAll(RecordDao.getIncomingSongs(mActivity.getApplicationContext()));
                    break;
                case OUTCALL_PAGE:
                    songList.addAll(RecordDao.getOutgoingSongs(mActivity.getApplicationContext()));
                    break;
                case CROP_PAGE:
                    songList.addAll(RecordDao.getEditedSongs(mActivity));
                    break;
                case FAVORITE_PAGE:
                    songList.addAll(RecordDao.getFavoriteSongs(mActivity.getApplicationContext()));
                    break;
                default:
                    break;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return songList;
    }

    /**
     * Builds the confirm dialog from a custom layout; touching outside the dialog does not dismiss
     * it, and every dismissal ends the action mode.
     */
    public void showDeleteConfirmDialog() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.delete_confirm_dialog, null);
        TextView okTv = (TextView) view.findViewById(R.id.ok);
        TextView cancelTv = (TextView) view.findViewById(R.id.cancel);
        AlertDialog alertDialog = new AlertDialog.Builder(mActivity).setView(view).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // Order matters here: removeToRecycle reads mDeleteList, and closeActionMode
                // clears it through onDestroyActionMode, so the database update must come first.
                if (!mDeleteList.isEmpty()) {
                    mSongList.removeAll(mDeleteList);
                    mAudioListAdapter.setSongs(mSongList);
                    removeToRecycle();
                    AnalyticsLogger.logEvent(mActivity, "list_deleted");
                    closeActionMode();
                }
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                closeActionMode();
            }
        });
        // Also covers dismissal by the back key, so the selection ends by every path.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                closeActionMode();
            }
        });
    }

    /**
     * Offsets each song index by the header count; every setItemChecked call reports through
     * onItemCheckedStateChanged, which keeps mDeleteList and the title current.
     */
    public void selectAllItems(boolean checked) {
        int count = mListView.getHeaderViewsCount();
        if (count >= 0) {
            for (int i = 0; i < mSongList.size(); i++){
                mListView.setItemChecked(i + count, checked);
            }
        }
    }

    /**
     * Compares the list view's checked count with the song count, so five of five checked gives
     * true; an empty list with nothing checked also gives true.
     */
    public boolean isAllItemSelected() {
        int checkedCount = mListView.getCheckedItemCount();
        int totalCount = mSongList.size();
        boolean isAllChecked = checkedCount == totalCount;
        return isAllChecked;
    }

    /**
     * A merge recording is one with both a recording URL and a call UUID.
     */
    private boolean isMergeFile(Song song) {
        return !TextUtils.isEmpty(song.RecordingUrl) && !TextUtils.isEmpty(song.CallUUID);
    }

    /**
     * Songs are hidden rather than deleted: each gets is_recycle = 1 in the Song table, one update
     * per song. A merge recording is matched by UUID or recording URL, and any other song by
     * file_url.
     */
    private void removeToRecycle() {
        if(!mDeleteList.isEmpty()) {
            for (Song song: mDeleteList) {
                ContentValues contentValues = new ContentValues();
                //hide file
                contentValues.put("is_recycle", 1);
                String whereClause;
                String[] args;
                if (isMergeFile(song)) {
                    args = new String[]{ song.CallUUID, song.RecordingUrl };
                    whereClause = "rec_uuid=? or rec_url=?";
                } else {
                    args = new String[]{ song.mUrl };
                    whereClause = "file_url=? ";
                }
                RecordDao.updateRecords(mActivity, "Song", contentValues, whereClause, args);
            }
        }
    }

    /**
     * Sets both flags on every song and pushes the list to the adapter; an empty list is left as
     * it is.
     */
    private void refreshSongs(boolean isEnable, boolean isExpend) {
        if (mSongList != null && mSongList.size() > 0) {
            for (Song song : mSongList) {
                song.mIsEnable = isEnable;
                song.isExpand = isExpend;
            }
            mAudioListAdapter.setSongs(mSongList);
        }
    }

    /**
     * When not all songs are selected, the host shows the checked icon with the select-all label;
     * otherwise it shows the unchecked icon with the deselect-all label. Both use the same gray.
     */
    private void refreshSelectIcon(boolean isSelected) {
        if (getActivity() != null
                && ((MainActivity) getActivity()).searchIcon != null
                && ((MainActivity) getActivity()).badgeText != null) {
            if (!isSelected) {
                ((MainActivity) getActivity()).searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_select_checked));
                ((MainActivity) getActivity()).badgeText.setText(getResources().getString(R.string.text_select_all));
                ((MainActivity) getActivity()).badgeText.setTextColor(getResources().getColor(R.color.color_gray_40));
            } else {
                ((MainActivity) getActivity()).searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_select_unchecked));
                ((MainActivity) getActivity()).badgeText.setText(getResources().getString(R.string.text_deselect_all));
                ((MainActivity) getActivity()).badgeText.setTextColor(getResources().getColor(R.color.color_gray_40));
            }
        }
    }

    public void shareAudioFiles(List<Song> songList) {
        AnalyticsLogger.logEvent(mActivity, "All_share_recording_list");
        try {
            List<Uri> uris = new ArrayList<>();
            for (int i = 0; i < songList.size(); i++) {
                String f = songList.get(i).mUrl;
                File inputFile = new File(f);
                Uri uri = Uri.fromFile(inputFile);
                uris.add(uri);
            }
            boolean isIntentWithMultiFiles = uris.size() > 1;
            Intent shareIntent = new Intent(isIntentWithMultiFiles ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
            if (isIntentWithMultiFiles) {
                shareIntent.setType("*/*");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    ArrayList<Uri> contentUris = new ArrayList<>();
                    for (int j = 0; j < songList.size(); j++) {
                        File file = new File(songList.get(j).mUrl);
                        Uri fileUri = FileProvider.getUriForFile(
                                mActivity,
                                "call.recorder.automatic.acr.fileProvider",
                                file);
                        contentUris.add(fileUri);
                    }
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, contentUris);
                } else {
                    // Before API 24 the plain file URIs are sent as they are.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<? extends Parcelable>) uris);
                }
            } else {
                shareIntent.setType("audio/*");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    File file = new File(songList.get(0).mUrl);
                    Uri fileUri = FileProvider.getUriForFile(
                            mActivity,
                            "call.recorder.automatic.acr.fileProvider",
                            file);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                } else {
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                }
            }

            Intent openInChooser = Intent.createChooser(shareIntent, getResources().getString(R.string.share_audio_file));
            startActivity(openInChooser);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new thread. If the given songs mix statuses 0 and 1, every song becomes a
     * favorite; otherwise each song toggles. For example, [0,1] becomes [1,1] and [1,1] becomes
     * [0,0].
     */
    public void doLikes(final List<Song> songList) {
        if (getActivity() == null) {
            return;
        }
        AnalyticsLogger.logEvent(getActivity(), "All_favorite_recording_list");
        final ArrayList<Integer> favoriteStatues = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                favoriteStatues.clear();
                for (Song song : songList) {
                    favoriteStatues.add(song.mFavoriteStatus);
                }
                for (int i = 0; i < songList.size(); i ++) {
                    Song song = songList.get(i);
                    if (favoriteStatues.contains(0)
                            && favoriteStatues.contains(1)) {
                        song.mFavoriteStatus = 1;
                        mAudioListAdapter.setFavoriteStatus(song, 1);
                    } else if (song.mFavoriteStatus == 0) {
                        song.mFavoriteStatus = 1;
                        mAudioListAdapter.setFavoriteStatus(song, 1);
                    } else if (song.mFavoriteStatus == 1) {
                        song.mFavoriteStatus = 0;
                        mAudioListAdapter.setFavoriteStatus(song, 0);
                    }
                }
                favoriteStatues.clear();
                if (getActivity() != null) {
                    // UI work returns to the main thread: the action mode closes, and the
                    // favorites tip appears only once, after which is_show_favorites_tips is
                    // stored as false.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeActionMode();
                            final boolean isFirstTime = (boolean) PreferenceStore.getValue(getActivity(), "is_show_favorites_tips", true);
                            if (isFirstTime) {
                                mAudioListAdapter.showFavoriteTipsDialog();
                                PreferenceStore.putValue(getActivity(), "is_show_favorites_tips", false);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Shows the permission banner with the accessibility text, and its OK button asks MainActivity
     * to open accessibility settings.
     */
    private void showAccessibilityBanner() {
        if (mTipPermissionRl == null || mActivity == null || !isAdded()) {
            return;
        }
        mTipPermissionRl.setVisibility(View.VISIBLE);
        mTipPermissionDes.setText(getResources().getString(R.string.accessibility_banner_tip));
        mTipPermissionOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mActivity).openAccessibilitySettings();
            }
        });
    }

    /**
     * Uses the same banner as showAccessibilityBanner, but with the overlay text, and its OK
     * button opens overlay settings.
     */
    private void showOverlayBanner() {
        if (mTipPermissionRl == null || mActivity == null || !isAdded()) {
            return;
        }
        mTipPermissionRl.setVisibility(View.VISIBLE);
        mTipPermissionDes.setText(getResources().getString(R.string.overlay_banner_tip));
        mTipPermissionOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mActivity).openOverlaySettings();
            }
        });
    }

    /**
     * Inbox page only. The app-conflict tip comes first, then the accessibility banner, then the
     * overlay banner, and merge users get none of the three. The last branch hides only the
     * permission banner.
     */
    private void bannerTips() {
        if (mActivity == null || !isAdded()) {
            return;
        }
        if (mCurrentPage != PageType.INBOX_PAGE) {
            return;
        }
        boolean checkNeedConflictTips = false;
        boolean accessibilityRunning = DurationFormatter.isServiceRunning(mActivity, CallAccessibilityService.class);
        boolean needShowAppConflictMsg = (boolean) PreferenceStore.getValue(mActivity.getApplicationContext(), "pref_is_show_other_app_conflict_tip", true);
        // The conflict check runs only while the preference is still true; closing the tip stores
        // false, so the tip never returns.
        if (needShowAppConflictMsg) {
            checkNeedConflictTips = CommonUtils.hasInstalledCheckedApp(mActivity.getApplicationContext());
        }

        if (checkNeedConflictTips
                && !DurationFormatter.isMergeUser(mActivity)) {
            //show tips
            mTipRl.setVisibility(View.VISIBLE);
            mTipDes.setText(getString(R.string.remove_other_app_tip));
            mIvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTipRl.setVisibility(View.GONE);
                    PreferenceStore.putValue(mActivity.getApplicationContext(), "pref_is_show_other_app_conflict_tip", false);
                }
            });
        } else if (DurationFormatter.isAccessibilityRequired() && !accessibilityRunning
                && !DurationFormatter.isMergeUser(mActivity)) {
            showAccessibilityBanner();
        } else if (!DurationFormatter.canDrawOverlays(mActivity)
                && !DurationFormatter.isMergeUser(mActivity)) {
            showOverlayBanner();
        } else {
            if (mTipPermissionRl != null) {
                mTipPermissionRl.setVisibility(View.GONE);
            }
        }
    }
}
