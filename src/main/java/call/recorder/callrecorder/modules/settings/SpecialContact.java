/*
 * Holds a contact's name, phone and id with muted and blocked flags as a Parcelable, like the
 * excluded-contact model but with no email field. Its parcel layout is name, phone, id, then two
 * flag bytes.
 */
package call.recorder.callrecorder.modules.settings;

import android.os.Parcel;
import android.os.Parcelable;

public class SpecialContact implements Parcelable {
    public String contactName;
    public String contactPhone;

    public String contactId;
    public boolean isMuted = false;
    public boolean isBlocked = false;

    public SpecialContact() {
    }

    public static final Creator<SpecialContact> CREATOR = new Creator<SpecialContact>() {
        @Override
        public SpecialContact createFromParcel(Parcel in) {
            return new SpecialContact(in);
        }

        @Override
        public SpecialContact[] newArray(int size) {
            return new SpecialContact[size];
        }
    };

    /**
     * Must read in the same order that writeToParcel writes. This layout has no email slot, so a
     * parcel written by ExcludedContact would not read correctly here.
     */
    private SpecialContact(Parcel in) {
        contactName = in.readString();
        contactPhone = in.readString();
        contactId = in.readString();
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
        dest.writeByte((byte) (isMuted ? 1 : 0));
        dest.writeByte((byte) (isBlocked ? 1 : 0));
    }

    @Override
    public String toString() {
        return "SpecialContact{" +
                " contactName = " + contactName +
                " contactPhone = " + contactPhone +
                " ID = " + contactId +
                " }";
    }
}
