/*
 * Backs a sticky-header list of call recordings: updateSongs copies songs in, getView binds each
 * row's playback, download, favorite, dial and rename controls, and getHeaderView with getHeaderId
 * groups rows by calendar day. Favorite and rename actions write to the "Song" records through
 * RecordDao and post a RefreshPageDataEvent when the update reports success. Renaming uses one
 * reused dialog whose edit field starts a background contact search on each text change, and shows
 * the results in a ListPopupWindow anchored to that field. The dialog callbacks share the fields
 * selectedSong, selectedContact, keyword and skipTextChange, which onDismiss resets.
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
import call.recorder.callrecorder.external.views.EditTextPreIme;
import call.recorder.callrecorder.external.views.ToastHelper;
import call.recorder.callrecorder.modules.event.RefreshPageDataEvent;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.util.AnalyticsLogger;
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
import java.util.List;

/**
 * Implements StickyHeaderAdapter so the list can pin one date header over each run of consecutive
 * rows whose getHeaderId values are equal.
 */
public class RecordingListAdapter extends BaseAdapter implements StickyHeaderAdapter {

    private Activity activity;

    private LayoutInflater inflater;
    private List<Song> songs;

    /**
     * Overwritten from preferences on every favorite click before it is read, so this initial
     * value is never used.
     */
    private boolean showFavoriteTips = true;
    private ListPopupWindow popupWindow;
    /**
     * Built on the first rename and reused afterwards; its listeners read the selectedSong field
     * at click time, so they always act on the most recently chosen row.
     */
    private AlertDialog contactDialog;

    private EditTextPreIme numberEdit;

    /**
     * Holds the latest suggestion results; it is cleared and refilled on each search, handed to
     * contactAdapter, and cleared on dismiss.
     */
    private List<ContactObject> contacts;

    /**
     * Set only when a suggestion is picked and reset to null on dismiss; null at save time means
     * the user typed free text.
     */
    private ContactObject selectedContact;
    private Song selectedSong;

    /**
     * Read by the background task when it runs rather than captured, so a queued search uses
     * whatever text was typed last.
     */
    private String keyword = "";

    private ContactAdapter contactAdapter;

    private TaskRunner searchTask = null;

    /**
     * True means the next text change runs a search; code sets it false just before a programmatic
     * setText, and onSearchTextChanged skips that one change and sets it back to true.
     */
    private boolean skipTextChange = true;

    private boolean isCompactLayout;

    public RecordingListAdapter(Activity activity) {
        this.activity = activity;
        songs = new ArrayList<>();
        inflater = LayoutInflater.from(activity);
        // Decided once here; getView uses it to choose between the edit-name icon and the dial
        // icon on each row.
        this.isCompactLayout = DurationFormatter.isMergeUser(activity);
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not affect the rows; null yields an empty list.
     */
    public void updateSongs(List<Song> list) {
        if (songs == null) {
            songs = new ArrayList<>();
        }

        songs.clear();

        if (list != null) {
            songs.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return songs != null ? songs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id names a slot rather than a recording and changes when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final copy of the holder so the anonymous listeners and the Glide target below can reach
        // this row's views.
        final ViewHolder holderRef;
        ViewHolder holder;
        // Inflates and caches view lookups only for new rows; recycled rows reuse the holder
        // stored in the tag, so every field below must be reset on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_audio_list, parent, false);
            holder = new ViewHolder();
            holder.headImg = convertView.findViewById(R.id.head_img);
            holder.title = convertView.findViewById(R.id.title);
            holder.time = convertView.findViewById(R.id.time);
            holder.duration = convertView.findViewById(R.id.duration);
            holder.favorite = convertView.findViewById(R.id.favorite);
            holder.callInOut = convertView.findViewById(R.id.call_in_out);
            holder.note = convertView.findViewById(R.id.note_tv);
            holder.recordedChannel = convertView.findViewById(R.id.recorded_channel);
            holder.makeCallImg = convertView.findViewById(R.id.make_call_img);
            holder.fileSize = convertView.findViewById(R.id.tv_file_size);
            holder.topLayout = convertView.findViewById(R.id.rl_top);
            holder.playingImg = convertView.findViewById(R.id.playing_img);
            holder.downloadFailedImg = convertView.findViewById(R.id.download_failed_img);
            holder.downloadLoadingImg = convertView.findViewById(R.id.download_loading_img);
            holder.editNameImg = convertView.findViewById(R.id.edit_name_img);
            holder.expandLayout = convertView.findViewById(R.id.rl_expand);
            holder.startTime = convertView.findViewById(R.id.tv_start_time);
            holder.endTime = convertView.findViewById(R.id.tv_end_time);
            holder.seekBar = convertView.findViewById(R.id.seek_bar_controls);
            holder.deleteImg = convertView.findViewById(R.id.iv_delete);
            holder.moreImg = convertView.findViewById(R.id.iv_more);
            holder.playBackImg = convertView.findViewById(R.id.iv_play_back);
            holder.playForwardImg = convertView.findViewById(R.id.iv_play_forward);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Song song = songs.get(position);
        holderRef = holder;
        holder.topLayout.setBackgroundColor(activity.getResources().getColor(song.isExpand ? R.color.grey : R.color.white));
        holder.expandLayout.setVisibility(song.isExpand ? View.VISIBLE : View.GONE);
        // 对于每一新的 item，我们应当清除/复位状态
        holder.startTime.setText(DurationFormatter.formatDuration(0));
        holder.endTime.setText(DurationFormatter.formatDuration(song.RecordingDuration));
        // The seek bar counts whole seconds: a RecordingDuration of 95500 gives a max of 95 and
        // drops the remainder.
        holder.seekBar.setMax(song.RecordingDuration / 1000);
        holder.seekBar.setEnabled(song.isExpand);
        holder.downloadFailedImg.setClickable(false);
        holder.downloadFailedImg.setEnabled(false);

        // Only statuses 1 and 2 read the shared player position; for example a position of 42300
        // sets progress 42 and formats 42300 as the start time. Status 1 shows ic_playing, 2 and
        // all others show ic_pause.
        if (song.playingStatue == 1 || song.playingStatue == 2) {
            int curSecond = PlayerController.getInstance(activity).getCurrentPosition();
            holder.seekBar.setProgress(curSecond / 1000);
            holder.startTime.setText(DurationFormatter.formatDuration(curSecond));
            holder.playingImg.setImageResource(song.playingStatue == 2 ?
                    R.drawable.ic_pause : R.drawable.ic_playing);
        } else {
            holder.playingImg.setImageResource(R.drawable.ic_pause);
            holder.seekBar.setProgress(0);
        }
        // 根据状态来处理 下载中、下载失败 提示
        boolean isLocalAudio = !TextUtils.isEmpty(song.mUrl) && new File(song.mUrl).exists();
        // An existing local file takes priority over mLoadStatue; otherwise status 1 shows the
        // rotating loader and any other status shows the failed icon, INVISIBLE rather than GONE
        // in delete mode so it keeps its space.
        if (isLocalAudio) {
            holder.headImg.setVisibility(View.VISIBLE);
            holder.headImg.setEnabled(song.mIsEnable);
            holder.headImg.setClickable(song.mIsEnable);
            holder.downloadFailedImg.setVisibility(View.GONE);
            holder.downloadLoadingImg.clearAnimation();
            holder.downloadLoadingImg.setVisibility(View.GONE);
        } else if (song.mLoadStatue == 1) {
            holder.headImg.setVisibility(View.GONE);
            holder.headImg.setEnabled(false);
            holder.headImg.setClickable(false);
            holder.downloadFailedImg.setVisibility(View.GONE);
            // A fresh animation is loaded on each bind and set on the view before starting so a
            // recycled row does not keep a stale one.
            Animation rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.download_loading_center_rotate_anim);
            holder.downloadLoadingImg.setAnimation(rotateAnimation);
            holder.downloadLoadingImg.setVisibility(View.VISIBLE);
            holder.downloadLoadingImg.startAnimation(rotateAnimation);
        } else {
            holder.headImg.setVisibility(View.GONE);
            holder.headImg.setEnabled(false);
            holder.headImg.setClickable(false);
            holder.downloadLoadingImg.clearAnimation();
            holder.downloadLoadingImg.setVisibility(View.GONE);
            holder.downloadFailedImg.setVisibility(song.mDelete ? View.INVISIBLE : View.VISIBLE);
        }
        // In the non-compact branch both download indicators are hidden again, overriding what the
        // block above chose.
        if (this.isCompactLayout) {
            holder.editNameImg.setVisibility(View.VISIBLE);
            holder.makeCallImg.setVisibility(View.GONE);
        } else {
            // 隐藏下载进度/加载失败提示，并决定显示拨号还是编辑名称
            holder.downloadLoadingImg.setVisibility(View.GONE);
            holder.downloadFailedImg.setVisibility(View.GONE);
            if (song.mRecorderChannel == 0) {
                // The dial icon shows only for a non-empty number that is not the R.string.unknow
                // placeholder; the edit icon is shown exactly when the dial icon is hidden.
                holder.makeCallImg.setVisibility(song.mRecorderChannel == 0
                        && !TextUtils.isEmpty(song.mPhoneNumber)
                        && !TextUtils.equals(song.mPhoneNumber, activity.getString(R.string.unknow))
                        ? View.VISIBLE : View.GONE);
                holder.editNameImg.setVisibility(holder.makeCallImg.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            } else {
                holder.makeCallImg.setVisibility(View.GONE);
                holder.editNameImg.setVisibility(View.VISIBLE);
            }
        }
        // Listeners are reassigned on every bind because the recycled view must capture the song
        // now at this position.
        holder.editNameImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(activity, "list_rename");
                // selectedSong is set before the permission check so showRenameDialog can read it;
                // without contacts permission only a MainActivity host shows its permission
                // dialog, and any other host does nothing.
                selectedSong = song;
                if (PermissionHelper.hasPermissions(activity, PermissionHelper.contactsPermissions)) {
                    showRenameDialog();
                } else {
                    if (activity != null && activity instanceof MainActivity) {
                        ((MainActivity) activity).showPermissionDialog();
                    }
                }
            }
        });
        holder.makeCallImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone(song.mPhoneNumber);
                AnalyticsLogger.logEvent(activity, "system_dial_from_list");
            }
        });
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only values 0 and 1 are toggled; any other value leaves the state and icon as
                // they are, yet the tips check below still runs.
                if (song.mFavoriteStatus == 0) {
                    song.mFavoriteStatus = 1;
                    updateFavoriteStatus(song, 1);
                    holderRef.favorite.setImageResource(R.drawable.ic_main_voice_faverite);
                    AnalyticsLogger.logEvent(activity, "list_add_favor");
                } else if (song.mFavoriteStatus == 1) {
                    song.mFavoriteStatus = 0;
                    updateFavoriteStatus(song, 0);
                    holderRef.favorite.setImageResource(R.drawable.ic_favorite_line_gray);
                    AnalyticsLogger.logEvent(activity, "list_remove_favor");
                }
                // The preference defaults to true, so the first favorite click shows the tip and
                // stores false, and later clicks skip it.
                showFavoriteTips = (Boolean) PreferenceStore.getValue(activity, "is_show_favorites_tips", true);
                if (showFavoriteTips) {
                    showFavoriteTipsDialog();
                    PreferenceStore.putValue(activity, "is_show_favorites_tips", false);
                }
            }
        });
        // Disabled rows keep their icons visible but ignore taps on dial, favorite and rename.
        holder.makeCallImg.setClickable(song.mIsEnable);
        holder.makeCallImg.setEnabled(song.mIsEnable);
        holder.favorite.setClickable(song.mIsEnable);
        holder.favorite.setEnabled(song.mIsEnable);
        holder.editNameImg.setClickable(song.mIsEnable);
        holder.editNameImg.setEnabled(song.mIsEnable);
        holder.seekBar.clearFocus();
        if (!TextUtils.isEmpty(song.mAudioFileNote)) { // 设置录音便签
            holder.note.setVisibility(View.VISIBLE);
            holder.note.setText(song.mAudioFileNote);
        } else {
            holder.note.setText("");
            holder.note.setVisibility(View.GONE);
        }
        // 根据收藏状态设置图标
        holder.favorite.setImageResource(song.mFavoriteStatus == 1 ? R.drawable.ic_main_voice_faverite
                : R.drawable.ic_favorite_line_gray);
        holder.duration.setText("(" + DurationFormatter.formatDuration(song.RecordingDuration) + ")");
        holder.fileSize.setText(StoragePaths.formatFileSize(song.mSize));

        // mDateAdded is multiplied by the long 1000L so the millisecond value is computed in long;
        // for example 1,700,000,000 times 1000 would overflow int.
        String time = CommonUtils.formatTime(song.mDateAdded * 1000L);
        holder.title.setText(song.mDisplayName);
        holder.time.setText(time);
        // Value 1 uses the incoming icon, 0 the outgoing icon, 2 the red record icon, and any
        // other value falls back to the outgoing icon.
        if (song.mPhoneIsIncoming == 1) {
            holder.callInOut.setImageResource(R.drawable.ic_main_voice_callin);
        } else if (song.mPhoneIsIncoming == 0) {
            holder.callInOut.setImageResource(R.drawable.ic_main_voice_callout);
        } else if (song.mPhoneIsIncoming == 2) {
            holder.callInOut.setImageResource(R.drawable.ic_record_small_red);
        } else {
            holder.callInOut.setImageResource(R.drawable.ic_main_voice_callout);
        }
        // Cancels any Glide load still pending from this view's previous binding so an older photo
        // cannot land on the current row.
        Glide.clear(holder.headImg);
        // Delete mode replaces the avatar with the selection icon and forces it visible, even when
        // the download branch above hid it.
        if (song.mDelete) {
            holder.headImg.setImageResource(R.drawable.ic_head_select);
            holder.headImg.setVisibility(View.VISIBLE);
        } else {
            boolean hasPhotoId = !TextUtils.isEmpty(song.mPhotoId);
            int defaultDrawableId = song.mPhoneIsIncoming == 2 ? R.drawable.ic_voice_grey : R.drawable.ic_call_head;
            // A contact photo is loaded only when a photo id exists and READ_CONTACTS is granted;
            // otherwise the default drawable is shown.
            if (hasPhotoId && PermissionHelper.hasPermissions(activity.getApplicationContext(),
                    Manifest.permission.READ_CONTACTS)) {
                try {
                    Glide.with(activity)
                            .load(song.mPhotoId)
                            .asBitmap()
                            .centerCrop()
                            .into(new BitmapImageViewTarget(holder.headImg) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory
                                            .create(activity.getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    holderRef.headImg.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                } catch (Exception e) {
                    // If starting the load throws, the row falls back to the default drawable
                    // instead of leaving the avatar empty.
                    e.printStackTrace();
                    holder.headImg.setImageResource(defaultDrawableId);
                }
            } else {
                holder.headImg.setImageResource(defaultDrawableId);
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
            holder.dateText = convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        // Relies on formatTime putting the date first, before a space; the same token from the
        // current time decides whether the header reads "today" or the date itself.
        String time = CommonUtils.formatTime(songs.get(position).mDateAdded * 1000L);
        String curTime = CommonUtils.getCurrentTime();
        String[] times = time.split(" ");
        String[] curDates = curTime.split(" ");
        String date = times[0];

        if (curDates[0].equals(date)) {
            holder.dateText.setText(activity.getString(R.string.today));
        } else {
            holder.dateText.setText(date);
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Parses the day token back to milliseconds with the pattern yyyy-MM-dd, so every
        // recording from the same day yields the same id and shares one header.
        String time = CommonUtils.formatTime(songs.get(position).mDateAdded * 1000L);
        String[] times = time.split(" ");

        return CommonUtils.parseDate("yyyy-MM-dd", times[0]).getTime();
    }

    static class HeaderHolder {
        TextView dateText;
    }

    /**
     * Shows a toast and returns for an empty or unknown number, or when CALL_PHONE is not granted;
     * only then is the call intent started.
     */
    private void callPhone(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)
                || TextUtils.equals(phoneNumber, activity.getApplicationContext().getString(R.string.unknow))) {
            Toast.makeText(activity.getApplicationContext(),
                    activity.getApplicationContext().getString(R.string.empty_tip), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!PermissionHelper.hasPermissions(activity.getApplicationContext(), Manifest.permission.CALL_PHONE)) {
            Toast.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.permission_no_call), Toast.LENGTH_SHORT).show();
            return;
        }
        // Started through the wrapper below, which does nothing when the intent is null.
        safedk_Activity_startActivity(activity, CallIntents.createCallIntent(phoneNumber));
    }

    private void updateFavoriteStatus(Song song, int favoriteState) {

        ContentValues values = new ContentValues();
        values.put("favorite_status", favoriteState);
        String strWhere;
        String[] selectionArgs;
        // When both CallUUID and RecordingUrl are present the row matches on either; otherwise it
        // matches on the local file path in mUrl.
        if (isRecordingIdentifiable(song)) {
            strWhere = "rec_uuid=? or rec_url=?";
            selectionArgs = new String[]{song.CallUUID, song.RecordingUrl};

        } else {
            strWhere = "file_url=? ";
            selectionArgs = new String[]{song.mUrl};
        }

        // The refresh event is posted only when updateRecords reports success, so a failed write
        // leaves the list as it is apart from the toggled icon and in-memory flag.
        if (RecordDao.updateRecords(activity.getApplicationContext(), "Song", values,
                strWhere, selectionArgs)) {
            EventBus.getDefault().post(new RefreshPageDataEvent());
        }
    }

    /**
     * 收藏提示
     */
    private void showFavoriteTipsDialog() {
        // Builds a new dialog on each call; its only button just dismisses it.
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.first_click_favorite_tips, null);
        TextView ok = dialogView.findViewById(R.id.ok);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(dialogView).create();
        dialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 重命名弹窗
     */
    private void showRenameDialog() {
        try {
            // The whole method is wrapped in try/catch, so any failure here prints the stack trace
            // and no dialog appears.
            if (selectedSong == null) return;
            // Views and listeners are created only once; later calls just refill the field and
            // show the cached dialog.
            if (contactDialog == null) {
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.edit_number_dialog, null);

                numberEdit = dialogView.findViewById(R.id.edit_number);
                TextView cancel = dialogView.findViewById(R.id.cancel);
                TextView save = dialogView.findViewById(R.id.save);

                numberEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Every edit, typed or programmatic, passes through onSearchTextChanged,
                        // which uses skipTextChange to decide whether to search.
                        onSearchTextChanged(editable);
                    }
                });

                numberEdit.setKeyEventPreImeListener(new EditTextPreIme.KeyEventPreImeListener() {
                    @Override
                    public void onKeyPreIme() {
                        // A key arriving before the input method, for example back while the
                        // keyboard is up, closes the suggestion popup first.
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.hideKeyboard(v);
                        contactDialog.dismiss();
                    }
                });
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the keyboard and dismisses before saving; the save steps below
                        // still read numberEdit and the shared selectedSong.
                        CommonUtils.hideKeyboard(v);
                        contactDialog.dismiss();
                        if (numberEdit == null) return;
                        Editable txt = numberEdit.getText();
                        if (txt == null) return;
                        String name = txt.toString();
                        // An empty name shows a toast and saves nothing.
                        if (TextUtils.isEmpty(name)) {
                            ToastHelper.getInstance(activity).show(activity.getResources().getString(R.string.empty_tip));
                            return;
                        }
                        selectedSong.mDisplayName = name;
                        if (selectedContact == null) {
                            selectedContact = new ContactObject();
                            // 只包含数字、+、- 时当作号码
                            if (name.matches("^([0-9]|[/+]|[/-])*$")) {
                                // The classes [/+] and [/-] also admit '/', so text like 12/34 is
                                // stored as a phone number; letters leave contactPhone null.
                                selectedContact.contactPhone = name;
                            }
                        }
                        ContentValues values = new ContentValues();
                        values.put("display_name", selectedSong.mDisplayName);
                        // selectedContact is never null at this point, so contact_name and
                        // phone_number are always written; for free text such as Alice both become
                        // null.
                        if (selectedContact != null) {
                            selectedSong.mPhoneNumber = selectedContact.contactPhone;
                            selectedSong.mContactName = selectedContact.contactName;
                            values.put("contact_name", selectedSong.mContactName);
                            values.put("phone_number", selectedSong.mPhoneNumber);
                        }
                        String strWhere;
                        String[] selectionArgs;

                        // Uses the same record key choice as updateFavoriteStatus.
                        if (isRecordingIdentifiable(selectedSong)) {
                            strWhere = "rec_uuid=? or rec_url=?";
                            selectionArgs = new String[]{selectedSong.CallUUID, selectedSong.RecordingUrl};

                        } else {
                            strWhere = "file_url=? ";
                            selectionArgs = new String[]{selectedSong.mUrl};
                        }
                        if (RecordDao.updateRecords(activity, "Song", values, strWhere, selectionArgs)) {
                            EventBus.getDefault().post(new RefreshPageDataEvent());
                        }
                    }
                });
                contactDialog = new AlertDialog.Builder(activity).setView(dialogView).create();
                // Touches outside are ignored, so only cancel, save or the back key close the
                // dialog.
                contactDialog.setCanceledOnTouchOutside(false);

                contactDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Resets every piece of rename state; skipTextChange is set false first so
                        // clearing the field does not start a search.
                        keyword = "";
                        selectedContact = null;
                        skipTextChange = false;
                        if (numberEdit != null) {
                            numberEdit.setText(null);
                            numberEdit.clearFocus();
                        }
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        if (contacts != null) {
                            contacts.clear();
                        }
                    }
                });
                contactDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back is consumed on key-up only while suggestions are showing, so the
                        // first back closes the popup and a second back closes the dialog.
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }

            // Because skipTextChange is normally true here, setting the current name also starts a
            // contact search for it; the caret is placed at the end.
            if (!TextUtils.isEmpty(selectedSong.mDisplayName)) {
                numberEdit.requestFocus();
                numberEdit.setText(selectedSong.mDisplayName);
                numberEdit.setSelection(selectedSong.mDisplayName.length());
            } else {
                // An empty name only sets a hint; the field was already emptied by the previous
                // dismiss.
                numberEdit.setHint(activity.getString(R.string.detail_edit_desc));
            }
            contactDialog.show();
            // The keyboard is requested 200 ms after showing the dialog, once the field is on
            // screen.
            numberEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.showKeyboard(numberEdit);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onSearchTextChanged(Editable s) {
        // A false flag swallows exactly one change, the one caused by a programmatic setText, and
        // re-arms the flag.
        if (!skipTextChange) { // 为 false 时跳过这一次文本变化，并恢复为 true
            skipTextChange = true;
            return;
        }
        if (s != null) {
            keyword = s.toString();
        } else {
            keyword = "";
        }
        // The runner is created on the first search and reused; a new task is submitted for every
        // accepted change.
        if (searchTask == null) {
            searchTask = new TaskRunner();
        }
        SearchTask<Void, Void, List<ContactObject>> task = new SearchTask<Void, Void, List<ContactObject>>() {
            @Override
            public List<ContactObject> doInBackground(Void... params) {
                // Runs off the main thread and reads the keyword field at that moment, not the
                // text present when the task was made.
                return ContactLookup.searchContacts(activity, keyword);
            }

            @Override
            public void onPostExecute(List<ContactObject> data) {
                super.onPostExecute(data);
                // Results go to showContactSuggestions when the task completes.
                showContactSuggestions(data);
            }
        };

        searchTask.execute(task);
    }

    private void showContactSuggestions(List<ContactObject> list) {
        if (contacts == null) {
            contacts = new ArrayList<>();
        }

        // Must run after numberEdit exists because the popup anchors to it; only searches started
        // from that field reach here.
        ensurePopupWindow();

        // Results are applied only while the rename dialog is showing, so searches finishing after
        // dismiss change nothing on screen.
        if (popupWindow != null && numberEdit != null && contactDialog != null && contactDialog.isShowing()) {
            if (contactAdapter == null) {
                contactAdapter = new ContactAdapter(activity);
                popupWindow.setAdapter(contactAdapter);
            }

            contacts.clear();
            if (list != null) {
                contacts.addAll(list);
            }

            // No matches hide an open popup; any matches refresh the adapter and open the popup if
            // it is closed.
            if (contacts != null && contacts.size() == 0) {
                contactAdapter.setContacts(contacts);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            } else if (contacts != null && contacts.size() > 0) {
                contactAdapter.setContacts(contacts);
                if (!popupWindow.isShowing()) {
                    popupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
                    popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    popupWindow.show();
                }
            }
        }
    }

    /**
     * Builds the popup once with its own adapter and item handler; later calls return immediately.
     */
    private void ensurePopupWindow() {
        if (popupWindow == null) {
            popupWindow = new ListPopupWindow(activity);
            popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_dialog_bg));
            popupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setAnchorView(numberEdit);
            contactAdapter = new ContactAdapter(activity);
            contactAdapter.setContacts(new ArrayList<ContactObject>());
            popupWindow.setAdapter(contactAdapter);
            popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (contactAdapter == null) return;
                    // The picked contact is kept for save, which copies its phone and name into
                    // the recording.
                    selectedContact = (ContactObject) contactAdapter.getItem(position);
                    if (selectedContact != null && numberEdit != null) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        // Set before setText so filling the field with the picked contact does not
                        // run another search; the contact name is preferred, falling back to the
                        // phone.
                        skipTextChange = false;
                        if (TextUtils.isEmpty(selectedContact.contactName)) {
                            numberEdit.setText(selectedContact.contactPhone);
                        } else {
                            numberEdit.setText(selectedContact.contactName);
                        }
                        Editable txt = numberEdit.getText();
                        if (txt == null) return;
                        String name = txt.toString();
                        if (!TextUtils.isEmpty(name)) {
                            // Moves the caret to the end of the filled text.
                            numberEdit.setSelection(name.length());
                        }
                    }
                }
            });
        }
    }

    /**
     * True only when both RecordingUrl and CallUUID are non-empty; this decides which where clause
     * updates use.
     */
    private boolean isRecordingIdentifiable(Song song) {
        return !TextUtils.isEmpty(song.RecordingUrl) && !TextUtils.isEmpty(song.CallUUID);
    }

    /**
     * View lookups cached per row in the view's tag; playingImg, seekBar and startTime are public,
     * unlike the other fields.
     */
    public static class ViewHolder {
        ImageView headImg;
        TextView title;
        TextView time;
        TextView duration;
        TextView fileSize;
        TextView note;
        ImageView favorite;
        ImageView callInOut;
        ImageView recordedChannel;
        ImageView makeCallImg;

        View deleteImg;
        View editNameImg;
        View playBackImg;
        View playForwardImg;
        public ImageView playingImg;
        public ScrollableSeekBar seekBar;
        public TextView startTime;
        TextView endTime;
        View moreImg;

        ImageView downloadFailedImg;
        ImageView downloadLoadingImg;
        View expandLayout;
        View topLayout;
    }

    /**
     * Logs a fixed message, returns without action for a null intent, and otherwise starts the
     * intent from the given activity.
     */
    static public void safedk_Activity_startActivity(Activity activity, Intent intent){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
