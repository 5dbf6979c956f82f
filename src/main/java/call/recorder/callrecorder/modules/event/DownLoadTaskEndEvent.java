/*
 * Carries the song whose download task ended; the field is null until assigned.
 */
package call.recorder.callrecorder.modules.event;

import call.recorder.callrecorder.dao.entity.Song;

/**
 *下载任务结束事件.
 */
public class DownLoadTaskEndEvent {
    public Song song;
}
