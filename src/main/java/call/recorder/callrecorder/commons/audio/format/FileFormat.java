/*
 * Maps audio format names and a stored preference to numeric ids and file extensions, using one
 * numbering for both: 1 AMR, 2 WAV, 3 AAC, 4 MP3.
 */
package call.recorder.callrecorder.commons.audio.format;

import android.content.Context;
import android.text.TextUtils;

import call.recorder.callrecorder.dao.PreferenceStore;

public class FileFormat {
    public static String extensionAmr = ".amr";
    public static String extensionAac = ".aac";
    public static String extensionWav = ".wav";
    public static String extensionMp3 = ".mp3";

    /**
     * Matches only the exact upper-case names, null-safe through TextUtils.equals. Anything else,
     * including null or "mp3", falls back to 1.
     */
    public static int getFormatId(String formatName) {
        if (TextUtils.equals(formatName, "AMR")) {
            return 1;
        }
        if (TextUtils.equals(formatName, "AAC")) {
            return 3;
        }
        if (TextUtils.equals(formatName, "WAV")) {
            return 2;
        }
        if (TextUtils.equals(formatName, "MP3")) {
            return 4;
        }
        return 1;
    }

    public static String getFileExtension(Context context) {
        // Example: a stored 3 yields ".aac". A missing preference defaults to 1, and any value
        // outside 1 to 4 keeps the initial ".amr".
        int audioFileFormat = (int) PreferenceStore.getValue(context, "pref_current_audio_file_format", 1);
        String extension = extensionAmr;
        switch (audioFileFormat) {
            case 1:
                extension = extensionAmr;
                break;
            case 2:
                extension = extensionWav;
                break;
            case 3:
                extension = extensionAac;
                break;
            case 4:
                extension = extensionMp3;
                break;
        }
        return extension;
    }
}
