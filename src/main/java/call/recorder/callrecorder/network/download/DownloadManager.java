package call.recorder.callrecorder.network.download;

import android.content.Context;
import android.text.TextUtils;

import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.modules.event.DownLoadStartEvent;
import call.recorder.callrecorder.modules.event.DownLoadTaskEndEvent;
import call.recorder.callrecorder.modules.event.RefreshPageDataEvent;
import call.recorder.callrecorder.util.AppLog;
import call.recorder.callrecorder.util.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Downloads the server ("merge") recordings that the list holds without a local file, one after
 * the other on a background thread, into the DownLoadAudio folder under the name that
 * OnlineAudioMerger looks for. Each row's online_file_statue goes 1 while it downloads, then 0
 * with its file_url set, or 2 when the download failed.
 */
public class DownloadManager {

    private static volatile DownloadManager instance;

    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final OkHttpClient client = new OkHttpClient().newBuilder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build();
    /** True while the download thread works through its passes. */
    private boolean running = false;
    /** A pass was asked for and has not started yet. */
    private boolean passRequested = false;
    /** The next pass also retries failed downloads. */
    private boolean retryRequested = false;

    private DownloadManager(Context context) {
        this.context = context;
    }

    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Starts a download pass over the recordings still to download (status 3, or 1 when an
     * earlier run was cut off). With retryFailed, those whose earlier download failed (status 2)
     * are tried again too. A call while a pass runs makes one more pass follow it.
     */
    public void startDownload(final boolean retryFailed) {
        synchronized (this) {
            retryRequested |= retryFailed;
            if (running) {
                passRequested = true;
                return;
            }
            running = true;
            passRequested = true;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    boolean retry;
                    synchronized (DownloadManager.this) {
                        if (!passRequested) {
                            running = false;
                            return;
                        }
                        passRequested = false;
                        retry = retryRequested;
                        retryRequested = false;
                    }
                    try {
                        downloadPending(retry);
                    } catch (Exception e) {
                        AppLog.logErrorMessage("download pass failed: " + e);
                    }
                }
            }
        });
    }

    private void downloadPending(boolean retryFailed) {
        List<Song> songs = RecordDao.getIncompleteOnlineSongs(context);
        boolean started = false;
        for (Song song : songs) {
            if (song.mLoadStatue == 2 && !retryFailed) {
                continue;
            }
            if (!started) {
                started = true;
                EventBus.getDefault().post(new DownLoadStartEvent());
            }
            song.mLoadStatue = 1;
            song.mUrl = "";
            RecordDao.updateOnlineStatus(context, song);

            String path = buildTargetPath(song);
            if (!TextUtils.isEmpty(path) && download(song.RecordingUrl, new File(path))) {
                song.mUrl = path;
                song.mLoadStatue = 0;
            } else {
                song.mUrl = "";
                song.mLoadStatue = 2;
            }
            RecordDao.updateOnlineStatus(context, song);

            DownLoadTaskEndEvent endEvent = new DownLoadTaskEndEvent();
            endEvent.song = song;
            EventBus.getDefault().post(endEvent);
        }
        if (started) {
            EventBus.getDefault().post(new RefreshPageDataEvent());
        }
    }

    /**
     * DownLoadAudio/&lt;direction&gt;c&lt;yyyyMMddHHmmss of the call start&gt;n_1, the name
     * OnlineAudioMerger checks before it lists a recording as not downloaded.
     */
    private String buildTargetPath(Song song) {
        String dir = StoragePaths.getDownloadAudioDir(context);
        if (TextUtils.isEmpty(dir)) {
            return "";
        }
        String startToken = DateUtils.toCompactTimestamp(song.StartTime, "yyyy-MM-dd HH:mm:ss");
        return dir + StoragePaths.buildSongFileName(song.mPhoneIsIncoming, startToken, "", 1, "");
    }

    private boolean download(String url, File target) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        File part = new File(target.getPath() + ".part");
        Response response = null;
        try {
            response = client.newCall(new Request.Builder().url(url).get().build()).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                AppLog.logErrorMessage("download failed: " + response.code() + " " + url);
                return false;
            }
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            if (target.exists()) {
                target.delete();
            }
            return part.renameTo(target);
        } catch (Exception e) {
            AppLog.logErrorMessage("download failed: " + e + " " + url);
            part.delete();
            return false;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
