package call.recorder.callrecorder.network.merge;

import call.recorder.callrecorder.dao.entity.Song;

import java.util.ArrayList;

/**
 * Reply {ret, msg, data} of the server recordings list. Each entry carries CallUUID, RecordingUrl,
 * StartTime (epoch seconds), RecordingDuration (seconds), FromNum, ToNum, RecordingPrice and
 * receive, the Song fields of the same names.
 */
public class OnLineAudioData {
    private String ret;
    private String msg;
    private ArrayList<Song> data;

    public ArrayList<Song> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "OnLineAudioData{ret=" + ret + ", msg='" + msg + "', data=" + (data != null ? data.size() : 0) + "}";
    }
}
