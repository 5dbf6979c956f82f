/*
 * Shows one page of call recordings in a sticky-header list and lets the user open, search,
 * multi-select and delete them; the page comes from the "current_page" argument. reloadSongs runs
 * the page's database query through a TaskRunner, and setSongs copies the result into the shared
 * songs list, restores the player's current song state and hands the list to SongListAdapter. The
 * songs list is the one that selection, playback updates and deletion all read and change. Only
 * the inbox page loads when its view is built, and only the inbox page with overlay permission
 * pulls online recordings through OnlineAudioMerger with swipe-to-refresh. In that case the
 * refreshing flag blocks a second request until stopRefreshing clears it.
 */
package call.recorder.callrecorder.modules.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.playback.PlayerController;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.external.pinnedlistview.SearchTask;
import call.recorder.callrecorder.external.pinnedlistview.TaskRunner;
import call.recorder.callrecorder.external.stickylistheaders.StickyListHeadersListView;
import call.recorder.callrecorder.modules.audiolist.SongListAdapter;
import call.recorder.callrecorder.modules.main.MergeListFragment.PageType;
import call.recorder.callrecorder.network.download.DownloadManager;
import call.recorder.callrecorder.network.merge.OnlineAudioMerger;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.CommonUtils;
import call.recorder.callrecorder.util.DurationFormatter;
import call.recorder.callrecorder.util.PermissionHelper;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.support.toast.ToastCompat;

public class AudioListFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.MultiChoiceModeListener {

	/**
	 * The list view, assigned in bindViews, so every method that touches it must run after
	 * onCreateView.
	 */
	private StickyListHeadersListView initViews;
	/**
	 * Rows of the current page; it is cleared and refilled rather than replaced, and passed to the
	 * adapter after each change.
	 */
	private List<Song> songs = new ArrayList<>();
	/**
	 * Last search hits; setSongs copies them into songs, so the two lists stay separate objects.
	 */
	private List<Song> searchResults = new ArrayList<>();
	/**
	 * Songs checked in action mode, kept free of duplicates and emptied when the mode ends.
	 */
	private List<Song> selectedSongs = new ArrayList<>();
	private PageType currentPage = PageType.INBOX_PAGE;
	private Activity activity;
	/**
	 * Set in onCreateActionMode and nulled in onDestroyActionMode, so finishActionMode does
	 * nothing outside selection.
	 */
	private ActionMode actionMode;
	private SongListAdapter adapter;
	/**
	 * Created lazily by reloadSongs; cancelled and dropped in onDestroy.
	 */
	private TaskRunner taskQueue = null;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Set when an online list request starts and cleared only by stopRefreshing; it stops
	 * syncRecordings, showRefreshing and the swipe listener from starting overlapping requests.
	 */
	private boolean refreshing = false;
	/**
	 * Recomputed only when scrolling comes to rest; true when the last position is visible, and
	 * updatePlayingState uses it to keep the list at its end.
	 */
	private boolean atBottom = false;
	private RelativeLayout removeTipLayout;
	private TextView tipContent;
	private ImageView cancelButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// If the bundle lacks the key, currentPage becomes null and setSongs then ignores
			// every result.
			currentPage = (PageType) args.getSerializable("current_page");
		}
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_audio_page, container, false);
		bindViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen ends any selection, so onDestroyActionMode resets the song flags and
		// clears the checked list.
		finishActionMode();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The pending background query is cancelled so it is not left running after the fragment
		// goes away.
		if (taskQueue != null) {
			taskQueue.cancel(true);
			taskQueue = null;
		}
		// Listeners are detached so the list no longer calls back into this fragment.
		initViews.setMultiChoiceModeListener(null);
		initViews.setOnItemClickListener(null);

		if (songs != null) {
			songs.clear();
		}
		if (searchResults != null) {
			searchResults.clear();
		}
		if (selectedSongs != null) {
			selectedSongs.clear();
		}
		if (adapter != null) {
			adapter.release();
		}
		// Besides hiding the spinner, this clears the refreshing flag.
		stopRefreshing();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// The result is only logged; below API 23 the overlay check is skipped and the outcome
			// is always logged as refused.
			case 1000:
				// SYSTEM_ALERT_WINDOW权限请求结果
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
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Kept so finishActionMode can close the mode from onPause or from the delete dialog.
		this.actionMode = mode;
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.action_mode_delete, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Every row is disabled and collapsed while selecting; false is returned because the menu
		// itself is unchanged.
		applySongState(false, false);
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_select_all:
				// Toggles the selection: when every row is checked it unchecks them all, otherwise
				// it checks them all.
				selectAll(!isAllSelected());
				return true;
			case R.id.action_delete:
				showDeleteDialog();
				return true;
		}
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		if (!selectedSongs.isEmpty()) {
			selectedSongs.clear();
		}

		// Restores every song to unchecked, not recycle-marked and enabled, undoing
		// onItemCheckedStateChanged and onPrepareActionMode.
		for (Song e : songs) {
			e.mDelete = false;
			e.mIsRecycle = 0;
			e.mIsEnable = true;
		}
		adapter.setSongs(songs);
		actionMode = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int headerCount = initViews.getHeaderViewsCount();
		// Header views shift list positions: with one header, position 3 maps to song index 2,
		// while positions before the headers are used unchanged.
		int realPosition = position >= headerCount ? position - headerCount : position;
		Song song = (Song) adapter.getItem(realPosition);
		// An empty mUrl leaves nothing to play, so the load status decides the action: 1 shows the
		// downloading tip, 2 or 3 restarts the downloader when the network is up, and any other
		// value does nothing.
		if (TextUtils.isEmpty(song.mUrl)) {
			if (song.mLoadStatue == 1) {
				ToastCompat.makeText(getActivity(), getString(R.string.text_down_loading_tip), Toast.LENGTH_SHORT).show();
			} else if (song.mLoadStatue == 2 || song.mLoadStatue == 3) {
				if (CommonUtils.isNetworkAvailable(activity)) {
					DownloadManager.getInstance(activity).startDownload(true);
				} else {
					ToastCompat.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			// Only a song with a file is marked expanded and opened in the details screen.
			song.isExpand = true;
			Intent intent = new Intent();
			intent.putExtra("current_click_song", song);
			intent.putExtra("current_page", currentPage);
			PlayerController controller = PlayerController.getInstance(getActivity());
			// The playing state is read before pausing, so the details screen learns that earlier
			// playback was running.
			boolean isPlaying = controller != null && controller.isPlaying();
			if (controller != null && isPlaying) {
				controller.pause(); //停止掉上一条播放
			}
			intent.putExtra("is_playing", isPlaying);
			// CLEAR_TOP brings an already running details activity to the front instead of
			// stacking another copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(getActivity().getApplicationContext(), DetailsAudioFileActivity.class);
			startActivityTracked(this, intent);
			AnalyticsLogger.logEvent(activity, "list_to_detail");
		}
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		// here you can do something when items are selected/de-selected,
		// such as update the title in the CAB
		int headerCount = initViews.getHeaderViewsCount();
		int realPosition = position >= headerCount ? position - headerCount : position;
		Song selectSong = (Song) adapter.getItem(realPosition);
		// mIsRecycle becomes 1 on both check and uncheck; only onDestroyActionMode sets it back to
		// 0.
		selectSong.mDelete = checked;
		selectSong.mIsRecycle = 1;
		adapter.notifyDataSetChanged();
		if (checked) {
			if (!selectedSongs.contains(selectSong)) {
				selectedSongs.add(selectSong);
			}
		} else {
			if (selectedSongs.contains(selectSong)) {
				selectedSongs.remove(selectSong);
			}
		}
		int totalNum = songs.size();
		// The title shows checked songs over all songs, for example "3/10".
		mode.setTitle(selectedSongs.size() + "/" + totalNum);
	}

	protected void bindViews(View view) {
		initViews = (StickyListHeadersListView) view.findViewById(R.id.list_view);
		initViews.setOnItemClickListener(this);
		// In modal multiple-choice mode a long press starts action mode, which is handled by this
		// class's MultiChoiceModeListener methods.
		initViews.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		initViews.setMultiChoiceModeListener(this);
		initViews.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// getCount includes header and footer views, so the final list position is
					// always count minus one.
					if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
						atBottom = true;
					} else {
						atBottom = false;
					}
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {

			}
		});
		adapter = new SongListAdapter(activity);
		initViews.setAdapter(adapter);
		if (PageType.INBOX_PAGE == currentPage) {
			reloadSongs();
		}

		removeTipLayout = (RelativeLayout) view.findViewById(R.id.rl_remove_tip);
		tipContent = (TextView) view.findViewById(R.id.tv_tip_content);
		cancelButton = (ImageView) view.findViewById(R.id.iv_cancel);

		if (currentPage == PageType.INBOX_PAGE) {
			// The conflict tip shows on the inbox only if it was never dismissed, a checked app is
			// installed and overlay permission is missing; closing it stores false, so it does not
			// come back.
			boolean isShowConflictTip = (boolean) PreferenceStore.getValue(activity.getApplicationContext(), "pref_is_show_other_app_conflict_tip", true);
			if (isShowConflictTip && CommonUtils.hasInstalledCheckedApp(activity.getApplicationContext()) && (!DurationFormatter.canDrawOverlays(AudioListFragment.this.getActivity()))) {
				removeTipLayout.setVisibility(View.VISIBLE);
				tipContent.setText(getString(R.string.remove_other_app_tip));
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeTipLayout.setVisibility(View.GONE);
						PreferenceStore.putValue(activity.getApplicationContext(), "pref_is_show_other_app_conflict_tip", false);
					}
				});
			}
		}

		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
		swipeLayout.setColorSchemeColors(Color.RED);
		// The pull needed to trigger a refresh is set to 300 pixels.
		swipeLayout.setDistanceToTriggerSync(300);
		swipeLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
		swipeLayout.setSize(SwipeRefreshLayout.LARGE);

		// Online sync and pull-to-refresh exist only for the inbox with overlay permission; in
		// every other case swiping is disabled.
		if (PageType.INBOX_PAGE == currentPage && DurationFormatter.canDrawOverlays(AudioListFragment.this.getActivity())) {
			syncRecordings(true);
			swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					String area = MmkvPrefs.get("pref_login_area", "");
					String number = MmkvPrefs.get("pref_login_number", "");
					// The flag is taken before the checks, so both failure branches must call
					// stopRefreshing to release it; on success it stays set until stopRefreshing
					// is called from outside.
					if (refreshing) {
						return;
					} else {
						refreshing = true;
					}
					if (TextUtils.isEmpty(area) || TextUtils.isEmpty(number)) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastCompat.makeText(getActivity(), getString(R.string.text_refresh_data_tip), Toast.LENGTH_SHORT).show();
								stopRefreshing();
							}
						});
					} else if (!CommonUtils.isNetworkAvailable(getActivity())) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastCompat.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
								stopRefreshing();
							}
						});
					} else {
						// A pulled refresh sends the same request as the first sync, with true.
						OnlineAudioMerger.getInstance(getActivity()).requestAudioList(true);
					}
				}
			});
		} else {
			swipeLayout.setEnabled(false);
		}
	}

	public void syncRecordings(boolean first) {
		// Skipped while a request is running or the screen is gone; without a login area and
		// number, network access or storage permission it returns silently and leaves the flag
		// false.
		if (swipeLayout == null || refreshing || activity == null || activity.isFinishing()) {
			return;
		}

		String area = MmkvPrefs.get("pref_login_area", "");
		String number = MmkvPrefs.get("pref_login_number", "");
		if (!TextUtils.isEmpty(area) && !TextUtils.isEmpty(number) && CommonUtils.isNetworkAvailable(getActivity()) && PermissionHelper.hasPermissions(getActivity(), PermissionHelper.storagePermissions)) {
			swipeLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			swipeLayout.setRefreshing(true);
			refreshing = true;
			OnlineAudioMerger.getInstance(getActivity()).requestAudioList(first);
		}
	}

	/**
	 * Runs the same checks as syncRecordings but only shows the spinner and sets the flag, without
	 * sending a request.
	 */
	public void showRefreshing() {
		if (swipeLayout == null || refreshing || activity == null || activity.isFinishing()) {
			return;
		}
		String area = MmkvPrefs.get("pref_login_area", "");
		String number = MmkvPrefs.get("pref_login_number", "");
		if (!TextUtils.isEmpty(area) && !TextUtils.isEmpty(number) && CommonUtils.isNetworkAvailable(getActivity()) && PermissionHelper.hasPermissions(getActivity(), PermissionHelper.storagePermissions)) {
			swipeLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			swipeLayout.setRefreshing(true);
			refreshing = true;
		}
	}

	public void stopRefreshing() {
		// The spinner is hidden only when it is showing and the activity is known, but the flag is
		// always cleared.
		if (swipeLayout != null && swipeLayout.isRefreshing()) {
			if (activity != null) {
				swipeLayout.setRefreshing(false);
			}
		}
		refreshing = false;
	}

	public void finishActionMode() {
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	/********************搜索功能********************/

	public List<Song> searchSongs(String value) {
		// Hits go through searchResults into songs, so the list shows only matches; the caller
		// gets the list the query returned.
		searchResults.clear();
		List<Song> searchRet = RecordDao.searchSongs(getActivity(), value);
		searchResults.addAll(searchRet);
		setSongs(searchResults);
		return searchRet;
	}

	public void updateProgress(int progress, String time) {
		try {
			SongListAdapter.ItemHolder playingHolder = adapter.getPlayingHolder();
			if (playingHolder != null) {
				// A progress of -1 leaves the seek bar alone and updates only the elapsed time
				// text.
				if (progress != -1) {
					playingHolder.seekBar.setProgress(progress);
				}
				playingHolder.startTime.setText(time);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void resetProgress() {
		try {
			SongListAdapter.ItemHolder playingHolder = adapter.getPlayingHolder();
			if (playingHolder != null) {
				playingHolder.seekBar.setProgress(0);
				playingHolder.startTime.setText(DurationFormatter.formatDuration(0));
				// Resets the playing row to zero progress, zero elapsed time and the ic_pause
				// icon.
				playingHolder.playingIcon.setImageResource(R.drawable.ic_pause);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void togglePlayPause() {
		try {
			SongListAdapter.ItemHolder playingHolder = adapter.getPlayingHolder();
			if (playingHolder != null) {
				// Clicking the icon sends play or pause through the adapter's own click handling.
				playingHolder.playingIcon.performClick();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updatePlayingState(Song song, boolean refresh) {
		// A row matches only when both mUrl and _ID equal the given song's. The match takes that
		// song's playing and expanded state, and every other row is set to 0 and collapsed. A null
		// song resets all rows.
		if (activity != null && !activity.isFinishing() && adapter != null && initViews != null) {
			//不是当前点击的播放需要修改状态
			List<Song> updateSong = new ArrayList<>();
			for (Song song1 : songs) {
				if (song == null) {
					song1.playingStatue = 0;
					song1.isExpand = false;
				} else {
					if (TextUtils.equals(song.mUrl, song1.mUrl) && song._ID == song1._ID) {
						song1.playingStatue = song.playingStatue;
						song1.isExpand = song.isExpand;
					} else {
						song1.playingStatue = 0;
						song1.isExpand = false;
					}
				}
				updateSong.add(song1);
			}
			songs.clear();
			songs.addAll(updateSong);
			if (adapter != null) {
				// With refresh the adapter is given the list again; without it,
				// replaceSongsQuietly is used instead.
				if (refresh) {
					adapter.setSongs(songs);
					if (atBottom) {
						// When the list rests at its end and the updated song is the last element,
						// the last adapter row is selected again so it stays in view.
						int index = songs.indexOf(song);
						if (index == songs.size() - 1) {
							initViews.setSelection(adapter.getCount() - 1);
						}
					}
				} else {
					adapter.replaceSongsQuietly(songs);
				}
			}
		}
	}

	public void reloadSongs() {
		// Without storage permission, or with a finishing activity, nothing is queried and the
		// list is left as it is.
		if (activity == null || activity.isFinishing() || !PermissionHelper.hasPermissions(activity.getApplicationContext(), PermissionHelper.storagePermissions)) {
			return;
		}
		if (taskQueue == null)
			taskQueue = new TaskRunner();
		// queryPageSongs runs in doInBackground and its result is applied in onPostExecute; a null
		// result is ignored.
		SearchTask task = (new SearchTask<Void, Void, List<Song>>() {
			@Override
			public List<Song> doInBackground(Void... params) {
				return queryPageSongs();
			}

			@Override
			public void onPostExecute(List<Song> result) {
				super.onPostExecute(result);
				if (result == null) {
					return;
				}
				setSongs(result);
			}

		});
		taskQueue.execute(task);
	}

	private void setSongs(List<Song> data) {
		// Any missing precondition, including a null currentPage, drops the data without changing
		// the shown list.
		if (data == null || activity == null || activity.isFinishing() || !PermissionHelper.hasPermissions(activity.getApplicationContext(), PermissionHelper.storagePermissions) || currentPage == null || adapter == null) {
			return;
		}
		try {
			songs.clear();
			songs.addAll(data);
			// The player's current song gets its state back before display, so a reload does not
			// lose the playing row.
			syncPlayingSong();
			adapter.setSongs(songs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void syncPlayingSong() {
		try {
			PlayerController controller = PlayerController.getInstance(activity);
			Song song = controller.getCurrentSong();
			// Applies only while the player is playing or paused; playingStatue becomes 1 when
			// playing and 2 when paused.
			if (song != null && (controller.isPlaying() || controller.isPaused())) {
				for (Song e : songs) {
					if (TextUtils.equals(e.mUrl, song.mUrl) && e._ID == song._ID) {
						int index = songs.indexOf(e);
						e.isExpand = song.isExpand;
						e.playingStatue = controller.isPlaying() ? 1 : controller.isPaused() ? 2 : 0;
						songs.set(index, e);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private List<Song> queryPageSongs() {
		List<Song> list = new ArrayList<>();
		// An empty list is returned when the activity is gone or storage permission is missing.
		if (activity == null || activity.isFinishing()) {
			return list;
		}
		list.clear();
		if (!PermissionHelper.hasPermissions(activity.getApplicationContext(), PermissionHelper.storagePermissions)) {
			return list;
		}
		try {
			// The page type selects the query; an exception leaves the list empty, because each
			// query adds all rows at once.
			switch (currentPage) {
				case INBOX_PAGE:
					list.addAll(RecordDao.getActiveSongs(activity.getApplicationContext()));
					break;
				case INCALL_PAGE:
					list.addAll(RecordDao.getIncomingSongs(activity.getApplicationContext()));
					break;
				case OUTCALL_PAGE:
					list.addAll(RecordDao.getOutgoingSongs(activity.getApplicationContext()));
					break;
				case FAVORITE_PAGE:
					list.addAll(RecordDao.getFavoriteSongs(activity.getApplicationContext()));
					break;
				case CROP_PAGE:
					list.addAll(RecordDao.getEditedSongs(getActivity()));
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private void showDeleteDialog() {
		View v = LayoutInflater.from(activity).inflate(R.layout.delete_confirm_dialog, null);
		TextView ok = (TextView) v.findViewById(R.id.ok);
		TextView cancel = (TextView) v.findViewById(R.id.cancel);

		final AlertDialog dialog = new AlertDialog.Builder(activity).setView(v).create();

		// Touching outside cannot close the dialog; every dismissal, through ok or cancel, ends
		// action mode through the dismiss listener.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (!selectedSongs.isEmpty()) {
					// Checked songs leave the shown list first, and then their database records
					// are flagged.
					songs.removeAll(selectedSongs);
					adapter.setSongs(songs);
					moveToRecycle();
					AnalyticsLogger.logEvent(activity, "list_deleted");
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finishActionMode();
			}
		});
	}

	private void selectAll(boolean checked) {
		int headerCount = initViews.getHeaderViewsCount();
		for (int i = 0; headerCount >= 0 && i < songs.size(); i++) {
			// Checked positions are offset by the header count, and each setItemChecked call runs
			// onItemCheckedStateChanged, which keeps selectedSongs in step.
			initViews.setItemChecked(headerCount + i, checked);
		}
	}

	private boolean isAllSelected() {
		int checkItemCount = initViews.getCheckedItemCount();
		int total = songs.size();
		// Compares the list view's checked count with the number of songs.
		return checkItemCount == (total);
	}

	private boolean hasRecordingInfo(Song song) {
		// Both RecordingUrl and CallUUID must be non-empty.
		if (!TextUtils.isEmpty(song.RecordingUrl) && !TextUtils.isEmpty(song.CallUUID)) {
			return true;
		}
		return false;
	}

	private void moveToRecycle() {
		if (!selectedSongs.isEmpty()) {
			for (Song song : selectedSongs) {
				ContentValues values = new ContentValues();
				// Records are only flagged with is_recycle 1 and are not deleted.
				values.put("is_recycle", 1);
				String[] whereArgs;
				String whereCause;
				// Songs with recording info flag every row that shares either their uuid or their
				// recording url; the others are matched by file_url alone.
				if (hasRecordingInfo(song)) {
					whereArgs = new String[]{song.CallUUID, song.RecordingUrl};
					whereCause = "rec_uuid=? or rec_url=?";
				} else {
					whereArgs = new String[]{song.mUrl};
					whereCause = "file_url=? ";
				}
				RecordDao.updateRecords(getActivity(), "Song", values, whereCause, whereArgs);
			}
		}
	}

	private void applySongState(boolean enabled, boolean isExpand) {
		// An empty or null list leaves the adapter untouched.
		if (songs != null && songs.size() > 0) {
			for (Song e : songs) {
				e.mIsEnable = enabled;
				e.isExpand = isExpand;
			}
			adapter.setSongs(songs);
		}
	}

	// Logs the call through SafeDK before starting the activity; a null intent is ignored.
	public static void startActivityTracked(AudioListFragment fragment, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Lcall/recorder/callrecorder/modules/main/a;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		fragment.startActivity(intent);
	}
}
