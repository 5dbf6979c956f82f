/*
 * Holds the version code, version name and release notes of an available app update, and writes
 * them to and reads them from an Android Parcel so they can travel as an Intent extra.
 */
package com.welveren.firebase.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

public class NewVersionInfo implements Parcelable {

    private int versionCode;
    private String versionName;
    private String whatsNew;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getWhatsNew() {
        return whatsNew;
    }

    public void setWhatsNew(String whatsNew) {
        this.whatsNew = whatsNew;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format. The Parcel constructor reads an int, a string
        // and a string in this same order, so adding or reordering a field means changing both
        // methods.
        dest.writeInt(this.versionCode);
        dest.writeString(this.versionName);
        dest.writeString(this.whatsNew);
    }

    public NewVersionInfo() {}

    public NewVersionInfo(Parcel in) {
        this.versionCode = in.readInt();
        this.versionName = in.readString();
        this.whatsNew = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name when unparceling, so it must stay public
     * static final. It delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<NewVersionInfo> CREATOR = new Parcelable.Creator<NewVersionInfo>() {
        @Override
        public NewVersionInfo createFromParcel(Parcel source) {
            return new NewVersionInfo(source);
        }

        @Override
        public NewVersionInfo[] newArray(int size) {
            return new NewVersionInfo[size];
        }
    };

    @Override
    public String toString() {
        return "NewVersionInfo{" +
                "versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", whatsNew='" + whatsNew + '\'' +
                '}';
    }

}
