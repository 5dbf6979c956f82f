/*
 * Fetches the logged-in user's call recordings from a server and merges them into the local record
 * database, and asks the server to delete a single recording. Both requests share one pattern.
 * Stored login prefs are checked first, then a signed form POST is built and sent on an RxJava io
 * thread, and the JSON reply is parsed with Gson. The result is handled on the Android main
 * thread. The list flow feeds each returned Song through checkData2, which filters, deduplicates
 * and converts records before inserting or updating them. It then reports the outcome through
 * EventBus and, when the network is up, starts DownloadManager.
 */
package call.recorder.callrecorder.network.merge;

import android.content.Context;
import android.text.TextUtils;

import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.modules.event.RefreshPageDataEvent;
import call.recorder.callrecorder.modules.event.RequestOnLineDataFailedEvent;
import call.recorder.callrecorder.modules.event.RequestOnLineDataSuccessEvent;
import call.recorder.callrecorder.network.ApiConfig;
import call.recorder.callrecorder.network.download.DownloadManager;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.AppLog;
import call.recorder.callrecorder.util.CommonUtils;
import call.recorder.callrecorder.util.DateUtils;
import call.recorder.callrecorder.util.DurationFormatter;
import call.recorder.callrecorder.util.PermissionHelper;
import call.recorder.callrecorder.util.SslTrustManager;

import com.cipher.CipherUtils;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OnlineAudioMerger {

    /**
     * Held in a volatile field so the double-checked locking in getInstance never hands another
     * thread a partly constructed object.
     */
    private static volatile OnlineAudioMerger instance;
    private Context context;

    /**
     * Stores whatever Context it is given; only getInstance narrows it to the application context.
     */
    public OnlineAudioMerger(Context context) {
        this.context = context;
    }

    /**
     * The unlocked null check avoids synchronizing on every call, and the second check inside the
     * lock stops two racing threads from each creating an instance. The application context is
     * stored so the singleton does not keep an Activity alive.
     */
    public static OnlineAudioMerger getInstance(Context context) {
        if (instance == null) {
            synchronized (OnlineAudioMerger.class) {
                if (instance == null) {
                    instance = new OnlineAudioMerger(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The flag b is not used for the request itself; it is only passed on to
     * DownloadManager.startDownload after a successful merge.
     */
    public void requestAudioList(boolean b) {
        String loginArea = MmkvPrefs.get("pref_login_area", "");
        String loginNumber = MmkvPrefs.get("pref_login_number", "");

        // Each precondition failure posts the same failed event that network errors post, so
        // listeners see one failure signal for every way the request can fail.
        if (TextUtils.isEmpty(loginArea)
                || TextUtils.isEmpty(loginNumber)
                || !DurationFormatter.isMergeUser(context)
                || !PermissionHelper.hasPermissions(context, PermissionHelper.storagePermissions)) {
            AppLog.logErrorMessage("need login or not merge user or no sd permission");
            postRequestFailedEvent();
            return;
        }

        // Everything inside create and map runs on the io scheduler chosen by subscribeOn further
        // down. If this block throws, for example a timeout from execute, RxJava routes the
        // exception to the error consumer.
        Observable<OnLineAudioData> musicObservable = Observable.create(new ObservableOnSubscribe<Response>() {

            @Override
            public void subscribe(ObservableEmitter<Response> emitter) throws Exception {
                // The timestamp is in milliseconds and goes both into the Timestamp header and
                // into the header signature, so each call carries a different Randkey.
                String date = "" + System.currentTimeMillis();
                String cipherStr = loginArea + loginNumber + date + CipherUtils.getCipherKeyFromJNI();
                String randKey = DurationFormatter.md5(cipherStr);

                AppLog.logDebug("start ------------------------------------- start" + "\n");

                AppLog.logErrorMessage("uid = " + loginArea + "  " + loginNumber);
                AppLog.logErrorMessage("date1 = " + date);
                AppLog.logErrorMessage("randKey before = " + loginArea + loginNumber + date);
                AppLog.logErrorMessage("randKey after = " + randKey);

                AppLog.logDebug("end ------------------------------------- end" + "\n");

                // This body signature leaves out the timestamp, so it stays the same for a given
                // area and number, unlike the Randkey header.
                String randKey2 = DurationFormatter.md5(loginArea + loginNumber + CipherUtils.getCipherKeyFromJNI());

                FormBody.Builder builder = new FormBody.Builder();
                builder.add("area", loginArea);
                builder.add("num", loginNumber);
                // request signature goes under an empty field name
                builder.add("", randKey2);
                FormBody body = builder.build();

                Request request = new Request.Builder()
                        .url(ApiConfig.recordListUrl)
                        .post(body)
                        .addHeader("Uid", loginArea + loginNumber)
                        .addHeader("Timestamp", date)
                        .addHeader("Randkey", randKey)
                        .build();

                // A new pool and client are built on every call, so connections are not reused
                // between requests. The pool keeps up to 20 idle connections for 20 minutes, and
                // connects and reads give up after 7 seconds each.
                ConnectionPool pool = new ConnectionPool(20, 20, TimeUnit.MINUTES);
                SslTrustManager sslTrustManager = new SslTrustManager();
                okhttp3.OkHttpClient client = new okhttp3.OkHttpClient().newBuilder()
                        .connectionPool(pool)
                        .connectTimeout(7000, TimeUnit.MILLISECONDS)
                        .readTimeout(7000, TimeUnit.MILLISECONDS)
                        .sslSocketFactory(createSslSocketFactory(sslTrustManager), sslTrustManager)
                        .hostnameVerifier(createHostnameVerifier())
                        .retryOnConnectionFailure(true)
                        .build();

                // A blocking call, which is acceptable here because this code runs on an io
                // thread.
                Response response = client.newCall(request).execute();
                emitter.onNext(response);
            }

        })
                .map(new Function<Response, OnLineAudioData>() {

                    @Override
                    public OnLineAudioData apply(Response response) throws Exception {
                        AppLog.logErrorMessage("response : " + response);
                        // RxJava 2 rejects null from a mapper with a NullPointerException, so a
                        // non-2xx reply or a missing body ends up in the error consumer and posts
                        // the failed event.
                        if (response == null) {
                            return null;
                        }
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            AppLog.logErrorMessage("body : " + (body != null ? body.toString() : null));
                            if (body != null) {
                                // Reading the body with string() also closes it, which is why only
                                // the paths that fail to parse close the response explicitly.
                                String result = body.string();
                                AppLog.logErrorMessage("result = " + result);
                                Gson gson = new Gson();
                                OnLineAudioData data = gson.fromJson(result, OnLineAudioData.class);
                                return data;
                            }
                        }
                        response.close();
                        return null;
                    }
                });

        // The first observeOn moves emissions to the main thread before doOnNext, so checkData2
        // and its database writes run on the main thread. The position of subscribeOn does not
        // matter, because it always applies to the upstream create.
        musicObservable
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<OnLineAudioData>() {
                    @Override
                    public void accept(OnLineAudioData onLineAudioData) throws Exception {
                        // Anything checkData2 throws, such as a non-numeric StartTime, is caught
                        // by RxJava and sent to the error consumer. Songs processed before that
                        // point stay written.
                        ArrayList<Song> data = onLineAudioData != null ? onLineAudioData.getData() : null;
                        checkData2(context, data); //更新非重复的数据
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<OnLineAudioData>() {
                            @Override
                            public void accept(OnLineAudioData onLineAudioData) throws Exception {
                                AppLog.logErrorMessage("requestAudioList success");

                                // Posted after checkData2 has finished, so listeners that reload
                                // the list see the merged rows.
                                postRequestSuccessEvent();

                                // Without a network the merge still counts as a success; only the
                                // download step is skipped.
                                if (CommonUtils.isNetworkAvailable(OnlineAudioMerger.this.context)) {
                                    DownloadManager.getInstance(OnlineAudioMerger.this.context).startDownload(b);
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                AppLog.logErrorMessage("requestAudioList failed ： " + e.getMessage());

                                postRequestFailedEvent();
                            }
                        }
                );
    }

    /**
     * Unlike requestAudioList, this posts no event when the preconditions fail, and it does not
     * require storage permission because it writes nothing locally.
     */
    public void deleteOnlineAudio(final String callUuid) {
        String loginArea = MmkvPrefs.get("pref_login_area", "");
        String loginNumber = MmkvPrefs.get("pref_login_number", "");

        if (TextUtils.isEmpty(loginArea)
                || TextUtils.isEmpty(loginNumber)
                || !DurationFormatter.isMergeUser(context)) {

            AppLog.logErrorMessage("need login or not merge user");

            return;
        }
        Observable.create(new ObservableOnSubscribe<Response>() {

            @Override
            public void subscribe(ObservableEmitter<Response> emitter) throws Exception {
                String date = "" + System.currentTimeMillis();
                String cipherStr = loginArea + loginNumber + date + CipherUtils.getCipherKeyFromJNI();
                String randKey = DurationFormatter.md5(cipherStr);

                // The body signature here also covers callUuid, so it differs for each recording
                // deleted.
                String cipherStr2 = callUuid + loginArea + loginNumber + CipherUtils.getCipherKeyFromJNI();
                String randKey2 = DurationFormatter.md5(cipherStr2);

                AppLog.logErrorMessage("start ------------------------------------- start");

                AppLog.logErrorMessage("uid = " + loginArea + loginNumber);
                AppLog.logErrorMessage("date1 = " + date);
                AppLog.logErrorMessage("randKey before = " + loginArea + loginNumber + date);
                AppLog.logErrorMessage("randKey after = " + randKey);
                AppLog.logErrorMessage("randKey2 before = " + callUuid + loginArea + loginNumber);
                AppLog.logErrorMessage("randKey2 after = " + randKey2);

                AppLog.logErrorMessage("end ------------------------------------- end");

                FormBody.Builder builder = new FormBody.Builder();
                builder.add("area", loginArea);
                builder.add("num", loginNumber);
                builder.add("CallUUID", callUuid);
                builder.add("", randKey2);
                FormBody body = builder.build();

                Request request = new Request.Builder()
                        .url(ApiConfig.deleteRecordUrl)
                        .post(body)
                        .addHeader("Uid", loginArea + loginNumber)
                        .addHeader("Timestamp", date)
                        .addHeader("Randkey", randKey)
                        .build();

                ConnectionPool pool = new ConnectionPool(20, 20, TimeUnit.MINUTES);
                SslTrustManager sslTrustManager = new SslTrustManager();
                okhttp3.OkHttpClient client = new okhttp3.OkHttpClient().newBuilder()
                        .connectionPool(pool)
                        .connectTimeout(7000, TimeUnit.MILLISECONDS)
                        .readTimeout(7000, TimeUnit.MILLISECONDS)
                        .sslSocketFactory(createSslSocketFactory(sslTrustManager), sslTrustManager)
                        .hostnameVerifier(createHostnameVerifier())
                        .retryOnConnectionFailure(true)
                        .build();

                Response response = client.newCall(request).execute();
                emitter.onNext(response);
            }

        })
                .map(new Function<Response, OnLineAudioDeleteResult>() {

                    // Handles the reply the same way as the list request: a non-2xx reply or a
                    // missing body yields null, which RxJava turns into an error.
                    @Override
                    public OnLineAudioDeleteResult apply(Response response) throws Exception {
                        AppLog.logErrorMessage("deleteOnlineAudio response : " + response);
                        if (response == null) {
                            return null;
                        }
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            if (body != null) {
                                String result = body.string();
                                AppLog.logErrorMessage("result = " + result);
                                Gson gson = new Gson();
                                OnLineAudioDeleteResult data = gson.fromJson(result, OnLineAudioDeleteResult.class);
                                return data;
                            }
                        }
                        response.close();
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<OnLineAudioDeleteResult>() {
                    @Override
                    public void accept(OnLineAudioDeleteResult onLineAudioDeleteResult) throws Exception {
                        AppLog.logErrorMessage("deleteOnlineAudio OnLineAudioDeleteResult : " + onLineAudioDeleteResult);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<OnLineAudioDeleteResult>() {
                            // Runs for any reply that parsed, because the fields of the delete
                            // result are not inspected. The refresh event lets screens reload once
                            // the server has answered.
                            @Override
                            public void accept(OnLineAudioDeleteResult onLineAudioDeleteResult) throws Exception {
                                AnalyticsLogger.logEvent(context, "recording_deleted");

                                AppLog.logErrorMessage("deleteOnlineAudio success : " + onLineAudioDeleteResult);

                                org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshPageDataEvent());
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                AppLog.logErrorMessage("deleteOnlineAudio failed : " + (e != null ? e.toString() : null));
                            }
                        }
                );
    }

    /**
     * Builds a TLS context around the given trust manager. If setup throws, the trace is printed
     * and null is returned, and that null is passed straight to the client builder. It is
     * protected, so subclasses can replace it.
     */
    protected SSLSocketFactory createSslSocketFactory(SslTrustManager sslTrustManager) {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{sslTrustManager}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssfFactory;
    }

    /**
     * Returns the platform's default HttpsURLConnection verifier, so host names are checked
     * against the certificate as they would be for HttpsURLConnection.
     */
    protected HostnameVerifier createHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    /**
     * For each server record, this decides whether to skip it, link it to an audio file already on
     * disk, or insert it as a new row. Both RecordDao lookups must run before any fields are
     * rewritten, because they match on the record as the server sent it.
     */
    private void checkData2(Context context, ArrayList<Song> data) {
        // Null or empty input is treated as nothing to merge rather than as an error, so the
        // caller still reports success.
        if (context == null || data == null || data.size() <= 0) {
            AppLog.logDebug("checkData() no data online...");
            return;
        }
        AppLog.logDebug("checkData() list.size() = " + data.size());

        for (Song song : data) {
            AppLog.logDebug("checkData() song : " + song);

            if (TextUtils.isEmpty(song.RecordingUrl)) {
                /**
                 * 为了避免假如服务器返回的数据没有RecordingUrl的数据，把不能播放的数据过滤掉；
                 */
                continue;
            }
            if (TextUtils.isEmpty(song.CallUUID)) {
                /**
                 * 为了避免假如服务器返回的数据没有CallUUID的数据，把这类数据过滤掉；
                 */
                continue;
            }
            // A matching row whose mUrl names a file that no longer exists is deleted. If the
            // delete succeeds, the row counts as absent and the server record is inserted again
            // below. If it fails, the stale row is kept and the record is skipped.
            Song online_new_song = RecordDao.getOnlineSongByUuidOrUrl(context, song);
            if (online_new_song != null
                    && !TextUtils.isEmpty(online_new_song.mUrl)
                    && !new File(online_new_song.mUrl).exists()) {
                boolean delete_result = RecordDao.deleteSongByUuidOrUrl(this.context, song);

                if (delete_result) {
                    online_new_song = null;
                }

                AppLog.logErrorMessage("" + delete_result);
            }
            // A surviving match means the recording is already known, which keeps repeated fetches
            // from creating duplicate rows.
            if (online_new_song != null) {
                AppLog.logErrorMessage("");
                continue;
            }

            // StartTime arrives as a numeric string in seconds and must be read here, before it is
            // overwritten with formatted text below. mDateAdded and mDateModified keep the raw
            // seconds, for example 1000 stays 1000.
            song.mDateAdded = Long.valueOf(song.StartTime);
            song.mDateModified = (song.mDateAdded);
            // A receive value of -1 is stored as 0. Any other value is copied unchanged.
            song.mPhoneIsIncoming = (song.receive == -1 ? 0 : song.receive);
            song.mRecorderChannel = (1);
            song.mIsEdited = (0);
            song.mIsCropEnable = (1);
            // The duration is multiplied by 1000 in place, so 42 becomes 42000. Running this code
            // twice on the same object would scale it twice.
            song.RecordingDuration *= 1000;
            // The seconds are multiplied by 1000 for formatting, so "1000" is formatted as the
            // instant 1000000 ms.
            song.mDisplayName = ("Call_" + DateUtils.formatMillis(Long.valueOf(song.StartTime) * 1000, "yyyy-MM-dd HH:mm"));
            song.StartTime = (DateUtils.formatMillis(Long.valueOf(song.StartTime) * 1000, null));

            // This parses the just-reformatted StartTime with the pattern yyyy-MM-dd HH:mm:ss to
            // get the timestamp that goes into the file name.
            String tryStart = DateUtils.toCompactTimestamp(song.StartTime, "yyyy-MM-dd HH:mm:ss");

            // The file name depends only on the incoming flag, that timestamp and channel 1. Two
            // calls that start in the same second with the same direction therefore map to the
            // same path.
            String recordName = StoragePaths.buildSongFileName(song.mPhoneIsIncoming, tryStart, "", song.mRecorderChannel, "");
            String recordFile = StoragePaths.getDownloadAudioDir(context) + recordName;

            // a file with this name already exists locally: point the record at it
            if (RecordDao.getOnlineSongWithoutRecUrl(context, recordFile) != null) {
                // A row without a recording URL already points at this path, so the row is updated
                // and given status 0 with mUrl set to the local file, instead of a second row
                // being inserted.
                song.mLoadStatue = 0;
                song.mUrl = recordFile;

                AppLog.logDebug("扫描后产生的online文件,更新数据库信息  " + RecordDao.updateSongCallInfo(context, song));
                continue;
            }
            // New rows are inserted with status 3 and without mUrl.
            song.mLoadStatue = 3;
            RecordDao.insertRecord(context, (Object) song);
            AppLog.logDebug("新的online文件,插入数据库信息");

        }
    }

    /**
     * Posted on the main thread by the success consumer of requestAudioList.
     */
    private void postRequestSuccessEvent() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new RequestOnLineDataSuccessEvent());
    }

    /**
     * Posted both when the login or permission checks fail and from the error consumer, so a
     * subscriber cannot tell the two causes apart.
     */
    private void postRequestFailedEvent() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new RequestOnLineDataFailedEvent());
    }
}
