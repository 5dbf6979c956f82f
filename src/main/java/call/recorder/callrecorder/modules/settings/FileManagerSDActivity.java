/*
 * Lets the user browse folders and pick the one where call recordings are saved, starting from the
 * current save directory. currentDir holds the folder being shown, and loadFiles refills fileList
 * with the entries under it that are not regular files. The adapter wraps that same list, so each
 * navigation step mutates the list in place and then calls notifyDataSetChanged. Tapping an entry
 * moves into it, back_up moves to the parent, and the new-folder dialog creates a subfolder and
 * moves into it. Confirming stores the path as a preference and points the recorder's call module
 * at the save directory and its log file.
 */
package call.recorder.callrecorder.modules.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.audio.format.RecorderManager;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.entity.FileInfo;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.modules.PermissionActivity;
import call.recorder.callrecorder.modules.audiolist.FileNameAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileManagerSDActivity extends PermissionActivity implements View.OnClickListener,
                                                                         AdapterView.OnItemClickListener {

    private static String TAG = "FileManagerSDActivity";
    /**
     * The folder currently displayed; every navigation step reassigns it and reloads fileList to
     * match.
     */
    private File currentDir;
    private TextView pathText;
    private ListView fileListView;
    private FileNameAdapter adapter;
    /**
     * Handed to FileNameAdapter by reference, so it must be cleared and refilled, never replaced,
     * or the list view stops seeing updates.
     */
    private List<FileInfo> fileList = new ArrayList<>();
    private Context context;
    /**
     * Upward navigation stops at this path.
     */
    private static String ROOT_PATH = "/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_manager_layout);

        context = getApplicationContext();
        String externalStorageDirectory = StoragePaths.getSavedAudioDir(context);
        Log.d(TAG, "onCreate() : " + externalStorageDirectory);
        currentDir = new File(externalStorageDirectory);
        // Loading before bindViews means the adapter is built over an already filled list and
        // pathText can show currentDir.
        loadFiles(currentDir);

        bindViews();
    }

    private void bindViews() {
        findViewById(R.id.back_up).setOnClickListener(this);
        findViewById(R.id.back_title).setOnClickListener(this);
        findViewById(R.id.confirm_file).setOnClickListener(this);
        findViewById(R.id.newfile).setOnClickListener(this);
        pathText = (TextView) findViewById(R.id.audio_file_path);
        pathText.setText(currentDir.getAbsolutePath());

        Log.d(TAG, "root : " + currentDir.getAbsolutePath());

        fileListView = (ListView) findViewById(R.id.show_file_list);
        adapter = new FileNameAdapter(context, fileList);
        fileListView.setAdapter(adapter);
        fileListView.setOnItemClickListener(this);
    }

    /**
     * Clears first, so an unreadable path or one that is not a directory (listFiles returns null)
     * leaves an empty list. Entries keep listFiles order, unsorted.
     */
    private void loadFiles(File root) {
        fileList.clear();
        File[] files = root.listFiles();
        if (files == null) {
            return;
        }

        //保存文件列表
        for (int i = 0; i < files.length; i++) {
            //筛选获取目录
            if (!files[i].isFile()) {
                FileInfo info = new FileInfo();
                info.setFileName(files[i].getName());
                info.setFilePath(files[i].getAbsolutePath());
                fileList.add(info);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * At "/" or when there is no parent nothing moves, but the adapter is still notified. Example:
     * /storage/emulated/0/Rec reloads the list from /storage/emulated/0 and then makes that the
     * current folder.
     */
    private void goToParentDirectory() {
        if (currentDir.getParent() != null
                && !currentDir.getAbsolutePath()
                .equals(ROOT_PATH)) {
            fileList.clear();
            loadFiles(currentDir.getParentFile());
            currentDir = currentDir.getParentFile();
            pathText.setText(currentDir.getAbsolutePath());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Requires a writable current folder and joins the name with "/". mkdirs builds intermediate
     * folders, so "a/b" creates both and enters a/b. If the target already exists it returns true
     * without entering it; a failed mkdirs returns false.
     */
    public boolean createDirectory(String dirName) {
        boolean result = false;
        if (!currentDir.canWrite()) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_save_path_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        File destRootDir = new File(currentDir.getAbsolutePath() + "/" + dirName);
        try {
            if (!destRootDir.exists() && !destRootDir.isDirectory()) {
                if (destRootDir.mkdirs()) {
                    currentDir = destRootDir;
                    pathText.setText(currentDir.getAbsolutePath());
                    loadFiles(currentDir);
                    result = true;
                } else {
                    return false;
                }
            } else {
                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e);
            result = false;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.newfile: {
                showCreateFileDialog();
            }
            break;
            case R.id.confirm_file: {
                Log.d(TAG, "exists() = " + currentDir.exists() + "  canWrite = " + currentDir
                        .canWrite());
                // An unwritable folder cannot be confirmed; the user gets a toast and stays on the
                // screen.
                if (!currentDir.canWrite()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_save_path_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                String absolutePath = currentDir.getAbsolutePath();
                // Drops one trailing slash before storing, e.g. "/sdcard/Rec/" becomes
                // "/sdcard/Rec".
                if (!TextUtils.isEmpty(absolutePath) && absolutePath.endsWith("/")) {
                    absolutePath = absolutePath.substring(0, absolutePath.length() - 1);
                }
                PreferenceStore.putValue(context, "save_audio_file_path", absolutePath);

                // modify save path
                File path = new File(StoragePaths.getSavedAudioDir(getApplicationContext()));
                if (!path.exists()) {
                    path.mkdirs();
                }
                // Output directory and log file are both updated, so later recordings and their
                // log use the new location.
                RecorderManager.getInstance(getApplicationContext()).getCallModule().setOutputDir(path);
                //设置异常路径
                RecorderManager.getInstance(getApplicationContext()).getCallModule()
                        .setCallRecordLogFile(new File(StoragePaths.getCallRecordLogPath(getApplicationContext())));
                finish();
            }
            break;
            case R.id.back_title: {
                finish();
            }
            break;
            case R.id.back_up:
                goToParentDirectory();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position,
                            long id) {
        // Regular files are ignored. A folder is entered, but if it is not writable a toast is
        // shown and the view falls back to the saved audio directory.
        FileInfo clickFileInfo = (FileInfo) adapter.getItem(position);
        File clickFile = new File(clickFileInfo.getFilePath());
        if (clickFile.isFile()) {
            return;
        } else {
            Log.d(TAG, "file = " + clickFileInfo.getFilePath());
            currentDir = clickFile;
            if (!currentDir.canWrite()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_save_path_error), Toast.LENGTH_SHORT).show();
                currentDir = new File(StoragePaths.getSavedAudioDir(context));
            }
            pathText.setText(currentDir.getAbsolutePath());
            loadFiles(currentDir);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * The dialog uses its own save button rather than dialog buttons. A blank or all-space name
     * shows a toast and keeps the dialog open; otherwise createDirectory runs and the dialog
     * closes whether or not it succeeded.
     */
    private void showCreateFileDialog() {
        View mView = LayoutInflater.from(this).inflate(R.layout.create_new_file_dialog, null);
        final TextView save = (TextView) mView.findViewById(R.id.save);
        final EditText number = (EditText) mView.findViewById(R.id.edit_number);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(mView)
                .create();
        dialog.show();
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newname = number.getText().toString().trim();
                if (TextUtils.isEmpty(newname)) {
                    Toast.makeText(context, getResources().getString(R.string.empty_tip), Toast.LENGTH_SHORT).show();
                } else {
                    createDirectory(newname);
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            }
        });
    }
}
