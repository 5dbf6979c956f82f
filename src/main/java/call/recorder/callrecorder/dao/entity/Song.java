/*
 * Holds one audio entry: media details such as URL, track, artist, album, size and dates, together
 * with a phone number, contact details, many int status fields and per-row UI state such as
 * expansion, selection and playing. It travels between Android components as a Parcelable.
 * writeToParcel writes fields in a fixed order, and CREATOR passes the Parcel to the private
 * constructor, which reads them back in that same order. toString builds a one-line summary of a
 * subset of the fields.
 */
package call.recorder.callrecorder.dao.entity;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class Song implements Parcelable {
    public boolean isExpand;

    /**
     * These are defaults that stay until assigned: -1 for both IDs, the MediaFile unknown marker
     * for the three text tags, and 0 for size and both dates.
     */
    public long mId = -1;
    public String mUrl;
    public String mTrack = MediaFile.UNKNOWN_STRING;
    public String mArtist = MediaFile.UNKNOWN_STRING;
    public String mAlbum = MediaFile.UNKNOWN_STRING;
    public int mAlbumId = -1;
    public long mSize = 0;
    public int RecordingDuration;
    public long mDateAdded = 0;
    public long mDateModified = 0;
    public int mPhoneIsIncoming;

    public int isSelected;
    public int mFavoriteStatus;
    public String mPhoneNumber;

    public String mContactName;

    public String mPhotoId;

    public String mDisplayName;
    public boolean mDelete;
    public int mListenStatus;
    public int mSaveToCloudStatus;
    public String mCloudFolderId;
    public String mAudioFileNote;
    public int mIsRecycle;
    public int mRecorderChannel;
    public int mIsEdited;
    public int mIsCropEnable;
    public int playingStatue;
    public int _ID;
    public int mLoadStatue;

    /**
     * receive is not written to the Parcel, so a rebuilt copy has 0. mDelete likewise comes back
     * false.
     */
    public int receive;

    public String CallUUID;
    public String FromNum;
    public String ToNum;
    public String RecordingUrl;
    public String StartTime;
    public String RecordingPrice;

    /**
     * mIsEnable is not parcelled either. A rebuilt copy still reads true, because field
     * initialisers run before the Parcel constructor body.
     */
    public boolean mIsEnable = true;

    public Song() {
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values are positional, so this write order must match the reads in the Parcel
        // constructor field for field. A new field has to be added at the same position on both
        // sides, or every later field shifts.
        dest.writeInt(this._ID);
        dest.writeLong(this.mId);
        dest.writeString(this.mUrl);
        dest.writeString(this.mTrack);
        dest.writeString(this.mArtist);
        dest.writeString(this.mAlbum);
        dest.writeInt(this.mAlbumId);
        dest.writeLong(this.mSize);
        dest.writeInt(this.RecordingDuration);
        dest.writeLong(this.mDateAdded);
        dest.writeLong(this.mDateModified);
        dest.writeInt(this.mPhoneIsIncoming);
        dest.writeInt(this.mFavoriteStatus);
        dest.writeString(this.mPhoneNumber);
        dest.writeString(this.mContactName);
        dest.writeString(this.mPhotoId);
        dest.writeString(this.mDisplayName);
        dest.writeInt(this.mListenStatus);
        dest.writeInt(this.mSaveToCloudStatus);
        dest.writeString(this.mCloudFolderId);
        dest.writeString(this.mAudioFileNote);
        dest.writeInt(this.mIsRecycle);
        dest.writeInt(this.mRecorderChannel);
        dest.writeInt(this.mIsEdited);
        dest.writeInt(this.mIsCropEnable);
        dest.writeString(this.CallUUID);
        dest.writeString(this.FromNum);
        dest.writeString(this.ToNum);
        dest.writeString(this.RecordingUrl);
        dest.writeString(this.StartTime);
        dest.writeString(this.RecordingPrice);
        dest.writeInt(this.playingStatue);
        // The boolean goes over as an int: 1 for true and 0 for false.
        dest.writeInt(this.isExpand ? 1 : 0);
        dest.writeInt(this.isSelected);
        dest.writeInt(this.mLoadStatue);
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel source) {
            return new Song(source);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    /**
     * These reads overwrite the field defaults. A null mTrack that was written out comes back
     * null, not as the unknown marker.
     */
    private Song(Parcel in) {
        _ID = in.readInt();
        mId = in.readLong();
        mUrl = in.readString();
        mTrack = in.readString();
        mArtist = in.readString();
        mAlbum = in.readString();
        mAlbumId = in.readInt();
        mSize = in.readLong();
        RecordingDuration = in.readInt();
        mDateAdded = in.readLong();
        mDateModified = in.readLong();
        mPhoneIsIncoming = in.readInt();
        mFavoriteStatus = in.readInt();
        mPhoneNumber = in.readString();
        mContactName = in.readString();
        mPhotoId = in.readString();
        mDisplayName = in.readString();
        mListenStatus = in.readInt();
        mSaveToCloudStatus = in.readInt();
        mCloudFolderId = in.readString();
        mAudioFileNote = in.readString();
        mIsRecycle = in.readInt();
        mRecorderChannel = in.readInt();
        mIsEdited = in.readInt();
        mIsCropEnable = in.readInt();
        CallUUID = in.readString();
        FromNum = in.readString();
        ToNum = in.readString();
        RecordingUrl = in.readString();
        StartTime = in.readString();
        RecordingPrice = in.readString();
        playingStatue = in.readInt();
        // Any value other than 1 decodes as false. For example, true is written as 1, and 1 reads
        // back as true.
        isExpand = in.readInt() == 1;
        isSelected = in.readInt();
        mLoadStatue = in.readInt();
    }

    @Override
    public String toString() {
        // Prints RecordingDuration under the name mDuration. Track, artist, album, dates, contact
        // name, photo ID and note are left out.
        return "Song{" +
                "_ID=" + _ID + "mId=" + mId + ", mUrl='" + mUrl + "', mLoadStatue='" + mLoadStatue
                + "', playingStatue=" + playingStatue + ", isExpand=" + isExpand
                + ", RecordingUrl=" + RecordingUrl + ", mSize=" + mSize + ", mDuration=" + RecordingDuration
                + ", mPhoneIsIncoming=" + mPhoneIsIncoming + ", mFavoriteStatus=" + mFavoriteStatus
                + ", mPhoneNumber='" + mPhoneNumber + "', mDisplayName='" + mDisplayName
                + "', mDelete=" + mDelete + ", mListenStatus=" + mListenStatus
                + ", mSaveToCloudStatus=" + mSaveToCloudStatus + ", mCloudFolderId='" + mCloudFolderId
                + "', mIsRecycle=" + mIsRecycle + ", mRecorderChannel=" + mRecorderChannel + ", CallUUID="
                + CallUUID + ", FromNum=" + FromNum + ", ToNum=" + ToNum + ", StartTime="
                + StartTime + ", isSelected=" + isSelected + ", receive=" + receive
                + '}';
    }
}
