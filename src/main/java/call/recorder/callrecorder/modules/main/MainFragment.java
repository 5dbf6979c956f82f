/*
 * Hosts the main screen's five swipeable record lists and keeps them current. In onCreate it
 * builds the page fragments and registers a broadcast receiver on the host activity. In initView
 * it binds a ViewPager and a SlidingTabLayout to those fragments. As the user changes tabs,
 * onPageSelected records the page in mCurrentPage. It then reloads that page, closes any open
 * action mode and sets the host's floating buttons. doSearch and refreshPage forward to whichever
 * page mCurrentPage names. The receiver reloads single pages, or the current page, when the
 * matching broadcast arrives. The empty-list tip is shown only while the inbox page is current and
 * PageDataLoader reports no records.
 */
package call.recorder.callrecorder.modules.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.data.db.PageDataLoader;
import call.recorder.callrecorder.external.views.slidingtab.SlidingTabLayout;
import call.recorder.callrecorder.modules.BaseFragment;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own pager so that tab changes reach onPageSelected.
 */
public class MainFragment extends BaseFragment implements ViewPager.OnPageChangeListener{
    private static final String TAG = "MainFragment";
    private static final boolean DBG =true;
    /**
     * Broadcast actions this fragment reacts to; registerReceiver adds the inbox, favorite and
     * all-page actions to its filter.
     */
    public static final String ACTION_REFRESH_INBOX_PAGE = "refresh_inbox_page";
    public static final String ACTION_REFRESH_FAVORITE_PAGE = "refresh_favorite_page";
    public static final String ACTION_REFRESH_All_PAGE = "refresh_all_page";

    public static final String ACTION_REFRESH_INCALL_PAGE = "refresh_incall_page";
    public static final String ACTION_REFRESH_OUTCALL_PAGE = "refresh_outcall_page";
    public static final String ACTION_REFRESH_RECORDER_PAGE = "refresh_recorder_page";


    //刷新native广告
    public static final String ACTION_REFRESH_NATIVED_AD = "call.recorder.automatic.acr.INTENT_REFRESH_AD_ACTION";

    private MainPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    /**
     * Order matters: the index of each fragment here is its tab position, and onPageSelected maps
     * positions 0 to 4 back to the same fragments.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private AudioPageFragment mInboxFragment;
    private AudioPageFragment mIncallFragment;
    private AudioPageFragment mOutcallFragment;
    private AudioPageFragment mFavoritesFragment;
    private RecorderFragment mRecorderFragment;
    private ImageView emptyImage;
    private TextView emptyText;

    public enum PageType{
        INBOX_PAGE, INCALL_PAGE, OUTCALL_PAGE, FAVORITE_PAGE, RECORDER_PAGE
    }
    /**
     * Starts as INBOX_PAGE in onCreate and changes only in onPageSelected; doSearch, refreshPage,
     * onResume, the receiver and refreshRecordFabUI all branch on it.
     */
    private PageType mCurrentPage = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragments are built before initView runs, so the adapter created in init receives a
        // filled list; the receiver registered here is released in onDestroy.
        addFragments();
        registerReceiver();
        mCurrentPage = PageType.INBOX_PAGE;
    }

    @Override
    protected int getLayoutId(){
        return R.layout.fragment_main;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState){
        init(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DBG)Log.d(TAG,"onResume()");
        // The empty tip belongs to the inbox only, so on any other page it is hidden even if there
        // are no records.
        if(mCurrentPage != null && mCurrentPage == PageType.INBOX_PAGE){
            refreshEmptyTipUI();
        }else {
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DBG)Log.d(TAG,"onDestroy()");
        unRegisterReceiver();
        // The pager and tabs hold this fragment as their listener, so they are detached to stop
        // callbacks after destruction.
        if(mViewPager != null) {
			mViewPager.setOnPageChangeListener(null);
		}
		if (mSlidingTabLayout != null) {
			mSlidingTabLayout.setOnPageChangeListener(null);
		}
        if (mFragments != null) {
           mFragments.clear();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){

    }

    @Override
    public void onPageSelected(int position){
        // Any exception from a child page call is reported through MobclickAgent instead of
        // crashing the page switch.
        try{
            // Position is the index in mFragments: 0 inbox, 1 incall, 2 outcall, 3 favorites, 4
            // recorder.
            switch (position){
                case 0:
                    mCurrentPage = PageType.INBOX_PAGE;
                    mInboxFragment.refreshPage(null);
                    mInboxFragment.onNativeRetrieved();
                    refreshEmptyTipUI();
                    refreshFloatingActionButtonUI(View.VISIBLE);
                    break;
                case 1:
                    mCurrentPage = PageType.INCALL_PAGE;
                    mIncallFragment.refreshPage(null);
                    setVisibility(View.GONE);
                    refreshFloatingActionButtonUI(View.VISIBLE);
                    break;
                case 2:
                    mCurrentPage = PageType.OUTCALL_PAGE;
                    mOutcallFragment.refreshPage(null);
                    setVisibility(View.GONE);
                    refreshFloatingActionButtonUI(View.VISIBLE);
                    break;
                case 3:
                    mCurrentPage = PageType.FAVORITE_PAGE;
                    mFavoritesFragment.refreshPage(null);
                    setVisibility(View.GONE);
                    refreshFloatingActionButtonUI(View.VISIBLE);
                    break;
                // mCurrentPage must be set to RECORDER_PAGE before refreshRecordFabUI, which does
                // nothing on any other page; the shared FAB is hidden in favor of the recorder's
                // own button.
                case 4:
                    mCurrentPage = PageType.RECORDER_PAGE;
                    // The cast makes the null argument select the List<Song> form of refreshPage.
                    mRecorderFragment.refreshPage((List<Song>)null);
                    mRecorderFragment.setRecordFabVisibility(View.VISIBLE);
                    setVisibility(View.GONE);
                    refreshFloatingActionButtonUI(View.GONE);
                    refreshRecordFabUI(View.VISIBLE);
                    break;
            }
            // Runs after every switch so that a selection started on the tab being left does not
            // stay open.
            closeFragmentActionMode();
        }catch (Exception e){
            MobclickAgent.reportError(getContext(), e);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state){

    }

    private void init(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // With five pages, a limit of 5 keeps all of their fragments alive, so switching tabs does
        // not recreate them.
        mViewPager.setOffscreenPageLimit(5);
        mPagerAdapter = new MainPagerAdapter(mActivity,getChildFragmentManager(), mFragments);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(this);

        mSlidingTabLayout = (SlidingTabLayout)view.findViewById(R.id.indicator_tab);
        mSlidingTabLayout.setCustomTabView(R.layout.sliding_tab_indicator, android.R.id.text1);
        mSlidingTabLayout.setSelectedIndicatorColors(Color.WHITE);
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(mViewPager);
        // The tab layout is handed this fragment as its page-change listener as well.
        mSlidingTabLayout.setOnPageChangeListener(this);

        emptyImage = (ImageView) view.findViewById(R.id.image_main_empty);
        emptyText = (TextView)view.findViewById(R.id.text_tips_main_empty);
        // Sets the initial tip state; onCreate has already made the inbox the current page.
        refreshEmptyTipUI();
    }

    private void addFragments(){
        mInboxFragment = AudioPageFragment.newInstance(PageType.INBOX_PAGE);
        mIncallFragment = AudioPageFragment.newInstance(PageType.INCALL_PAGE);
        mOutcallFragment = AudioPageFragment.newInstance(PageType.OUTCALL_PAGE);

        mFavoritesFragment = AudioPageFragment.newInstance(PageType.FAVORITE_PAGE);
        mRecorderFragment = RecorderFragment.newInstance(PageType.RECORDER_PAGE);

        mFragments.add(mInboxFragment);
        mFragments.add(mIncallFragment);
        mFragments.add(mOutcallFragment);
        mFragments.add(mFavoritesFragment);
        mFragments.add(mRecorderFragment);
    }


    private void closeFragmentActionMode(){
        if(mInboxFragment != null){
            mInboxFragment.closeActionMode();
        }
        if(mIncallFragment != null){
            mIncallFragment.closeActionMode();
        }
        if(mOutcallFragment != null){
            mOutcallFragment.closeActionMode();
        }
        if(mFavoritesFragment != null){
            mFavoritesFragment.closeActionMode();
        }
        if(mRecorderFragment != null){
            mRecorderFragment.closeActionMode();
        }
    }

    /**
     * Sends the search text only to the fragment of the current page; the other pages keep their
     * lists.
     */
    public void doSearch(String searchText){
        switch (mCurrentPage){
            case INBOX_PAGE:
                if(DBG)Log.d(TAG,"doSearch INBOX_PAGE");
                if(mInboxFragment != null) {
                    mInboxFragment.doSearch(searchText);
                }
                break;
            case INCALL_PAGE:
                if(DBG)Log.d(TAG,"doSearch INCALL_PAGE");
                if(mIncallFragment != null) {
                    mIncallFragment.doSearch(searchText);
                }
                break;
            case OUTCALL_PAGE:
                if(DBG)Log.d(TAG,"doSearch OUTCALL_PAGE");
                if(mOutcallFragment != null) {
                    mOutcallFragment.doSearch(searchText);
                }
                break;
            case FAVORITE_PAGE:
                if(DBG)Log.d(TAG,"doSearch FAVORITE_PAGE");
                if(mFavoritesFragment != null) {
                    mFavoritesFragment.doSearch(searchText);
                }
                break;
            case RECORDER_PAGE:
                if(DBG)Log.d(TAG,"doSearch RECORDER_PAGE");
                if(mRecorderFragment != null) {
                    mRecorderFragment.doSearch(searchText);
                }
                break;
        }
    }

    /**
     * Reloads only the current page and passes null, as onPageSelected does, rather than the
     * preloaded lists that the receiver passes.
     */
    public void refreshPage(){
        switch (mCurrentPage){
            case INBOX_PAGE:
                if(DBG)Log.d(TAG,"refreshPage INBOX_PAGE");
                if(mInboxFragment != null) {
                        mInboxFragment.refreshPage(null);
                }
                break;
            case INCALL_PAGE:
                if(DBG)Log.d(TAG,"refreshPage INCALL_PAGE");
                if(mIncallFragment != null) {
                        mIncallFragment.refreshPage(null);
                }
                break;
            case OUTCALL_PAGE:
                if(DBG)Log.d(TAG,"refreshPage OUTCALL_PAGE");
                if(mOutcallFragment != null) {
                        mOutcallFragment.refreshPage(null);
                }
                break;
            case FAVORITE_PAGE:
                if(DBG)Log.d(TAG,"refreshPage FAVORITE_PAGE");
                if(mFavoritesFragment != null) {
                        mFavoritesFragment.refreshPage(null);
                }
                break;
            case RECORDER_PAGE:
                if(DBG)Log.d(TAG,"refreshPage RECORDER_PAGE");
                if(mRecorderFragment != null) {
                    mRecorderFragment.refreshPage((List<Song>)null);
                }
                break;
        }
    }

    /**
     * Requires the host to be a MainActivity; with any other host the cast throws.
     */
    private void refreshFloatingActionButtonUI(int visable){
        ((MainActivity) getActivity()).setFloatingActionButtonVisibility(visable);
    }

    /**
     * The image and the text are shown together when PageDataLoader finds no records for the
     * application context, and hidden together otherwise.
     */
    private void refreshEmptyTipUI(){
        if(PageDataLoader.isRecordListEmpty(mActivity.getApplicationContext())){
            setVisibility(View.VISIBLE);
        }else{
            setVisibility(View.GONE);
        }
    }

    /**
     * Ignored unless the recorder page is current, so callers may invoke it at any time without
     * affecting other pages.
     */
    public void refreshRecordFabUI(int visable){
        if(mCurrentPage == PageType.RECORDER_PAGE) {
            if (mRecorderFragment != null) {
                mRecorderFragment.setRecordFabVisibility(visable);
            }
        }
    }

    public boolean isRecordPage(){
        return (mCurrentPage != null && mCurrentPage == PageType.RECORDER_PAGE);
    }

    /**
     * emptyImage and emptyText are looked up in init, so this can run only after the view has been
     * created.
     */
    private void setVisibility(int v) {
        emptyImage.setVisibility(v);
        emptyText.setVisibility(v);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_REFRESH_INBOX_PAGE);
        intentFilter.addAction(ACTION_REFRESH_FAVORITE_PAGE);
        intentFilter.addAction(ACTION_REFRESH_All_PAGE);
        intentFilter.addAction("call.recorder.callrecorder.INTENT_ACTION_INITIALIZATION_COMPLETED");
        intentFilter.addAction(ACTION_REFRESH_NATIVED_AD);
        // Registered in onCreate on the host activity, not on the view, so broadcasts are handled
        // as long as the fragment exists; it is unregistered in onDestroy.
        mActivity.registerReceiver(mReceiver, intentFilter);
    }

    private void unRegisterReceiver() {
        mActivity.unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Single-page actions reload one fragment with a list fetched from PageDataLoader; the
            // other pages are left untouched.
            if (ACTION_REFRESH_INBOX_PAGE.equals(action)) {
                mInboxFragment.refreshPage( PageDataLoader.getInboxSongs(context.getApplicationContext()));
            } else if (ACTION_REFRESH_FAVORITE_PAGE.equals(action)) {
                mFavoritesFragment.refreshPage( PageDataLoader.getFavoriteSongs(context.getApplicationContext()) );
            } else if (ACTION_REFRESH_All_PAGE.equals(action)) {
                refreshPage();
                MainActivity mainActivity = MainActivity.getInstance();
                if(mainActivity != null) {
                    mainActivity.refreshPage();
                }
            } else if (ACTION_REFRESH_INCALL_PAGE.equals(action)) {
                mIncallFragment.refreshPage(PageDataLoader.getIncallSongs(context.getApplicationContext()));
            } else if (ACTION_REFRESH_OUTCALL_PAGE.equals(action)) {
                mOutcallFragment.refreshPage( PageDataLoader.getOutcallSongs(context.getApplicationContext()));
            }else if ("call.recorder.callrecorder.INTENT_ACTION_INITIALIZATION_COMPLETED".equals(action)){
                if(mInboxFragment != null){
                    mInboxFragment.refreshPage(null);
                }
                if(mCurrentPage != null && mCurrentPage == PageType.INBOX_PAGE){
                    refreshEmptyTipUI();
                }else{
                    setVisibility(View.GONE);
                }
                MainActivity mainActivity = MainActivity.getInstance();
                if(mainActivity != null) {
                    mainActivity.refreshPage();
                }
            }else if(ACTION_REFRESH_NATIVED_AD.equals(action)){
                // The native ad is passed to the inbox only when SplashActivity.getInstance()
                // returns null.
                if(SplashActivity.getInstance() == null){
                    mInboxFragment.onNativeRetrieved();
                }
            }

        }
    };


}
