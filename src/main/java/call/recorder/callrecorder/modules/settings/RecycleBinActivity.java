/*
 * Lists the recordings that are in the recycle bin and lets the user restore them or delete them
 * for good. The list runs in modal multi-choice mode: each check change sets the row's
 * Song.mDelete flag and adds it to or removes it from selectedSongs, while a bottom bar offers
 * select-all, restore and delete. Restore sets is_recycle back to 0 in the database and posts a
 * RefreshPageDataEvent. Delete removes the files and rows, after a tip dialog shown only the first
 * time and then a confirmation. Both paths take the selected songs out of the shared songs list,
 * then finish the action mode so onDestroyActionMode can reset the remaining rows and hide the
 * bar.
 */
package call.recorder.callrecorder.modules.settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.google.billing.util.SubscriptionAdsActivity;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.external.stickylistheaders.StickyListHeadersListView;
import call.recorder.callrecorder.modules.PermissionActivity;
import call.recorder.callrecorder.modules.audiolist.RecycleBinAdapter;
import call.recorder.callrecorder.modules.event.RefreshPageDataEvent;
import call.recorder.callrecorder.network.merge.OnlineAudioMerger;
import call.recorder.callrecorder.util.AdConfig;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.DurationFormatter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own MultiChoiceModeListener, so the selection state in selectedSongs is driven by
 * the list's check callbacks rather than by item clicks.
 */
public class RecycleBinActivity extends PermissionActivity implements AbsListView.MultiChoiceModeListener {
    private Toolbar toolbar;
    private StickyListHeadersListView listView;
    /**
     * Held from onCreateActionMode so that dialogs and restore can end the selection; null when no
     * selection is active.
     */
    private ActionMode actionMode;
    private RecycleBinAdapter adapter;
    private Context context;
    /**
     * The same list instance is handed to the adapter and is changed in place by reloads, removals
     * and flag resets, so adapter.setSongs is called again after each change.
     */
    private List<Song> songs;
    /**
     * Kept free of duplicates by onItemCheckedStateChanged, and cleared whenever a restore,
     * delete, cancel or end of selection completes.
     */
    private List<Song> selectedSongs = new ArrayList<>();
    private LinearLayout emptyLayout;
    private RelativeLayout actionView;
    private LinearLayout selectActionView;
    private ImageView selectIcon;
    private TextView selectText;
    private LinearLayout recoveryView;
    private LinearLayout deleteView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyclebin_layout);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.recycle_tool_bar_title);

        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        context = getApplicationContext();
        // Loaded once here; later reloads come only from the adapter's DataChangeListener.
        songs = RecordDao.getRecycledSongs(getApplicationContext());
        listView = findViewById(R.id.recyclebin_listview);
        // Modal mode means checking rows opens an ActionMode, whose callbacks below show and hide
        // the bottom action bar.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(this);
        adapter = new RecycleBinAdapter(this);

        listView.setAdapter(adapter);
        adapter.setSongs(songs);
        // Reloads from the database into the existing songs list instead of replacing it, so the
        // songs field and the adapter keep sharing one list; the selection is dropped because the
        // reloaded Song objects are new.
        adapter.setListener(new RecycleBinAdapter.DataChangeListener(){
            @Override
            public void onChanged() {
                selectedSongs.clear();
                if (null != songs) {
                    songs.clear();
                    songs.addAll(RecordDao.getRecycledSongs(getApplicationContext()));
                    adapter.setSongs(songs);
                }
            }
        });

        actionView = findViewById(R.id.list_action_view);
        selectActionView = findViewById(R.id.action_view_select);
        selectIcon = findViewById(R.id.iv_action_view_select);
        selectText = findViewById(R.id.tv_action_view_select);
        recoveryView = findViewById(R.id.action_view_recovery);
        deleteView = findViewById(R.id.action_view_delete);
        selectActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the selection: with 3 of 5 rows checked isAllChecked is false, so all 5
                // are checked; with 5 of 5 checked, all are unchecked.
                boolean b = isAllChecked();
                setAllChecked(!b);
            }
        });
        recoveryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With interstitials not allowed, premium locked and more than five songs
                // selected, the subscription screen opens instead; for example 6 selected opens
                // it, while 5 selected goes straight to the restore.
                if (!AdConfig.isInterstitialAdAllowed(RecycleBinActivity.this) && DurationFormatter.isPremiumLocked(RecycleBinActivity.this) && selectedSongs.size() > 5) {
                    Intent intent = new Intent(RecycleBinActivity.this, SubscriptionAdsActivity.class);
                    intent.putExtra("from", "recycleBinPage");
                    startActivity(intent);
                } else {
                    AnalyticsLogger.logEvent(RecycleBinActivity.this, "All_restore_recycle_bin");
                    recoverSelectedSongs();
                }
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as restore, so deleting more than five songs is routed to the
                // subscription screen under the same conditions.
                if (!AdConfig.isInterstitialAdAllowed(RecycleBinActivity.this) && DurationFormatter.isPremiumLocked(RecycleBinActivity.this) && selectedSongs.size() > 5) {
                    Intent intent = new Intent(RecycleBinActivity.this, SubscriptionAdsActivity.class);
                    intent.putExtra("from", "recycleBinPage");
                    startActivity(intent);
                } else {
                    AnalyticsLogger.logEvent(RecycleBinActivity.this, "All_delete_recycle_bin");
                    // The preference defaults to true, so the tip dialog appears until its OK
                    // button stores false; after that delete goes directly to the confirmation.
                    boolean showTips = (Boolean) PreferenceStore.getValue(RecycleBinActivity.this, "bool_is_show_tips_recycle_bin", Boolean.valueOf(true));
                    if (showTips) {
                        showDeleteTipDialog();
                    } else showDeleteConfirmDialog();
                }
            }
        });
        emptyLayout = findViewById(R.id.empty_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the empty view only when songs is loaded and has no entries; a null list hides it.
        if (null != emptyLayout){
            if (null != songs && songs.size() == 0){
                emptyLayout.setVisibility(View.VISIBLE);
            }else {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the selection after the platform handles back, which may already have ended the
        // action mode.
        selectedSongs.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared lists and detaches the listeners so no callback can reach this
        // activity after it is gone.
        if (null != songs) songs.clear();
        if (null != selectedSongs) selectedSongs.clear();
        if (null != listView) {
            listView.setOnItemClickListener(null);
            listView.setMultiChoiceModeListener(null);
        }
        if (null != adapter) adapter.setListener(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.recyclebin_action_mode_delete, menu);
        final MenuItem item = menu.findItem(R.id.action_manage);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The toolbar item uses the same select-all toggle as the bottom bar's select view.
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                boolean b = isAllChecked();
                setAllChecked(!b);
                return true;
            }
        });
        return true;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean delete) {
        // The boolean parameter is the new checked state; it is copied onto the Song so the
        // adapter can draw the row as marked.
        Song song = (Song) adapter.getItem(position);
        song.mDelete = delete;
        adapter.notifyDataSetChanged();
        if (delete) {
            // Guarding with contains keeps selectedSongs free of duplicates when the same row is
            // reported as checked more than once.
            if (!selectedSongs.contains(song)) {
                selectedSongs.add(song);
            }
        } else {
            if (selectedSongs.contains(song)) {
                selectedSongs.remove(song);
                }
        }
        int any = songs.size();
        // Title shows selected over total, for example "2/7" with two of seven songs checked.
        mode.setTitle(selectedSongs.size() + "/" + any);
        updateSelectAllView(isAllChecked());
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true lets the action mode start; the mode is kept so it can be finished later.
        actionMode = mode;
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // No menu actions are handled here; restore and delete are driven by the bottom bar views.
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Disables the rows and shows the bottom bar while selecting; returning false tells the
        // platform the menu was not changed.
        setSongsEnabled(false);
        if (null != actionView) {
            actionView.setVisibility(View.VISIBLE);
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Ending the selection by any route resets every song to unmarked and enabled, redraws the
        // list and hides the bottom bar.
        if (!selectedSongs.isEmpty()) {
            selectedSongs.clear();
        }
        for (Song song : songs) {
            song.mDelete = false;
            song.mIsEnable = true;
        }
        adapter.setSongs(songs);
        if (null != actionView) {
            actionView.setVisibility(View.GONE);
        }
        if (null != emptyLayout){
            if (null != songs && songs.size() == 0){
                emptyLayout.setVisibility(View.VISIBLE);
            }else {
                emptyLayout.setVisibility(View.GONE);
            }
        }
        // Cleared so that finishActionMode becomes a no-op until a new selection starts.
        actionMode = null;
    }

    /**
     * Removes the songs from the list before restoreSelectedInDb, because that call clears
     * selectedSongs; the action mode is finished afterwards so only the songs still listed get
     * reset. With nothing selected the button instead works as the select-all toggle.
     */
    private void recoverSelectedSongs() {
        if (!selectedSongs.isEmpty()) {
            songs.removeAll(selectedSongs);
            adapter.setSongs(songs);
            restoreSelectedInDb();
            finishActionMode();
            EventBus.getDefault().post(new RefreshPageDataEvent());
        } else {
            boolean b = isAllChecked();
            setAllChecked(!b);
        }
    }

    /**
     * Sets the enabled flag on every song and redraws; an empty or unloaded list is left
     * untouched.
     */
    private void setSongsEnabled(boolean enable) {
        if (null != songs && songs.size() > 0) {
            for (Song song : songs) {
                song.mIsEnable = enable;
            }
            adapter.setSongs(songs);
        }
    }

    /**
     * One-time notice shown before the first permanent delete; its OK button turns the notice off
     * and moves on to the confirmation dialog.
     */
    private void showDeleteTipDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.delete_tip_recycle_bin_dialog, null);
        TextView ok = layout.findViewById(R.id.ok);
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        final AlertDialog dialog = builer.setView(layout).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceStore.putValue(context, "bool_is_show_tips_recycle_bin", Boolean.valueOf(false));
                for (Song song : selectedSongs) {
                    song.mDelete = true;
                }
                // The adapter is pointed at the selected songs only, so the list behind the
                // confirmation shows just what will be deleted; each exit from the confirmation
                // sets it back to songs.
                adapter.setSongs(selectedSongs);
                showDeleteConfirmDialog();
                dialog.dismiss();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false lets the dialog's default back handling close it after the
                // action mode is ended, which clears the selection and the checked rows.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finishActionMode();
                }
                return false;
            }
        });
    }

    /**
     * Confirmation for permanent deletion: cancel and back both drop the selection and restore the
     * full list, while OK deletes.
     */
    private void showDeleteConfirmDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.delete_recyclebin_file_dialog, null);
        TextView cancel = layout.findViewById(R.id.cancel);
        TextView ok = layout.findViewById(R.id.ok);
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        final AlertDialog dialog = builer.setView(layout).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel clears the selection before ending the action mode, so nothing stays
                // marked for deletion.
                selectedSongs.clear();
                for (Song song : songs) {
                    song.mDelete = false;
                }
                adapter.setSongs(songs);
                finishActionMode();
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty selection OK does nothing and the dialog stays open.
                if (!selectedSongs.isEmpty()) {
                    // The songs are removed from the list before deleteSelectedFromDb, which
                    // clears selectedSongs.
                    songs.removeAll(selectedSongs);
                    adapter.setSongs(songs);
                    deleteSelectedFromDb();
                    finishActionMode();
                    dialog.dismiss();
                    AnalyticsLogger.logEvent(RecycleBinActivity.this,"deleted_recording_rb");
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back mirrors cancel so that leaving the dialog never keeps a half-marked
                // selection.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    selectedSongs.clear();
                    for (Song song : songs) {
                        song.mDelete = false;
                    }
                    adapter.setSongs(songs);
                    finishActionMode();
                    dialog.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * For each selected song the local file at mUrl is deleted first. A song with both
     * RecordingUrl and CallUUID also has its online audio deleted, and its rows are matched by
     * either rec_uuid or rec_url; otherwise rows are matched by file_url alone.
     */
    private void deleteSelectedFromDb() {
        if (!selectedSongs.isEmpty()) {
            String selection;
            String[] selectionArgs;
            for (Song song : selectedSongs) {
                StoragePaths.deleteFileByPath(song.mUrl);
                if (hasMergedRecording(song)) {
                    OnlineAudioMerger.getInstance(getApplicationContext()).deleteOnlineAudio(song.CallUUID);
                    selectionArgs = new String[]{song.CallUUID, song.RecordingUrl};
                    selection = "rec_uuid=? or rec_url=?";
                } else {
                    selectionArgs = new String[]{song.mUrl};
                    selection = "file_url=? ";
                }
                RecordDao.deleteRecords(getApplicationContext(), "Song", selection, selectionArgs);
            }
            selectedSongs.clear();
        }
    }

    /**
     * Uses the same row matching as deletion but only sets is_recycle to 0, which returns the
     * recordings to the main lists that RefreshPageDataEvent refreshes.
     */
    private void restoreSelectedInDb() {
        if (!selectedSongs.isEmpty()) {
            String selection;
            String[] selectionArgs;
            for (Song song : selectedSongs) {
                ContentValues value = new ContentValues();
                value.put("is_recycle", Integer.valueOf(0));
                if (hasMergedRecording(song)) {
                    selectionArgs = new String[]{song.CallUUID, song.RecordingUrl};
                    selection = "rec_uuid=? or rec_url=?";
                } else {
                    selectionArgs = new String[]{song.mUrl};
                    selection = "file_url=? ";
                }
                RecordDao.updateRecords(getApplicationContext(), "Song", value, selection, selectionArgs);
            }
            selectedSongs.clear();
        }
    }

    /**
     * Finishing the mode runs onDestroyActionMode, which performs the actual reset of rows and
     * views.
     */
    private void finishActionMode() {
        if (null != actionMode) actionMode.finish();
    }

    /**
     * Relies on the list reporting each change through onItemCheckedStateChanged, which keeps
     * selectedSongs and the title in step.
     */
    private void setAllChecked(boolean checked) {
          for (int i = 0; i < songs.size(); i++) {
                listView.setItemChecked(i, checked);
          }
    }
    /**
     * Compares the list's checked count with the size of songs; with an empty list and nothing
     * checked this is 0 == 0, so the toggle calls setAllChecked(false) over zero rows and nothing
     * happens.
     */
    private boolean isAllChecked() {
        return listView.getCheckedItemCount() == songs.size();
    }

    /**
     * Both fields must be non-empty for a song to be matched through its call id and recording url
     * rather than its file url.
     */
    private boolean hasMergedRecording(Song song) {
        return !TextUtils.isEmpty(song.RecordingUrl) && !TextUtils.isEmpty(song.CallUUID);
    }

    /**
     * When not everything is checked the view offers "select all" with the checked icon; once
     * everything is checked it offers "deselect all" with the unchecked icon; the text color is
     * the same in both cases.
     */
    private void updateSelectAllView(boolean isAll) {
        if (null == selectIcon || null == selectText) {
            return;
        }
        if (!isAll) {
            selectIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_select_checked));
            selectText.setText(getResources().getString(R.string.text_select_all));
            selectText.setTextColor(getResources().getColor(R.color.color_gray_40));
        } else {
            selectIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_select_unchecked));
            selectText.setText(getResources().getString(R.string.text_deselect_all));
            selectText.setTextColor(getResources().getColor(R.color.color_gray_40));
        }
    }



}
