/*
 * Holds one contact's name, phone, email and id with muted and blocked flags, and passes it
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel must use
 * the same field order: name, phone, id, email, then the two flags as single bytes.
 */
package call.recorder.callrecorder.modules.settings;

import android.os.Parcel;
import android.os.Parcelable;

public class ExcludedContact implements Parcelable {
    public String contactName;
    public String contactPhone;
    public String contactEmail;
    public String contactId;
    public boolean isMuted = false;
    public boolean isBlocked = false;

    public ExcludedContact() {
    }

    public static final Creator<ExcludedContact> CREATOR = new Creator<ExcludedContact>() {
        @Override
        public ExcludedContact createFromParcel(Parcel in) {
            return new ExcludedContact(in);
        }

        @Override
        public ExcludedContact[] newArray(int size) {
            return new ExcludedContact[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * would put strings into the wrong fields. Any non-zero flag byte reads as true.
     */
    private ExcludedContact(Parcel in) {
        contactName = in.readString();
        contactPhone = in.readString();
        contactId = in.readString();
        contactEmail = in.readString();
        isMuted = in.readByte() != 0;
        isBlocked = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contactName);
        dest.writeString(contactPhone);
        dest.writeString(contactId);
        dest.writeString(contactEmail);
        dest.writeByte((byte) (isMuted ? 1 : 0));
        dest.writeByte((byte) (isBlocked ? 1 : 0));
    }

    @Override
    public String toString() {
        return "ExcludedContact{" +
                " contactName = " + contactName +
                " contactPhone = " + contactPhone +
                " ID = " + contactId +
                " }";
    }
}
