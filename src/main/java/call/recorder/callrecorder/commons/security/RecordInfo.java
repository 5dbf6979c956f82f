/*
 * Plain holder describing one recording: its file name and path, a display name, and integer
 * format, source and encoder codes.
 */
package call.recorder.callrecorder.commons.security;

public class RecordInfo {
    public String fileName;
    public String filePath;
    public String displayName;
    public int format;
    public int source;
    public int encoder;

    /**
     * Strings start empty rather than null, so they can be read without a null check.
     */
    public RecordInfo() {
        this.fileName = "";
        this.displayName = "";
        this.filePath = "";
    }

    /**
     * The empty-string defaults are overwritten by the arguments, so null arguments leave null
     * fields. displayName stays empty, since no setter for it exists here.
     */
    public RecordInfo(String fileName2, String filePath2, int audioFormat, int audioSource, int encoder2) {
        this.fileName = "";
        this.displayName = "";
        this.filePath = "";
        this.fileName = fileName2;
        this.filePath = filePath2;
        this.format = audioFormat;
        this.source = audioSource;
        this.encoder = encoder2;
    }

    public void setFileName(String fileName2) {
        this.fileName = fileName2;
    }

    public void setFilePath(String filePath2) {
        this.filePath = filePath2;
    }

    public void setFormat(int audioFormat) {
        this.format = audioFormat;
    }

    public int getSource() {
        return this.source;
    }

    public void setSource(int source2) {
        this.source = source2;
    }

    public int getEncoder() {
        return this.encoder;
    }

    public void setEncoder(int encoder2) {
        this.encoder = encoder2;
    }
}
