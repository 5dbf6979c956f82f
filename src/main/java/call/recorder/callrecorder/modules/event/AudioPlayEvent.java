/*
 * Carries a song, a pause flag and the list row holder they belong to.
 */
package call.recorder.callrecorder.modules.event;

import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.modules.audiolist.AudioListAdapter;

/**
 * 音频播放事件.
 */
public class AudioPlayEvent {
    public Song song;
    /**
     * False unless a sender sets it.
     */
    public boolean isPause;
    public AudioListAdapter.AudioItemHolder view;
}
