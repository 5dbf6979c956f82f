/*
 * Backs the recycle-bin list: each row shows a recording's avatar, title, time, direction,
 * duration and note, with restore and permanent-delete buttons. Rows are grouped under sticky date
 * headers by giving every row of the same calendar day the same header id. Restoring clears the
 * is_recycle column, while deleting removes the audio file and the database rows after a
 * confirmation dialog. Either action removes the row from the adapter's list, redraws it and
 * notifies the optional DataChangeListener; a successful restore also posts a RefreshPageDataEvent
 * on the default EventBus.
 */
package call.recorder.callrecorder.modules.audiolist;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.external.stickylistheaders.StickyHeaderAdapter;
import call.recorder.callrecorder.modules.event.RefreshPageDataEvent;
import call.recorder.callrecorder.network.merge.OnlineAudioMerger;
import call.recorder.callrecorder.util.DurationFormatter;
import call.recorder.callrecorder.util.PermissionHelper;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.CommonUtils;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

public class RecycleBinAdapter extends BaseAdapter implements StickyHeaderAdapter {

    private Context context;
    private List<Song> songs;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Optional callback told after every restore or delete attempt, whether or not the database
     * change succeeded.
     */
    DataChangeListener listener;

    public void setListener(DataChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The application context serves inflation, analytics and string lookups, while the activity
     * is kept for Glide, dialogs and database calls.
     */
    public RecycleBinAdapter(Activity activity) {
        this.activity = activity;
        this.context =activity.getApplicationContext();
        songs = new ArrayList<Song>();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return songs != null ? songs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_recyclebin_list, parent, false);
            holder = new ItemHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.head_img);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.durationView = (TextView) convertView.findViewById(R.id.duration);
            holder.restoreButton = (ImageView) convertView.findViewById(R.id.iv_recovery);
            holder.directionIcon = (ImageView) convertView.findViewById(R.id.call_in_out);
            holder.noteView = (TextView) convertView.findViewById(R.id.note_tv);
            holder.channelIcon = (ImageView) convertView.findViewById(R.id.recorded_channel);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        final Song song = songs.get(position);//临时变量必须final才能使用，活跃周期

        // A disabled song keeps both action buttons inert; each bind sets both states so a
        // recycled row does not inherit another song's buttons.
        if (song.mIsEnable) {
            holder.deleteButton.setClickable(true);
            holder.deleteButton.setEnabled(true);
            holder.restoreButton.setClickable(true);
            holder.restoreButton.setEnabled(true);
        } else {
            holder.deleteButton.setClickable(false);
            holder.deleteButton.setEnabled(false);
            holder.restoreButton.setClickable(false);
            holder.restoreButton.setEnabled(false);

        }

        // mDelete is set while the delete dialog is open, so the row shows the selected icon until
        // the dialog closes and clears it.
        Glide.clear(holder.thumbnail);
        // The preceding Glide.clear cancels any load still pending on this recycled ImageView, so
        // a late bitmap from an earlier row cannot replace the icon chosen here.
        if (song.mDelete) {//设置选中状态
            holder.thumbnail.setImageResource(R.drawable.ic_head_select);
        } else {//根据song.mPhotoId判断头像
            // The photo is loaded only when a photo URI exists and READ_CONTACTS is granted. In
            // every other case, and when the request throws, the fallback is ic_voice_grey for
            // mPhoneIsIncoming 2 and ic_call_head otherwise.
            if (!TextUtils.isEmpty(song.mPhotoId)) {
                //有头像url
                if (PermissionHelper.hasPermissions(activity.getApplicationContext(),Manifest.permission.READ_CONTACTS)) {
                    try {
                        // The anonymous target captures this final copy, and the loaded bitmap is
                        // wrapped in a circular drawable before it is shown.
                        final ItemHolder itemHolder = holder;
                        Glide.with(activity)
                                .load(song.mPhotoId)
                                .asBitmap()
                                .centerCrop()
                                .into(new BitmapImageViewTarget(holder.thumbnail) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                                        circularBitmapDrawable.setCircular(true);
                                        itemHolder.thumbnail.setImageDrawable(circularBitmapDrawable);

                                    }

                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.thumbnail.setImageResource( song.mPhoneIsIncoming == 2 ? R.drawable.ic_voice_grey : R.drawable.ic_call_head);
                    }

                } else {
                    holder.thumbnail.setImageResource( song.mPhoneIsIncoming == 2 ? R.drawable.ic_voice_grey : R.drawable.ic_call_head);
                }
            } else {
                holder.thumbnail.setImageResource( song.mPhoneIsIncoming == 2 ? R.drawable.ic_voice_grey : R.drawable.ic_call_head);
            }

        }

        // mDateAdded is in seconds; the long factor keeps the product in long arithmetic, since
        // 1,700,000,000 × 1000 would exceed the int range.
        String recordedDate = CommonUtils.formatTime(song.mDateAdded * 1000L);
        String date = recordedDate.split(" ")[0];
        String time = recordedDate.split(" ")[1];
        holder.titleView.setText(song.mDisplayName);
        String currDate = CommonUtils.getCurrentTime().split(" ")[0];

        holder.timeView.setText(recordedDate);

        // 1: incoming call, 0: outgoing call, 2: other recording
        if (song.mPhoneIsIncoming == 1) {
            holder.directionIcon.setImageResource(R.drawable.ic_main_voice_callin);
        } else if (song.mPhoneIsIncoming == 0) {
            holder.directionIcon.setImageResource(R.drawable.ic_main_voice_callout);
        } else if (song.mPhoneIsIncoming == 2) {
            holder.directionIcon.setImageResource(R.drawable.ic_record_small_red);
        } else {
            holder.directionIcon.setImageResource(R.drawable.ic_main_voice_callout);
        }

        // The formatted duration is wrapped in parentheses next to the time.
        holder.durationView.setText("(" + DurationFormatter.formatDuration(song.RecordingDuration) + ")");
        // The note view is cleared and hidden when empty so a recycled row does not show another
        // song's note.
        if (!TextUtils.isEmpty(song.mAudioFileNote)) {
            holder.noteView.setVisibility(View.VISIBLE);
            holder.noteView.setText(song.mAudioFileNote);
        } else {
            holder.noteView.setText("");
            holder.noteView.setVisibility(View.GONE);
        }

        // Listeners are reattached on every bind so a recycled row acts on the song it now shows,
        // not on the one it was first built for.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(context, "rc_recording_delete ");
                // Marks the row as selected before the dialog opens. Closing the dialog resets it.
                song.mDelete = true;
                confirmDelete(song);
            }
        });

        holder.restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(context, "rc_recording_back ");
                // Setting is_recycle to 0 takes the record out of the recycle bin.
                ContentValues values = new ContentValues();
                values.put("is_recycle", 0);
                boolean isSuccess = false;
                // A recording with both a remote URL and a call UUID is matched by either value;
                // any other record is matched by its local file path.
                if (isRecordingLinked(song)) {//通话录音
                    isSuccess = RecordDao.updateRecords(activity
                            , "Song"
                            , values
                            , "rec_uuid=? or rec_url=?"
                            , new String[]{song.CallUUID, song.RecordingUrl});
                } else {
                    isSuccess = RecordDao.updateRecords(activity
                            , "Song"
                            , values
                            , "file_url=? "
                            , new String[]{song.mUrl});
                }
                // Only a successful update removes the row; the event then lets other screens
                // reload their data.
                if (isSuccess && songs.size() > 0) {
                    songs.remove(song);
                    notifyDataSetChanged();
                    EventBus.getDefault().post(new RefreshPageDataEvent());
                }
                if (listener != null) {
                    listener.onChanged();
                }
            }
        });

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_header_audio_list, parent, false);
            holder = new HeaderHolder();
            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        // A header shows the localized word for today when the row's date matches the current
        // date, and otherwise the date text itself.
        Song song = songs.get(position);
        String recordedDate = CommonUtils.formatTime(song.mDateAdded * 1000L);
        String date = recordedDate.split(" ")[0];
        String currDate = CommonUtils.getCurrentTime().split(" ")[0];
        if (currDate.equals(date)) {
            holder.dateView.setText(context.getString(R.string.today));
        } else {
            holder.dateView.setText(date);
        }
        return convertView;
    }

    /**
     * The date part of the formatted time is parsed back to midnight milliseconds, so all rows
     * from one day share an id and sit under one header.
     */
    @Override
    public long getHeaderId(int position) {
        Song song = songs.get(position);
        String date = CommonUtils.formatTime(song.mDateAdded * 1000L);
        date = date.split(" ")[0];
        return CommonUtils.parseDate("yyyy-MM-dd", date).getTime();
    }

    /**
     * A null list leaves the current rows unchanged; otherwise the rows are replaced and redrawn.
     */
    public void setSongs(List<Song> songs) {
        if(songs == null){
            return;
        }
        this.songs.clear();
        this.songs.addAll(songs);
        notifyDataSetChanged();
    }

    /**
     * The dialog cannot be closed by tapping outside it. Any dismissal, including the back key,
     * runs the dismiss listener, which clears mDelete and redraws so the row's selected icon goes
     * away.
     */
    private void confirmDelete(final Song song) {
        View viewDialog = LayoutInflater.from(activity).inflate(R.layout.delete_recyclebin_file_dialog, null);
        TextView deleteCancel = (TextView) viewDialog.findViewById(R.id.cancel);
        TextView deleteOk = (TextView) viewDialog.findViewById(R.id.ok);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(viewDialog).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                song.mDelete = false;
                notifyDataSetChanged();
            }
        });
        dialog.show();
        deleteCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //恢复删除状态
                song.mDelete = false;
                notifyDataSetChanged();
                dialog.dismiss();
            }

        });
        deleteOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local audio file is removed before the database rows, and is removed even if
                // the row deletion later fails.
                StoragePaths.deleteFileByPath(song.mUrl);
                boolean isSuccess = false;
                // For a linked recording the online copy is also deleted by its call UUID, and
                // database rows matching either the UUID or the remote URL are removed.
                if (isRecordingLinked(song)) {
                    OnlineAudioMerger.getInstance(activity).deleteOnlineAudio(song.CallUUID);//删除线上录音
                    isSuccess = RecordDao.deleteRecords(activity
                            , "Song"
                            , "rec_uuid=? or rec_url=?"
                            , new String[]{song.CallUUID, song.RecordingUrl});
                } else {
                    isSuccess = RecordDao.deleteRecords(activity
                            , "Song"
                            , "file_url=? "
                            , new String[]{song.mUrl});
                }
                if (isSuccess && !songs.isEmpty() ) {
                    songs.remove(song);
                    notifyDataSetChanged();
                }
                if (listener != null) {
                    listener.onChanged();
                }
                dialog.dismiss();

            }
        });
    }

    /**
     * A recording counts as linked only when both its remote URL and its call UUID are non-empty.
     */
    private boolean isRecordingLinked(Song song) {
        return !TextUtils.isEmpty(song.RecordingUrl) && !TextUtils.isEmpty(song.CallUUID);
    }


    static class ItemHolder {
        ImageView thumbnail;
        TextView titleView;
        TextView timeView;
        TextView durationView, noteView;
        ImageView directionIcon, channelIcon, deleteButton;
        ImageView restoreButton;
    }

    static class HeaderHolder {
        TextView dateView;

    }


    public interface DataChangeListener {
        void onChanged();
    }
}
