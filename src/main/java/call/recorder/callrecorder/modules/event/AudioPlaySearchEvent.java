/*
 * Same shape as AudioPlayEvent, except the row holder is SongListAdapter's ItemHolder.
 */
package call.recorder.callrecorder.modules.event;

import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.modules.audiolist.SongListAdapter;

/**
 * 搜索页面音频播放事件.
 */
public class AudioPlaySearchEvent {
    public Song song;
    /**
     * False unless a sender sets it.
     */
    public boolean isPause;
    public SongListAdapter.ItemHolder view;
}
