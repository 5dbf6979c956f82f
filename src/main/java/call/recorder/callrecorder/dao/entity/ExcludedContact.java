/*
 * Contact entry that also carries a photo ID and two in-memory flags for showing and ticking a
 * checkbox. It can cross Android component boundaries as a Parcelable through writeToParcel and
 * CREATOR.
 */
package call.recorder.callrecorder.dao.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ExcludedContact implements Parcelable {

    public String contactName;
    public String contactPhone;

    public String ID;
    public String photoId;

    /**
     * Both flags start false and exist only in memory.
     */
    public boolean isShowCheckBox = false;
    public boolean isChecked = false;

    public ExcludedContact() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only name, phone and ID are written, in this order. A copy rebuilt from a Parcel
        // therefore has a null photoId and both flags false.
        dest.writeString(this.contactName);
        dest.writeString(this.contactPhone);
        dest.writeString(this.ID);

    }

    public static final Creator<ExcludedContact> CREATOR = new Creator<ExcludedContact>() {
        @Override
        public ExcludedContact createFromParcel(Parcel source) {
            return new ExcludedContact(source);
        }

        @Override
        public ExcludedContact[] newArray(int size) {
            return new ExcludedContact[size];
        }
    };

    private ExcludedContact(Parcel in) {
        contactName = in.readString();
        contactPhone = in.readString();
        ID = in.readString();

    }

    @Override
    public String toString() {
        return "ExcludedContact{" +
                " contactName = " + contactName +
                " contactPhone = " + contactPhone +
                " ID = " + ID +
                " }";
    }
}
