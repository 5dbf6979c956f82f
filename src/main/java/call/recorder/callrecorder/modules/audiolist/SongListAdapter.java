/*
 * Binds a list of call recordings with date headers to item views, and handles each row's
 * playback, favorite, delete, call, details and rename actions. getView fills an ItemHolder from a
 * Song and wires its clicks. Playback and expansion requests are not handled here; they are posted
 * on the EventBus as events that carry the song and its holder. The holder bound to the playing
 * song is kept in playingHolder so outside code can update its progress. Database changes go
 * through RecordDao, matching a record by call UUID or recording URL when both are set and by file
 * URL otherwise, then post a refresh event. Renaming uses one dialog built on first use, whose
 * text changes run background contact searches shown in a popup under the field, with the
 * suppressSearch flag skipping the search caused by text set in code.
 */
package call.recorder.callrecorder.modules.audiolist;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.playback.PlayerController;
import call.recorder.callrecorder.commons.views.ScrollableSeekBar;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.song.ContactLookup;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.dao.entity.ContactObject;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.external.pinnedlistview.SearchTask;
import call.recorder.callrecorder.external.pinnedlistview.TaskRunner;
import call.recorder.callrecorder.external.stickylistheaders.StickyHeaderAdapter;
import call.recorder.callrecorder.external.views.EditTextPreIme;
import call.recorder.callrecorder.external.views.ToastHelper;
import call.recorder.callrecorder.modules.event.AudioPlaySearchEvent;
import call.recorder.callrecorder.modules.event.MediaPlayerEvent;
import call.recorder.callrecorder.modules.event.ProgressChangedSearchEvent;
import call.recorder.callrecorder.modules.event.RefreshPageDataEvent;
import call.recorder.callrecorder.modules.event.ScrollableViewPagerEvent;
import call.recorder.callrecorder.modules.main.DetailsAudioFileActivity;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.modules.main.SearchActivity;
import call.recorder.callrecorder.network.download.DownloadManager;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.AppLog;
import call.recorder.callrecorder.util.CallIntents;
import call.recorder.callrecorder.util.CommonUtils;
import call.recorder.callrecorder.util.DurationFormatter;
import call.recorder.callrecorder.util.PermissionHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.safedk.android.utils.Logger;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import me.drakeet.support.toast.ToastCompat;

/**
 * One adapter instance is the seek-bar listener for every row, so its callbacks act on whichever
 * bar the user touches rather than on a particular song; they only post events and never touch the
 * player directly.
 */
public class SongListAdapter extends BaseAdapter implements SeekBar.OnSeekBarChangeListener, StickyHeaderAdapter {

    /**
     * Holder of the row whose song had playing status 1 or 2 at its last bind. getView sets it
     * there and clears it when that same holder is rebound to a song with any other status, so a
     * recycled holder now showing an idle song is not left here.
     */
    private ItemHolder playingHolder;


    /**
     * Returns null when no bound row has status 1 or 2. Callers update its public seekBar,
     * startTime and playingIcon fields directly.
     */
    public ItemHolder getPlayingHolder() {
        return playingHolder;
    }

    private Activity activity;
    private List<Song> songs;
    private LayoutInflater inflater;
    /**
     * Read once at construction from DurationFormatter.isMergeUser. When true, rows show the
     * rename icon and never the call button, and the download icons are left as the download state
     * set them.
     */
    private boolean showEditNameOnly;
    /**
     * The initial value is overwritten by the stored preference on each favorite click before it
     * is read.
     */
    private boolean showFavoriteTips = true;

    public SongListAdapter(Activity activity) {
        this.activity = activity;
        songs = new ArrayList<>();
        inflater = LayoutInflater.from(activity);
        showEditNameOnly = DurationFormatter.isMergeUser(activity);
    }

    /**
     * Copies the given list into the adapter's own list instead of keeping the caller's reference,
     * so later changes to the caller's list do not reach the adapter. Null leaves the adapter
     * empty. Observers are notified afterwards so the list rebinds its rows.
     */
    public void setSongs(List<Song> songs) {
        if (this.songs == null) {
            this.songs = new ArrayList<Song>();
        }
        this.songs.clear();
        if (songs != null) {
            this.songs.addAll(songs);
        }
        notifyDataSetChanged();
    }

    /**
     * Cancels the contact search runner, closes the rename dialog and suggestion popup when shown,
     * and empties the suggestions. Dismissing the dialog also runs its dismiss listener, which
     * resets the rename state. The dialog object and its listeners stay in their fields.
     */
    public void release() {
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        if (editDialog != null && editDialog.isShowing()) {
            editDialog.dismiss();
        }
        if (suggestionPopup != null && suggestionPopup.isShowing()) {
            suggestionPopup.dismiss();
        }
        searchTask = null;
        if (suggestions != null) {
            suggestions.clear();
        }
    }

    /**
     * Replaces the data without notifying observers.
     * @param songs
     */
    public void replaceSongsQuietly(List<Song> songs) {
        // Performs the same copy as setSongs but without notifyDataSetChanged, so the caller must
        // notify before the list next lays out or the ListView sees a count that changed without
        // notice.
        if (this.songs == null) {
            this.songs = new ArrayList<Song>();
        }
        this.songs.clear();
        if (songs != null) {
            this.songs.addAll(songs);
        }
    }

    /**
     * A null list counts as empty.
     */
    @Override
    public int getCount() {
        return songs != null ? songs.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return songs.get(i);
    }

    /**
     * The position is used as the id, so ids do not follow a song when the list changes.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Reuses the ItemHolder cached in a recycled view's tag, so states and listeners are
     * reassigned on each bind and anything left unset would keep the previous row's value. The
     * click listeners are anonymous classes that capture the current song and holder, so they are
     * replaced on every bind.
     */
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        final ItemHolder holder;

        if (view == null) {
            // Inflated without attaching, leaving it to the ListView to add the view.
            view = inflater.inflate(R.layout.item_audio_list, viewGroup, false);
            holder = new ItemHolder();
            holder.headImage = view.findViewById(R.id.head_img);
            holder.title = view.findViewById(R.id.title);
            holder.time = view.findViewById(R.id.time);
            holder.duration = view.findViewById(R.id.duration);
            holder.favoriteButton = view.findViewById(R.id.favorite);
            holder.callInOutIcon = view.findViewById(R.id.call_in_out);
            holder.note = view.findViewById(R.id.note_tv);
            holder.recordedChannelIcon = view.findViewById(R.id.recorded_channel);
            holder.makeCallButton = view.findViewById(R.id.make_call_img);
            holder.fileSize = view.findViewById(R.id.tv_file_size);
            holder.topLayout = view.findViewById(R.id.rl_top);
            holder.playingIcon = view.findViewById(R.id.playing_img);
            holder.downloadFailedIcon = view.findViewById(R.id.download_failed_img);
            holder.downloadLoadingIcon = view.findViewById(R.id.download_loading_img);
            holder.editNameIcon = view.findViewById(R.id.edit_name_img);

            holder.expandLayout = view.findViewById(R.id.rl_expand);
            holder.startTime = view.findViewById(R.id.tv_start_time);
            holder.endTime = view.findViewById(R.id.tv_end_time);
            holder.seekBar = view.findViewById(R.id.seek_bar_controls);

            holder.deleteIcon = view.findViewById(R.id.iv_delete);
            holder.moreIcon = view.findViewById(R.id.iv_more);
            holder.playBackIcon = view.findViewById(R.id.iv_play_back);
            holder.playForwardIcon = view.findViewById(R.id.iv_play_forward);
            // Storing the holder in the tag lets recycled views skip all the findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }


        // Position i indexes the adapter's own copy of the list.
        final Song song = songs.get(i);

        // Expanded rows get a grey top bar and show the playback controls. The seek bar only
        // accepts drags while the row is expanded.
        holder.topLayout.setBackgroundColor(song.isExpand ? activity.getResources().getColor(R.color.grey) : (activity.getResources().getColor(R.color.white)));
        holder.expandLayout.setVisibility(song.isExpand ? View.VISIBLE : View.GONE);
        holder.startTime.setText(DurationFormatter.formatDuration(0));
        holder.endTime.setText(DurationFormatter.formatDuration(song.RecordingDuration));
        // the seek bar counts in steps of 200 ms
        holder.seekBar.setMax(song.RecordingDuration / 200);
        // The same listener serves every row; see onProgressChanged below.
        holder.seekBar.setOnSeekBarChangeListener(this);
        holder.seekBar.setEnabled(song.isExpand);
        // The download-failed icon never takes clicks; it only shows state.
        holder.downloadFailedIcon.setClickable(false);
        holder.downloadFailedIcon.setEnabled(false);

        // For status 1 or 2 the progress comes from the shared PlayerController position: at 15000
        // ms the bar shows 15000 / 200 = 75 and the start time reads 15000 ms. Status 1 shows the
        // playing drawable and status 2 the pause drawable.
        if (song.playingStatue == 1 || song.playingStatue == 2) {
            int currentPosition = PlayerController.getInstance(activity).getCurrentPosition();
            int progress = currentPosition / 200;
            holder.seekBar.setProgress(progress);
            holder.startTime.setText(DurationFormatter.formatDuration(currentPosition));
            holder.playingIcon.setImageResource(song.playingStatue != 2 ? R.drawable.ic_playing : R.drawable.ic_pause);
            playingHolder = holder;
        } else {
            holder.playingIcon.setImageResource(R.drawable.ic_pause);
            holder.seekBar.setProgress(0);
            if (playingHolder == holder) {
                playingHolder = null;
            }
        }

        // When the local file exists the head image becomes the tap target. Otherwise status 1
        // shows the rotating loading icon, and any other status shows the failure icon, which
        // stays invisible but keeps its space when the song is marked mDelete.
        if (!TextUtils.isEmpty(song.mUrl) && new File(song.mUrl).exists()) {
            holder.headImage.setVisibility(View.VISIBLE);
            holder.headImage.setEnabled(song.mIsEnable);
            holder.headImage.setClickable(song.mIsEnable);
            holder.downloadFailedIcon.setVisibility(View.GONE);
            holder.downloadLoadingIcon.clearAnimation();
            holder.downloadLoadingIcon.setVisibility(View.GONE);
        } else {
            if (song.mLoadStatue == 1) {
                holder.headImage.setVisibility(View.GONE);
                holder.headImage.setEnabled(false);
                holder.headImage.setClickable(false);
                holder.downloadFailedIcon.setVisibility(View.GONE);
                // The animation is loaded on each bind and attached before it is started. The
                // other branches clear it, so a recycled row stops spinning.
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.download_loading_center_rotate_anim);
                holder.downloadLoadingIcon.setAnimation(anim);
                holder.downloadLoadingIcon.setVisibility(View.VISIBLE);
                holder.downloadLoadingIcon.startAnimation(anim);
            } else {
                holder.headImage.setVisibility(View.GONE);
                holder.headImage.setEnabled(false);
                holder.headImage.setClickable(false);
                holder.downloadLoadingIcon.clearAnimation();
                holder.downloadLoadingIcon.setVisibility(View.GONE);
                holder.downloadFailedIcon.setVisibility(song.mDelete ? View.INVISIBLE : View.VISIBLE);
            }
        }

        // This block runs after the download block. Outside the showEditNameOnly mode it hides
        // both download icons again, so they can only show in that mode.
        if (showEditNameOnly) {
            holder.editNameIcon.setVisibility(View.VISIBLE);
            holder.makeCallButton.setVisibility(View.GONE);
        } else {
            holder.downloadLoadingIcon.setVisibility(View.GONE);
            holder.downloadFailedIcon.setVisibility(View.GONE);
            // Channel 0 with a phone number that is neither empty nor the unknown-number string
            // shows the call button. The rename icon is visible exactly when the call button is
            // hidden, so each row shows one of the two in both modes.
            if (song.mRecorderChannel == 0) {
                holder.makeCallButton.setVisibility(song.mRecorderChannel == 0 && !TextUtils.isEmpty(song.mPhoneNumber) && !TextUtils.equals(song.mPhoneNumber, activity.getString(R.string.unknow)) ? View.VISIBLE : View.GONE);
                holder.editNameIcon.setVisibility(holder.makeCallButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            } else {
                holder.makeCallButton.setVisibility(View.GONE);
                holder.editNameIcon.setVisibility(View.VISIBLE);
            }
        }

        // The head-image listener is set only for enabled songs. With no URL it reports a running
        // download for status 1, or for status 2 or 3 restarts downloads when the network is up.
        // With a URL it flips isExpand and posts an AudioPlaySearchEvent carrying the song and
        // this holder. This check tests only that the URL is non-empty, not that the file exists.
        if (song.mIsEnable) {
            holder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.isEmpty(song.mUrl)) {
                        if (song.mLoadStatue == 1) {
                            ToastCompat.makeText(activity, activity.getString(R.string.text_down_loading_tip), Toast.LENGTH_SHORT).show();
                        } else if (song.mLoadStatue == 2 || song.mLoadStatue == 3) {
                            if (CommonUtils.isNetworkAvailable(activity)) {
                                // No song is passed here; the shared DownloadManager is simply
                                // asked to start.
                                DownloadManager.getInstance(activity).startDownload(true);
                            } else {
                                ToastCompat.makeText(activity, activity.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                            }
                        }
                        return;
                    } else {
                        song.isExpand = !song.isExpand;
                        AudioPlaySearchEvent event = new AudioPlaySearchEvent();
                        event.song = song;
                        event.view = holder;
                        EventBus.getDefault().post(event);
                    }
                }
            });
        }

        // Play-icon clicks post the same event type with isPause set, which distinguishes them
        // from head-image taps that toggle expansion.
        holder.playingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent(activity, "list_play_icon_click");
                AudioPlaySearchEvent event = new AudioPlaySearchEvent();
                event.song = song;
                event.view = holder;
                event.isPause = true;
                EventBus.getDefault().post(event);
            }
        });

        // editingSong is set first so the dialog edits this row. Without contacts permissions the
        // dialog is not opened, and only a MainActivity or SearchActivity host shows its
        // permission dialog instead.
        holder.editNameIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent(activity, "list_rename");
                editingSong = song;

                if(PermissionHelper.hasPermissions(activity,PermissionHelper.contactsPermissions)) {
                    showRenameDialog();
                } else {
                    if (activity != null) {
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).showPermissionDialog();
                        }
                        if (activity instanceof SearchActivity) {
                            ((SearchActivity) activity).showPermissionDialog();
                        }
                    }
                }
            }
        });

        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetails(song);
            }
        });

        // The skip buttons move the shared player by 15 seconds and update this row's bar and time
        // directly.
        holder.playBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playBack2(holder);
            }
        });

        holder.playForwardIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playForward2(holder, song.RecordingDuration);
            }
        });

        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDelete(song);
            }
        });

        holder.makeCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callNumber(song.mPhoneNumber);
                AnalyticsLogger.logEvent(activity, "system_dial_from_list");

            }
        });

        // Toggles only between statuses 0 and 1; any other value is left as is, but the tip check
        // still runs. The in-memory song and icon change regardless of whether the database update
        // succeeds.
        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (song.mFavoriteStatus == 0) {
                    song.mFavoriteStatus = 1;
                    updateFavorite(song, song.mFavoriteStatus);
                    holder.favoriteButton.setImageResource(R.drawable.ic_main_voice_faverite);
                    AnalyticsLogger.logEvent(activity, "list_add_favor");
                } else if (song.mFavoriteStatus == 1) {
                    song.mFavoriteStatus = 0;
                    updateFavorite(song, song.mFavoriteStatus);
                    holder.favoriteButton.setImageResource(R.drawable.ic_favorite_line_gray);
                    AnalyticsLogger.logEvent(activity, "list_remove_favor");
                }

                // The tip dialog appears on the first favorite click only: the stored flag
                // defaults to true and is written false right after the dialog shows.
                showFavoriteTips = (Boolean) PreferenceStore.getValue(activity, "is_show_favorites_tips", Boolean.valueOf(true));
                if (showFavoriteTips) {
                    showFavoriteTipDialog();
                    PreferenceStore.putValue(activity, "is_show_favorites_tips", Boolean.valueOf(false));
                }
            }
        });

        // Disabled songs keep their listeners, but these views neither take clicks nor look
        // enabled.
        holder.makeCallButton.setClickable(song.mIsEnable);
        holder.makeCallButton.setEnabled(song.mIsEnable);
        holder.favoriteButton.setClickable(song.mIsEnable);
        holder.favoriteButton.setEnabled(song.mIsEnable);
        holder.editNameIcon.setClickable(song.mIsEnable);
        holder.editNameIcon.setEnabled(song.mIsEnable);
        holder.seekBar.clearFocus();

        if (!TextUtils.isEmpty(song.mAudioFileNote)) {
            holder.note.setVisibility(View.VISIBLE);
            holder.note.setText(song.mAudioFileNote);

        } else {
            holder.note.setText("");
            holder.note.setVisibility(View.GONE);
        }
        // Reset on every bind because the favorite click changes the icon in place on the recycled
        // view.
        holder.favoriteButton.setImageResource(song.mFavoriteStatus == 1 ? R.drawable.ic_main_voice_faverite : R.drawable.ic_favorite_line_gray);
        holder.duration.setText("(" + DurationFormatter.formatDuration(song.RecordingDuration) + ")");
        holder.fileSize.setText(StoragePaths.formatFileSize(song.mSize));

        // mDateAdded holds seconds; the long literal keeps the millisecond product in long
        // arithmetic.
        String date = CommonUtils.formatTime(song.mDateAdded * 1000L);
        String name = song.mDisplayName;
        holder.title.setText(name);
        holder.time.setText(date);

        // Value 2 gets its own red icon, and any value other than 0, 1 or 2 falls back to the
        // outgoing icon.
        if (song.mPhoneIsIncoming == 1) {
            holder.callInOutIcon.setImageResource(R.drawable.ic_main_voice_callin);
        } else if (song.mPhoneIsIncoming == 0) {
            holder.callInOutIcon.setImageResource(R.drawable.ic_main_voice_callout);
        } else if (song.mPhoneIsIncoming == 2) {
            holder.callInOutIcon.setImageResource(R.drawable.ic_record_small_red);
        } else {
            holder.callInOutIcon.setImageResource(R.drawable.ic_main_voice_callout);
        }
        // Clearing the pending Glide request first stops an earlier row's photo load from landing
        // in this recycled image view.
        Glide.clear(holder.headImage);
        // mDelete rows show the selection head whatever their photo. Contact photos load only with
        // READ_CONTACTS and are cropped to a circle. If starting the load throws, the row falls
        // back to the same default head as rows without a photo.
        if (song.mDelete) {
            holder.headImage.setImageResource(R.drawable.ic_head_select);
            holder.headImage.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(song.mPhotoId) && PermissionHelper.hasPermissions(activity.getApplicationContext(), Manifest.permission.READ_CONTACTS)) {
            try {
                Glide.with(activity).load(song.mPhotoId).asBitmap().centerCrop().into(new BitmapImageViewTarget(holder.headImage) {
                    @Override
                    protected void setResource(Bitmap bitmap) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
                        circularBitmapDrawable.setCircular(true);
                        holder.headImage.setImageDrawable(circularBitmapDrawable);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                holder.headImage.setImageResource(song.mPhoneIsIncoming == 2 ? R.drawable.ic_voice_grey : R.drawable.ic_call_head);
            }
        } else {
            holder.headImage.setImageResource(song.mPhoneIsIncoming == 2 ? R.drawable.ic_voice_grey : R.drawable.ic_call_head);
        }

        return view;
    }

    /**
     * The header text is the date part of the item's formatted time, or the localized today string
     * when it equals the date part of the current time. Both take the text before the first space,
     * so both formats must put the date first.
     */
    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        HeaderHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_header_audio_list, viewGroup, false);
            holder = new HeaderHolder();
            holder.dateText = (TextView) view.findViewById(R.id.date);
            view.setTag(holder);
        } else {
            holder = (HeaderHolder) view.getTag();
        }

        String oldTime = CommonUtils.formatTime(songs.get(i).mDateAdded * 1000L);
        String[] split = oldTime.split(" ");
        String yesterdayDateText = split[0];
        String currentTime = CommonUtils.getCurrentTime();
        String currentDate = currentTime.split(" ")[0];
        if (currentDate.equals(yesterdayDateText)) {
            holder.dateText.setText(activity.getString(R.string.today));
        } else {
            holder.dateText.setText(yesterdayDateText);
        }

        return view;
    }

    /**
     * Items recorded on the same calendar day share one id, which is what groups them under one
     * header. The date text is parsed with yyyy-MM-dd and its milliseconds returned, so recordings
     * made at 09:00 and 18:00 on one day both return that day's start. This needs formatTime's
     * date part to follow that pattern.
     */
    @Override
    public long getHeaderId(int i) {
        String oldTime = CommonUtils.formatTime(songs.get(i).mDateAdded * 1000L);
        String datetext = oldTime.split(" ")[0];
        Date date = CommonUtils.parseDate("yyyy-MM-dd", datetext);
        return date.getTime();
    }

    /**
     * Rejects an empty or unknown-number string, then a missing CALL_PHONE permission, with one
     * toast each; otherwise starts the call intent built by CallIntents.
     */
    private void callNumber(String str) {
        if (TextUtils.isEmpty(str) || str.equals(activity.getApplicationContext().getString(R.string.unknow))) {
            Toast.makeText(activity.getApplicationContext(), activity.getApplicationContext().getString(R.string.empty_tip), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!PermissionHelper.hasPermissions(activity.getApplicationContext(), Manifest.permission.CALL_PHONE)) {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.permission_no_call), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = CallIntents.createCallIntent(str);
        safedk_Activity_startActivity(activity, intent);
    }

    /**
     * Opens details only when the local file exists. If the shared player is playing it is paused
     * first, and is_playing tells the details screen that it was. CLEAR_TOP closes any activities
     * above an existing details instance. Exceptions are printed and swallowed.
     */
    private void openDetails(Song song) {
        try {
            boolean isPlaying = false;
            AnalyticsLogger.logEvent(activity, "list_play_more_click");
            if (!TextUtils.isEmpty(song.mUrl) && new File(song.mUrl).exists()) {
                Intent intent = new Intent();
                intent.putExtra("current_click_song", song);
                PlayerController playerController = PlayerController.getInstance(activity);
                if (playerController != null) {
                    isPlaying = playerController.isPlaying();
                }
                if (playerController != null && isPlaying) {
                    playerController.pause();
                }
                intent.putExtra("is_playing", isPlaying);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(activity, DetailsAudioFileActivity.class);
                safedk_Activity_startActivity(activity, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewinds 15000 ms, clamped at zero, and does nothing at position zero or below. From 10000 ms
     * it goes to 0; from 40000 ms it goes to 25000, which is progress 125.
     */
    private void playBack2(final ItemHolder holder) {
        AnalyticsLogger.logEvent(activity, "list_play_backward");
        try {
            PlayerController playerController = PlayerController.getInstance(activity);
            int current = playerController.getCurrentPosition();
            if (current <= 0) {
                return;
            }

            current -= 15000;
            if (current < 0) {
                current = 0;
            }

            playerController.seekTo(current);
            int progress = current / 200;
            holder.seekBar.setProgress(progress);
            holder.startTime.setText(DurationFormatter.formatDuration(current));
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logErrorMessage("playBack()  exception : " + e.toString());
        }
    }

    /**
     * Skips ahead 15000 ms within totalDuration and does nothing with 1 ms or less remaining. Past
     * the end it stops 200 ms short, one bar step, and pauses: with 60000 total and 50000 current,
     * 65000 becomes 59800, progress 299, and the pause drawable is shown. A negative target is
     * raised to 0 and also pauses.
     */
    private void playForward2(final ItemHolder holder, int totalDuration) {
        AnalyticsLogger.logEvent(activity, "list_play_forward");
        try {
            PlayerController playerController = PlayerController.getInstance(activity);
            int current = playerController.getCurrentPosition();
            int mLastSeekTime = totalDuration;

            int remaining = mLastSeekTime - current;
            if (remaining <= 1)
                return;

            current += 15000;

            boolean needShowPause = false;
            if (current > mLastSeekTime) {
                needShowPause = true;
                current = mLastSeekTime - 200;
            }
            if (current < 0) {
                current = 0;
                needShowPause = true;
            }

            if (needShowPause) {
                if (playerController.isPlaying()) {
                    playerController.pause();
                }
                holder.playingIcon.setImageResource(R.drawable.ic_pause);
            }
            playerController.seekTo(current);

            int progress = current / 200;
            holder.seekBar.setProgress(progress);
            holder.startTime.setText(DurationFormatter.formatDuration(current));
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logErrorMessage("playForward()  exception : " + e.toString());
        }
    }

    /**
     * Deleting only sets is_recycle to 1 on the matched record; the record stays in the table.
     * MediaPlayerEvent and RefreshPageDataEvent are posted only when the update succeeds.
     */
    private void deleteSong(Song song) {
        ContentValues model = new ContentValues();
        model.put("is_recycle", 1);
        // When both the call UUID and the recording URL are present, a record matching either
        // column is updated; otherwise the local file path is the key.
        String selection = isIdentifiedRecording(song) ? "rec_uuid=? or rec_url=?" : "file_url=? ";
        String[] selectionArgs = isIdentifiedRecording(song)
                ? new String[]{song.CallUUID, song.RecordingUrl}
                : new String[]{song.mUrl};

        boolean success = RecordDao.updateRecords(activity.getApplicationContext()
                , "Song", model, selection, selectionArgs);
        if (success) {
            EventBus.getDefault().post(new MediaPlayerEvent());
            EventBus.getDefault().post(new RefreshPageDataEvent());
            AnalyticsLogger.logEvent(activity, "deleted_recording");
        }
    }

    /**
     * True only when both RecordingUrl and CallUUID are non-empty.
     */
    private boolean isIdentifiedRecording(Song song) {
        return !TextUtils.isEmpty(song.RecordingUrl) && !TextUtils.isEmpty(song.CallUUID);
    }

    /**
     * Writes favorite_status using the same record key as deleteSong and posts a refresh only on
     * success.
     */
    private void updateFavorite(Song song, int favoriteStatus) {
        ContentValues model = new ContentValues();
        model.put("favorite_status", favoriteStatus);
        String selection = isIdentifiedRecording(song) ? "rec_uuid=? or rec_url=?" : "file_url=? ";
        String[] selectionArgs = isIdentifiedRecording(song)
                ? new String[]{song.CallUUID, song.RecordingUrl}
                : new String[]{song.mUrl};

        boolean success = RecordDao.updateRecords(activity.getApplicationContext()
                , "Song", model, selection, selectionArgs);
        if (success) {
            EventBus.getDefault().post(new RefreshPageDataEvent());
        }
    }

    /**
     * Inflated without a parent; its ok button dismisses it.
     */
    private void showFavoriteTipDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.first_click_favorite_tips, null);
        TextView ok = view.findViewById(R.id.ok);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        dialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    /**
     * The record is updated only after ok, and the dialog is dismissed before the update runs.
     * Cancel just closes it.
     */
    private void confirmDelete(final Song song) {
        AnalyticsLogger.logEvent(activity, "list_play_delete_click");
        View view = LayoutInflater.from(activity).inflate(R.layout.delete_confirm_dialog, null);
        TextView ok = view.findViewById(R.id.ok);
        TextView cancel = view.findViewById(R.id.cancel);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        dialog.show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                deleteSong(song);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Latest contact matches backing the suggestion popup; cleared on dismiss and in release.
     */
    private List<ContactObject> suggestions;
    private ContactAdapter suggestionAdapter;
    /**
     * The background task reads this field when it runs, not a copy taken when it was queued.
     */
    private String searchText = "";

    /**
     * Built once by showRenameDialog and reused for every rename.
     */
    private AlertDialog editDialog;
    private EditTextPreIme editText;

    private ListPopupWindow suggestionPopup;
    private TaskRunner searchTask = null;
    /**
     * Song being renamed; set by the rename icon before the dialog opens.
     */
    private Song editingSong;
    /**
     * Contact picked from the suggestions or built at save; reset to null on dismiss.
     */
    private ContactObject editingContact;

    /**
     * When false, the next text change is consumed without searching and the flag returns to true.
     * Code sets it false just before it sets the field's text itself.
     */
    private boolean suppressSearch = true;

    /**
     * Builds the dialog and its listeners on first use only, then fills the field from editingSong
     * and shows it. The listeners read editingSong and editingContact when clicked, so one dialog
     * serves every row.
     */
    private void showRenameDialog() {
        try {
            if (editingSong == null)
                return;
            if (editDialog == null) {
                View view = LayoutInflater.from(activity).inflate(R.layout.edit_number_dialog, null);
                editText = view.findViewById(R.id.edit_number);
                TextView cancel = view.findViewById(R.id.cancel);
                TextView save = view.findViewById(R.id.save);
                // Every text change, typed or set in code, reaches searchContacts, which uses
                // suppressSearch to decide whether to query.
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        searchContacts(editable);
                    }
                });
                // The pre-IME key callback closes an open suggestion popup.
                editText.setKeyEventPreImeListener(new EditTextPreIme.KeyEventPreImeListener() {

                    @Override
                    public void onKeyPreIme() {
                        if (suggestionPopup != null && suggestionPopup.isShowing()) {
                            suggestionPopup.dismiss();
                        }
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtils.hideKeyboard(view);
                        editDialog.dismiss();
                    }
                });
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtils.hideKeyboard(view);
                        editDialog.dismiss();

                        if (editText == null) {
                            return;
                        }
                        Editable editable = editText.getText();
                        if (editable == null) {
                            return;
                        }
                        String content = editable.toString();
                        if (TextUtils.isEmpty(content)) {
                            ToastHelper.getInstance(activity).show(activity.getResources().getString(R.string.empty_tip));
                            return;
                        }
                        // The song's name is changed in memory before the database write.
                        editingSong.mDisplayName = content;

                        // Without a picked contact, text made only of digits, '+', '-', '/' and
                        // whitespace is taken as the phone number; a plain name such as Alex
                        // leaves contactPhone unset.
                        if (editingContact == null) {
                            editingContact = new ContactObject();
                            if (content.matches("^([0-9]|[/+]|[/-]|[\\s])*$")) {
                                editingContact.contactPhone = content;
                            }
                        }

                        // When the text gave no phone but the song has a known number, that number
                        // and the song's contact name are kept, so renaming to a plain name does
                        // not drop the number.
                        if (editingSong != null
                                && !TextUtils.equals(editingSong.mPhoneNumber, activity.getString(R.string.unknow))
                                && !TextUtils.isEmpty(editingSong.mPhoneNumber)
                                && TextUtils.isEmpty(editingContact.contactPhone)) {
                            editingContact.contactPhone = editingSong.mPhoneNumber;
                            editingContact.contactName = editingSong.mContactName;
                        }

                        // display_name is always written. contact_name and phone_number are
                        // written from editingContact, which is non-null by this point.
                        ContentValues model = new ContentValues();
                        model.put("display_name", editingSong.mDisplayName);

                        if (editingContact != null) {
                            editingSong.mPhoneNumber = editingContact.contactPhone;
                            editingSong.mContactName = editingContact.contactName;
                            model.put("contact_name", editingSong.mContactName);
                            model.put("phone_number", editingSong.mPhoneNumber);
                        }
                        // Same record key rule as deleteSong and updateFavorite.
                        String selection = isIdentifiedRecording(editingSong) ? "rec_uuid=? or rec_url=?" : "file_url=? ";
                        String[] selectionArgs = isIdentifiedRecording(editingSong)
                                ? new String[]{editingSong.CallUUID, editingSong.RecordingUrl}
                                : new String[]{editingSong.mUrl};
                        boolean success = RecordDao.updateRecords(activity, "Song", model, selection, selectionArgs);
                        if (success) {
                            EventBus.getDefault().post(new RefreshPageDataEvent());
                        }
                    }
                });
                editDialog = new AlertDialog.Builder(activity).setView(view).create();
                // Touching outside does not close the dialog; cancel, save or back do.
                editDialog.setCanceledOnTouchOutside(false);
                // Every close path resets the rename state. suppressSearch is set false before
                // setText(null), so clearing the field does not start a contact search.
                editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        searchText = "";
                        editingContact = null;
                        suppressSearch = false;
                        if (editText != null) {
                            editText.setText(null);
                            editText.clearFocus();
                        }
                        if (suggestionPopup != null && suggestionPopup.isShowing()) {
                            suggestionPopup.dismiss();
                        }
                        if (suggestions != null) {
                            suggestions.clear();
                        }
                    }
                });

                editDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only key-up events are handled. Back then closes an open popup and is
                        // consumed, keeping the dialog open; any other case falls through to the
                        // dialog's default handling.
                        if (event.getAction() != KeyEvent.ACTION_UP) {
                            return false;
                        }
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (suggestionPopup != null && suggestionPopup.isShowing()) {
                                suggestionPopup.dismiss();
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }

            // An existing name is put in the field with the cursor at its end, and this setText
            // goes through searchContacts like any other change. An empty name shows the hint
            // instead.
            if (!TextUtils.isEmpty(editingSong.mDisplayName)) {
                editText.requestFocus();
                editText.setText(editingSong.mDisplayName);
                editText.setSelection(editingSong.mDisplayName.length());
            } else {
                editText.setHint(activity.getString(R.string.detail_edit_desc));
            }
            editDialog.show();
            // The keyboard is requested 200 ms later instead of right after show().
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.showKeyboard(editText);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips exactly one call after suppressSearch was cleared, then records the query and queues a
     * background ContactLookup search on the shared TaskRunner, whose result goes to
     * showSuggestions. After a suggestion is picked, the setText that fills in its name is
     * consumed here, and the next keystroke searches again.
     */
    private void searchContacts(Editable editable) {
        if (!suppressSearch) {
            suppressSearch = true;
            return;
        }
        if (editable != null) {
            searchText = editable.toString();
        } else {
            searchText = "";
        }

        if (searchTask == null) {
            searchTask = new TaskRunner();
        }
        SearchTask<Void, Void, List<ContactObject>> searchTaskObj = new SearchTask<Void, Void, List<ContactObject>>() {
            @Override
            public List<ContactObject> doInBackground(Void... params) {
                return ContactLookup.searchContacts(activity, searchText);
            }

            @Override
            public void onPostExecute(List<ContactObject> contacts) {
                super.onPostExecute(contacts);
                showSuggestions(contacts);
            }
        };
        searchTask.execute(searchTaskObj);
    }

    /**
     * Results are dropped unless the rename dialog is showing, so a search finishing after the
     * dialog closed shows nothing. An empty result hides the popup; a non-empty one refills the
     * adapter and shows the popup if it is hidden.
     */
    private void showSuggestions(List<ContactObject> contacts) {
        if (suggestions == null) {
            suggestions = new ArrayList<>();
        }
        ensureSuggestionPopup();
        if (suggestionPopup == null || editText == null || editDialog == null || !editDialog.isShowing()) {
            return;
        }
        if (suggestionAdapter == null) {
            suggestionAdapter = new ContactAdapter(activity);
            suggestionPopup.setAdapter(suggestionAdapter);
        }
        suggestions.clear();
        if (contacts != null) {
            suggestions.addAll(contacts);
        }
        if (suggestions != null && suggestions.size() == 0) {
            suggestionAdapter.setContacts(suggestions);
            if (suggestionPopup.isShowing()) {
                suggestionPopup.dismiss();
            }
            return;
        }
        if (suggestions != null && suggestions.size() > 0) {
            suggestionAdapter.setContacts(suggestions);
            if (!suggestionPopup.isShowing()) {
                suggestionPopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
                suggestionPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                suggestionPopup.show();
            }
        }
    }

    /**
     * Created once and anchored to editText, so it must run after the dialog view has set
     * editText. A picked suggestion becomes editingContact, and its name, or its phone when the
     * name is empty, replaces the text with suppressSearch cleared so that the replacement does
     * not search again.
     */
    private void ensureSuggestionPopup() {
        if (suggestionPopup == null) {
            suggestionPopup = new ListPopupWindow(activity);
            suggestionPopup.setBackgroundDrawable(activity.getResources()
                    .getDrawable(R.drawable.ic_dialog_bg));
            suggestionPopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
            suggestionPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            suggestionPopup.setAnchorView(editText);
            suggestionAdapter = new ContactAdapter(activity);
            suggestionAdapter.setContacts(new ArrayList<ContactObject>());
            suggestionPopup.setAdapter(suggestionAdapter);
            suggestionPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (suggestionAdapter == null) {
                        return;
                    }
                    Object obj = suggestionAdapter.getItem(i);
                    editingContact = (ContactObject) obj;
                    if (editingContact == null || editText == null) {
                        return;
                    }
                    if (suggestionPopup != null && suggestionPopup.isShowing()) {
                        suggestionPopup.dismiss();
                    }
                    suppressSearch = false;
                    if (TextUtils.isEmpty(editingContact.contactName)) {
                        editText.setText(editingContact.contactPhone);
                    } else {
                        editText.setText(editingContact.contactName);
                    }
                    Editable editable = editText.getText();
                    if (editable == null) {
                        return;
                    }
                    String content = editable.toString();
                    if (!TextUtils.isEmpty(content))
                        editText.setSelection(content.length());
                }
            });
        }
    }

    static class HeaderHolder {
        TextView dateText;
    }

    /**
     * The public fields let callers that get a holder from getPlayingHolder or from an
     * AudioPlaySearchEvent update the playing row.
     */
    public static class ItemHolder {
        ImageView headImage;
        TextView title;
        TextView time;
        TextView duration;
        ImageView favoriteButton;
        ImageView callInOutIcon;
        TextView note;
        ImageView recordedChannelIcon;
        ImageView makeCallButton;
        TextView fileSize;
        public TextView startTime;        //开始值
        TextView endTime;        //结束值
        public ScrollableSeekBar seekBar;
        View topLayout;
        public ImageView playingIcon;     //状态icon
        ImageView downloadFailedIcon;
        ImageView downloadLoadingIcon;
        View editNameIcon;
        View moreIcon;
        View playBackIcon;
        View playForwardIcon;
        View deleteIcon;

        View expandLayout;

    }

    /**
     * Only user drags post a ProgressChangedSearchEvent, and its progress counts 200 ms steps, so
     * 75 means 15000 ms. Changes made in code, such as setProgress in getView, post nothing.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean isFromUser) {
        if (isFromUser) {
            ProgressChangedSearchEvent event = new ProgressChangedSearchEvent();
            event.progress = i;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * While the thumb is dragged, pager scrolling is switched off by event and the parent is asked
     * not to intercept touches, so horizontal drags move the bar instead of the page or list.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        ScrollableViewPagerEvent event = new ScrollableViewPagerEvent();
        event.canScrollable = false;
        EventBus.getDefault().post(event);
        if (seekBar.getParent() != null) {
            seekBar.getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Pager scrolling is switched back on when the drag ends.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ScrollableViewPagerEvent event = new ScrollableViewPagerEvent();
        event.canScrollable = true;
        EventBus.getDefault().post(event);
    }

    /**
     * Logs a fixed debug line, ignores a null intent and otherwise starts the activity from the
     * given one.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");

        if (intent == null) {
            return;
        }

        activity.startActivity(intent);
    }
}
