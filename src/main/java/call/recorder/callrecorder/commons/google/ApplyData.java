/*
 * Carries one Google Drive request through GoogleDriveManager: an action code, the local file and
 * cloud names for an upload, the root and sub folder names, and a MIME type. The two folder ids
 * start null. The manager's callbacks fill them in as the folders are found or created, so one
 * instance holds the state of a single request across its asynchronous steps. The manager acts on
 * action codes 0 (upload), 3 (list) and 4 (download).
 */
package call.recorder.callrecorder.commons.google;

/**
 * 用来描述对GOOGLE API的调用数据
 */
public class ApplyData {
    private int action;                 //调用动作
    private String sourceFile;          //要上传的文件
    private String fileName;            //云文件名字全
    private String fileNamePrefix;      //云文件名字半
    private String rootFolderName;      //根目录名字
    private String rootFolderNameId;    //根目录ID
    private String subFolderName;       //子目录名字
    private String subFolderNameId;     //子目录ID
    private String mimeType;            //文件格式


    /**
     * Leaves the file fields and the sub folder name null. For action 4 the manager never reads
     * the sub folder name.
     */
    public ApplyData(int action, String rootFolderName){
        this.action = action;
        this.rootFolderName = rootFolderName;
    }

    /**
     * Full form for uploads. The folder ids are not taken here because they are only known after
     * Drive lookups.
     */
    public ApplyData(int action, String sourceFile, String fileName, String fileNamePrefix, String rootFolderName, String subFolderName, String mimeType) {
        this.action = action;
        this.sourceFile = sourceFile;
        this.fileName = fileName;
        this.fileNamePrefix = fileNamePrefix;
        this.rootFolderName = rootFolderName;
        this.subFolderName = subFolderName;
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getAction() {
        return action;
    }

    public String getSourceFile() {
        return sourceFile;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileNamePrefix() {
        return fileNamePrefix;
    }

    public String getRootFolderName() {
        return rootFolderName;
    }

    public String getRootFolderNameId() {
        return rootFolderNameId;
    }

    /**
     * Set once the root folder is found or created. createSubfolder later reads it back through
     * the getter.
     */
    public void setRootFolderNameId(String rootFolderNameId) {
        this.rootFolderNameId = rootFolderNameId;
    }

    public String getSubFolderName() {
        return subFolderName;
    }

    /**
     * Set once the sub folder is found or created. In this class only toString reads it.
     */
    public void setSubFolderNameId(String subFolderNameId) {
        this.subFolderNameId = subFolderNameId;
    }

    @Override
    public String toString() {
        return "ApplyData{" +
                "action=" + action +
                ", sourceFile='" + sourceFile + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileNamePrefix='" + fileNamePrefix + '\'' +
                ", rootFolderName='" + rootFolderName + '\'' +
                ", rootFolderNameId='" + rootFolderNameId + '\'' +
                ", subFolderName='" + subFolderName + '\'' +
                ", subFolderNameId='" + subFolderNameId + '\'' +
                ", mimeType='" + mimeType + '\'' +
                '}';
    }
}
