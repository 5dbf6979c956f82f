/*
 * Builds the folder and file paths where recordings, edited, downloaded and common audio and the
 * call log are kept, and moves older files from the external-storage root into the public
 * Documents folder. The static fields set both roots when the class loads; on API 30 and above
 * storageDir is Documents, otherwise the external-storage root. getStorageRoot feeds
 * getRecorderDir, which is the default for getSavedAudioDir. Each sub-folder getter and
 * getCallRecordLogPath builds on that saved folder and creates it when absent. migrateStorage
 * either moves the old folders and restores recordings, or stores the new save path and rewrites
 * database paths, doing the work on a background thread; the rest are file helpers for listing,
 * deleting, moving, sizing and naming.
 */
package call.recorder.callrecorder.dao.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import call.recorder.callrecorder.CallRecorderApplication;
import call.recorder.callrecorder.commons.security.AppVersion;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.modules.PermissionGroups;
import call.recorder.callrecorder.modules.event.MigrationLoadingGoneEvent;
import call.recorder.callrecorder.util.DateUtils;
import call.recorder.callrecorder.util.DurationFormatter;
import call.recorder.callrecorder.util.PermissionHelper2;
import call.recorder.callrecorder.util.RecordingRestorer;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class StoragePaths {
    /**
     * Evaluated once at class load, so every path below stays the same for the life of the
     * process.
     */
    public static final File externalStorageDir = Environment.getExternalStorageDirectory();
    public static final File documentsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
    /*SDK 30 及以上时，读写操作为Documents公有路径*/
    public static final File storageDir = Build.VERSION.SDK_INT >= 30 ? documentsDir : externalStorageDir;
    /**
     * Unlike externalRecorderDir and documentsRecorderDir this has no trailing separator;
     * migrateStorage stores it as the save path, and the folder getters add the separator when it
     * is missing.
     */
    public static final String callRecorderDir = storageDir.getAbsolutePath() + "/callrecorder";
    /*sd路径录音目录*/
    public static final String externalRecorderDir = externalStorageDir.getAbsolutePath() + "/callrecorder/";
    /*documents路径录音目录*/
    public static final String documentsRecorderDir = documentsDir.getAbsolutePath() + "/callrecorder/";
    /*当前存储路径的GDrive文件下载目录*/
    public static final String driveDownloadDir = storageDir.getAbsolutePath() + File.separator + "googleDriveDownload/";
    /*sd路径的GDrive文件下载目录*/
    public static final String externalDriveDownloadDir = externalStorageDir.getAbsolutePath() + File.separator + "googleDriveDownload/";
    /*documents路径的GDrive文件下载目录*/
    public static final String documentsDriveDownloadDir = documentsDir.getAbsolutePath() + "/googleDriveDownload/";



    /**
     * Returns an empty string when external storage is not mounted; callers pass that empty value
     * straight back instead of building a path.
     */
    public static String getStorageRoot() {
        if (isExternalStorageMounted()) {
            return storageDir.getAbsolutePath();
        }
        return "";
    }

    /**
     * Appends the folder name with separators: a root of "/root" becomes "/root/callrecorder/"; an
     * empty root is returned unchanged.
     */
    public static String getRecorderDir() {
        String recordDir = getStorageRoot();
        if (TextUtils.isEmpty(recordDir)) {
            return recordDir;
        }

        if (!recordDir.endsWith(File.separator)) {
            recordDir += File.separator;
        }

        return recordDir + "callrecorder" + File.separator;
    }

    public static String getSavedAudioDir(Context context) {
        // getRecorderDir is passed as the default for "save_audio_file_path" and is computed on
        // every call, so with storage unmounted that default is empty.
        return (String) PreferenceStore.getValue(context, "save_audio_file_path", getRecorderDir());
    }
    /**
     * 获取“DownLoadAudio”文件夹路径，不存在时创建
     */
    public static String getDownloadAudioDir(Context context) {
        // Returns an empty string when no saved folder is known; otherwise creates the folder and
        // returns its path with a trailing separator, whether or not mkdirs succeeded.
        String recordDir = getSavedAudioDir(context);
        if (TextUtils.isEmpty(recordDir)) {
            return recordDir;
        }

        if (!recordDir.endsWith(File.separator)) {
            recordDir += File.separator;
        }
        String audioDir = recordDir + "DownLoadAudio" + File.separator;
        File file = new File(audioDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return audioDir;
    }
    /**
     * 获取“EditedSong”文件夹路径，不存在时创建
     */
    public static String getEditedSongDir(Context context) {
        // Same steps as getDownloadAudioDir with "EditedSong" as the sub-folder.
        String recordDir = getSavedAudioDir(context);
        if (TextUtils.isEmpty(recordDir)) {
            return recordDir;
        }

        if (!recordDir.endsWith(File.separator)) {
            recordDir += File.separator;
        }
        String audioDir = recordDir + "EditedSong" + File.separator;
        File file = new File(audioDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return audioDir;
    }
    /**
     * 获取“LocalAudio”文件夹路径，不存在时创建
     */
    public static String getLocalAudioDir(Context context) {
        // Same steps with "LocalAudio" as the sub-folder.
        String recordDir = getSavedAudioDir(context);
        if (TextUtils.isEmpty(recordDir)) {
            return recordDir;
        }

        if (!recordDir.endsWith(File.separator)) {
            recordDir += File.separator;
        }
        String audioDir = recordDir + "LocalAudio" + File.separator;
        File file = new File(audioDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return audioDir;
    }
    /**
     * 获取“CommonAudio”文件夹路径，不存在时创建
     */
    public static String getCommonAudioDir(Context context) {
        // Same steps with "CommonAudio" as the sub-folder.
        String recordDir = getSavedAudioDir(context);
        if (TextUtils.isEmpty(recordDir)) {
            return recordDir;
        }

        if (!recordDir.endsWith(File.separator)) {
            recordDir += File.separator;
        }
        String commonDir = recordDir + "CommonAudio" + File.separator;
        File file = new File(commonDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return commonDir;
    }

    public static String getCallRecordLogPath(Context context) {
        // Only the saved folder itself is created; the log file is not created here, only its path
        // is returned.
        String logDir = getSavedAudioDir(context);
        if (TextUtils.isEmpty(logDir)) {
            return logDir;
        }

        if (!logDir.endsWith(File.separator)) {
            logDir = logDir + File.separator;
        }

        File dir = new File(logDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return logDir + "CallRecord_log.txt";
    }

    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only also gives false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static void collectFilePaths(File parentDir, ArrayList<String> filePaths) {

        // listFiles returns null for a path that is not a readable directory; for a subdirectory
        // the resulting exception is swallowed and that subtree skipped, but on the top-level call
        // it reaches the caller.
        File[] files = parentDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                try{
                    collectFilePaths(files[i], filePaths);
                }catch (Exception ex){

                }

            } else {
                filePaths.add(files[i].getAbsolutePath());
            }
        }
    }

    public static ArrayList<String> listFilePaths(File rootDir) {
        // Collects the absolute paths of plain files only, depth-first; directories themselves are
        // not listed.
        ArrayList<String> fileList = new ArrayList<>();
        collectFilePaths(rootDir, fileList);
        return fileList;
    }

    public static String formatFileSize(long length) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString;
        // Zero is returned early as "0B" because the "#.00" pattern would print ".00"; other
        // values get two decimals, for example 512 gives "512.00B" and 1536 gives "1.50KB", with
        // 1024, 1048576 and 1073741824 as the unit steps.
        if (length == 0) {
            return "0B";
        } else if (length < 1024) {
            fileSizeString = df.format((double) length) + "B";
        } else if (length < 1048576) {
            fileSizeString = df.format((double) length / 1024) + "KB";
        } else if (length < 1073741824) {
            fileSizeString = df.format((double) length / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) length / 1073741824) + "GB";
        }

        return fileSizeString;
    }

    public static void deleteFile(File file) {
        // The boolean from delete is ignored, so a failed delete is silent; only exceptions are
        // printed.
        try {
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteFileByPath(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists())
                file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据路径删除指定的目录，无论存在与否
     *
     * @param filePath 要删除的目录
     */
    public static void deleteDirectoryByPath(String filePath) {
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        deleteDirectory(new File(filePath));
    }
    /**
     * 删除某个目录及其下面的所有子目录及内容
     *
     * @param file 要删除的目录
     */
    private static void deleteDirectory(File file) {

        // Only a directory is removed: a plain file passed here is left in place. Children go
        // first because File.delete fails on a non-empty directory.
        if (file != null && file.exists()) { // 判断文件是否存在
            if (file.isDirectory()) { // 判断是否是文件夹
                File[] files = file.listFiles();
                for (File f : files) {
                    if (f.isFile()) {
                        f.delete();
                    } else if (f.isDirectory()) {
                        // 通过递归的方式,一层一层的删除文件夹的内容
                        deleteDirectory(f);
                    }
                }
                // 删除自身文件
                file.delete();
            }
        }
    }

    public static void deleteFileIfLarge(String filePath) {
        try {
            File file = new File(filePath);
            // The threshold is 1024 * 200 = 204800 bytes; smaller files and missing paths are left
            // alone.
            if (file.exists() && (file.length() >= 1024 * 200)) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static boolean moveFile(File oldFile, String filePath) {
        try {
            // The target's parent is everything up to and including the last "/"; with no "/" this
            // is an empty string and no folder is made.
            String directoryPath = filePath.substring(0, filePath.lastIndexOf("/") + 1);
            File directory = new File(directoryPath);
            if(!directory.exists()){
                directory.mkdirs();
            }
            // renameTo can fail, for example across filesystems, and reports that with false; a
            // missing source or a directory source also gives false, while the parent folder may
            // already have been created.
            return oldFile.exists() && oldFile.isFile() && oldFile.renameTo(new File(filePath));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean fileExists(String filePath) {
        // A null path makes the File constructor throw, which is caught and reported as false.
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public static String buildRecordFileName(int id, String note, int channel, String suffix) {
        // Example: id 7, note "abc", channel 1 and suffix ".mp3" give "7c" + the compact timestamp
        // + "nabc_1.mp3".
        String fileName = id + "c" +
                DateUtils.currentCompactTimestamp()
                + "n" + note + "_" + channel + suffix;
        return fileName;
    }

    /**
     * 获取编辑音频的新名称
     * @param type 音频选择的模式
     * @param songId 音频id
     * @param paramsCode 编辑参数mParamsCode
     * @param channel 0
     */
    public static String buildSongFileName(int type, String paramsCode, String songId, int channel, String song){
        // Same layout with paramsCode in place of the timestamp: type 2, paramsCode "P", songId
        // "9", channel 0 and song ".m4a" give "2cPn9_0.m4a".
        return type + "c"
                + paramsCode
                +"n" + songId + "_" + channel + song;
    }

    /**
     * @description 迁移SD卡根目录/callrecorder目录下的录音文件到Documents/callrecorder目录下
     */
    public static void migrateCallRecorderFolder(Context context) {
        try {
            Log.d("zzz", "moveCallRecorderFolderOldFileToNew() start...");
            // Without the storage permissions nothing is created or moved.
            if (!PermissionHelper2.hasPermissions(context, PermissionGroups.storagePermissions)) {
                Log.d("zzz", "moveCallRecorderFolderOldFileToNew() 不具有写的权限");
                return;
            }
            File dir = new File(documentsRecorderDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String record_save_dir = externalStorageDir.getAbsolutePath();
            Log.d("zzz", "moveCallRecorderFolderOldFileToNew()  record_save_dir = " + record_save_dir);
            if (TextUtils.isEmpty(record_save_dir)) {
                Log.d("zzz", "moveCallRecorderFolderOldFileToNew()  文件夹不存在");
                return;
            }

            File oldFiles = new File(externalRecorderDir);
            // If the old folder is missing, listFiles gives null and the outer catch ends the
            // method after the Documents folder has been made.
            ArrayList<String> filePaths = listFilePaths(oldFiles);
            for (String path : filePaths) {
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        // Only the root prefix is swapped, so sub-folders keep their layout, e.g.
                        // a file under the old callrecorder/EditedSong lands under the Documents
                        // callrecorder/EditedSong; a failed move leaves the file where it was.
                        moveFile(file, path.replace(externalRecorderDir, documentsRecorderDir));
                    }
                }
            }
            Log.d("zzz", "moveCallRecorderFolderOldFileToNew() end... error");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @description 迁移SD卡根目录/googleDriveDownload目录下的GDrive文件到Documents/googleDriveDownload目录下
     */
    public static void migrateDriveFolder(Context context) {
        // Same steps as migrateCallRecorderFolder for the googleDriveDownload folder, swapping
        // externalDriveDownloadDir for documentsDriveDownloadDir.
        try {
            Log.d("zzz", "moveGDriveFolderOldFileToNew() start...");
            if (!PermissionHelper2.hasPermissions(context, PermissionGroups.storagePermissions)) {
                Log.d("zzz", "moveGDriveFolderOldFileToNew() 不具有写的权限");
                return;
            }
            File dir = new File(documentsDriveDownloadDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String record_save_dir = externalStorageDir.getAbsolutePath();
            Log.d("zzz", "moveGDriveFolderOldFileToNew()  record_save_dir = " + record_save_dir);
            if (TextUtils.isEmpty(record_save_dir)) {
                Log.d("zzz", "moveGDriveFolderOldFileToNew()  文件夹不存在");
                return;
            }

            File oldFiles = new File(externalDriveDownloadDir);
            ArrayList<String> filePaths = listFilePaths(oldFiles);
            for (String path : filePaths) {
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        moveFile(file, path.replace(externalDriveDownloadDir, documentsDriveDownloadDir));
                    }
                }
            }
            Log.d("zzz", "moveGDriveFolderOldFileToNew() end... error");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean migrateOldFile(Context context, String oldFilePath , String newFilePath) {
        try {
            Log.d("zzz", "moveCallRecorderOldFileToNew() start...");
            // Returns false without storage permission, for an empty old path, when the old file
            // is missing, or when moveFile fails; newFilePath is passed on unchecked.
            if (!PermissionHelper2.hasPermissions(context, PermissionGroups.storagePermissions)) {
                Log.d("zzz", "moveCallRecorderOldFileToNew() 不具有写的权限");
                return false;
            }
            if(TextUtils.isEmpty(oldFilePath)){
                return false;
            }
            boolean result = false;
            File oldFile = new File(oldFilePath);
            if (oldFile.exists()) {
                result = moveFile(oldFile, newFilePath);
            }
            Log.d("zzz", "moveGDriveFolderOldFileToNew() end... error");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @summary  需要时迁移callrecorder文件夹和  googleDriveDownload文件夹到新目录
     */
    public static void migrateStorage(Context context) {
        // A null context returns before any flag is set or thread started.
        if (context == null) {
            return;
        }
        if (DurationFormatter.needsStorageMigration()) {
            // The busy flag is set before the thread starts and cleared at the end of its run,
            // after which MigrationLoadingGoneEvent is posted.
            CallRecorderApplication.getInstance().setRecording(true);
            // On a first install the old folders are moved and recordings restored; otherwise the
            // save path is stored on the calling thread and the database paths are rewritten in
            // the background.
            if (AppVersion.isFirstInstall(context)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        migrateCallRecorderFolder(context);
                        migrateDriveFolder(context);
                        RecordingRestorer.restoreRecordingsOnReinstall(context);
                        CallRecorderApplication.getInstance().setRecording(false);
                        EventBus.getDefault().post(new MigrationLoadingGoneEvent());
                    }
                }).start();
            } else {
                CallRecorderApplication.getInstance().setRecording(true);
                PreferenceStore.putValue(context, "save_audio_file_path", callRecorderDir);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RecordDao.updateAndroid11DbPaths(context);
                        CallRecorderApplication.getInstance().setRecording(false);
                        EventBus.getDefault().post(new MigrationLoadingGoneEvent());
                    }
                }).start();
            }
        } else {
            // With no migration needed only the restore runs, without the busy flag or the event.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RecordingRestorer.restoreRecordingsOnReinstall(context);
                }
            }).start();
        }
    }

    public static String getFileName(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return "";
            }
            // Takes what follows the last "/": "a/b.mp3" gives "b.mp3", a string without "/" comes
            // back whole, and a trailing "/" gives an empty name.
            String s = url.substring(url.lastIndexOf("/") + 1);
            return s;
        } catch (Exception e) {
            return "";
        }

    }

}
