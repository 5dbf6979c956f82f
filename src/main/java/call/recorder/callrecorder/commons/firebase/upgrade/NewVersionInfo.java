/*
 * Holds the details of an available app update (version code, version name, title, release notes
 * and a forced-update flag) and carries them between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the five fields in one fixed order, and CREATOR
 * hands the platform that constructor for unparceling. UpgradeAppWithinActivity reads an instance
 * back from the "upgrade_info" Intent extra.
 */
package call.recorder.callrecorder.commons.firebase.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

public class NewVersionInfo implements Parcelable {
    private int getVersionCode;
    private String versionName;
    private String title;
    private String whatsNew;
    private boolean compulsoryUpgrading;//是否强制更新

    public int getVersionCode() {
        return getVersionCode;
    }

    public void setVersionCode(int getVersionCode) {
        this.getVersionCode = getVersionCode;
    }

    public void setVersionName(String versionName) {
            this.versionName = versionName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWhatsNew() {
        return whatsNew;
    }

    public void setWhatsNew(String whatsNew) {
        this.whatsNew = whatsNew;
    }

    public boolean isCompulsoryUpgrading() {
        return compulsoryUpgrading;
    }

    public void setCompulsoryUpgrading(boolean compulsoryUpgrading) {
        this.compulsoryUpgrading = compulsoryUpgrading;
    }

    public NewVersionInfo() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format: one int, three strings, then the flag as a byte. The
        // Parcel constructor must read in exactly this order, or every later value is misread.
        dest.writeInt(getVersionCode);
        dest.writeString(versionName);
        dest.writeString(title);
        dest.writeString(whatsNew);
        // A Parcel has no plain boolean write here, so the flag goes out as byte 1 or 0.
        dest.writeByte((byte) (compulsoryUpgrading ? 1 : 0));
    }

    public NewVersionInfo(Parcel source) {
        getVersionCode = source.readInt();
        versionName = source.readString();
        title = source.readString();
        whatsNew = source.readString();
        // Any nonzero byte reads back as true, which matches the 1 written for true.
        compulsoryUpgrading = source.readByte() != 0;
    }

    public static final Parcelable.Creator<NewVersionInfo> CREATOR = new Parcelable.Creator<NewVersionInfo>() {
        @Override
        public NewVersionInfo createFromParcel(Parcel source) {
            // Called by the platform when it rebuilds an instance, for example inside
            // getParcelableExtra.
            return new NewVersionInfo(source);
        }

        @Override
        public NewVersionInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size for the platform to fill.
            return new NewVersionInfo[size];
        }
    };

    @Override
    public String toString() {
        return "NewVersionInfo{" +
                "versionCode=" + getVersionCode +
                ", versionName='" + versionName + '\'' +
                ", title='" + title + '\'' +
                ", whatsNew='" + whatsNew + '\'' +
                ", compulsoryUpgrading=;" + compulsoryUpgrading +
                '\'' + "}";
    }
}
