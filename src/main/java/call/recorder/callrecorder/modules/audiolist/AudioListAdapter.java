/*
 * Binds a list of Song recordings to list rows that are grouped under sticky date headers, and
 * handles each row's actions: expand, play or pause, seek, skip back or forward, favorite, rename,
 * delete, call, and open the details screen. Expand, play and seek do not drive playback here;
 * they post events (AudioPlayEvent, ProgressChangedEvent, ScrollableViewPagerEvent) on the default
 * EventBus. Skip back and forward call the shared PlayerController directly. Database writes go
 * through RecordDao.updateRecords, with a row selection chosen by isCallRecording, and a
 * successful write posts RefreshPageDataEvent so the list is reloaded elsewhere. Renaming spans
 * several methods that share fields: showRenameDialog builds one reusable dialog, typed text
 * starts a background contact search that fills a popup, a picked contact waits in editingContact
 * until save, and the dismiss listener resets that shared state.
 */
package call.recorder.callrecorder.modules.audiolist;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import call.recorder.callrecorder.dao.entity.ContactObject;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.song.ContactLookup;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.external.pinnedlistview.SearchTask;
import call.recorder.callrecorder.external.pinnedlistview.TaskRunner;
import call.recorder.callrecorder.external.stickylistheaders.StickyHeaderAdapter;
import call.recorder.callrecorder.external.stickylistheaders.StickyListHeadersListView;
import call.recorder.callrecorder.external.views.EditTextPreIme;
import call.recorder.callrecorder.external.views.ToastHelper;
import call.recorder.callrecorder.modules.event.AudioPlayEvent;
import call.recorder.callrecorder.modules.event.MediaPlayerEvent;
import call.recorder.callrecorder.modules.event.ProgressChangedEvent;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import me.drakeet.support.toast.ToastCompat;

/**
 * Serves as both the row adapter and the header adapter for a sticky-header list, and acts as the
 * single SeekBar listener for every row's seek bar, because getView registers this instance on
 * each seek bar it binds.
 */
public class AudioListAdapter extends BaseAdapter
        implements SeekBar.OnSeekBarChangeListener, StickyHeaderAdapter {
    /**
     * Preference key whose stored boolean decides whether the one-time favorite tips dialog still
     * has to be shown; it defaults to true when the key has not been written yet.
     */
    private static final String PARAM_IS_SHOW_FAVOTIES_TIPS = "is_show_favorites_tips";
    /**
     * Built lazily on the first rename and then reused for every later rename, so its views and
     * listeners are created only once.
     */
    private AlertDialog renameDialog;
    private EditTextPreIme renameEditText;
    /**
     * Backs the contact suggestion popup; it is created in initContactPopup, or in showContacts if
     * it is still null there.
     */
    private ContactAdapter contactAdapter;
    private ListPopupWindow contactPopup;
    /**
     * Holds the latest contact search results shown in the popup; it is cleared on dismiss so old
     * suggestions do not stay in memory.
     */
    private List<ContactObject> contacts;
    /**
     * Query text for the contact search; the background task reads this field when it runs, so it
     * searches with the latest text rather than with a copy taken when the task was queued.
     */
    private String searchText = "";
    private TaskRunner contactLoader = null;
    /**
     * When false, the next text change in the rename field is ignored and the flag goes back to
     * true. It is set to false just before the code itself sets the field's text, so those
     * programmatic changes do not start a new contact search.
     */
    private boolean skipNextTextChange = true;
    /**
     * Song being renamed; it is set by the row's edit button before showRenameDialog runs and is
     * read later by the save button.
     */
    private Song editingSong;
    /**
     * Contact picked from the suggestion popup, or one built at save time when none was picked;
     * the dismiss listener resets it to null, so each rename starts without a contact.
     */
    private ContactObject editingContact;
    /**
     * Taken from DurationFormatter.isMergeUser when the adapter is created; in getView it decides
     * whether the edit button is always shown and whether the download indicators stay visible.
     */
    private boolean isTablet;
    /**
     * Public, so callers can read or replace the list directly; getCount treats null as an empty
     * list.
     */
    public List<Song> songs;
    private Activity activity;
    /**
     * Holder of the row currently bound to the song with playing status 1 or 2, so outside code
     * can update that row's seek bar and time while audio plays; it is cleared when that holder is
     * reused for a row that is not playing.
     */
    private AudioItemHolder playingHolder;
    private LayoutInflater inflater;
    /**
     * Cached copy of the favorite tips preference; it is read again from PreferenceStore on every
     * favorite click before it is used.
     */
    private boolean showFavoriteTips = true;

    public AudioListAdapter(Activity activity) {
        this.activity = activity;
        songs = new ArrayList<>();
        inflater = LayoutInflater.from(activity);
        // The list starts empty, so getCount returns 0 until setSongs or setSongsSilently fills
        // it.
        isTablet = DurationFormatter.isMergeUser(activity);
    }

    /**
     * Can return null when no visible row is bound to a playing song.
     */
    public AudioItemHolder getPlayingHolder() {
        return playingHolder;
    }

    /**
     * Copies the element references into the adapter's own list, so later changes to the caller's
     * list do not reach the adapter; passing null empties the list. The list view is then told to
     * redraw.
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
     * Cancels any pending contact search, closes the rename dialog and the suggestion popup, and
     * drops cached results. It is safe to call when none of these were ever created, because each
     * one is checked for null first.
     */
    public void dismissPopups() {
        if (contactLoader != null) {
            contactLoader.cancel(true);
        }
        if (renameDialog != null && renameDialog.isShowing()) {
            renameDialog.dismiss();
        }
        if (contactPopup != null && contactPopup.isShowing()) {
            contactPopup.dismiss();
        }
        contactLoader = null;
        if (contacts != null) {
            contacts.clear();
        }
    }

    /**
     * Same copy as setSongs but without notifyDataSetChanged, so the caller must trigger a redraw
     * itself before the list view shows the new data.
     */
    public void setSongsSilently(List<Song> songs) {
        if (this.songs == null) {
            this.songs = new ArrayList<Song>();
        }
        this.songs.clear();
        if (songs != null) {
            this.songs.addAll(songs);
        }
    }

    /**
     * Replaces one song and rebinds only its row, if that row is on screen, instead of redrawing
     * the whole list. Rows off screen pick up the new song the next time getView binds them.
     */
    public void updateSong(int position, Song song, StickyListHeadersListView listView) {
        if (song == null) {
            return;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        // update song no matter if it is currently visible
        replaceSong(position, song);
        // Maps the adapter position to a child index by offset from the first visible position.
        // For example, with rows 10 to 15 visible, position 12 is child 2; getView then rebinds
        // that existing view in place.
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            View view = listView.getChildAt(position - firstVisiblePosition);
            getView(position, view, listView);
        }
    }

    /**
     * An out-of-range position throws inside set, and the catch only prints the stack trace, so
     * the caller gets no error and the list stays unchanged.
     */
    private void replaceSong(int position, Song newSong) {
        if (newSong == null) {
            return;
        }
        try {
            songs.set(position, newSong);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // Null-safe, unlike getItem, which assumes the list exists.
        return songs != null ? songs.size(): 0;
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Standard view-holder reuse: a new row is inflated and its child views are looked up
        // once, then a reused row gets its holder back from the view tag. Every field below is set
        // again on each bind, so nothing from the previous song stays on a recycled row.
        AudioItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_audio_list, parent, false);
            holder = new AudioItemHolder();
            holder.headImg = (ImageView) convertView.findViewById(R.id.head_img);
            holder.titleText = (TextView) convertView.findViewById(R.id.title);
            holder.timeText = (TextView) convertView.findViewById(R.id.time);
            holder.durationText = (TextView) convertView.findViewById(R.id.duration);
            holder.favoriteImg = (ImageView) convertView.findViewById(R.id.favorite);
            holder.callInOutImg = (ImageView) convertView.findViewById(R.id.call_in_out);
            holder.noteText = (TextView) convertView.findViewById(R.id.note_tv);
            holder.channelImg = (ImageView) convertView.findViewById(R.id.recorded_channel);
            holder.makeCallImg = (ImageView) convertView.findViewById(R.id.make_call_img);
            holder.fileSizeText = (TextView) convertView.findViewById(R.id.tv_file_size);
            holder.topLayout = (View) convertView.findViewById(R.id.rl_top);
            holder.playingImg = (ImageView) convertView.findViewById(R.id.playing_img);
            holder.downloadFailedImg = (ImageView) convertView.findViewById(R.id.download_failed_img);
            holder.downloadLoadingImg = (ImageView) convertView.findViewById(R.id.download_loading_img);
            holder.editNameImg = (View) convertView.findViewById(R.id.edit_name_img);
            holder.expandLayout = (View) convertView.findViewById(R.id.rl_expand);
            holder.startTimeText = (TextView) convertView.findViewById(R.id.tv_start_time);
            holder.endTimeText = (TextView) convertView.findViewById(R.id.tv_end_time);
            holder.seekBar = (ScrollableSeekBar) convertView.findViewById(R.id.seek_bar_controls);
            holder.deleteImg = (View) convertView.findViewById(R.id.iv_delete);
            holder.moreImg = (View) convertView.findViewById(R.id.iv_more);
            holder.playBackImg = (View) convertView.findViewById(R.id.iv_play_back);
            holder.playForwardImg = (View) convertView.findViewById(R.id.iv_play_forward);
            convertView.setTag(holder);
        } else {
            holder = (AudioItemHolder) convertView.getTag();
        }

        final Song song = songs.get(position);
        // Final copy of the holder so the click listeners below can capture it; listeners are
        // attached again on each bind, so they always refer to the song now bound to this row.
        final AudioItemHolder holderRef = holder;
        holder.topLayout.setBackgroundColor(song.isExpand ?
                activity.getResources().getColor(R.color.grey) : activity.getResources().getColor(R.color.white));
        holder.expandLayout.setVisibility(song.isExpand ? View.VISIBLE : View.GONE);
        holder.startTimeText.setText(DurationFormatter.formatDuration(0));
        holder.endTimeText.setText(DurationFormatter.formatDuration(song.RecordingDuration));
        // The seek bar counts in steps of 200 position units. For example, a RecordingDuration of
        // 60000 gives a max of 300, and a player position of 45000 gives progress 225; playBack3
        // and playForward3 use the same divisor.
        holder.seekBar.setMax(song.RecordingDuration / 200);
        holder.seekBar.setOnSeekBarChangeListener(this);
        // Dragging is only allowed while the row is expanded, because that is the only state in
        // which the seek bar is visible.
        holder.seekBar.setEnabled(song.isExpand ? true:false);
        holder.downloadFailedImg.setClickable(false);
        holder.downloadFailedImg.setEnabled(false);
        // Only status 1 or 2 rows read the live player position. Status 2 shows the pause icon and
        // status 1 the playing icon, and this holder becomes playingHolder.
        if (song.playingStatue == 1 || song.playingStatue == 2) {
            int position1 = PlayerController.getInstance(activity).getCurrentPosition();
            int progress = position1 / 200;
            holder.seekBar.setProgress(progress);
            holder.startTimeText.setText(DurationFormatter.formatDuration(position1));
            holder.playingImg.setImageResource(song.playingStatue == 2 ? R.drawable.ic_pause : R.drawable.ic_playing);
            playingHolder = holder;
        } else {
            holder.playingImg.setImageResource(R.drawable.ic_pause);
            holder.seekBar.setProgress(0);
            // A holder that last showed the playing song may now be reused for another song;
            // clearing playingHolder here stops progress updates from being drawn onto the wrong
            // row.
            if (playingHolder == holder) {
                playingHolder = null;
            }
        }

        // A row whose local file exists shows its avatar, clickable only when the song is enabled.
        // Otherwise mLoadStatue 1 shows a spinning loading indicator, and any other value shows
        // the failed marker, made invisible for songs flagged mDelete.
        if (!TextUtils.isEmpty(song.mUrl) && new File(song.mUrl).exists()) {
            holder.headImg.setVisibility(View.VISIBLE);
            holder.headImg.setEnabled(song.mIsEnable);
            holder.headImg.setClickable(song.mIsEnable);
            holder.downloadFailedImg.setVisibility(View.GONE);
            holder.downloadLoadingImg.clearAnimation();
            holder.downloadLoadingImg.setVisibility(View.GONE);
        } else {
            if (song.mLoadStatue == 1) {
                holder.headImg.setVisibility(View.GONE);
                holder.headImg.setEnabled(false);
                holder.headImg.setClickable(false);
                holder.downloadFailedImg.setVisibility(View.GONE);
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.download_loading_center_rotate_anim);
                holder.downloadLoadingImg.setAnimation(anim);
                holder.downloadLoadingImg.setVisibility(View.VISIBLE);
                holder.downloadLoadingImg.startAnimation(anim);
            } else {
                holder.headImg.setVisibility(View.GONE);
                holder.headImg.setEnabled(false);
                holder.headImg.setClickable(false);
                holder.downloadLoadingImg.clearAnimation();
                holder.downloadLoadingImg.setVisibility(View.GONE);
                holder.downloadFailedImg.setVisibility(song.mDelete ? View.INVISIBLE : View.VISIBLE);
            }
        }

        // When isTablet is false, the download indicators set just above are hidden again. The
        // call button appears only for channel 0 songs with a number that is neither empty nor the
        // unknown placeholder, and the edit button is shown exactly when the call button is
        // hidden.
        if (isTablet) {
            holder.editNameImg.setVisibility(View.VISIBLE);
            holder.makeCallImg.setVisibility(View.GONE);
        } else {
            holder.downloadLoadingImg.setVisibility(View.GONE);
            holder.downloadFailedImg.setVisibility(View.GONE);
            if (song.mRecorderChannel == 0) {
                holder.makeCallImg.setVisibility((song.mRecorderChannel == 0)
                        && (!TextUtils.isEmpty(song.mPhoneNumber)) && !TextUtils.equals(song.mPhoneNumber, activity.getString(R.string.unknow))
                        ? View.VISIBLE : View.GONE);
                holder.editNameImg.setVisibility(holder.makeCallImg.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            } else {
                holder.makeCallImg.setVisibility(View.GONE);
                holder.editNameImg.setVisibility(View.VISIBLE);
            }
        }
        // No listener is attached for disabled songs; their avatar was already made not clickable
        // above.
        if (song.mIsEnable) {
            holder.headImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no file path, the tap does not expand the row: status 1 shows a
                    // still-downloading toast, status 2 or 3 restarts downloads when the network
                    // is up, and any other status does nothing.
                    if (TextUtils.isEmpty(song.mUrl)) {
                        if (song.mLoadStatue == 1) {
                            ToastCompat.makeText(activity, activity.getString(R.string.text_down_loading_tip), 0).show();
                            return;
                        } else if (song.mLoadStatue == 2 || song.mLoadStatue == 3) {
                            if (CommonUtils.isNetworkAvailable(activity)) {
                                DownloadManager.getInstance(activity).startDownload(true);
                            } else {
                                ToastCompat.makeText(activity, activity.getString(R.string.no_network), 0).show();
                            }
                            return;
                        } else {
                            return;
                        }
                    }
                    // The expand flag is flipped on the shared Song object before the event is
                    // posted, so the next bind of this row draws the new state.
                    song.isExpand = !song.isExpand;
                    AudioPlayEvent event = new AudioPlayEvent();
                    event.song = song;
                    event.view = holderRef;
                    EventBus.getDefault().post(event);
                }
            });
        }
        holder.playingImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent(activity, "list_play_icon_click");
                AudioPlayEvent event = new AudioPlayEvent();
                event.song = song;
                event.view = holderRef;
                // isPause marks the event as a play or pause toggle, unlike the avatar tap, which
                // toggles expansion.
                event.isPause = true;
                EventBus.getDefault().post(event);
            }
        });
        holder.editNameImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent(activity, "list_rename");
                // Stored before the permission check; without contacts permission only the host
                // screen's permission dialog opens, for a MainActivity or SearchActivity host, and
                // editingSong is left set.
                editingSong = song;
                if (PermissionHelper.hasPermissions(activity, PermissionHelper.contactsPermissions)) {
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

        holder.moreImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreMenu(song);
            }
        });
        holder.playBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playBack3(holderRef);
            }
        });
        holder.playForwardImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playForward3(holderRef, song.RecordingDuration);
            }
        });
        holder.deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDelete(song);
            }
        });
        holder.makeCallImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callNumber(song.mPhoneNumber);
                AnalyticsLogger.logEvent(activity, "system_dial_from_list");
            }
        });
        holder.favoriteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between 0 and 1 in memory, in the database and on the icon. Any other
                // status value changes nothing, but the tips check below still runs.
                if (song.mFavoriteStatus == 0) {
                    song.mFavoriteStatus = 1;
                    setFavoriteStatus(song, 1);
                    holderRef.favoriteImg.setImageResource(R.drawable.ic_main_voice_faverite);
                    AnalyticsLogger.logEvent(activity, "list_add_favor");
                } else if (song.mFavoriteStatus == 1) {
                    song.mFavoriteStatus = 0;
                    setFavoriteStatus(song, 0);
                    holderRef.favoriteImg.setImageResource(R.drawable.ic_favorite_line_gray);
                    AnalyticsLogger.logEvent(activity, "list_remove_favor");
                }
                // The tips dialog appears at most once per install, because the preference is set
                // to false right after it is first shown.
                showFavoriteTips = (Boolean) PreferenceStore.getValue(activity, PARAM_IS_SHOW_FAVOTIES_TIPS, true);
                if (showFavoriteTips) {
                    showFavoriteTipsDialog();
                    PreferenceStore.putValue(activity, PARAM_IS_SHOW_FAVOTIES_TIPS, false);
                }
            }
        });

        // Disabled songs keep their call, favorite and edit buttons visible but not clickable; the
        // seek bar focus is cleared so a reused row does not keep focus from its previous song.
        holder.makeCallImg.setClickable(song.mIsEnable);
        holder.makeCallImg.setEnabled(song.mIsEnable);
        holder.favoriteImg.setClickable(song.mIsEnable);
        holder.favoriteImg.setEnabled(song.mIsEnable);
        holder.editNameImg.setClickable(song.mIsEnable);
        holder.editNameImg.setEnabled(song.mIsEnable);
        holder.seekBar.clearFocus();

        if (!TextUtils.isEmpty(song.mAudioFileNote)) {
            holder.noteText.setVisibility(View.VISIBLE);
            holder.noteText.setText(song.mAudioFileNote);
        } else {
            holder.noteText.setText("");
            holder.noteText.setVisibility(View.GONE);
        }
        holder.favoriteImg.setImageResource(song.mFavoriteStatus == 1 ? R.drawable.ic_main_voice_faverite
                : R.drawable.ic_favorite_line_gray);

        holder.durationText.setText("(" + DurationFormatter.formatDuration(song.RecordingDuration) + ")");
        holder.fileSizeText.setText(StoragePaths.formatFileSize(song.mSize));
        // The 1000L literal makes the multiplication run in long arithmetic, so a large mDateAdded
        // does not overflow int before formatting.
        String time = CommonUtils.formatTime(song.mDateAdded * 1000L);
        holder.titleText.setText(song.mDisplayName);
        holder.timeText.setText(time);

        // mPhoneIsIncoming picks the direction icon: 1 and 0 get distinct icons, 2 gets a red
        // record icon, and any other value falls back to the same icon as 0.
        if (song.mPhoneIsIncoming == 1) {
            holder.callInOutImg.setImageResource(R.drawable.ic_main_voice_callin);
        } else if (song.mPhoneIsIncoming == 0) {
            holder.callInOutImg.setImageResource(R.drawable.ic_main_voice_callout);
        } else if (song.mPhoneIsIncoming == 2) {
            holder.callInOutImg.setImageResource(R.drawable.ic_record_small_red);
        } else {
            holder.callInOutImg.setImageResource(R.drawable.ic_main_voice_callout);
        }
         // Cancels any image request still pending for this reused ImageView, so a slow load
         // started for an earlier song cannot land on this row.
         Glide.clear(holder.headImg);
         if (song.mDelete) {
            holder.headImg.setImageResource(R.drawable.ic_head_select);
            holder.headImg.setVisibility(View.VISIBLE);
        } else {
            // The contact photo is loaded only when there is a photo id and contacts permission;
            // the loaded bitmap is drawn as a circle. Otherwise, or if starting the load throws, a
            // default avatar is picked from mPhoneIsIncoming, a separate one for value 2.
            if (!TextUtils.isEmpty(song.mPhotoId) && PermissionHelper.hasPermissions(activity.getApplicationContext(), Manifest.permission.READ_CONTACTS)) {
                try {
                    Glide.with(activity)
                            .load(song.mPhotoId)
                            .asBitmap()
                            .centerCrop()
                            .into(new BitmapImageViewTarget(holder.headImg) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.
                                            create(activity.getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    holderRef.headImg.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.headImg.setImageResource(song.mPhoneIsIncoming == 2 ?
                            R.drawable.ic_voice_grey : R.drawable.ic_call_head);
                }
            } else {
                holder.headImg.setImageResource(song.mPhoneIsIncoming == 2 ?
                        R.drawable.ic_voice_grey : R.drawable.ic_call_head);
            }
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_header_audio_list, parent, false);
            holder = new HeaderHolder();
            holder.dateText = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        // The header text is the date part before the first space of the formatted time; the word
        // for today replaces it when it matches the date part of the current time.
        String addedTime = CommonUtils.formatTime(songs.get(position).mDateAdded * 1000L);
        String date = addedTime.split(" ")[0];
        String today = CommonUtils.getCurrentTime().split(" ")[0];
        if (today.equals(date)) {
            holder.dateText.setText(activity.getString(R.string.today));
        } else {
            holder.dateText.setText(date);
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows on the same calendar day map to the same id (that day's parsed date in epoch
        // milliseconds), and the sticky list uses this to group them under one header. This
        // requires that the text before the first space of formatTime's output parses with the
        // pattern yyyy-MM-dd.
        String addedTime = CommonUtils.formatTime(songs.get(position).mDateAdded * 1000L);
        String date = addedTime.split(" ")[0];
        return CommonUtils.parseDate("yyyy-MM-dd", date).getTime();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are posted; the setProgress calls in getView, playBack3 and playForward3
        // come back here with fromUser false and so do not cause a seek.
        if (fromUser) {
            ProgressChangedEvent event = new ProgressChangedEvent();
            event.progress = progress;
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While a thumb is dragged, the event asks the pager to stop scrolling, and the parent is
        // told not to intercept touches, so a sideways drag moves the seek bar rather than the
        // page or the list.
        ScrollableViewPagerEvent event = new ScrollableViewPagerEvent();
        event.canScrollable = false;
        EventBus.getDefault().post(event);
        if (seekBar.getParent() != null) {
            seekBar.getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Lets the pager scroll again once the drag ends.
        ScrollableViewPagerEvent event = new ScrollableViewPagerEvent();
        event.canScrollable = true;
        EventBus.getDefault().post(event);
    }

    /**
     * Caches a row's child views so reused rows skip findViewById. The public fields are the ones
     * outside code may reach through getPlayingHolder to show playback progress.
     */
    public static class AudioItemHolder {
        ImageView headImg;
        TextView titleText;
        TextView timeText;
        TextView durationText;
        TextView noteText;
        TextView fileSizeText;
        ImageView favoriteImg;
        ImageView callInOutImg;
        ImageView channelImg;
        ImageView makeCallImg;
        ImageView downloadFailedImg;
        ImageView downloadLoadingImg;
        View topLayout;
        View expandLayout;
        View editNameImg;
        public ScrollableSeekBar seekBar;
        View deleteImg;
        View moreImg;
        View playBackImg;
        View playForwardImg;
        public TextView startTimeText;
        TextView endTimeText;
        public ImageView playingImg;
    }

    public static class HeaderHolder {
        public TextView dateText;
    }

    /**
     * Refuses an empty or placeholder number and a missing CALL_PHONE permission with a short
     * toast; only when both checks pass is the call intent started.
     */
    private void callNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.equals(phoneNumber, activity.getApplicationContext().getString(R.string.unknow))) {
            Toast.makeText(activity.getApplicationContext(), activity.getApplicationContext().getString(R.string.empty_tip), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!PermissionHelper.hasPermissions(activity.getApplicationContext(), Manifest.permission.CALL_PHONE)) {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.permission_no_call), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent callIntent = CallIntents.createCallIntent(phoneNumber);
        safedk_Activity_startActivity(activity, callIntent);
    }

    /**
     * Opens the details screen only for songs whose file exists on disk. Playback is paused first,
     * and the earlier playing state is passed as is_playing so the details screen can tell. Any
     * exception is only printed.
     */
    private void showMoreMenu(Song song) {
        try {
            AnalyticsLogger.logEvent(activity, "list_play_more_click");
            if (TextUtils.isEmpty(song.mUrl) || !new File(song.mUrl).exists()) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("current_click_song", song);
            boolean isPlaying = false;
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps back 15000 position units and clamps at 0. For example, a position of 10000 seeks to 0
     * and sets progress 0, while 40000 seeks to 25000 and sets progress 125. Nothing happens when
     * the position is already 0 or less.
     */
    private void playBack3(final AudioItemHolder holder) {
        AnalyticsLogger.logEvent(activity, "list_play_backward");
        try {
            int position = PlayerController.getInstance(activity).getCurrentPosition();
            if (position <= 0) {
                return;
            }
            position = position - 15000; // period of one time
            position = position >= 0 ? position : 0;
            PlayerController.getInstance(activity).seekTo(position);
            int progress =  position / 200;
            holder.seekBar.setProgress(progress);
            holder.startTimeText.setText(DurationFormatter.formatDuration(position));
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logErrorMessage("playBack()  exception : " + e.toString());
        }
    }

    /**
     * Steps forward 15000 position units. If that passes the duration, playback pauses and the
     * seek lands 200 units before the end. For example, with duration 60000 and position 50000,
     * the target 65000 becomes 59800 with progress 299. A position within 1 unit of the end
     * returns at once.
     */
    private void playForward3(final AudioItemHolder holder, int duringTime) {
        AnalyticsLogger.logEvent(activity, "list_play_forward");
        try {
            int position = PlayerController.getInstance(activity).getCurrentPosition();
            if ((duringTime - position) <= 1) {
                return;
            }
            position = position + 15000; // period of one time
            boolean needPause = false;
            if (position > duringTime) {
                needPause = true;
                position = duringTime - 200;
            }
            // Any negative target is also clamped to 0 and treated like reaching the end, with a
            // pause.
            if (position < 0) {
                needPause = true;
                position = 0;
            }
            if (needPause) {
                if (PlayerController.getInstance(activity).isPlaying()) {
                    PlayerController.getInstance(activity).pause();
                }
                holder.playingImg.setImageResource(R.drawable.ic_pause);
            }

            PlayerController.getInstance(activity).seekTo(position);
            int progress =  position / 200;
            holder.seekBar.setProgress(progress);
            holder.startTimeText.setText(DurationFormatter.formatDuration(position));
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logErrorMessage("playForward()  exception : " + e.toString());
        }
    }

    private void deleteSong(Song song) {
        ContentValues deleteValue = new ContentValues();
        // Does not remove the row; it sets is_recycle to 1 on the matched rows, and on success
        // posts a player event, then a refresh, so other components react.
        deleteValue.put("is_recycle", 1);
        String selection;
        String[] selectionArgs;
        // Call recordings are matched by UUID or recording URL, and any other song by its local
        // file path; the same rule appears in setFavoriteStatus and in the rename save.
        if (isCallRecording(song)) {
            selection = "rec_uuid=? or rec_url=?";
            selectionArgs = new String[] { song.CallUUID, song.RecordingUrl };
        } else {
            selection = "file_url=? ";
            selectionArgs = new String[] { song.mUrl };
        }
        boolean isSuccess = RecordDao.updateRecords(activity.getApplicationContext(), "Song", deleteValue, selection, selectionArgs);
        if (isSuccess) {
            EventBus.getDefault().post(new MediaPlayerEvent());
            EventBus.getDefault().post(new RefreshPageDataEvent());
            AnalyticsLogger.logEvent(activity, "deleted_recording");
        }
    }

    /**
     * Writes the favorite flag to the database; the caller has already updated the in-memory song
     * and the icon, so a failed write leaves those unchanged while the stored value stays as it
     * was.
     */
    public void setFavoriteStatus(Song song, int favoriteStatus) {
        ContentValues deleteValue = new ContentValues();
        deleteValue.put("favorite_status", favoriteStatus);
        String selection;
        String[] selectionArgs;
        if (isCallRecording(song)) {
            selection = "rec_uuid=? or rec_url=?";
            selectionArgs = new String[] { song.CallUUID, song.RecordingUrl };
        } else {
            selection = "file_url=? ";
            selectionArgs = new String[] { song.mUrl };
        }
        boolean isSuccess = RecordDao.updateRecords(activity.getApplicationContext(), "Song", deleteValue, selection, selectionArgs);
        if (isSuccess) {
            EventBus.getDefault().post(new RefreshPageDataEvent());
        }
    }

    /**
     * Plain one-button dialog; a new dialog is built on every call.
     */
    public void showFavoriteTipsDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.first_click_favorite_tips, null);
        final TextView okBtn = (TextView) view.findViewById(R.id.ok);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        dialog.show();
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The song is only marked deleted after the user confirms; cancel just closes the dialog.
     */
    private void confirmDelete(final Song song) {
        AnalyticsLogger.logEvent(activity, "list_play_delete_click");
        View view = LayoutInflater.from(activity).inflate(R.layout.delete_confirm_dialog, null);
        final TextView okBtn = (TextView) view.findViewById(R.id.ok);
        final TextView cancelBnt = (TextView) view.findViewById(R.id.cancel);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        dialog.show();
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteSong(song);
            }
        });
        cancelBnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void showRenameDialog() {
        try {
            // A rename needs editingSong, which the row's edit button sets; with none set, this
            // returns without building or showing anything.
            if (editingSong == null) {
                return;
            }
            if (renameDialog == null) {
                View view = LayoutInflater.from(activity).inflate(R.layout.edit_number_dialog, null);
                renameEditText = (EditTextPreIme) view.findViewById(R.id.edit_number);
                TextView cancelBtn = (TextView) view.findViewById(R.id.cancel);
                TextView saveBtn = (TextView) view.findViewById(R.id.save);

                // Every text change, whether typed or set by code, goes through
                // onSearchTextChanged, which uses skipNextTextChange to decide whether to search.
                renameEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        onSearchTextChanged(s);
                    }
                });
                // The back key reaches this listener before the keyboard handles it, so the first
                // back press closes the suggestion popup while the keyboard and dialog stay open.
                renameEditText.setKeyEventPreImeListener(new EditTextPreIme.KeyEventPreImeListener() {
                    @Override
                    public void onKeyPreIme() {
                        if (contactPopup != null && contactPopup.isShowing()) {
                            contactPopup.dismiss();
                        }
                    }
                });

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.hideKeyboard(v);
                        renameDialog.dismiss();
                    }
                });
                // Saving rejects empty text with a toast. Otherwise it updates display_name and,
                // through editingContact, also phone_number and contact_name, then writes to every
                // row matched by the usual selection.
                saveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.hideKeyboard(v);
                        renameDialog.dismiss();
                        if (renameEditText == null) {
                            return;
                        }
                        Editable editable = renameEditText.getText();
                        if (editable == null) {
                            return;
                        }
                        String newText = editable.toString();
                        if (TextUtils.isEmpty(newText)) {
                            ToastHelper.getInstance(activity).show(activity.getResources().getString(R.string.empty_tip));
                            return;
                        }
                        editingSong.mDisplayName = newText;
                        if (editingContact == null) {
                            editingContact = new ContactObject();
                            // Without a picked contact, text made only of digits, '+', '-', '/'
                            // and whitespace is taken as a phone number. For example, "+12
                            // 345-678" becomes the contact phone, while "Alex" leaves it empty.
                            if (newText.matches("^([0-9]|[/+]|[/-]|[\\s])*$")) {
                                editingContact.contactPhone = newText;
                            }
                        }
                        // If the contact still has no phone and the song has a real number, the
                        // song keeps its own number and contact name, so renaming to plain text
                        // does not wipe them.
                        if (editingSong != null
                                && (!TextUtils.equals(
                                editingSong.mPhoneNumber,
                                activity.getString(R.string.unknow)) && !TextUtils
                                .isEmpty(editingSong.mPhoneNumber))
                                && TextUtils.isEmpty(editingContact.contactPhone)) {
                            editingContact.contactPhone = editingSong.mPhoneNumber;
                            editingContact.contactName = editingSong.mContactName;
                        }
                        ContentValues newValues = new ContentValues();
                        newValues.put("display_name", editingSong.mDisplayName);
                        // editingContact is non-null by this point, so phone_number and
                        // contact_name are always written, possibly as null when neither a picked
                        // contact nor the song supplied them.
                        if (editingContact != null) {
                            editingSong.mPhoneNumber = editingContact.contactPhone;
                            editingSong.mContactName = editingContact.contactName;
                            newValues.put("contact_name", editingSong.mContactName);
                            newValues.put("phone_number", editingSong.mPhoneNumber);
                        }
                        String selection;
                        String[] selectionArgs;
                        if (isCallRecording(editingSong)) {
                            selection = "rec_uuid=? or rec_url=?";
                            selectionArgs = new String[] { editingSong.CallUUID , editingSong.RecordingUrl };
                        } else {
                            selection = "file_url=? ";
                            selectionArgs = new String[] { editingSong.mUrl };
                        }
                        boolean isSuccess = RecordDao.updateRecords(activity, "Song", newValues, selection, selectionArgs);
                        if (isSuccess) {
                            EventBus.getDefault().post(new RefreshPageDataEvent());
                        }
                    }
                });
                renameDialog = new AlertDialog.Builder(activity).setView(view).create();
                renameDialog.setCanceledOnTouchOutside(false);
                // Resets all shared rename state. skipNextTextChange is set to false first, so
                // clearing the field with setText(null) does not start a search for empty text.
                renameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        searchText = "";
                        editingContact = null;
                        skipNextTextChange = false;
                        if (renameEditText != null) {
                            renameEditText.setText(null);
                            renameEditText.clearFocus();
                        }
                        if (contactPopup != null && contactPopup.isShowing()) {
                            contactPopup.dismiss();
                        }
                        if (contacts != null) {
                            contacts.clear();
                        }
                    }
                });
                renameDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Reacts on key release only; back closes an open popup and consumes the
                        // key, otherwise the dialog's normal back handling closes the dialog.
                        if (event.getAction() != KeyEvent.ACTION_UP) {
                            return false;
                        }
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (contactPopup != null && contactPopup.isShowing()) {
                                contactPopup.dismiss();
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
            // An empty name shows a hint; otherwise the name is filled in with the cursor at the
            // end. Filling it in passes through the text watcher and can start a contact search
            // when the skip flag is true.
            if (TextUtils.isEmpty(editingSong.mDisplayName)) {
                renameEditText.setHint(activity.getString(R.string.detail_edit_desc));
            } else {
                renameEditText.requestFocus();
                renameEditText.setText(editingSong.mDisplayName);
                renameEditText.setSelection(editingSong.mDisplayName.length());
            }
            renameDialog.show();
            // Opening the keyboard 200 delay units after show gives the dialog window time to
            // attach; until then the field cannot receive input.
            renameEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.showKeyboard(renameEditText);
                }
            }, 200);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A false skip flag swallows exactly one change and re-arms to true. Each accepted change
     * queues a new contact search on the shared TaskRunner, and its result is passed to
     * showContacts on completion.
     */
    private void onSearchTextChanged(Editable editable) {
       if (!skipNextTextChange) {
            skipNextTextChange = true;
            return;
        }
        if (editable != null) {
            searchText = editable.toString();
        } else {
            searchText = "";
        }
        if (contactLoader == null) {
            contactLoader = new TaskRunner();
        }
        SearchTask<Void, Void, List<ContactObject>> task = new SearchTask<Void, Void, List<ContactObject>>() {
            @Override
            public List<ContactObject> doInBackground(Void... params) {
                List<ContactObject> contacts = ContactLookup.searchContacts(activity, searchText);
                return contacts;
            }
            @Override
            public void onPostExecute(List<ContactObject> result) {
                super.onPostExecute(result);
                showContacts(result);
            }
        };
        contactLoader.execute(task);
    }

    /**
     * Results that arrive after the rename dialog has closed are dropped before the cached list is
     * touched. An empty result hides the popup, and a non-empty one fills it and shows it if it is
     * hidden.
     */
    private void showContacts(List<ContactObject> list) {
        if (contacts == null) {
            contacts = new ArrayList<>();
        }
        initContactPopup();
        if (contactPopup == null || renameEditText == null || renameDialog == null || !renameDialog.isShowing()) {
            return;
        }
        if (contactAdapter == null) {
            contactAdapter = new ContactAdapter(activity);
            contactPopup.setAdapter(contactAdapter);
        }
        contacts.clear();
        if (list != null) {
            contacts.addAll(list);
        }
        if (contacts != null && contacts.size() == 0) {
            contactAdapter.setContacts(contacts);
            if (contactPopup.isShowing()) {
                contactPopup.dismiss();
            }
        } else if (contacts != null && contacts.size() >0 ) {
            contactAdapter.setContacts(contacts);
            if (!contactPopup.isShowing()) {
                contactPopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
                contactPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                contactPopup.show();
            }
        }
    }


    /**
     * Built once and anchored to renameEditText, so it must run after showRenameDialog has created
     * that field; that order holds because it is only reached from the field's own text watcher.
     */
    private void initContactPopup() {
        if (contactPopup != null) {
            return;
        }
        contactPopup = new ListPopupWindow(activity);
        Drawable bg = activity.getResources().getDrawable(R.drawable.ic_dialog_bg);
        contactPopup.setBackgroundDrawable(bg);
        contactPopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
        contactPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        contactPopup.setAnchorView(renameEditText);
        contactAdapter = new ContactAdapter(activity);
        contactAdapter.setContacts(new ArrayList<ContactObject>());
        contactPopup.setAdapter(contactAdapter);
        contactPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (contactAdapter == null) {
                    return;
                }
                // Picking a contact stores it for save, closes the popup and fills the field with
                // the contact's name, or its phone when the name is empty. The skip flag is
                // cleared first so this text does not trigger another search.
                editingContact = (ContactObject) contactAdapter.getItem(position);
                if (editingContact != null && renameEditText != null) {
                    if (contactPopup != null && contactPopup.isShowing()) {
                        contactPopup.dismiss();
                    }
                    skipNextTextChange = false;
                    if (TextUtils.isEmpty(editingContact.contactName)) {
                        renameEditText.setText(editingContact.contactPhone);
                    } else {
                        renameEditText.setText(editingContact.contactName);
                    }
                    Editable editable = renameEditText.getText();
                    if (editable == null) {
                        return;
                    }
                    String newText = editable.toString();
                    if (!TextUtils.isEmpty(newText)) {
                        renameEditText.setSelection(newText.length());
                    }
                }
            }
        });
    }

    /**
     * Counts as a call recording only when both the recording URL and the call UUID are non-empty;
     * otherwise rows are matched by file_url.
     */
    private boolean isCallRecording(Song song) {
        return !TextUtils.isEmpty(song.RecordingUrl) && !TextUtils.isEmpty(song.CallUUID);
    }

    /**
     * Writes a fixed debug line, then starts the activity; a null intent is ignored rather than
     * passed on.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        
        activity.startActivity(intent);
    }
}
