/*
 * Wraps Google Drive REST calls for backing up recordings: finding and creating a root folder and
 * a subfolder, uploading a file into a folder, listing a folder's files, and downloading cloud
 * files that have no local recording. Each public request queues a blocking Drive call on a
 * single-thread executor, so requests run one at a time in the order they were made. Each result
 * is packed into a Message whose what code (1 to 10) names the event and is posted to a Handler on
 * a shared background thread. DriveHandler turns each code into the matching DriveCallback method,
 * so callbacks arrive on that background thread rather than the caller's. The drive client is set
 * only once sign-in succeeds, and until then every request does nothing.
 */
package call.recorder.callrecorder.commons.google.drive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.webkit.MimeTypeMap;

import call.recorder.callrecorder.commons.google.drive.entity.GoogleDriveFile;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.util.AppLog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.drive.events.ListenerToken;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DriveManager {

    private static final String TAG = "a";

    /**
     * Read on the handler thread at dispatch time, not when a request is made, so messages handled
     * before setCallback is called are dropped without any callback.
     */
    private DriveCallback callback;
    /**
     * Set by initDrive, either during construction or later from the sign-in success listener;
     * nothing here resets it to null.
     */
    private Drive drive = null;
    /**
     * One worker thread runs every Drive task in FIFO order, so a download queued by
     * downloadMissing starts only after the tasks ahead of it finish.
     */
    private final  Executor executor = Executors.newSingleThreadExecutor();
    private WeakHashMap<String, ListenerToken> listenerTokens = new WeakHashMap<>();
    /**
     * Static, so every DriveManager shares one HandlerThread named DriveManagerThread; it is
     * created lazily by the first constructor that gets this far.
     */
    private static Looper backgroundLooper;

    /**
     * Per-instance handler on the shared looper; every notify and task path posts its result here.
     */
    private Handler handler;

    /**
     * Bundle keys written by notifyRootFolder and notifyChildFolder and read back in DriveHandler
     * cases 1 and 2; both sides must use the same constants.
     */
    private final String KEY_IS_ROOT_FOLDER_EXIST = "isRootFolderExist";
    private final String KEY_IS_CHILD_FOLDER_EXIST = "isChildFolderExist";
    private final String KEY_ROOT_FOLDER_ID = "rootFolderResourceId";
    private final String KEY_CHILD_FOLDER_ID = "childFolderResourceId";


    /**
     * Without a sign-in result intent the given, already signed-in account is used. Otherwise
     * drive stays null until the sign-in task succeeds, and until then the public query and create
     * methods do nothing. A sign-in failure is only logged.
     */
    public DriveManager(Context context, GoogleSignInAccount account, Intent intent) {
        try {
            if (intent == null && account != null) {
                initDrive(context, account);
            } else {
                // This branch also runs when account is non-null but an intent is given, so the
                // intent's account takes precedence over the passed account.
                GoogleSignIn.getSignedInAccountFromIntent(intent)
                        .addOnSuccessListener(acc -> initDrive(context, acc))
                        .addOnFailureListener(DriveManager::logSignInError);
            }
            // Locking on the class stops two constructors running at once from each starting a
            // thread and overwriting the shared looper.
            synchronized (DriveManager.class) {
                if (backgroundLooper == null) {
                    HandlerThread handlerThread = new HandlerThread("DriveManagerThread");
                    handlerThread.start();
                    backgroundLooper = handlerThread.getLooper();
                }
            }
            // Needs backgroundLooper, so it must come after the block above.
            handler = createHandler(backgroundLooper);
        } catch (Exception e) {

        }
    }

    /**
     * Limits the credential to the DRIVE_FILE scope, which under Drive's OAuth rules covers only
     * files this app created or opened, then builds the v3 client with Android's HTTP transport
     * and Gson JSON parsing.
     */
    @SuppressWarnings("ConstantConditions")
    private void initDrive(Context context, GoogleSignInAccount account) {
        Log.d(TAG, "Signed in as " + account.getEmail());
        // Use the authenticated account to sign in to the Drive service.
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(
                        context, Collections.singleton(DriveScopes.DRIVE_FILE));
        credential.setSelectedAccount(account.getAccount());
        this.drive =
                new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                        .build();
    }

    /**
     * Used as the sign-in failure listener; it only logs, so drive stays null and later requests
     * are ignored.
     */
    private static void logSignInError(Exception e) {

        Log.e(TAG, "Unable to sign in.", e);
    }

    public void setCallback(DriveCallback callback) {
        this.callback = callback;
    }

    /**
     * Called once from the constructor to build the per-instance handler; a subclass can return
     * its own Handler on the same looper.
     */
    protected Handler createHandler(Looper looper) {
        return new DriveHandler(looper);
    }

    /**
     * 获得云端根目录文件夹
     *
     * @param folderName 文件夹名称
     */
    public void queryAppRootFolder(String folderName) {
         AppLog.logDebug("queryAppRootFolder-------: " + folderName);
        // The null check happens on the caller's thread; the task checks again when it runs on the
        // executor.
        if (getDrive() != null)
            Tasks.call(executor, () -> queryRootFolderTask(folderName));
    }

    /**
     * Searches all of Drive, not one parent, for non-trashed folders with this exact name, reading
     * every page. Each match posts its own what=1, and a page with no matches posts one (false,
     * null). For example, two folders named "Recordings" on one page give two
     * onRootFolderResult(true, id) calls, and none gives a single (false, null).
     */
    private Object queryRootFolderTask(String folderName) throws Exception {
        if (getDrive() == null)
            return null;
        String pageToken = null;
        do {
            FileList result = getDrive().files().list()
                    .setQ("mimeType='application/vnd.google-apps.folder' and name = '" + folderName + "' and trashed = false")
                    .setPageToken(pageToken)
                    .execute();
            if (result.getFiles().size() > 0) {
                for (File file : result.getFiles()) {
                     AppLog.logDebug("queryAppRootFolder: " + file.getName() + "-----" + file.getId());
                    notifyRootFolder(file.getId());
                }
            } else {
                 AppLog.logDebug("queryAppRootFolder: result.getFiles().size() == 0");
                notifyRootFolder(null);
            }
            // A null next-page token means the last page was read and ends the loop.
            pageToken = result.getNextPageToken();
        } while (pageToken != null);
        return null;
    }

    /**
     * Existence is derived from the id alone: a null id posts isExist=false. The message carries
     * its data in a Bundle, not in obj, and is dispatched as case 1.
     */
    private void notifyRootFolder(String id) {
        Bundle mData = new Bundle();
        mData.putBoolean(KEY_IS_ROOT_FOLDER_EXIST, id != null);
        mData.putString(KEY_ROOT_FOLDER_ID, id);
        Message message = new Message();
        message.setData(mData);
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * Same shape as notifyRootFolder, but with the child-folder keys and what=2, which
     * DriveHandler routes to onChildFolderResult.
     */
    private void notifyChildFolder(String id) {
        Bundle mData = new Bundle();
        mData.putBoolean(KEY_IS_CHILD_FOLDER_EXIST, id != null);
        mData.putString(KEY_CHILD_FOLDER_ID, id);
        Message message = new Message();
        message.setData(mData);
        message.what = 2;
        handler.sendMessage(message);
    }
    /**
     * 获得云端子文件夹
     *
     * @param parentFolderId 父目录文件夹id
     * @param folderName 文件夹名称
     */
    public void querySubfolder(String parentFolderId, String folderName) {
         AppLog.logDebug("querySubfolder-------: " + parentFolderId + "-----" + folderName);
        if (getDrive() != null)
            Tasks.call(executor, () -> querySubfolderTask(parentFolderId, folderName));
    }

    /**
     * Same paging and reporting as queryRootFolderTask, but the query also requires parentFolderId
     * among the folder's parents, and results go out as what=2.
     */
    private Object querySubfolderTask(String parentFolderId, String folderName) throws Exception {
        if (getDrive() == null)
            return null;
        String pageToken = null;
        do {
            FileList result = getDrive().files().list()
                    .setQ("mimeType='application/vnd.google-apps.folder' and name = '" + folderName
                            + "' and '" + parentFolderId + "' in parents and trashed = false")
                    .setPageToken(pageToken)
                    .execute();
            if (result.getFiles().size() > 0) {
                for (File file : result.getFiles()) {
                     AppLog.logDebug("querySubfolder: " + file.getName() + "-----" + file.getId());
                    notifyChildFolder(file.getId());
                }
            } else {
                 AppLog.logDebug("querySubfolder: result.getFiles().size() == 0");
                notifyChildFolder(null);
            }
            pageToken = result.getNextPageToken();
        } while (pageToken != null);
        return null;
    }


    /**
     * 获得所有的云端文件夹
     *
     * @param parentId 父目录id
     */
    public void queryAllFolders(String parentId) {
        if (getDrive() != null)
            Tasks.call(executor, () -> queryAllFoldersTask(parentId));
    }

    /**
     * Every folder directly under parentId is reported through the child-folder path (what=2),
     * one message per folder.
     */
    private Object queryAllFoldersTask(String parentId) throws Exception {
        if (getDrive() == null)
            return null;
        String pageToken = null;
        do {
            FileList result = getDrive().files().list()
                    .setQ("mimeType='application/vnd.google-apps.folder' and '" + parentId + "' in parents and trashed = false")
                    .setPageToken(pageToken)
                    .execute();
            if (result.getFiles().size() > 0) {
                for (File file : result.getFiles()) {
                    notifyChildFolder(file.getId());
                }
            } else {
                // Because this shares what=2 with querySubfolder, a listener sees an empty parent
                // as the same (false, null) event as a subfolder not found by name.
                notifyChildFolder(null);
            }
            pageToken = result.getNextPageToken();
        } while (pageToken != null);
        return null;
    }

    /**
     * cloud root folder create
     *
     * @param folderName folder name
     */
    public void createRootFolder(String folderName) {
        AppLog.logDebug("createRootFolder-------: " + folderName);
        if (getDrive() != null) {
            Tasks.call(executor, () -> createRootFolderTask(folderName));
        }
    }

    /**
     * Posts the new folder id as what=4. setFields("id") limits the response to the id. On an
     * IOException the error is printed, and a null id is posted as what=4.
     */
    private Object createRootFolderTask(String folderName) throws Exception {
        // No parents are set, so Drive places the new folder at the top level of My Drive.
        File newFile = new File();
        newFile.setName(folderName);
        newFile.setMimeType("application/vnd.google-apps.folder");
        if (getDrive() == null)
            return null;
        File file;
        try {
            file = getDrive().files().create(newFile)
                    .setFields("id")
                    .execute();
            // A null response is reported the same way as an IOException: onRootFolderCreated
            // receives null.
            if (file == null) {
                Message message = new Message();
                message.obj = null;
                message.what = 4;
                handler.sendMessage(message);
                return null;
            }
            Message message = new Message();
            message.obj = file.getId();
            message.what = 4;
            handler.sendMessage(message);
        } catch (IOException e) {
            e.printStackTrace();
            Message message = new Message();
            message.obj = null;
            message.what = 4;
            handler.sendMessage(message);
        }

        return null;
    }

    /**
     * cloud subfolder create
     *
     * @param parentFolderId parent folder id
     * @param folderName     folder name
     */
    public void createSubfolder(String parentFolderId, String folderName) {
        AppLog.logDebug("createSubfolder-------: " + parentFolderId + "------" + folderName);
        // A null parent id queues nothing, so no what=5 is posted and onChildFolderCreated is not
        // called.
        if (getDrive() != null && parentFolderId != null) {
            Tasks.call(executor, () -> createSubfolderTask(folderName, parentFolderId));
        }
    }

    /**
     * The argument order here is (folderName, parentId), the reverse of createSubfolder's public
     * parameters.
     */
    private java.lang.Object createSubfolderTask(String folderName, String parentId) throws Exception {
        File newFile = new File();
        newFile.setName(folderName);
        newFile.setMimeType("application/vnd.google-apps.folder");
        newFile.setParents(Collections.singletonList(parentId));
        if (getDrive() == null)
            return null;
        File dirFile;
        try {
            dirFile = getDrive().files().create(newFile)
                    .setFields("id")
                    .execute();
            // Unlike createRootFolderTask, a null response returns without posting, so no
            // onChildFolderCreated call follows.
            if (dirFile == null) {
                return null;
            }
            Message message = new Message();
            message.obj = dirFile.getId();
            message.what = 5;
            handler.sendMessage(message);
        } catch (IOException e) {
            e.printStackTrace();
            Message message = new Message();
            message.obj = null;
            message.what = 5;
            handler.sendMessage(message);
        }
        return null;
    }

    /**
     * file upload to cloud
     *
     * @param parentFolderId parent folder id
     * @param filePath       file path
     * @param fileName       file name
     * @param contentType    file extension appended to the name
     * @param fileSuffix     media type of the file; null sends "audio/amr"
     */
    public void createFileInFolder(String parentFolderId, String filePath,
                                   String fileName, String contentType, String fileSuffix) {
        AppLog.logDebug("createFileInFolder-------: " + parentFolderId + "------" + filePath
                + "------" + fileName);
        // The task's parameters are in a different order from this method's: fileSuffix is passed
        // on as the task's mimeType and contentType as the name extension. There is no drive check
        // here; the task returns early when drive is null.
        Tasks.call(executor, () -> uploadFileTask(fileName, contentType, parentFolderId, filePath, fileSuffix));
    }

    /**
     * The stored name is fileName plus "." plus contentType. For example, "call_01" and "amr" give
     * "call_01.amr". The media type sent is mimeType, or "audio/amr" without one. Returns the new id and also posts
     * it as what=6. An IOException from execute is printed, and a null id is posted as what=6.
     */
    private String uploadFileTask(String fileName, String contentType, String parentId, String filePath, String mimeType) throws Exception {
        // 创建文件
        File fileMetadata = new File();
        fileMetadata.setName(fileName + "." + contentType);
        // The upload goes directly into parentId; no check is made that the folder exists before
        // the request.
        fileMetadata.setParents(Collections.singletonList(parentId));

        // 创建文件内容
        java.io.File filePathAbsolutePath = new java.io.File(filePath);
        FileContent mediaContent = new FileContent(mimeType != null ? mimeType : "audio/amr", filePathAbsolutePath);

        // 执行云端文件创建
        File file;

        // With no drive, the method returns before any request and posts nothing, so
        // onFileUploaded is not called.
        if (getDrive() == null)
            return null;
        try {
            // Uploads the metadata and the local file's bytes in one create call and asks only for
            // id and parents in the response.
            file = getDrive().files().create(fileMetadata, mediaContent)
                    .setFields("id, parents")
                    .execute();
        } catch (IOException e) {
            e.printStackTrace();
            Message message = new Message();
            message.obj = null;
            message.what = 6;
            handler.sendMessage(message);
            return null;
        }
        Message message = new Message();
        message.obj = file.getId();
        message.what = 6;
        handler.sendMessage(message);
        return file.getId();
    }

    /**
     * Lists the files in rootFolderId on the executor, then, when the listing succeeds, queues one
     * download task per cloud file that has no matching local recording. Each finished download
     * posts what=9 with its local path, and any failure, whether in the listing, a download, or
     * queuing, posts what=9 with null. If drive is null nothing is queued and nothing is posted.
     */
    public void downloadFilesNotLocal(Context context, String rootFolderId) {
        if (drive != null) {
            try {
                Tasks.call(executor, () -> listAudioFiles(rootFolderId))
                        .addOnSuccessListener(new OnSuccessListener() {
                            @Override
                            public void onSuccess(Object o) {
                                // The listener is raw, so the task result arrives as Object and is
                                // cast back to the FileList returned by listAudioFiles.
                                downloadMissing((FileList) o);
                            }

                            public void downloadMissing(FileList fileList) {
                                // A null or empty listing returns without posting any what=9
                                // message, so onFileDownloaded is not called at all.
                                if (fileList == null || fileList.getFiles() == null
                                        || fileList.getFiles().size() <= 0)
                                    return;
                                List<File> googleFiles = fileList.getFiles();
                                // A snapshot of the currently active local recordings, compared
                                // against every cloud file in the loop below.
                                List activeSongs = new ArrayList<>();
                                activeSongs.clear();
                                activeSongs.addAll(RecordDao.getActiveSongs(context));
                                for (File googleFile : googleFiles) {
                                    String songName = googleFile.getName();
                                    // A backup is named by its recording's time token ("<token>.amr"
                                    // or "<contact>_<token>.amr"); one whose recording is still on
                                    // the phone ("<dir>c<token>n<number>_<channel>.amr") is not fetched.
                                    String token = songName.replaceAll("\\.[^.]*$", "").replaceAll(".*_", "");
                                    // For example, "Bob_1234.amr" loses its extension to become
                                    // "Bob_1234", then everything up to the last underscore,
                                    // leaving the token "1234"; "1234.amr" also gives "1234".
                                    boolean onPhone = false;
                                    for (Object local : activeSongs) {
                                        // The cloud file counts as on the phone when any local
                                        // recording's file name contains "c" + token + "n", for
                                        // example a local name containing "c1234n" for token
                                        // "1234". Songs with a null mUrl are skipped.
                                        onPhone |= ((Song) local).mUrl != null && new java.io.File(((Song) local).mUrl).getName().contains("c" + token + "n");
                                    }
                                    // A second check against RecordDao by display name also skips
                                    // files whose exact cloud name is already recorded locally.
                                    if (!onPhone && !RecordDao.hasSongWithDisplayName(context, songName)) {
                                        // Each download is its own executor task, queued behind
                                        // the listing and any earlier downloads.
                                        Tasks.call(executor, () -> downloadFile(googleFile)
                                        ).addOnSuccessListener(new OnSuccessListener() {
                                            @Override
                                            public void onSuccess(Object o) {
                                                reportDownloaded((String) o);
                                            }

                                            public void reportDownloaded(String filename) {
                                                // The reported path is rebuilt from the download
                                                // directory and the cloud name, the same name
                                                // downloadFile returns.
                                                String path = StoragePaths.driveDownloadDir + googleFile.getName();
                                                Message message = new Message();
                                                message.obj = path;
                                                message.what = 9;
                                                handler.sendMessage(message);
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception e) {
                                                // A failed download posts null, so the listener
                                                // cannot tell which file failed.
                                                Message message = new Message();
                                                message.obj = null;
                                                message.what = 9;
                                                handler.sendMessage(message);
                                            }
                                        });
                                    }
                                }
                            }

                            // Resolves the target inside StoragePaths.driveDownloadDir and rejects
                            // any name whose canonical path falls outside that directory. The
                            // exception goes to the download's failure listener, which posts a
                            // null what=9.
                            private String downloadFile(File file) throws Exception {
                                java.io.File rootFile = new java.io.File(StoragePaths.driveDownloadDir);
                                java.io.File currFile = new java.io.File(StoragePaths.driveDownloadDir + file.getName());
                                String rootPath = rootFile.getCanonicalPath();
                                // The trailing separator makes the prefix test match whole
                                // directory names. For example, with root "/x/dl", a target
                                // "/x/dl2/a" does not start with "/x/dl/" and is rejected.
                                if (!rootPath.endsWith(java.io.File.separator))
                                    rootPath = rootPath + java.io.File.separator;
                                if (!currFile.getCanonicalPath().startsWith(rootPath))
                                    throw new IOException("Invalid file name: " + file.getName());
                                // mkdir creates only the last path element, so the directory's
                                // parent must already exist.
                                if (!rootFile.exists())
                                    rootFile.mkdir();
                                // An existing local copy is deleted and recreated empty, so the
                                // download always writes a fresh file.
                                if (currFile.exists())
                                    currFile.delete();
                                if (!currFile.exists())
                                    currFile.createNewFile();

                                // try-with-resources closes the stream even when the download
                                // throws; the exception then reaches the failure listener.
                                try (FileOutputStream os = new FileOutputStream(currFile)) {
                                    drive.files().get(file.getId())
                                            .executeMediaAndDownloadTo(os);
                                    return file.getName();
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    // Reached when the listing task throws, for example on a network error, and
                    // reported as one null download.
                    @Override
                    public void onFailure(Exception e) {
                        Message message = new Message();
                        message.obj = null;
                        message.what = 9;
                        handler.sendMessage(message);
                    }
                });
            } catch (Exception e) {
                // Catches exceptions thrown while the tasks are being set up, which also yield one
                // null what=9.
                Message message = new Message();
                message.obj = null;
                message.what = 9;
                handler.sendMessage(message);
            }
        }
    }


    /**
     * Returns every non-folder, non-trashed file in the given folder, not only audio. Only the
     * first page of results is read.
     */
    private FileList listAudioFiles(String folderId) throws Exception {
        // No field list is set, so the response has Drive's default file fields; downloadMissing
        // uses only each file's name and id.
        return drive.files().list()
                .setQ("'" + folderId + "' in parents and mimeType != 'application/vnd.google-apps.folder' and trashed = false")
                .setSpaces("drive").execute();
    }

    /**
     * get file list in a specified cloud folder
     *
     * @param folderName folder name
     */
    public void querySpecifiedFolderChild(String folderName) {
        AppLog.logDebug("querySpecifiedFolderChild-------: " + folderName);
        // There is no drive check here; the task returns null when drive is null and posts
        // nothing.
        Tasks.call(executor, () -> querySpecifiedFolderChildTask(folderName));
    }

    /**
     * Reads every page, asking for id, name, size, createdTime and the next-page token, and posts
     * one what=10 per page. Each message holds that page's files as GoogleDriveFile objects under
     * the key "listFolderChild", so an empty folder still yields one message with an empty list,
     * and a listener must merge pages itself.
     */
    private java.lang.Object querySpecifiedFolderChildTask(String folderId) throws Exception {
        if (drive == null)
            return null;
        String pageToken = null;
        do {
            FileList result = drive.files().list()
                    .setQ("'" + folderId + "' in parents and mimeType != 'application/vnd.google-apps.folder' and trashed = false")
                    .setFields("nextPageToken, files(id, name, size, createdTime)")
                    .setPageToken(pageToken)
                    .execute();
            List<GoogleDriveFile> fileList = new ArrayList<>();
            Bundle mData = new Bundle();
            for (File driveFile : result.getFiles()) {
                AppLog.logError("queryFile: " + driveFile.getName(), driveFile.getId());
                GoogleDriveFile googleDriveFile = new GoogleDriveFile();
                googleDriveFile.setDisplayName(driveFile.getName());
                googleDriveFile.setSize(driveFile.getSize().longValue());
                // Formats the creation time in the device's default time zone, to the minute.
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm");
                googleDriveFile.setUploadDate(dateFormat.format(new java.util.Date(driveFile.getCreatedTime().getValue())));
                fileList.add(googleDriveFile);
            }
            pageToken = result.getNextPageToken();
            AppLog.logDebug("queryFile pageToken: " + pageToken);
            // The list is stored as a Parcelable ArrayList, so a listener reads it back with
            // getParcelableArrayList("listFolderChild").
            mData.putParcelableArrayList("listFolderChild", (ArrayList<? extends Parcelable>) fileList);
            Message message = new Message();
            message.setData(mData);
            message.what = 10;
            handler.sendMessage(message);
        } while (pageToken != null);
        return null;
    }

    /**
     * @param url url
     * @return mimetype
     */
    public static String getMimeTypeFromUrl(String url) {
        String type = null;
        String urlExtension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (urlExtension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(urlExtension);
        }

        return type;
    }

    private Drive getDrive() {
        return this.drive;
    }

    /**
     * Each method matches one what code in DriveHandler: 1 root found, 2 child found, 3 status, 4
     * root created, 5 child created, 6 uploaded, 7 and 8 sync start and finish, 9 downloaded, 10
     * files listed. All are called on the shared background thread.
     */
    public interface DriveCallback {
        // sync
        void onSyncStarted();

        void onSyncFinished();

        // download or upload file
        void onFileUploaded(String fileId);

        void onFileDownloaded(String filePath);

        void onStatusChanged(boolean isConnected);

        void onFilesListed(Bundle filesMap);

        void onRootFolderResult(boolean isExist, String rootFolderId);
        void onChildFolderResult(boolean isExist, String childFolderId);

        // create folder
        void onRootFolderCreated(String rootFolderId);

        void onChildFolderCreated(String childFolderId);

    }


    /**
     * Dispatches on the shared background looper. As an inner class it keeps a reference to its
     * DriveManager, which lets it read callback and drive when each message is handled.
     */
    @SuppressLint("HandlerLeak")
    protected class DriveHandler extends Handler {
        public DriveHandler(Looper backgroundLooper) {
            super(backgroundLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages are dropped while drive is null, and each case also checks callback, so
            // both must be set for a callback to fire.
            if (getDrive() == null)
                return;
            // getData returns an empty Bundle for messages that carry only obj, so this is
            // non-null in every case.
            Bundle b = msg.getData();
            switch (msg.what) {
                case 1:  // query rootFolder result
                    if (callback != null)
                        callback.onRootFolderResult(b.getBoolean(KEY_IS_ROOT_FOLDER_EXIST),
                                b.getString(KEY_ROOT_FOLDER_ID));
                    break;
                case 2: // query child folder result
                    if (callback != null)
                        callback.onChildFolderResult(b.getBoolean(KEY_IS_CHILD_FOLDER_EXIST),
                                b.getString(KEY_CHILD_FOLDER_ID));
                    break;
                case 3: // on status changed
                    if (callback != null)
                        callback.onStatusChanged((boolean) msg.obj);
                    break;
                case 4:  // create rootFolder finished
                    if (callback != null)
                        callback.onRootFolderCreated((String) msg.obj);
                    break;
                case 5: // create child folder finished
                    if (callback != null)
                        callback.onChildFolderCreated((String) msg.obj);
                    break;
                case 6: // upload file finished
                    if (callback != null)
                        callback.onFileUploaded((String) msg.obj);
                    break;
                case 7:
                    if (callback != null)
                        callback.onSyncStarted();
                    break;
                case 8: // sync finished
                    if (callback != null)
                        callback.onSyncFinished();
                    break;
                // obj is the local path of the downloaded file or null on any failure; the
                // callback receives it unchanged.
                case 9: // download file finished
                    if (callback != null)
                        callback.onFileDownloaded((String) msg.obj == null ? null
                                : (String) msg.obj);
                    break;
                case 10: // file list queried
                    if (callback != null)
                        callback.onFilesListed(msg.getData());
                    break;


                default:
                    break;
            }
        }
    }
}
