/*
 * Lets the user search recordings by a typed query and play the results in place, showing exactly
 * one of four panels: default empty, no result, results or search history. Typing runs doSearch on
 * every edit without saving, while the keyboard's search action also saves the query to a
 * preference-backed history list, which is shown as tappable chips. Playback state arrives on two
 * channels: MessageDispatcher codes handled in onMessage, and EventBus events from the result
 * list. A self-rescheduling Handler tick pushes progress into the AudioListFragment while the
 * player is playing. Both channels are registered in onCreate and removed again in onDestroy.
 */
package call.recorder.callrecorder.modules.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.playback.MessageDispatcher;
import call.recorder.callrecorder.commons.playback.MessageListener;
import call.recorder.callrecorder.commons.playback.PlayerController;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.external.views.FlowLayout;
import call.recorder.callrecorder.external.views.QueryTextView;
import call.recorder.callrecorder.modules.audiolist.SongListAdapter;
import call.recorder.callrecorder.modules.event.AudioPlaySearchEvent;
import call.recorder.callrecorder.modules.event.HeadSetEvent;
import call.recorder.callrecorder.modules.event.LoadingOnLineDataEvent;
import call.recorder.callrecorder.modules.event.ProgressChangedSearchEvent;
import call.recorder.callrecorder.modules.event.RefreshPageDataEvent;
import call.recorder.callrecorder.modules.event.RequestOnLineDataEvent;
import call.recorder.callrecorder.modules.event.RequestOnLineDataFailedEvent;
import call.recorder.callrecorder.modules.event.RequestOnLineDataSuccessEvent;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.AppLog;
import call.recorder.callrecorder.util.DurationFormatter;
import call.recorder.callrecorder.util.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends AppCompatActivity implements MessageListener {

    private QueryTextView searchView;
    private FrameLayout clearButton;
    private ImageView backButton;
    private RelativeLayout defaultEmptyLayout;
    private RelativeLayout noResultLayout;
    private FrameLayout contentsLayout;
    private LinearLayout historyLayout;
    private FlowLayout historyFlowLayout;
    private TextView clearHistoryButton;

    /**
     * Cached copy of the stored "pref_history_data" list. loadHistory and saveHistory replace the
     * whole object with a fresh read, so showHistory renders whatever was read last.
     */
    private ArrayList<String> historyList = new ArrayList<>();

    /**
     * Last query, reused by RefreshPageDataEvent. It stays null until the first edit, and doSearch
     * treats null like an empty query.
     */
    private String keyword;

    private PlayerController playerController;
    private MessageDispatcher messageCenter;

    private AudioListFragment resultFragment;

    /**
     * Message 0 is the progress tick. Each tick reads the position in milliseconds and reposts
     * itself 200 ms later only while the player reports playing, so the chain ends by itself after
     * a pause or stop.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The tick can still fire while the activity is finishing. This check keeps it from
            // touching the fragment's views then.
            if (handler == null || isFinishing()) return false;
            if (playerController == null) return false;
            switch (msg.what) {
                case 0:
                    final int currentTime2 = playerController.getCurrentPosition();
                    // Progress is counted in 200 ms steps with integer division, so 4,390 ms gives
                    // 21. seekTo multiplies by 200, so a round trip loses up to 199 ms (21 back to
                    // 4,200 ms).
                    final int progress = currentTime2 / 200;
                    updateProgressText(progress, DurationFormatter.formatDuration(currentTime2));
                    if (playerController != null && playerController.isPlaying()) {
                        handler.sendEmptyMessageDelayed(0, 200);
                    }
                    break;
            }
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Both singletons must be set before registerMessages, which dereferences messageCenter.
        playerController = PlayerController.getInstance(this);
        messageCenter = MessageDispatcher.getInstance();
        registerEventBus();
        registerMessages();

        // If playback is already running when the screen opens, the tick starts at once. The
        // hasMessages check prevents a second self-rescheduling chain, which would double the
        // updates.
        if (playerController != null && playerController.isPlaying()) {
            if (handler != null && !handler.hasMessages(0)) {
                handler.sendEmptyMessage(0);
            }
        }

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        defaultEmptyLayout = (RelativeLayout) findViewById(R.id.default_empty_layout);
        noResultLayout = (RelativeLayout) findViewById(R.id.no_result_layout);
        historyLayout = (LinearLayout) findViewById(R.id.history_layout);
        historyFlowLayout = (FlowLayout) findViewById(R.id.history_flow_layout);
        clearHistoryButton = (TextView) findViewById(R.id.tv_clear_history);
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearHistoryDialog();
            }
        });

        contentsLayout = (FrameLayout) findViewById(R.id.layout_contents);

        searchView = (QueryTextView) findViewById(R.id.search_src_text);
        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Every edit searches with fromEdit false, so typing alone never writes history.
                // Deleting all text gives an empty keyword and shows the no-result panel.
                keyword = arg0.toString();
                doSearch(arg0.toString(), false);
            }

        });

        clearButton = (FrameLayout) findViewById(R.id.search_clear_btn);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher above, which switches to the no-result
                // panel.
                searchView.getText().clear();
            }
        });

        searchView.setOnEditorActionListener(new QueryEditorActionListener());

        // The fragment is created before loadHistory and before any search, because doSearch calls
        // resultFragment.searchSongs without a null check.
        resultFragment = new AudioListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_contents, resultFragment).commit();
        loadHistory();
        // Puts the cursor in the query box and asks for the soft keyboard on open. hideKeyboard
        // later overrides this soft input mode.
        focusSearchInput();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering from both channels stops the dispatcher and the bus from calling back into
        // this destroyed activity.
        if (historyList != null)
            historyList.clear();
        unregisterEventBus();
        unregisterMessages();
    }

    @Override
    public void onMessage(Message message) {
        // The current song is read once, before the switch, so every case works on the same
        // object. Code 1010 is registered but reaches default and does nothing.
        Song currentSong = playerController.getCurrentSong();
        switch (message.what) {
            // Marks the song as playing (status 1), updates the row and starts the progress tick.
            case 1008:
                if (currentSong != null) {
                    currentSong.playingStatue = 1;
                }
                updatePlayingSong(currentSong, true);
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
                break;
            // Status 2 matches what playAudio sets on pause. No tick is sent, so the ticker winds
            // down on its own.
            case 1009:
                if (currentSong != null) {
                    currentSong.playingStatue = 2;
                }
                updatePlayingSong(currentSong, true);
                break;
            case 1004:

                // A 1004 message whose arg1 is -38 is ignored. Any other arg1 falls through to the
                // 1002 reset.
                if (message.arg1 == -38) {
                    break;
                }
                // falls through
            case 1002:
                if (handler != null) {
                    // After 200 ms the player seeks to 0, the song's status goes to 0, the
                    // fragment's progress is reset and the row is marked not playing. The
                    // immediate tick pushes one more progress update and reposts only if the
                    // player still reports playing.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // currentSong was captured when the message arrived, so the delayed
                            // reset applies to that song even if another one starts within the 200
                            // ms.
                            if (playerController == null) return;
                            playerController.seekTo(0L);
                            if (currentSong != null) {
                                currentSong.playingStatue = 0;
                            }
                            notifyResultsChanged();
                            updatePlayingSong(currentSong, false);
                        }
                    }, 200);
                    handler.sendEmptyMessage(0);
                }

                break;
            default:
                break;
        }
    }


    /**
     * Runs on the main thread. Success and failure of the online request both only end the
     * fragment's refresh indicator.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RequestOnLineDataSuccessEvent(RequestOnLineDataSuccessEvent event) {
        if (event == null) {
            return;
        }
        if (resultFragment != null) {
            resultFragment.stopRefreshing();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RequestOnLineDataFailedEvent(RequestOnLineDataFailedEvent event) {
        if (event == null) {
            return;
        }
        if (resultFragment != null) {
            resultFragment.stopRefreshing();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RequestOnLineDataEvent(RequestOnLineDataEvent event) {
        if (event == null) {
            return;
        }
        if (resultFragment != null) {
            // Asks the fragment to sync recordings whenever an online data request is announced.
            resultFragment.syncRecordings(true);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void LoadingOnLineDataEvent(LoadingOnLineDataEvent event) {
        if (event == null) {
            return;
        }
        if (resultFragment != null) {
            resultFragment.showRefreshing();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HeadSetEvent(HeadSetEvent event) {
        if (event == null) {
            return;
        }
        onHeadsetStateChanged(event.connectState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RefreshPageDataEvent(RefreshPageDataEvent event) {
        if (event == null) {
            return;
        }
        // Reruns the current query with fromEdit false, so a page refresh never adds to history.
        doSearch(keyword, false);
    }


    private void registerEventBus() {
        // EventBus throws if the same subscriber registers twice, hence the isRegistered guard.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    private void registerMessages() {
        // These five codes must match the list in unregisterMessages, or a listener would outlive
        // the activity.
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
     * This wrapper and the next two do nothing while the fragment is null.
     */
    private void updatePlayingSong(Song song, boolean playing) {
        if (resultFragment != null) {
            resultFragment.updatePlayingState(song, playing);
        }

    }

    private void updateProgressText(int progress, String time) {
        if (resultFragment != null) {
            resultFragment.updateProgress(progress, time);
        }
    }

    private void notifyResultsChanged() {
        if (resultFragment != null) {
            resultFragment.resetProgress();
        }
    }

    private void onHeadsetStateChanged(int connectState) {
        // Acts only while the player is playing. A state of 1 then always returns, and a state of
        // 0 returns if the player is also paused. For example, when playing, not paused and the
        // state is 0, the tick is cancelled and the fragment toggles play and pause.
        if (playerController != null && playerController.isPlaying()) {
            if (playerController.isPaused() && connectState == 0) {
                //under pause state, and disconnected headset, then return.
                return;
            }
            if (playerController.isPlaying() && connectState == 1) {
                // if playing and inserted headset, then return.
                return;
            }

            if (connectState == 0 && playerController.isPlaying()) {
                if (handler != null) {
                    handler.removeMessages(0);
                }

            }
            if (resultFragment != null) {
                resultFragment.togglePlayPause();
            }

        }
    }


    /**
     * Only IME_ACTION_SEARCH searches, and it saves history (fromEdit true). Returning false
     * leaves the default editor handling in place.
     */
    private class QueryEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = searchView.getText().toString();
                hideKeyboard();
                doSearch(keyword, true);
            }
            return false;
        }
    }


    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Setting ALWAYS_HIDDEN overrides the ALWAYS_VISIBLE mode from focusSearchInput, so the
        // keyboard does not come back on later window focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    /**
     * A null or empty query shows the no-result panel without asking the fragment. Otherwise the
     * panel follows the fragment's match count, and both outcomes save the query only when
     * fromEdit is true.
     */
    private void doSearch(String keyword, boolean fromEdit) {
        if (TextUtils.isEmpty(keyword)) {
            showNoResult();
            return;
        }
        List<Song> list = resultFragment.searchSongs(keyword);
        AppLog.logErrorMessage("searchactivity doSearch: " + keyword + " ,size: " + list.size() + " ,isempty: " + TextUtils.isEmpty(keyword));
        if (list.size() == 0) {
            showNoResult();
            if (fromEdit) {
                saveHistory(keyword);
            }
        } else {
            showResults();
            if (fromEdit) {
                saveHistory(keyword);
            }
        }
    }

    /**
     * This method and the next three each make exactly one of the four panels visible and hide the
     * other three.
     */
    private void showNoResult() {
        defaultEmptyLayout.setVisibility(View.GONE);
        contentsLayout.setVisibility(View.GONE);
        noResultLayout.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);
    }

    private void showDefaultEmpty() {
        defaultEmptyLayout.setVisibility(View.VISIBLE);
        contentsLayout.setVisibility(View.GONE);
        noResultLayout.setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);
    }

    private void showResults() {
        defaultEmptyLayout.setVisibility(View.GONE);
        contentsLayout.setVisibility(View.VISIBLE);
        noResultLayout.setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);
    }

    private void showHistory() {
        defaultEmptyLayout.setVisibility(View.GONE);
        contentsLayout.setVisibility(View.GONE);
        noResultLayout.setVisibility(View.GONE);
        historyLayout.setVisibility(View.VISIBLE);
        //add history;
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLayoutParams.setMargins(
                getResources().getDimensionPixelSize(R.dimen.flowlayout_margin),
                getResources().getDimensionPixelSize(R.dimen.flowlayout_margin),
                getResources().getDimensionPixelSize(R.dimen.flowlayout_margin),
                getResources().getDimensionPixelSize(R.dimen.flowlayout_margin));

        if (historyFlowLayout != null) {
            // Clearing first lets repeated calls rebuild the chips without duplicates. The layout
            // is capped at 5 lines.
            historyFlowLayout.removeAllViews();
            historyFlowLayout.setMaxLine(5);
            historyFlowLayout.setGravity(-1);
        }

        if (historyList == null) return;

        // One rounded gray TextView chip is built per history entry, in stored order.
        for (int i = 0; i < historyList.size(); i++) {
            TextView tv_title = new TextView(this);
            tv_title.setPadding(getResources().getDimensionPixelSize(R.dimen.flowlayout_padding_left),
                    getResources().getDimensionPixelSize(R.dimen.flowlayout_padding_top),
                    getResources().getDimensionPixelSize(R.dimen.flowlayout_padding_left),
                    getResources().getDimensionPixelSize(R.dimen.flowlayout_padding_top));
            final String text = historyList.get(i);
            tv_title.setText(text);
            tv_title.setTextColor(getResources().getColor(R.color.gray_color));
            tv_title.setBackgroundResource(R.drawable.bg_gray_circle_btn);
            tv_title.setLayoutParams(mLayoutParams);
            tv_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click searches with fromEdit false, so tapping a chip does not save it
                    // again. setText then fires the watcher, which runs doSearch a second time
                    // with the same text.
                    keyword = text;
                    doSearch(text, false);
                    if (searchView != null) {
                        searchView.setText(text);
                    }
                    AnalyticsLogger.logEvent(SearchActivity.this, "recent_search");
                }
            });
            historyFlowLayout.addView(tv_title, mLayoutParams);
        }
    }

    /**
     * Clears the old list object, then replaces it with a fresh read. A non-empty result shows the
     * history panel, and null or empty shows the default empty panel.
     */
    private void loadHistory() {
        if (historyList != null) {
            historyList.clear();
            historyList = DurationFormatter.getStringList("pref_history_data");
            if (historyList != null && historyList.size() > 0) {
                showHistory();
            } else {
                showDefaultEmpty();
            }
        }

    }

    private void saveHistory(String keyword) {
        // Appends through the shared string-list store, then rereads it. The chips are rebuilt
        // only by the next loadHistory.
        DurationFormatter.addToStringList("pref_history_data", keyword);
        historyList = DurationFormatter.getStringList("pref_history_data");
        for (String s : historyList) {
            AppLog.logErrorMessage("saveHistory: " + s);
        }

    }

    private void clearHistory() {
        // Deletes the stored list, then reloads so the panel switches. If the read returns null or
        // empty, the default empty panel appears.
        DurationFormatter.removeKey("pref_history_data");
        loadHistory();
    }

    private void showClearHistoryDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.clear_history_dialog, null);

        TextView cancelButton = (TextView) view.findViewById(R.id.cancel);
        TextView okButton = (TextView) view.findViewById(R.id.ok);


        // The dialog is shown before the listeners are attached, which works because the buttons
        // were already inflated. Both listeners capture alertDialog to dismiss it.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        alertDialog.show();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Runs after dismiss, so the panel switch happens with the dialog already gone.
                clearHistory();
            }
        });

    }

    private void focusSearchInput() {
        searchView.setFocusable(true);
        searchView.setFocusableInTouchMode(true);
        searchView.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Builds a contacts-permission sheet that cannot be closed by touching outside it. Grant reads
     * the stored "pref_contact_key" flag, which defaults to false. If the flag is true, the denied
     * dialog is shown. Otherwise contactsPermissions are requested with request code 101.
     */
    public void showPermissionDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.permission_request, null);
        if (contentView == null) return;
        TextView title = (TextView) contentView.findViewById(R.id.tv_title);
        TextView desc = (TextView) contentView.findViewById(R.id.tv_desc);
        TextView grant = (TextView) contentView.findViewById(R.id.tv_grant);

        title.setText(getString(R.string.request_permission_contacts_identify_dialog_title));
        desc.setText(getString(R.string.request_permission_contacts_identify_dialog_content));
        grant.setText(getString(R.string.request_permission_contacts_identify_dialog_grant));


        final androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.BaseDialog).setView(contentView).create();
        alertDialog.setCanceledOnTouchOutside(false);
        grant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                boolean isDenied = (Boolean) PreferenceStore.getValue(getApplicationContext(), "acr_new_pref",
                        "pref_contact_key", Boolean.valueOf(false));
                if (isDenied) {
                    PermissionHelper.showPermissionDeniedDialog(SearchActivity.this,
                            getString(R.string.request_permission_contacts_identify_dialog_denied));
                } else {
                    PermissionHelper.requestPermissions(SearchActivity.this, 101,
                            PermissionHelper.contactsPermissions);
                }
            }
        });

        // The window can be null before the dialog is shown. Zero decor padding and MATCH_PARENT
        // width make the sheet span the full screen width at the bottom.
        final Window window = alertDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setWindowAnimations(R.style.dialog_bottom_animation);
            android.view.WindowManager.LayoutParams layoutParams = window
                    .getAttributes();
            layoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false leaves every key, including back, to the default dialog
                // handling.
                return false;
            }
        });
        alertDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ProgressChangedEvent(ProgressChangedSearchEvent event) {
        if (event == null) {
            return;
        }
        seekTo(event.progress);
    }


    public void seekTo(int progress) {
        PlayerController playerController = this.playerController;
        if (playerController == null) return;
        // Converts steps back to milliseconds, so 21 becomes 4,200 ms. The label is updated with
        // progress -1 next to the formatted time.
        final int msec = progress * 200;
        playerController.seekTo(msec);
        updateProgressText(-1, DurationFormatter.formatDuration(msec));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void AudioPlaySearchEvent(AudioPlaySearchEvent event) {
        if (event == null) {
            return;
        }
        playAudio(event);
    }


    /**
     * Chooses among opening a new song, switching songs, pausing, resuming, restarting or
     * stopping, and sets playingStatue to match. Any exception from the player or the row holder
     * is printed and swallowed, and fields set before the throw keep their values.
     */
    public void playAudio(AudioPlaySearchEvent audioPlaySearchEvent) {
        Song song = audioPlaySearchEvent.song;
        SongListAdapter.ItemHolder holder = audioPlaySearchEvent.view;


        if (playerController == null) {
            // The controller is fetched again if it was not set.
            playerController = PlayerController.getInstance(this);
        }
        try {
            Song currentSong = playerController.getCurrentSong();
            if (currentSong == null) {
                song.playingStatue = 1;
                playerController.open(song);
                holder.seekBar.setProgress(0);
            } else if (!TextUtils.equals(currentSong.mUrl, song.mUrl) || currentSong._ID != song._ID) {
                playerController.stop();
                playerController.open(song);
                holder.seekBar.setProgress(0);
                holder.startTime.setText(DurationFormatter.formatDuration(0));
                song.playingStatue = 1;
            } else {
                // For the same song, an expanded row toggles playback. Pausing sets status 2, and
                // when not playing, isPause chooses between resuming and reopening from the start.
                // A collapsed row stops playback with status 0.
                if (song.isExpand) {
                    if (playerController.isPlaying()) {
                        playerController.pause();
                        holder.playingIcon.setImageResource(R.drawable.ic_pause);
                        song.playingStatue = 2;
                    } else {
                        if (audioPlaySearchEvent.isPause) {
                            playerController.start();
                            holder.playingIcon.setImageResource(R.drawable.ic_playing);
                            song.playingStatue = 1;
                        } else {
                            playerController.stop();
                            playerController.open(song);
                            song.playingStatue = 1;
                        }

                    }

                } else {
                    playerController.stop();
                    song.playingStatue = 0;
                    updatePlayingSong(song, true);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
