/*
 * Holds one recording's metadata as a Parcelable record, so it can be passed inside Intents and
 * Bundles. writeToParcel and the private Parcel constructor must read and write the same fields in
 * the same order. Identity rests on mediaId alone: equals and hashCode both use only that field,
 * so two Songs with the same id match in sets and lists whatever their other fields hold.
 */
package call.recorder.callrecorder.modules.main;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

/**
 * Holds all info about a song
 */

public class Song implements Parcelable{
    /**
     * Defaults to -1; as the only key used by equals and hashCode, two Songs still holding this
     * default count as equal.
     */
    public long mediaId = -1;//mId
    /**
     * Text fields default to the platform's MediaStore unknown marker rather than null.
     */
    public String url = MediaStore.UNKNOWN_STRING;//mUrl
    public String track = MediaStore.UNKNOWN_STRING;//mTrack
    public String artist = MediaStore.UNKNOWN_STRING;//mArtist
    public String album = MediaStore.UNKNOWN_STRING;//mAlbum
    public int albumId = -1;//mAlbumId
    public long size = 0;
    public int duration = 0;
    public long dateAdded = 0;
    public long dateModified = 0;
    public int phoneIsIncoming = 0;//for a incall or outcall
    public int favoriteStatus = 0;
    public String phoneNumber;
    public String contactName;
    public String photoId;
    public String displayName;
    /**
     * Neither delete nor isAvailable is parcelled, so a Song rebuilt from a Parcel has delete
     * false and isAvailable true whatever the sender held.
     */
    public boolean delete = false;
    public int recorderChannel;

    //还听状态
    public int listenStatus = 0;
    //保存到云端状态
    public int saveToCloudStatus = 0;
    public String cloudFolderId;
    //文件注释
    public String audioFileNote;
    //是否属于回收站
    public int isRecycle;

    public boolean isAvailable = true;


    public Song() {
    }

    /**
     * Reads the same 22 values in the same order that writeToParcel writes them; a field added to
     * one method must be added at the same point in the other, or every later value is read wrong.
     */
    private Song (Parcel in) {
        mediaId = in.readLong();
        url = in.readString();
        track = in.readString();
        artist = in.readString();
        album = in.readString();
        albumId = in.readInt();
        size = in.readLong();
        duration = in.readInt();
        dateAdded = in.readLong();
        dateModified = in.readLong();
        phoneIsIncoming = in.readInt();
        favoriteStatus = in.readInt();
        phoneNumber = in.readString();
        contactName = in.readString();
        photoId = in.readString();
        displayName = in.readString();
        listenStatus = in.readInt();
        saveToCloudStatus = in.readInt();
        cloudFolderId = in.readString();
        audioFileNote = in.readString();
        isRecycle = in.readInt();
        recorderChannel = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags are not consulted; every call writes the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mediaId);
        dest.writeString(url);
        dest.writeString(track);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeInt(albumId);
        dest.writeLong(size);
        dest.writeInt(duration);
        dest.writeLong(dateAdded);
        dest.writeLong(dateModified);
        dest.writeInt(phoneIsIncoming);
        dest.writeInt(favoriteStatus);
        dest.writeString(phoneNumber);
        dest.writeString(contactName);
        dest.writeString(photoId);
        dest.writeString(displayName);
        dest.writeInt(listenStatus);
        dest.writeInt(saveToCloudStatus);
        dest.writeString(cloudFolderId);
        dest.writeString(audioFileNote);
        dest.writeInt(isRecycle);
        dest.writeInt(recorderChannel);
    }

    /**
     * Android locates this creator through the static field name CREATOR, which it needs to
     * rebuild Songs and Song arrays.
     */
    public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    /**
     * Other fields are ignored, so a Song edited after loading still equals, and can replace, its
     * old copy in a collection.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if(obj instanceof Song){
            Song other = (Song) obj;
            if(mediaId == other.mediaId){
                result = true;
            }
        }
        return result;
    }

    /**
     * Folds the 64-bit id into 32 bits by XOR of the high and low halves; for mediaId -1 the
     * halves cancel and the hash is 0.
     */
    @Override
    public int hashCode() {
        return (int) (mediaId ^ (mediaId >>> 32));
    }

    /**
     * Lists every field that writeToParcel writes, plus delete; isAvailable is not included.
     */
    @Override
    public String toString() {
        return "Song{" +
                "mId=" + mediaId +
                ", mUrl='" + url + '\'' +
                ", mTrack='" + track + '\'' +
                ", mArtist='" + artist + '\'' +
                ", mAlbum='" + album + '\'' +
                ", mAlbumId=" + albumId +
                ", mSize=" + size +
                ", mDuration=" + duration +
                ", mDateAdded=" + dateAdded +
                ", mDateModified=" + dateModified +
                ", mPhoneIsIncoming=" + phoneIsIncoming +
                ", mFavoriteStatus=" + favoriteStatus +
                ", mPhoneNumber='" + phoneNumber + '\'' +
                ", mContactName='" + contactName + '\'' +
                ", mPhotoId='" + photoId + '\'' +
                ", mDisplayName='" + displayName + '\'' +
                ", mDelete=" + delete +
                ", mListenStatus=" + listenStatus +
                ", mSaveToCloudStatus=" + saveToCloudStatus +
                ", mCloudFolderId='" + cloudFolderId + '\'' +
                ", mAudioFileNote='" + audioFileNote + '\'' +
                ", mIsRecycle=" + isRecycle +
                ", mRecorderChannel=" + recorderChannel +
                '}';
    }
}
