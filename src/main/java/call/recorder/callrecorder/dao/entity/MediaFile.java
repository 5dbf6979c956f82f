package call.recorder.callrecorder.dao.entity;

public class MediaFile {

    /**
     * Used to indicate an unknown value for {@link android.provider.MediaStore.Audio.AudioColumns#TITLE}
     * , {@link android.provider.MediaStore.Audio.AudioColumns#ARTIST}
     * , {@link android.provider.MediaStore.Audio.AudioColumns#ALBUM}
     */
    public static final String UNKNOWN_STRING = "<unknown>";

}
