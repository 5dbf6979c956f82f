/*
 * Holds the layout resource id of an ad view and the ids of its title, body, call-to-action, main
 * image, icon and ad-choice parts, and carries them through an Android Parcel. The public
 * constructor and the Parcel constructor fill the same seven final fields, so an instance never
 * changes once built.
 */
package com.adsdk.ads.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AdViewBinder implements Parcelable {
    public final int layoutId;
    public final int titleId;
    public final int bodyId;
    public final int callToActionId;
    public final int mainImageId;
    public final int iconImageId;
    public final int adChoiceId;

    /**
     * The parameter order differs from the field order: mainImageId and iconImageId come second
     * and third, before titleId. Positional callers must follow this order.
     */
    public AdViewBinder(int layoutId, int mainImageId, int iconImageId, int titleId, int bodyId, int callToActionId, int adChoiceId) {
        this.layoutId = layoutId;
        this.titleId = titleId;
        this.bodyId = bodyId;
        this.callToActionId = callToActionId;
        this.mainImageId = mainImageId;
        this.iconImageId = iconImageId;
        this.adChoiceId = adChoiceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The seven ints are written in the order the private Parcel constructor reads them back.
        // Changing one side without the other shifts every value into the wrong field.
        dest.writeInt(this.layoutId);
        dest.writeInt(this.titleId);
        dest.writeInt(this.bodyId);
        dest.writeInt(this.callToActionId);
        dest.writeInt(this.mainImageId);
        dest.writeInt(this.iconImageId);
        dest.writeInt(this.adChoiceId);
    }

    private AdViewBinder(Parcel in) {
        this.layoutId = in.readInt();
        this.titleId = in.readInt();
        this.bodyId = in.readInt();
        this.callToActionId = in.readInt();
        this.mainImageId = in.readInt();
        this.iconImageId = in.readInt();
        this.adChoiceId = in.readInt();
    }

    /**
     * Parcelable requires this factory to rebuild instances and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<AdViewBinder> CREATOR = new Parcelable.Creator<AdViewBinder>() {
        public AdViewBinder createFromParcel(Parcel source) {
            return new AdViewBinder(source);
        }

        public AdViewBinder[] newArray(int size) {
            return new AdViewBinder[size];
        }
    };
}
