package call.recorder.callrecorder.crop.edit;

/**
 * The edit in progress, kept across screens: the file it started from and how far it has got
 * (-1 none, 0 a file opened for editing, 1 a cut of it being saved). A continued edit of an
 * edited file keeps the initial file of the session.
 */
public class EditSession {

    private static final int EDIT_NONE = -1;
    private static final int EDIT_OPENED = 0;
    private static final int EDIT_SAVING = 1;

    private static EditSession instance;

    private int currentEditType = EDIT_NONE;
    private String initialFile;

    private EditSession() {
    }

    public static synchronized EditSession getInstance() {
        if (instance == null) {
            instance = new EditSession();
        }
        return instance;
    }

    public synchronized int getCurrentEditType() {
        return currentEditType;
    }

    public synchronized void setInitialFile(String path) {
        initialFile = path;
        currentEditType = EDIT_OPENED;
    }

    public synchronized String getInitialFile() {
        return initialFile;
    }

    public synchronized void beginSave() {
        currentEditType = EDIT_SAVING;
    }
}
