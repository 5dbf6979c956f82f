/*
 * Holds a contact's name, phone and ID and lets Android pass it between components as a
 * Parcelable. writeToParcel flattens the three strings, and CREATOR rebuilds an instance through
 * the private Parcel constructor, which must read them back in the same order.
 */
package call.recorder.callrecorder.dao.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactObject implements Parcelable {
    public String contactName;
    public String contactPhone;
    public String ID;

    public ContactObject() {
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is name, phone, ID. The Parcel constructor reads in exactly this order,
        // so changing one side alone shifts every value into the wrong field.
        dest.writeString(this.contactName);
        dest.writeString(this.contactPhone);
        dest.writeString(this.ID);

    }

    public static final Creator<ContactObject> CREATOR = new Creator<ContactObject>() {
        @Override
        public ContactObject createFromParcel(Parcel source) {
            return new ContactObject(source);
        }

        @Override
        public ContactObject[] newArray(int size) {
            return new ContactObject[size];
        }
    };

    private ContactObject(Parcel in) {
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
