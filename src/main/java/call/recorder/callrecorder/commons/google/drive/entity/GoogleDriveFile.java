/*
 * Holds a file's size, display name and upload date as a Parcelable so it can be passed between
 * Android components. The private Parcel constructor, which CREATOR calls, reads the fields back
 * in the order writeToParcel writes them. Equality and hashing look only at the display name, so
 * entries with the same name but a different size or date count as equal in sets and maps.
 */
package call.recorder.callrecorder.commons.google.drive.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class GoogleDriveFile implements Parcelable {
    private long size = 0;

    private String displayName;

    private String uploadDate;

    public GoogleDriveFile() {
    }

    /**
     * Must read in exactly the order writeToParcel writes (long size, then name, then date);
     * changing one order without the other shifts every later field.
     */
    private GoogleDriveFile(Parcel parcel) {
        size = parcel.readLong();
        displayName = parcel.readString();
        uploadDate = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(size);
        parcel.writeString(displayName);
        parcel.writeString(uploadDate);
    }

    public static final Creator<GoogleDriveFile> CREATOR = new Creator<GoogleDriveFile>() {

        @Override
        public GoogleDriveFile createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public GoogleDriveFile[] newArray(int size) {
            return newFileArray(size);
        }

        public GoogleDriveFile readFromParcel(Parcel parcel) {
            return new GoogleDriveFile(parcel);

        }

        public GoogleDriveFile[] newFileArray(int size) {
            return new GoogleDriveFile[size];
        }
    };

    public void setSize(long size) {
        this.size = size;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GoogleDriveFile) {
            GoogleDriveFile otherSong = (GoogleDriveFile) obj;
            // TextUtils.equals treats two null names as equal, and hashCode below gives both 0,
            // keeping equals and hashCode consistent.
            return TextUtils.equals(displayName, otherSong.displayName);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return displayName == null ? 0 : displayName.hashCode();
    }

    @Override
    public String toString() {
        // Prints only the fields; the "Song" and "mSize" labels are literal text.
        return "Song{" + "mSize=" + size + ", mDisplayName='" + displayName
                + ", uploadDate='" + uploadDate + '}';
    }
}
