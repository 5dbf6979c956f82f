/*
 * Contact entry with two in-memory flags for showing and ticking a checkbox. It is passed between
 * Android components as a Parcelable through writeToParcel and CREATOR.
 */
package call.recorder.callrecorder.dao.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SpecialContact implements Parcelable {

    public String contactName;
    public String contactPhone;

    public String ID;

    /**
     * Both flags start false and are kept only in memory.
     */
    public boolean isShowCheckBox = false;
    public boolean isChecked = false;

    public SpecialContact() {
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only name, phone and ID are written, in the order the Parcel constructor reads them. A
        // rebuilt copy therefore has both flags false.
        dest.writeString(this.contactName);
        dest.writeString(this.contactPhone);
        dest.writeString(this.ID);

    }

    public static final Creator<SpecialContact> CREATOR = new Creator<SpecialContact>() {
        @Override
        public SpecialContact createFromParcel(Parcel source) {
            return new SpecialContact(source);
        }

        @Override
        public SpecialContact[] newArray(int size) {
            return new SpecialContact[size];
        }
    };

    private SpecialContact(Parcel in) {
        contactName = in.readString();
        contactPhone = in.readString();
        ID = in.readString();

    }

    @Override
    public String toString() {
        return "SpecialContact{" +
                " contactName = " + contactName +
                " contactPhone = " + contactPhone +
                " ID = " + ID +
                " }";
    }
}
