/*
 * Mutable holder for an app's package name, title, description, image URL and icon URL that can
 * travel through a Parcel and be printed for logs. Its fields are public and start as null.
 */
package com.ixbenex.ads.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalNativeAppInfo implements Parcelable {

    public String packageName;
    public String title;
    public String desc;
    public String imgUrl;
    public String iconUrl;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The five strings are written in the same order the private Parcel constructor reads
        // them. writeString and readString carry null values too, so unset fields survive the
        // round trip as null.
        dest.writeString(this.packageName);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.imgUrl);
        dest.writeString(this.iconUrl);
    }

    private LocalNativeAppInfo(Parcel in) {
        this.packageName = in.readString();
        this.title = in.readString();
        this.desc = in.readString();
        this.imgUrl = in.readString();
        this.iconUrl = in.readString();
    }

    /**
     * Leaves every field null until the caller assigns it.
     */
    public LocalNativeAppInfo() {

    }

    public static final Parcelable.Creator<LocalNativeAppInfo> CREATOR = new Parcelable.Creator<LocalNativeAppInfo>() {
        public LocalNativeAppInfo createFromParcel(Parcel source) {
            return new LocalNativeAppInfo(source);
        }

        public LocalNativeAppInfo[] newArray(int size) {
            return new LocalNativeAppInfo[size];
        }
    };

    @Override
    public String toString() {
        return "LocalNativeAppInfo{" +
                "packageName='" + packageName + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                '}';
    }
}
