/*
 * Runs one Google Drive request, described by an ApplyData, as a chain of asynchronous
 * DriveManager calls and reports the outcome to one DriveOperationListener. Each request first
 * ensures the root folder exists, creating it if absent. A download (action 4) then queries the
 * folders under the root and passes the folder it gets back to downloadFilesNotLocal. An upload
 * (0) or a listing (3) first ensures the named sub folder, then creates the file in it or lists
 * its children. A DriveCallbackHandler bound to the request receives each step's result, writes
 * the folder ids into the ApplyData and issues the next call.
 */
package call.recorder.callrecorder.commons.google;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import call.recorder.callrecorder.CallRecorderApplication;
import call.recorder.callrecorder.commons.google.drive.DriveManager;
import call.recorder.callrecorder.commons.google.drive.entity.GoogleDriveFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 对Google Drivie云盘服务进行操作
 */
public class GoogleDriveManager {
    private static final String TAG = "c";
    static GoogleDriveManager instance;
    static Object lock = new Object();

    DriveManager driveService;
    /**
     * Application context, later passed to downloadFilesNotLocal.
     */
    Context context = CallRecorderApplication.getInstance();
    GoogleSignInManager signInManager;
    DriveOperationListener listener;


    GoogleDriveManager() throws GoogleAccessException {
        signInManager = GoogleSignInManager.getInstance();
    }

    /**
     * Creates the single instance lazily under lock, so concurrent first calls share one object.
     */
    public static GoogleDriveManager getInstance() throws GoogleAccessException {
        synchronized (lock) {
            if (instance == null) {
                instance = new GoogleDriveManager();
            }
        }
        return instance;
    }

    /**
     * 设置结果监听器
     */
    public void setListener(DriveOperationListener listener) {
        // One listener serves every request. Setting a new one replaces the old, and results still
        // pending go to the new one.
        this.listener = listener;
    }

    /**
     * Takes the sign-in manager's current service, so a sign-out or a change of account is
     * followed. While no account is known it stays null.
     */
    private boolean ensureDriveService() {
        if (signInManager != null) {
            // Refetched on every call, so once the sign-in manager's service becomes null it
            // becomes null here too.
            driveService = signInManager.getDriveService();
        }
        return driveService != null;
    }

    public void execute(ApplyData applyData) {
        if (!ensureDriveService()) {
            // With no service the request is dropped: no listener method is called.
            return;
        }
        // A new handler per request carries this ApplyData through every later step.
        driveService.setCallback(new DriveCallbackHandler(applyData));
        // 0: upload, 3: list cloud files, 4: download
        switch (applyData.getAction()) {
            // Each supported action starts by locating the root folder. Any other action code
            // issues no Drive call.
            case 0:
                driveService.queryAppRootFolder(applyData.getRootFolderName());
                break;

            case 3:
            case 4:
                driveService.queryAppRootFolder(applyData.getRootFolderName());
                break;

        }
    }


    /**
     * Turns each DriveManager result into the next call for its one request, or into a listener
     * call when the chain ends.
     */
    private class DriveCallbackHandler implements DriveManager.DriveCallback {

        final ApplyData applyData;

        DriveCallbackHandler(ApplyData applyData) {
            this.applyData = applyData;
        }

        @Override
        public void onRootFolderResult(boolean isSetupCompleted, String rootFolderId) {
            Log.v(TAG, " onQueryRootFolderComplete " + isSetupCompleted + " SubFolder: " + applyData.getSubFolderName() + " action: " + applyData.getAction());
            // If the root is found, its id is stored before the next query. If not, it is created,
            // and that result arrives in onRootFolderCreated.
            if (isSetupCompleted) {
                applyData.setRootFolderNameId(rootFolderId);
                if (applyData.getAction() == 4) {
                    driveService.queryAllFolders(rootFolderId);
                } else {
                    driveService.querySubfolder(rootFolderId, applyData.getSubFolderName());
                }
            } else {
                driveService.createRootFolder(applyData.getRootFolderName());
            }
        }

        @Override
        public void onChildFolderResult(boolean isSetupCompleted, String subFolderId) {
            Log.v(TAG, " onQueryFolderInFolderComplete " + isSetupCompleted + " action: " + applyData.getAction());
            // For actions 0 and 3 this answers querySubfolder. For action 4 it answers
            // queryAllFolders, and the id returned is the one handed to downloadFilesNotLocal.
            if (isSetupCompleted) {
                applyData.setSubFolderNameId(subFolderId);
                if (applyData.getAction() == 0) {
                    driveService.createFileInFolder(subFolderId, applyData.getSourceFile(), applyData.getFileName(), applyData.getFileNamePrefix(), applyData.getMimeType());
                } else if (applyData.getAction() == 3) {
                    driveService.querySpecifiedFolderChild(subFolderId);
                } else if (applyData.getAction() == 4) {
                    driveService.downloadFilesNotLocal(context, subFolderId);
                }
            } else if (applyData.getAction() == 4) {
                // A download needs no sub folder: none under the root means nothing to fetch.
                if (listener != null) {
                    listener.onDownloaded(null);
                }
            } else {
                // Only actions 0 and 3 reach this branch. The root id was stored in
                // onRootFolderResult or onRootFolderCreated before the sub folder query, so it is
                // set here. The result arrives in onChildFolderCreated.
                driveService.createSubfolder(applyData.getRootFolderNameId(), applyData.getSubFolderName());
            }
        }

        @Override
        public void onStatusChanged(boolean status) {
            // Only logged; the listener is not told.
            Log.v(TAG, " onQueryFileInFolderComplete " + status + " action: " + applyData.getAction());
        }

        @Override
        public void onSyncStarted() {

        }

        @Override
        public void onSyncFinished() {

        }

        @Override
        public void onRootFolderCreated(String rootFolderId) {
            Log.v(TAG, " onCreateRootFolderComplete " + rootFolderId + " action: " + applyData.getAction());
            // A null id means the root could not be created. The listener gets onFailure and the
            // chain stops.
            if (rootFolderId == null) {
                // 创建目录失败
                if (listener != null) {
                    listener.onFailure();
                }
            } else {
                applyData.setRootFolderNameId(rootFolderId);
                // Continues as if the root had been found.
                if (applyData.getAction() == 4) {
                    driveService.queryAllFolders(rootFolderId);
                } else {
                    // Reads back the id stored two lines up.
                    driveService.querySubfolder(applyData.getRootFolderNameId(), applyData.getSubFolderName());
                }
            }
        }

        @Override
        public void onChildFolderCreated(String subFolderId) {
            Log.v(TAG, " onCreateFolderInFolderComplete " + subFolderId + " action: " + applyData.getAction());
            // A null id means the sub folder could not be created. The listener gets onFailure and
            // the chain stops.
            if (subFolderId == null) {
                // 创建目录失败
                if (listener != null) {
                    listener.onFailure();
                }
            } else {
                applyData.setSubFolderNameId(subFolderId);
                // Only actions 0 and 3 create a sub folder, so action 4 never needs a branch here.
                if (applyData.getAction() == 0) {
                    driveService.createFileInFolder(subFolderId, applyData.getSourceFile(), applyData.getFileName(), applyData.getFileNamePrefix(), applyData.getMimeType());
                } else if (applyData.getAction() == 3) {
                    driveService.querySpecifiedFolderChild(subFolderId);
                }
            }
        }

        @Override
        public void onFileUploaded(String result) {
            Log.v(TAG, " onCreateFileInFolderComplete " + result + " action: " + applyData.getAction());
            if (listener != null) {
                // Any non-null result counts as success. For example, a returned file id gives
                // onSuccess and null gives onFailure.
                if (result == null) {
                    listener.onFailure();
                } else {
                    listener.onSuccess();
                }
            }
        }


        @Override
        public void onFileDownloaded(String fileName) {
            Log.v(TAG, " onDownloadComplete " );
            if (listener != null) {
                // Listeners also get null from the no-sub-folder download path, so they must
                // handle a null name.
                listener.onDownloaded(fileName);
            }
        }

        @Override
        public void onFilesListed(Bundle bundle) {
            Log.v(TAG, " onListFolderChildComplete "  );
            // A null bundle is ignored, so the listener hears nothing for that request. If the
            // "listFolderChild" key is absent, the list passed on is null.
            if (listener != null && bundle != null) {
                ArrayList<GoogleDriveFile> childList = bundle.getParcelableArrayList("listFolderChild");
                listener.onChildrenListed(childList);
            }
        }
    }

    /**
     * 监听各种操作结果
     */
    public interface DriveOperationListener {

        void onSuccess();

        /**
         * Receives null when there was no sub folder to download from.
         */
        void onDownloaded(String result);

        void onChildrenListed(List<GoogleDriveFile> list);

        void onFailure();

    }

}
