/*
 * Shows a sticky-header list of the recordings that RecordDao returns for the phone number of the
 * Song passed under the extra "current_click_song". handleIntent stores that Song, and onCreate
 * sets up a back-navigation toolbar and fills a RecordingListAdapter from the songs list. Both the
 * toolbar arrow and the back key hand result code 10 to the caller before closing.
 */
package call.recorder.callrecorder.modules.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.external.stickylistheaders.StickyListHeadersListView;
import call.recorder.callrecorder.modules.PermissionActivity;
import call.recorder.callrecorder.modules.audiolist.RecordingListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ContactHistoryActivity extends PermissionActivity {
    private StickyListHeadersListView listView;
    private Song currentSong;
    private RecordingListAdapter adapter;
    private List<Song> songs = new ArrayList<>();
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_history);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        TextView title = myToolbar.findViewById(R.id.toolbar_title);
        myToolbar.setTitle("");
        title.setText(getString(R.string.contact_history_activity_title));
        myToolbar.setNavigationIcon(R.drawable.ic_nav_back);
        setSupportActionBar(myToolbar);
        // Result code 10 with an empty Intent is set on both exit paths, this toolbar arrow and
        // the back key below, so the caller sees the same result either way.
        myToolbar.setNavigationOnClickListener(v -> {
            setResult(10, new Intent());
            finish();
        });
        listView = findViewById(R.id.list_view);
        adapter = new RecordingListAdapter(this);
        listView.setAdapter(adapter);
        // With no Song stored yet, the adapter is given the still-empty list.
        if (currentSong!=null){
            songs.addAll(RecordDao.getSongsByPhoneNumber(getApplicationContext(), currentSong));
        }
        adapter.updateSongs(songs);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // DoneWaitingActivity.start puts its Song under this same key; a missing extra leaves
        // currentSong null.
        currentSong = intent.getParcelableExtra("current_click_song");
    }

    @Override
    public void onBackPressed() {
        setResult(10, new Intent());
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (songs != null) {
            songs.clear();
        }
    }
}
