package call.recorder.callrecorder.dao.entity;

/**
 * One entry of the folder picker: a file or folder name and its full path.
 */
public class FileInfo {
    private String fileName;
    private String filePath;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
