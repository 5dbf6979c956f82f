/*
 * Rebuilds recording-database rows from call-recording files on storage, both in a one-time sweep
 * after reinstall and for single files as they appear. Each file is matched to a Song, either by
 * path through SongQuery or by the MediaStore Uri after inserting or scanning it. Its fields are
 * then re-derived from the file name by recoverySongOnReinstall, and RecordDao inserts it only
 * when no row with the same file URL exists. The sweep runs only while the MMKV flag
 * pref_reinstall_app is true; the single-file paths work on a background thread and post
 * RefreshPageDataEvent after an insert.
 */
package call.recorder.callrecorder.util;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.song.ContactLookup;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.dao.song.SongQuery;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.modules.event.RefreshPageDataEvent;
import call.recorder.callrecorder.modules.event.RetrievalDataEvent;

import java.io.File;

/**
 * Holds no state; every member is static.
 */
public class RecordingRestorer {

    /**
     * 判断recorder目录是否存在
     *
     * @return 返回操作结果，true存在，false不存在
     */
    public static boolean isRecorderFolderExists() {
        // Stays false when building the File or calling exists() throws, so callers treat an error
        // like a missing folder.
        boolean bExists = false;
        try {
            File fileDir = new File(StoragePaths.callRecorderDir);
            bExists = fileDir.exists();
        } catch (Exception e) {
            e.printStackTrace();
            DeviceInfoReporter.reportDeviceInfo("ReInstall --> isExistCallRecorderFolder()", "exception : " + e.toString());
        }
        return bExists;
    }

    /**
     * APP重新安装后，恢复原有录音到开启录音
     *
     * @param context Context
     */
    public static void restoreRecordingsOnReinstall(Context context) {
        // Each of these three guards returns without touching the flag, so a later call can retry
        // once permission is granted or the folder appears.
        if (!PermissionHelper.hasPermissions(context, PermissionHelper.storagePermissions)) {
            return;
        }

        if (!isRecorderFolderExists()) {
            return;
        }

        // Defaults to true, so the first run after install performs the sweep. It is set to false
        // only after a finished walk, an empty folder, or a folder that vanished.
        if (!MmkvPrefs.get("pref_reinstall_app", true)) {
            return;
        }

        // Fetched once and reused for every file lookup in the walk.
        SongQuery songQuery = SongQuery.getInstance(context);

        File dateFile;
        int nDateCount = 0;
        try {
            File recorderDirFile = new File(StoragePaths.callRecorderDir);
            if (recorderDirFile.exists()) {
                // listFiles returns null on an I/O error. That case and an empty folder both count
                // as nothing to restore: the flag is cleared and no RetrievalDataEvent is posted.
                File[] dateLists = recorderDirFile.listFiles();
                if (dateLists != null && dateLists.length > 0) {
                    AppLog.logDebug("dateLists = " + dateLists.length);
                    nDateCount = dateLists.length;
                } else {
                    MmkvPrefs.put("pref_reinstall_app", false);
                    return;
                }

                // Three levels are read. Top-level entries are date folders or loose files; inside
                // a date folder, entries are category folders or files; inside a category folder
                // only files are taken, so anything nested deeper is skipped.
                for (int i = 0; i < nDateCount; i++) {
                    dateFile = dateLists[i];
                    if (dateFile.exists()) {
                        // 如果是文件夹
                        if (dateFile.isDirectory()) {
                            AppLog.logDebug("isDirectory()  dateFile = " + dateFile.getAbsolutePath());

                            File[] categoryLists = dateFile.listFiles();
                            if (categoryLists != null && categoryLists.length > 0) {
                                File categoryFile;
                                int nCategoryCount = categoryLists.length;
                                for (int j = 0; j < nCategoryCount; j++) {
                                    categoryFile = categoryLists[j];
                                    AppLog.logDebug("categoryFile : " + categoryFile.getAbsolutePath());

                                    if (categoryFile.exists()) {
                                        // 如果是文件夹
                                        if (categoryFile.isDirectory()) {
                                            // 获取文件夹中的所有文件
                                            File[] fileList = categoryFile.listFiles();
                                            if (fileList != null && fileList.length > 0) {
                                                File fileObject;
                                                int nCount = fileList.length;
                                                for (int k = 0; k < nCount; k++) {
                                                    fileObject = fileList[k];
                                                    // Hidden and zero-length files are skipped at every
                                                    // level.
                                                    if (fileObject.exists() && fileObject.isFile() && !fileObject.isHidden() && fileObject.length() > 0) {
                                                        String filePath = fileObject.getAbsolutePath();
                                                        String fileName = fileObject.getName();

                                                        // 对recorder目录下的每一条录音文件操作
                                                        AppLog.logDebug("filePath : " + filePath);
                                                        // Only names containing "c" are restored, because
                                                        // recoverySongOnReinstall splits the name on that
                                                        // letter. A file with no Song found for its path is
                                                        // skipped.
                                                        if (fileName.contains("c")) {
                                                            Song databaseSong = songQuery.findSongByPath(filePath);
                                                            Song finalSong = null;
                                                            if (databaseSong != null) {
                                                                finalSong = recoverySongOnReinstall(databaseSong, fileName, context);
                                                            }

                                                            // 如果数据库中还没有这条录音，插入一条数据
                                                            if (finalSong != null && !RecordDao.hasSongWithFileUrl(context, finalSong)) {
                                                                // Inserted only when RecordDao finds no row with the
                                                                // same file URL, so rerunning the sweep does not add
                                                                // a file already in the table.
                                                                RecordDao.insertRecord(context, finalSong);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // A file placed directly in a date folder gets the
                                            // same treatment as one a level deeper.
                                            if (categoryFile.isFile() && !categoryFile.isHidden() && categoryFile.length() > 0) {
                                                String filePath = categoryFile.getAbsolutePath();
                                                String fileName = categoryFile.getName();

                                                if (fileName.contains("c")) {
                                                    Song databaseSong = songQuery.findSongByPath(filePath);
                                                    Song finalSong = null;
                                                    if (databaseSong != null) {
                                                        finalSong = recoverySongOnReinstall(databaseSong, fileName, context);
                                                        AppLog.logDebug("finalSong = " + finalSong);
                                                    }

                                                    // 如果数据库中还没有这条录音，插入一条数据
                                                    if (finalSong != null && !RecordDao.hasSongWithFileUrl(context, finalSong))
                                                        RecordDao.insertRecord(context, finalSong);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // 在recorder目录中录音
                            AppLog.logDebug("isFile()  dateFile = " + dateFile.getAbsolutePath());
                            // Loose files at the top of the recorder folder are restored the same
                            // way.
                            if (dateFile.isFile() && !dateFile.isHidden() && dateFile.length() > 0) {
                                String filePath = dateFile.getAbsolutePath();
                                String fileName = dateFile.getName();

                                if (fileName.contains("c")) {
                                    Song databaseSong = songQuery.findSongByPath(filePath);
                                    Song finalSong = null;
                                    if (databaseSong != null) {
                                        finalSong = recoverySongOnReinstall(databaseSong, fileName, context);
                                        AppLog.logDebug("finalSong = " + finalSong);
                                    }

                                    // 如果数据库中还没有这条录音，插入一条数据
                                    if (finalSong != null && !RecordDao.hasSongWithFileUrl(context, finalSong))
                                        RecordDao.insertRecord(context, finalSong);
                                }
                            }
                        }
                    }
                }

                // Reached only after the whole walk. An exception thrown earlier jumps to the
                // catch and leaves the flag true, so the sweep runs again on the next call.
                MmkvPrefs.put("pref_reinstall_app", false);
                org.greenrobot.eventbus.EventBus.getDefault().post(new RetrievalDataEvent());
            } else {
                // The folder disappeared between isRecorderFolderExists and this check.
                MmkvPrefs.put("pref_reinstall_app", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据文件名恢复录音的号码、联系人、类型和时间
     */
    private static Song recoverySongOnReinstall(Song databaseSong, String fileName, Context context) {
        // Fields are written in place on databaseSong, which is also the return value; null means
        // a name part had no "n". For example, "1c<time>n5551234_2.x" splits on "c" into "1" and
        // "<time>n5551234_2.x". The "1" sets mPhoneIsIncoming to 1. The rest splits on "n" into
        // "<time>", which has no dot and becomes StartTime, and "5551234_2.x", whose text before
        // the dot gives phone 5551234 and channel 2.
        String[] dateName;

        // 使用c作为分割符
        dateName = new String(fileName).split("c");
        int nDateNameCount = dateName.length;
        for (int i = 0; i < nDateNameCount; i++) {
            // Pieces of length 1 or 2 are direction codes. Any other length, including the empty
            // piece produced when a name starts with "c", is parsed as a time-and-number part.
            if (dateName[i].length() != 1 && dateName[i].length() != 2) {
                // 使用n作为分割符
                String[] splitByN = new String(dateName[i]).split("n");
                int nDurationUnderlineCount = splitByN.length;
                // split drops trailing empty strings, so a part with no "n", or one ending in "n",
                // lands here. It aborts the whole recovery with null even though earlier pieces
                // may already have changed databaseSong.
                if (nDurationUnderlineCount == 1) {
                    return null;
                }

                for (int j = 0; j < nDurationUnderlineCount; j++) {
                    // Only a piece holding the extension dot is read as number and channel. Every
                    // other piece is taken as the start time, so when there are several, the last
                    // one wins.
                    if (splitByN[j].contains(".")) {
                        String[] splitByUnderLine;
                        String phoneNumber = new String(splitByN[j]).split("\\.")[0];
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            splitByUnderLine = phoneNumber.split("_");
                        } else {
                            splitByUnderLine = null;
                        }

                        // An empty number before the dot sets channel 0 and breaks out of the "n"
                        // loop, so later pieces are not read.
                        if (splitByUnderLine == null || splitByUnderLine.length == 0) {
                            databaseSong.mRecorderChannel = 0;
                            break;
                        }

                        // With three or more underscore parts, neither the phone number nor the
                        // channel is changed.
                        if (splitByUnderLine.length == 1) {
                            databaseSong.mPhoneNumber = splitByUnderLine[0];
                            databaseSong.mRecorderChannel = 0;
                        } else if (splitByUnderLine.length == 2) {
                            databaseSong.mPhoneNumber = splitByUnderLine[0];
                            // A non-numeric channel counts as channel 0, like a missing one.
                            try {
                                databaseSong.mRecorderChannel = Integer.parseInt(splitByUnderLine[1].replace("_", ""));
                            } catch (NumberFormatException e) {
                                databaseSong.mRecorderChannel = 0;
                            }
                        }

                        // The phone number becomes the display name and a matching contact name
                        // replaces it. Both are overwritten below whenever a start time is
                        // present.
                        String contactName = "";
                        if (!TextUtils.isEmpty(databaseSong.mPhoneNumber)) {
                            contactName = ContactLookup.findContactNameByPhone(context, databaseSong.mPhoneNumber);
                            databaseSong.mDisplayName = databaseSong.mPhoneNumber;
                        }
                        if (!TextUtils.isEmpty(contactName)) {
                            databaseSong.mDisplayName = contactName;
                            databaseSong.mContactName = contactName;
                        }
                    } else {
                        AppLog.logDebug("----> " + splitByN[j]);
                        databaseSong.StartTime = splitByN[j];
                    }
                }
            } else {
                // 如果是单个数字，判断是呼入还是呼出
                if (dateName[i].equals("0")) {
                    // 呼出
                    databaseSong.mPhoneIsIncoming = 0;
                } else if (dateName[i].equals("1")) {
                    // 呼入
                    databaseSong.mPhoneIsIncoming = 1;
                } else if (dateName[i].equals("2")) {
                    // Code 2 later selects the Voi_ prefix instead of Call_, and "-1" is treated
                    // as outgoing. Other one- or two-character pieces change nothing.
                    databaseSong.mPhoneIsIncoming = 2;
                } else if (dateName[i].equals("-1")) {
                    databaseSong.mPhoneIsIncoming = 0;
                }
            }
        }
        // Reset on every recovered song, whatever the name contained.
        databaseSong.mLoadStatue = 0;
        databaseSong.mIsEdited = 0;

        //录音都是可以剪切  默认值
        databaseSong.mIsCropEnable = 1;
        //用StartTime换算mDateAdded
        if (!TextUtils.isEmpty(databaseSong.StartTime)) {
            // StartTime is the 24-hour yyyyMMddHHmmss token. mDateAdded and mDateModified are in seconds.
            long dateMillis = DateUtils.parseMillis(databaseSong.StartTime, "yyyyMMddHHmmss");
            // Milliseconds are truncated to seconds; for example, 1,234,567 ms becomes 1,234.
            databaseSong.mDateAdded = dateMillis / 1000;
            databaseSong.mDateModified = databaseSong.mDateAdded;
            // Channel 4 marks a cut: it gets the Cut_ prefix, is flagged as edited, and has
            // cropping disabled. Otherwise direction 2 gives Voi_ and every other value gives
            // Call_, each followed by the start time as yyyy-MM-dd HH:mm.
            if (databaseSong.mRecorderChannel == 4) {
                databaseSong.mDisplayName = "Cut_" + DateUtils.formatMillis(dateMillis, "yyyy-MM-dd HH:mm");
                databaseSong.mIsEdited = 1;
                databaseSong.mIsCropEnable = 0;
            } else {
                if (databaseSong.mPhoneIsIncoming != 2) {
                    databaseSong.mDisplayName = "Call_" + DateUtils.formatMillis(dateMillis, "yyyy-MM-dd HH:mm");
                } else {
                    databaseSong.mDisplayName = "Voi_" + DateUtils.formatMillis(dateMillis, "yyyy-MM-dd HH:mm");
                }
            }
        } else {
            // Without a start time, an existing display name, such as the number or contact from
            // the file name, is kept. Only an empty one gets a prefix plus the current time.
            if (TextUtils.isEmpty(databaseSong.mDisplayName)) {
                if (databaseSong.mRecorderChannel == 4) {
                    databaseSong.mDisplayName = "Cut_" + DateUtils.currentDateTime();
                    databaseSong.mIsEdited = 1;
                    databaseSong.mIsCropEnable = 0;
                } else {
                    if (databaseSong.mPhoneIsIncoming != 2) {
                        databaseSong.mDisplayName = "Call_" + DateUtils.currentDateTime();
                    } else {
                        databaseSong.mDisplayName = "Voi_" + DateUtils.currentDateTime();
                    }
                }
            }
        }

        // 时长为0时，从录音文件读取时长
        if (databaseSong.RecordingDuration == 0) {
            // A nonzero duration is kept. Otherwise it is read from the file at mUrl in
            // milliseconds, and it stays 0 if reading fails.
            databaseSong.RecordingDuration = readAudioDuration(databaseSong.mUrl);
        }

        return databaseSong;
    }

    /**
     * 根据文件名 提取 c 与 n 之间的时间戳
     * @param fileName
     * @return 时间戳
     */
    public static String extractTimeToken(String fileName) {
        // For "1c<time>n5551234_2.x" the result is "<time>". With no "c", the start is 0. With no
        // "n", or an "n" before the first "c", substring throws and the whole name is returned
        // unchanged.
        String dateName = new String(fileName);
        try {
            int start = dateName.indexOf("c") + 1;
            int end = dateName.indexOf("n");
            dateName = dateName.substring(start, end);
        } catch (Exception ex) {

        }
        return dateName;
    }

    /**
     * 获取录音时长  毫秒为单位
     *
     * @param fileName
     * @return 时长  0 为无法获取时长
     */
    private static int readAudioDuration(String fileName) {
        int duration = 0;
        try {
            // The retriever is released in finally even when setDataSource throws. A missing,
            // unreadable or non-numeric duration yields 0.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            String dur;
            try {
                mmr.setDataSource(fileName);
                dur = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                mmr.release();
            }
            if (!TextUtils.isEmpty(dur)) {
                duration = Integer.parseInt(dur);//获取音频总时长
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logDebug("2 getDuration()  exception : " + e.toString());
        }
        return duration;
    }

    /**
     * 将录音文件插入数据库
     *
     * @param context
     * @param file    当前被监听到的录音文件
     */
    public static void scheduleInsertFile(final Context context, final File file) {
        try {
            // Each call starts its own thread. The file is first inserted into MediaStore so that
            // its row can be read back as a Song through the returned Uri; a null Uri leaves
            // databaseSong null and nothing is inserted.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    File fileObject = file;
                    if (fileObject.isFile() && !fileObject.isHidden() && fileObject.length() > 0) {
                        String filePath = fileObject.getAbsolutePath();
                        String fileName = fileObject.getName();
                        //先插入录音文件
                        Uri insertUri = insertAudioUri(context, fileObject.getAbsolutePath());
                        //根据录音文件uri获取到对应的歌曲
                        Song databaseSong = null;
                        if (insertUri != null) {
                            databaseSong = RecordDao.getSongByUri(context, insertUri);
                        }
                        Song finalSong = null;
                        // Names without "c" carry no encoded fields. For these, the display name
                        // is the file name, dates come from the Song's StartTime, duration is read
                        // from the file, and mSaveToCloudStatus is set to 1. Names with "c" go
                        // through recoverySongOnReinstall.
                        if (!fileName.contains("c")) {
                            if (databaseSong != null) {
                                databaseSong.mDisplayName = fileObject.getName();
                                // The result is stored in seconds.
                                long dateMillis = DateUtils.parseMillis(databaseSong.StartTime, "yyyyMMddHHmmss");
                                databaseSong.mDateAdded = dateMillis / 1000;
                                databaseSong.mDateModified = databaseSong.mDateAdded;
                                // 从录音文件读取时长
                                databaseSong.RecordingDuration = readAudioDuration(databaseSong.mUrl);
                                // 标记云端保存状态
                                databaseSong.mSaveToCloudStatus = 1;
                            }
                            finalSong = databaseSong;
                        } else {
                            if (databaseSong != null) {
                                finalSong = recoverySongOnReinstall(databaseSong, fileName, context);
                                AppLog.logDebug("finalSong = " + finalSong);
                            }
                        }
                        // 如果数据库中还没有这条录音，插入一条数据
                        if (finalSong != null && !RecordDao.hasSongWithFileUrl(context, finalSong)) {
                            // A RefreshPageDataEvent is posted only when a row is actually
                            // inserted.
                            RecordDao.insertRecord(context, finalSong);
                            //通知页面刷新
                            org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshPageDataEvent());
                        }
                    }
                }
            };
            thread.setName("ReInstallApp->fileInsertToDatabase"); // 线程命名
            thread.start(); // 线程开始执行
        } catch (Exception e) {

        }
    }

    /**
     * 将当前录音文件根据路径扫描到媒体数据库
     *
     * @param context
     * @param file
     */
    public static void scanAndInsertFile(final Context context, final File file) {
        try {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    File fileObject = file;
                    if (fileObject.isFile() && !fileObject.isHidden() && fileObject.length() > 0) {
                        final String filePath = fileObject.getAbsolutePath();
                        final String fileName =  fileObject.getName();
                        // Instead of inserting the path directly, this asks the media scanner to
                        // index it. The rest runs in the completion callback with the Uri the
                        // scanner reports; when that Uri is null, nothing is inserted.
                        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                //根据录音文件uri获取到对应的歌曲
                                Song databaseSong = null;
                                if(uri != null){
                                    databaseSong = RecordDao.getSongByUri(context,uri);
                                }
                                Song finalSong = null;
                                // Uses the same branching on "c" as scheduleInsertFile.
                                if (!fileName.contains("c")) {
                                    if (databaseSong != null) {
                                        databaseSong.mDisplayName = fileObject.getName();
                                        long dateMillis = DateUtils.parseMillis(databaseSong.StartTime, "yyyyMMddHHmmss");
                                        databaseSong.mDateAdded = dateMillis / 1000;
                                        databaseSong.mDateModified = databaseSong.mDateAdded;
                                        // 从录音文件读取时长
                                        databaseSong.RecordingDuration = readAudioDuration(databaseSong.mUrl);
                                        // 标记云端保存状态
                                        databaseSong.mSaveToCloudStatus = 1;
                                    }
                                    finalSong = databaseSong;
                                } else {
                                    if (databaseSong != null) {
                                        finalSong = recoverySongOnReinstall(databaseSong, fileName, context);
                                        AppLog.logDebug("finalSong = " + finalSong);
                                    }
                                }
                                // 如果数据库中还没有这条录音，插入一条数据
                                if (finalSong != null && !RecordDao.hasSongWithFileUrl(context, finalSong)) {
                                    RecordDao.insertRecord(context, finalSong);
                                    //通知页面刷新
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshPageDataEvent());
                                }
                            }
                        });
                    }
                }
            };
            // Both single-file paths give their threads this same name.
            thread.setName("ReInstallApp->fileInsertToDatabase"); // 线程命名
            thread.start(); // 线程开始执行
        } catch (Exception e) {

        }
    }

    /**
     * 将录音文件插入到媒体数据库
     *
     * @param context
     * @param absolutePath 当前被监听到的录音文件路径
     */
    public static Uri insertAudioUri(Context context, String absolutePath) {
        Uri newUrl = null;
        try {
            // Only the DATA column (the file path) is supplied, and getContentUriForPath picks the
            // MediaStore audio table for that path. A null insert result or any exception yields
            // null, which callers treat as no Song found.
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, absolutePath);
            Uri mediaUri = MediaStore.Audio.Media.getContentUriForPath(absolutePath);
            newUrl = context.getContentResolver().insert(mediaUri, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return newUrl;
    }

}
