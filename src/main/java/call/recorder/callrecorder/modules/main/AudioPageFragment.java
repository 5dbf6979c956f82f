/*
 * Shows one page of recorded calls (inbox, outgoing, incoming or favourites), chosen by a page
 * type stored in the fragment arguments. initView builds the sticky-header list and adapter;
 * refreshPage and doSearch copy songs into mSongList and push that list to the adapter. A long
 * press starts a multi-choice action mode. Checked songs gather in mDeleteList, and delete writes
 * their recycle flag to the database before the mode is closed. On the inbox page a native ad is
 * rendered into a header container and revealed with two short animations. Page-view analytics are
 * paired across onResume and onPause.
 */
package call.recorder.callrecorder.modules.main;

import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.a.f;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.data.SharedPrefs;
import call.recorder.callrecorder.data.database.PageDataLoader;
import call.recorder.callrecorder.external.stickylistheaders.StickyListHeadersListView;
import call.recorder.callrecorder.external.views.FloatPoint;
import call.recorder.callrecorder.external.views.PointEvaluator;
import call.recorder.callrecorder.modules.BaseFragment;
import call.recorder.callrecorder.util.ActivityUtils;
import call.recorder.callrecorder.util.AnalyticsTracker;

import com.mopub.nativeads.GoogleAppInstallAdRenderer;
import com.mopub.nativeads.GoogleContentAdRenderer;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AudioPageFragment extends BaseFragment implements AbsListView.MultiChoiceModeListener, AdapterView.OnItemClickListener
{
    // Constants
    public static final String KEY_CURRENT_PAGE = "current_page";
    /**
     * Constant true, so every guarded Log.d call runs.
     */
    private static final boolean DBG = true;
    private static final String TAG = "AudioPageFragment";

    // Members
    private SongListAdapter mAudioListAdapter;
    private StickyListHeadersListView mListView;
    /**
     * Backing list handed to the adapter; every refresh clears and refills it rather than
     * replacing it.
     */
    private List<Song> mSongList = new ArrayList<>();
    /**
     * Holds the most recent search matches, which doSearch then passes to refreshPage.
     */
    private List<Song> mSearchList = new ArrayList<>();
    /**
     * Songs checked in the current action mode; it is emptied when the mode is destroyed.
     */
    private List<Song> mDeleteList = new ArrayList<>();
    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode; while non-null,
     * closeActionMode can finish the mode.
     */
    private ActionMode mActionMode;
    private MainFragment.PageType mCurrentPage = MainFragment.PageType.INBOX_PAGE;

    // Native AD
    private LinearLayout mNativeAdContainer;
    /**
     * Stops onNativeRetrieved from attaching a second ad; only closeNativeAd resets it.
     */
    public boolean mIsAdShowing = false;
    ImageView mainImage = null;
    ImageView iconImage = null;


    /**
     * Passes the page type through the arguments Bundle, which the framework restores when it
     * recreates the fragment.
     */
    public static AudioPageFragment newInstance(MainFragment.PageType type)
    {
        AudioPageFragment fragment = new AudioPageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_CURRENT_PAGE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        if(DBG) Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args != null)
        {
            // When the key is absent this yields null, and refreshPage then returns without
            // loading anything.
            mCurrentPage = (MainFragment.PageType) args.getSerializable(KEY_CURRENT_PAGE);
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState)
    {
        if(DBG) Log.d(TAG, "initView()");
        // Inflated with no parent; if that yields null, an empty LinearLayout stands in so the
        // list still gets a container.
        mNativeAdContainer = (LinearLayout)LayoutInflater.from(mActivity).inflate(R.layout.splash_ad_container_layout, null);

        if (mNativeAdContainer == null) {
            mNativeAdContainer = new LinearLayout(mActivity);
        }
        mListView  = (StickyListHeadersListView) view.findViewById(R.id.list_view);
        mListView.a(mNativeAdContainer);
        mListView.setOnItemClickListener(this);
        // In this mode a long press starts an ActionMode, and this fragment receives its callbacks
        // and the check-state changes.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListView.setMultiChoiceModeListener(this);
        mAudioListAdapter = new SongListAdapter(mActivity);
        mListView.setAdapter(mAudioListAdapter);

        // Only the inbox loads its songs here. Other page types stay empty until refreshPage or
        // doSearch supplies data.
        if(MainFragment.PageType.INBOX_PAGE == mCurrentPage)
        {
            refreshPage(null);
        }
        mAudioListAdapter.notifyDataSetChanged();

        //Show the other-app conflict tip view
        if(mCurrentPage == MainFragment.PageType.INBOX_PAGE) {
            // The tip appears only while this preference is still true and the overlay-permission
            // check passes; tapping cancel stores false, so the tip stays hidden afterwards.
            if ((boolean) SharedPrefs.getValue(mActivity.getApplicationContext(), "pref_is_show_other_app_conflict_tip", true)) {
                final RelativeLayout removeTipLayout = (RelativeLayout) view.findViewById(R.id.rl_remove_tip);
                ImageView cancelImage = (ImageView) view.findViewById(R.id.iv_cancel);
                if(AnalyticsTracker.hasOverlayPermission(mActivity.getApplicationContext())) {
                    // Copies the root view's visibility onto the tip, so it shows whenever the
                    // page does.
                    removeTipLayout.setVisibility(view.getVisibility());
                    cancelImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeTipLayout.setVisibility(View.GONE);
                            SharedPrefs.putValue(mActivity.getApplicationContext(), "pref_is_show_other_app_conflict_tip", false);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_audio_page;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        if (DBG) Log.d(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        // Lets this fragment contribute to the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume()
    {
        if(DBG) Log.d(TAG, "onResume()");
        super.onResume();

        // Each page type starts an analytics page here, and onPause ends the same label.
        if (MainFragment.PageType.INBOX_PAGE == mCurrentPage)
        {
            MobclickAgent.onPageStart("InBoxPage");
            // A native ad is attached only when the loader reports one loaded. onNativeRetrieved
            // also returns early if one is already showing.
            if(PageDataLoader.isNativeAdLoaded(mActivity.getApplicationContext()))
            {
                onNativeRetrieved();
            }
        }

        if(MainFragment.PageType.FAVORITE_PAGE == mCurrentPage)
        {
            MobclickAgent.onPageStart("FavoritePage");
        }
        if(MainFragment.PageType.OUTCALL_PAGE == mCurrentPage)
        {
            MobclickAgent.onPageStart("IncallPage");
        }
        if(MainFragment.PageType.INCALL_PAGE == mCurrentPage)
        {
            MobclickAgent.onPageStart("OutcallPage");
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (MainFragment.PageType.INBOX_PAGE == mCurrentPage)
        {
            MobclickAgent.onPageEnd("InBoxPage");
        }
        if(MainFragment.PageType.FAVORITE_PAGE == mCurrentPage)
        {
            MobclickAgent.onPageEnd("FavoritePage");
        }
        if(MainFragment.PageType.OUTCALL_PAGE == mCurrentPage)
        {
            MobclickAgent.onPageEnd("IncallPage");
        }
        if(MainFragment.PageType.INCALL_PAGE == mCurrentPage)
        {
            MobclickAgent.onPageEnd("OutcallPage");
        }
        // Ends any open selection so it does not carry over when the page returns.
        closeActionMode();
    }

    @Override
    public void onDestroy()
    {
        if(DBG) Log.d(TAG, "onDestroy()");
        super.onDestroy();
        // Set before the listeners and lists are cleared, to signal the adapter's stopper object.
        mAudioListAdapter.stopper.setStopped(true);
        mListView.setMultiChoiceModeListener(null);
        mListView.setOnItemClickListener(null);

        if(mSongList != null) {
            mSongList.clear();
        }

        if(mSearchList != null) {
            mSearchList.clear();
        }

        if(mDeleteList != null) {
            mDeleteList.clear();
        }
        // Resets the showing flag and releases the shared ad manager's ad.
        closeNativeAd();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        // Kept so closeActionMode can finish the mode later.
        mActionMode = mode;
        mode.getMenuInflater().inflate(R.menu.action_mode_delete, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu)
    {
        // Marks every song unavailable and hands the list back to the adapter. Returning false
        // tells the framework the menu was not changed.
        refreshSongs(false);
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
            case R.id.action_select_all:
                // Toggles selection: when every song is already checked, all are unchecked;
                // otherwise all are checked.
                selectAllItems(!isAllItemSelected());
                break;

            case R.id.action_delete:
                // The notice dialog shows only while the preference is true, and deleteSelectItems
                // sets it to false, so it appears once. Deletion then goes ahead without waiting
                // for the dialog.
                if((boolean)SharedPrefs.getValue(mActivity, "is_show_delete_dialog", true)) {
                    deleteSelectItems();
                }
                if(!mDeleteList.isEmpty())
                {
                    // Rows are dropped from the view and then persisted. This must happen before
                    // closeActionMode, because onDestroyActionMode empties mDeleteList and resets
                    // isRecycle to 0.
                    mSongList.removeAll(mDeleteList);
                    mAudioListAdapter.setSongList(mSongList);
                    mAudioListAdapter.notifyDataSetChanged();
                    removeToRecycle();
                    AnalyticsTracker.trackEvent(mActivity, "list_deleted");
                }
                closeActionMode();
                break;

            default:
                result = false;
                break;

        }
        return result;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode)
    {
        if(DBG) Log.d(TAG, "CurrentPage-->" + mCurrentPage.name() + "--onDestroyActionMode()");

        // Tears down the selection: the checked set is emptied and every remaining song's flags
        // return to normal, including isAvailable, which onPrepareActionMode had set to false.
        if(!mDeleteList.isEmpty())
        {
            mDeleteList.clear();
        }

        for(Song song : mSongList)
        {
            song.delete = false;
            song.isRecycle = 0;
            song.isAvailable = true;
        }
        mAudioListAdapter.setSongList(mSongList);
        mAudioListAdapter.notifyDataSetChanged();
        mActionMode = null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
    {
        if(DBG) Log.d(TAG, "onItemClick()  position = " + position);

        // List positions count header views, such as the ad container, first. With one header, a
        // tap at position 3 maps to adapter item 2, and a tap on the header itself is ignored.
        int headerViewsCount = mListView.getHeaderViewsCount();
        if(position < headerViewsCount) {
            return;
        }
        if(position >= headerViewsCount) {
            position = position - headerViewsCount;
        }
        Song song = (Song)mAudioListAdapter.getItem(position);

        Intent intent = new Intent();
        // Passing the Song as an extra requires it to be Serializable or Parcelable.
        intent.putExtra("current_click_song", song);
        intent.putExtra("current_page", mCurrentPage);
        // If DetailsAudioFileActivity is already in the task, the activities above it are cleared
        // instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(getActivity().getApplicationContext(), DetailsAudioFileActivity.class);
        startActivity(intent);

        AnalyticsTracker.trackEvent(mActivity, "list_to_detail");
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
    {
        if(DBG) Log.d(TAG, "onItemCheckedStateChanged()  checked = " + checked);
        // Converts the list position to an adapter index in the same way as onItemClick.
        int headerViewsCount = mListView.getHeaderViewsCount();
        if(position >= headerViewsCount) {
            position = position - headerViewsCount;
        }

        Song song = (Song)mAudioListAdapter.getItem(position);

        song.delete = checked;
        // Flags the song for recycling whether it is checked or unchecked. Only songs still in
        // mDeleteList are written out by removeToRecycle.
        song.isRecycle = 1;
        mAudioListAdapter.notifyDataSetChanged();

        if(checked)
        {
            // The contains checks keep each song in the delete list at most once.
            if(!mDeleteList.contains(song)) {
                mDeleteList.add(song);
            }
        }
        else
        {
            if(mDeleteList.contains(song)) {
                mDeleteList.remove(song);
            }
        }

        final int size = mSongList.size();
        // Shows checked count over total; for example, 2 of 10 songs gives "2/10".
        mode.setTitle(mDeleteList.size() + "/" + size);
    }

    /**
     * Builds a new list from the loader that matches the current page; an unmatched page type
     * returns an empty list.
     */
    private List<Song> getSongList()
    {
        List<Song> songs = new ArrayList<Song>();

        songs.clear();

        switch (mCurrentPage)
        {
            case INBOX_PAGE:
                songs.addAll(PageDataLoader.loadInboxSongs(mActivity.getApplicationContext()));
                break;
            case OUTCALL_PAGE:
                songs.addAll(PageDataLoader.loadOutcallSongs(mActivity.getApplicationContext()));
                break;
            case INCALL_PAGE:
                songs.addAll(PageDataLoader.loadIncallSongs(mActivity.getApplicationContext()));
                break;
            case FAVORITE_PAGE:
                songs.addAll(PageDataLoader.loadFavoriteSongs(mActivity.getApplicationContext()));
                break;
            default:
                break;
        }

        return songs;
    }

    /**
     * A null argument reloads the page from the loader. Nothing happens before initView has
     * created the adapter or when no page type is set.
     */
    public void refreshPage(List<Song> songList)
    {
        if(mCurrentPage == null || mAudioListAdapter == null) {
            return;
        }

        List<Song> songs;
        if(songList != null) {
            songs = songList;
        } else {
            songs = getSongList();
        }

        // The songs are copied into mSongList, so the adapter always holds the same list object.
        mSongList.clear();
        mSongList.addAll(songs);
        AnalyticsTracker.logSongList(mSongList);
        mAudioListAdapter.setSongList(mSongList);
        mAudioListAdapter.notifyDataSetChanged();
    }

    public void closeActionMode()
    {
        if(mActionMode != null)
        {
            mActionMode.finish();
        }
    }

    /**
     * Reloads the full page list and keeps songs whose display name, contact name, phone number or
     * note contains the key, ignoring case. For example, the key "Ann" matches contact "Joanna".
     * An empty key matches every song. When the page has no songs, refreshPage is not called.
     */
    public void doSearch(String key)
    {
        mSearchList.clear();

        mSongList.clear();
        mSongList.addAll(getSongList());

        if(mSongList != null && !mSongList.isEmpty())
        {
            for(Song song : mSongList)
            {
                String searchKey = key.toLowerCase();
                String songName = "";
                String songOwner = "";
                String songPhone = "";
                String songNote = "";
                // Null or empty fields stay "", which matches only an empty key.
                if(!TextUtils.isEmpty(song.displayName) && song.displayName != "")
                {
                    songName = song.displayName.toLowerCase();
                }
                if(!TextUtils.isEmpty(song.contactName) && song.contactName != "")
                {
                    songOwner = song.contactName.toLowerCase();
                }
                if(!TextUtils.isEmpty(song.phoneNumber) && song.phoneNumber != "")
                {
                    songPhone = song.phoneNumber.toLowerCase();
                }
                if(!TextUtils.isEmpty(song.audioFileNote) && song.audioFileNote != "")
                {
                    songNote = song.audioFileNote.toLowerCase();
                }

                if(songName.contains(searchKey)
                        || songOwner.contains(searchKey)
                        || songPhone.contains(searchKey)
                        || songNote.contains(searchKey))
                {
                    mSearchList.add(song);
                }
            }

            // After this call mSongList holds only the matches, so selection counts and select-all
            // work on the filtered set.
            refreshPage(mSearchList);
        }
    }

    /**
     * Shows a one-time notice whose OK button only dismisses it; tapping outside does not close
     * it. The preference is cleared as soon as the dialog is shown, not when it is dismissed.
     */
    private void deleteSelectItems()
    {
        final View dialog = LayoutInflater.from(mActivity).inflate(R.layout.delete_confirm_dialog, null);
        TextView ok = (TextView)dialog.findViewById(R.id.ok);

        final f mDeleteDialog = new f.a_2(mActivity).b(dialog).b();
        mDeleteDialog.setCanceledOnTouchOutside(false);
        mDeleteDialog.show();
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDeleteDialog.dismiss();
            }
        });

        SharedPrefs.putValue(mActivity, "is_show_delete_dialog", false);
    }

    private void selectAllItems(boolean isSelectAll)
    {
        // Header views come before the songs, so each song index is shifted by the header count
        // before it is passed to the list.
        int index = mListView.getHeaderViewsCount();
        if(index < 0) {
            return;
        }

        for(int i = 0; i < mSongList.size(); i++) {
            mListView.a(i + index, isSelectAll);
        }
    }

    private boolean isAllItemSelected()
    {
        // For example, with 10 songs and 10 checked items this returns true, and select-all then
        // clears the selection.
        return (mListView.getCheckedItemCount() == mSongList.size());
    }

    /**
     * Issues one database update per selected song. Each update sets is_recycle on the Song row
     * whose song_id equals the song's mediaId.
     */
    private void removeToRecycle()
    {
        if(!mDeleteList.isEmpty())
        {
            for(Song song : mDeleteList)
            {
                ContentValues values = new ContentValues();
                values.put("is_recycle", song.isRecycle);
                PageDataLoader.updateRows(mActivity.getApplicationContext(), "Song",
                        values, "song_id=?", new String[] { String.valueOf(song.mediaId) });
            }
        }
    }

    /**
     * Attaches the manager's current native ad to the list header. It does nothing when there is
     * no ad, one is already showing, the activity is gone, or there is no container. The layout is
     * chosen by renderer type; when inflation yields null, the ad creates its own view.
     */
    public void onNativeRetrieved()
    {
        NativeAdManager moPubManager = NativeAdManager.getInstance(mActivity.getApplicationContext());
        NativeAd nativeAd = moPubManager.getNativeAd();
        if (nativeAd == null || mIsAdShowing || mActivity == null ||
                ActivityUtils.isActivityDead(mActivity) || mNativeAdContainer == null)
        {
            return;
        }

        MoPubAdRenderer moPubAdRenderer = nativeAd.getMoPubAdRenderer();
        View nativeView = null;
        if (moPubAdRenderer instanceof GoogleAppInstallAdRenderer)
        {
            nativeView = LayoutInflater.from(mActivity).inflate(R.layout.audiopage_splash_google_native_app_install, null);
        }
        else if(moPubAdRenderer instanceof GoogleContentAdRenderer)
        {
            nativeView = LayoutInflater.from(mActivity).inflate(R.layout.audiopage_splash_google_native_content, null);
        }
        else
        {
            nativeView = LayoutInflater.from(mActivity).inflate(R.layout.audiopage_splash_new_native_ad, null);
        }

        if (nativeView == null)
        {
            nativeView = nativeAd.createAdView(mActivity, null);
        }

        //render the view
        nativeAd.renderAdView(nativeView);
        // The view is rendered and prepared before it is placed in the container, which first
        // drops any earlier ad view.
        nativeAd.prepare(nativeView);
        mNativeAdContainer.removeAllViews();
        mNativeAdContainer.addView(nativeView);
        mIsAdShowing = true;

        // Reveals the container after 100 ms, then animates the view with id audio_splash inside
        // it.
        mNativeAdContainer.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mNativeAdContainer.setVisibility(View.VISIBLE);
                startValueAnimation(mNativeAdContainer.findViewById(R.id.audio_splash));
            }
        }, 100);

        // Refreshes the list so the header change takes effect.
        mAudioListAdapter.notifyDataSetChanged();

    }

    private void closeNativeAd()
    {
        mIsAdShowing = false;
        NativeAdManager nativeAdManager = NativeAdManager.getInstance(mActivity.getApplicationContext());
        nativeAdManager.release();
    }

    /**
     * Sets isAvailable on every song and hands the list to the adapter, without calling
     * notifyDataSetChanged.
     */
    private void refreshSongs(boolean value)
    {
        if (mSongList != null && mSongList.size() > 0)
        {
            for (Song song : mSongList) {
                song.isAvailable = value;
            }
            mAudioListAdapter.setSongList(mSongList);
        }
    }

    /**
     * Created on first use and then reused for later animations.
     */
    ValueAnimator mValueAnimatorY;
    ValueAnimator mValueAnimatorXY;

    /**
     * Runs when either ad image is found. The main image slides translationY from -100 to 0 over
     * 800 ms at a linear rate, so at 400 ms it sits at -50. The icon's animated values run from
     * the point named endPoint (300,300) to startPoint (0,0), combined by PointEvaluator. If
     * nativeView is null, the images found on an earlier call are used.
     */
    private void startValueAnimation(View nativeView)
    {
        if (nativeView != null) {
            mainImage = (ImageView)nativeView.findViewById(R.id.splash_ad_main_image);
            iconImage = (ImageView)nativeView.findViewById(R.id.splash_ad_icon);
        }

        if (mainImage != null || iconImage != null) {
            if (mValueAnimatorY == null) {
                mValueAnimatorY = ValueAnimator.ofFloat(-100, 0);
            }
            mValueAnimatorY.setInterpolator(new LinearInterpolator());
            mValueAnimatorY.setTarget(mainImage);
            mValueAnimatorY.setDuration(800);
            mValueAnimatorY.start();

            mValueAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Reads the animated float and applies it as a vertical offset only.
                    if (mainImage != null) mainImage.setTranslationY((float)animation.getAnimatedValue());
                }
            });

            if (mValueAnimatorXY == null) {
                FloatPoint startPoint = new FloatPoint(0, 0);
                FloatPoint endPoint = new FloatPoint(300, 300);
                mValueAnimatorXY = ValueAnimator.ofObject(new PointEvaluator(), endPoint, startPoint);
            }

            mValueAnimatorXY.setInterpolator(new LinearInterpolator());
            mValueAnimatorXY.setTarget(iconImage);
            mValueAnimatorXY.setDuration(800);
            mValueAnimatorXY.start();
            mValueAnimatorXY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Applies both coordinates of the current point as the icon's translation.
                    FloatPoint point = (FloatPoint) animation.getAnimatedValue();
                    if (iconImage != null) {
                        iconImage.setTranslationX(point.getX());
                        iconImage.setTranslationY(point.getY());
                    }
                }
            });
        }
    }
}
