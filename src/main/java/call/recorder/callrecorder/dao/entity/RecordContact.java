/*
 * Holds a contact's name, phone and ID and moves it across Android components as a Parcelable.
 * writeToParcel writes the three strings, and CREATOR hands the Parcel to the private constructor
 * to restore them.
 */
package call.recorder.callrecorder.dao.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordContact implements Parcelable {
    public String contactName;
    public String contactPhone;
    public String ID;

    public RecordContact() {
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order name, phone, ID must stay in step with the reads in the Parcel
        // constructor, because Parcel values are positional.
        dest.writeString(this.contactName);
        dest.writeString(this.contactPhone);
        dest.writeString(this.ID);

    }

    public static final Creator<RecordContact> CREATOR = new Creator<RecordContact>() {
        @Override
        public RecordContact createFromParcel(Parcel source) {
            return new RecordContact(source);
        }

        @Override
        public RecordContact[] newArray(int size) {
            return new RecordContact[size];
        }
    };

    private RecordContact(Parcel in) {
        contactName = in.readString();
        contactPhone = in.readString();
        ID = in.readString();

    }

    @Override
    public String toString() {
        return "ContactObject{" +
                " contactName = " + contactName +
                " contactPhone = " + contactPhone +
                " ID = " + ID +
                " }";
    }
}
