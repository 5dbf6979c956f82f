/*
 * Wraps the platform MediaRecorder to record audio into a file the caller supplies, and reports
 * each step as a numeric message to an optional Handler. start runs three steps in order: it reads
 * fallback source and format values from preferences, builds and prepares a recorder on the
 * microphone with AMR_NB, then starts it, retrying once with the fallback values if starting
 * throws. pause, stop, localStop2 and the recorder's error callback all end a recording. release
 * resets the shared flags, state and output path, and stores the failure flag in preferences.
 */
package call.recorder.callrecorder.commons.media.recorder;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import call.recorder.callrecorder.commons.audio.AudioHelper;
import call.recorder.callrecorder.data.SharedPrefs;
import call.recorder.callrecorder.data.device.RecorderSupport;
import call.recorder.callrecorder.util.Analytics;

import java.io.File;

public class MediaRecorder {
    private static final String TAG = "MediaRecorder";

    /**
     * Used for preferences, analytics and audio configuration.
     */
    private Context context;

    public enum RecordState {
        IDLE_STATE, RECORDING_STATE, PAUSE_STATE, ERROR_STATE
    }

    private android.media.MediaRecorder recorder = null;
    /**
     * Public, but written only here: RECORDING_STATE after any start attempt, PAUSE_STATE after
     * pause, IDLE_STATE after release.
     */
    public RecordState state = RecordState.IDLE_STATE;
    /**
     * Set true by a start attempt even if that attempt failed, and cleared only by release; while
     * it is true, start does nothing.
     */
    private boolean isRecording = false;
    private boolean isPaused = false;
    /**
     * release copies this into preferences under is_show_dialog_after_record_fail.
     */
    private boolean isFailRecording = false;
    private Handler handler;
    /**
     * Used by both the first prepare and the fallback attempt. release deletes this file if
     * releasing throws, then clears the path, so each recording needs a new setOutputFile call.
     */
    private String outputFile;
    /**
     * Filled by loadDefaultSettings and read only by the retry in startMediaRecorder.
     */
    private int outputFormat;
    private int audioSource;

    public MediaRecorder(Context context) {
        this.context = context;
    }

    public void start() {
        Log.d(TAG, "media  start() Enter mIsRecording = " + isRecording);

        // Repeated start calls do nothing until release clears isRecording; exceptions from the
        // steps are only printed.
        if (!isRecording) {
            try {
                startRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "media  start()  Exit");
        }
    }

    public void stop() {
        Log.d(TAG, "media  stop() Enter mIsRecording = " + isRecording);
        release();
        // Sent after release, so when a recorder existed the handler sees 1002 before 1004.
        if (handler != null) handler.sendEmptyMessage(1004);
        Log.d(TAG, "media  stop()  Exit");
    }

    public void localStop2() {
        Log.d(TAG, "media  localStop()  Enter");
        // Same reset as stop, but without the 1004 message.
        release();
        Log.d(TAG, "media  localStop()  Exit");
    }

    public void pause() {
        Log.d(TAG, "media pause() Enter");
        try {
            if (recorder == null) {
                return;
            }
            // The platform recorder is not resumed here, so pausing stops and discards it.
            // isRecording stays true, so start does nothing until a release resets it.
            recorder.stop();
            recorder.release();
            recorder = null;
            if (handler != null) handler.sendEmptyMessage(1005);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the handler gets message 6 instead of 1005, and the failure is flagged
            // for release to store.
            if (handler != null) handler.sendEmptyMessage(6);
            isFailRecording = true;
            Analytics.logEvent(context, "local_record_fail");
            Log.d(TAG, "pauseRecord()  e : " + e.toString());
        } finally {
            // Runs even when stopping threw, so the pause is always recorded and the recorder
            // reference is dropped either way.
            state = RecordState.PAUSE_STATE;
            isPaused = true;
            recorder = null;
        }

        Log.d(TAG, "media pause() : Exit  mCurrentState = " + state + "  mIsRecording = " + isRecording);
    }

    private void startRecording() {
        // Settings must be loaded before startMediaRecorder can retry with them, and prepare must
        // run before start.
        loadDefaultSettings();
        prepareMediaRecorder();
        startMediaRecorder();
    }

    // Fallback source and format used when the first start attempt fails.
    private void loadDefaultSettings() {
        int defRecordSource = android.media.MediaRecorder.AudioSource.MIC;
        int defRecordFormat;

        // Above LOLLIPOP_MR1 (API 23 and up) the default is MIC with MPEG_4; on API 22 and below
        // it is VOICE_CALL with THREE_GPP.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            defRecordFormat = android.media.MediaRecorder.OutputFormat.MPEG_4;
        } else {
            defRecordSource = android.media.MediaRecorder.AudioSource.VOICE_CALL;
            defRecordFormat = android.media.MediaRecorder.OutputFormat.THREE_GPP;
        }
        // Values under these preference keys replace the defaults; the casts require the stored
        // values to be Integers.
        outputFormat = (Integer) SharedPrefs.get(context, "device_default_support_recorder_format", defRecordFormat);
        audioSource = (Integer) SharedPrefs.get(context, "device_default_support_recorder_source", defRecordSource);
    }

    private void prepareMediaRecorder() {
        Log.d(TAG, "media preferMedia() ---> Enter");
        if (isRecording) {
            if (handler != null)
                handler.sendEmptyMessage(1003);
            return;
        }

        // When unsupported, no new recorder is built here, so startMediaRecorder uses whatever the
        // field holds and sends message 0 if it is null.
        if (!RecorderSupport.isSupported()) {
            if (handler != null) handler.sendEmptyMessage(2);
            return;
        }

        isFailRecording = false;
        // Any previous recorder is reset and released before a new one is created.
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        recorder = new android.media.MediaRecorder();
        setErrorListener(recorder);
        try {
            // Paired with AudioHelper.restore, which release calls in either of its reset
            // branches.
            AudioHelper.configure(context);
            recorder.setAudioSource(android.media.MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(android.media.MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(android.media.MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(this.outputFile);
            recorder.prepare();

            if (handler != null) handler.sendEmptyMessage(1000);
        } catch (Exception e) {
            // A failed prepare leaves recorder non-null, so startMediaRecorder still calls start
            // on an unprepared recorder; that throws and leads to the fallback attempt.
            isFailRecording = true;
            Log.d(TAG, "preferMedia() exception : " + e.toString());
        }
        Log.d(TAG, "media preferMedia() ---> Exit");
    }

    private void startMediaRecorder() {
        Log.d(TAG, "media startRecorder() ---> Enter");
        if (recorder != null) {
            if (!isRecording) {
                try {
                    recorder.start();
                    if (handler != null) handler.sendEmptyMessage(1001);
                } catch (Exception e) {
                    isFailRecording = true;
                    if (recorder != null) {
                        recorder.reset();
                        recorder.release();
                        recorder = null;

                        // The failed recorder is discarded and a new one is built from the
                        // preference-based source and format. Clearing the flag lets a successful
                        // retry count as success.
                        isFailRecording = false;
                        recorder = new android.media.MediaRecorder();
                        setErrorListener(recorder);
                        try {
                            Log.d(TAG, "reset to device default source ");
                            recorder.setAudioSource(audioSource);
                            recorder.setOutputFormat(outputFormat);
                            // The encoder stays AMR_NB even when the fallback format is MPEG_4 or
                            // THREE_GPP.
                            recorder.setAudioEncoder(android.media.MediaRecorder.AudioEncoder.AMR_NB);
                            recorder.setOutputFile(outputFile);
                            recorder.prepare();
                            recorder.start();
                            if (handler != null)
                                handler.sendEmptyMessage(1001);
                        } catch (Exception e1) {
                            // If the retry also throws, message 0 is sent and the failure flag
                            // stays set for release to store.
                            if (handler != null)
                                handler.sendEmptyMessage(0);
                            isFailRecording = true;
                            Log.d(TAG, "startRecorder() fail again: " + e1.toString() + "   isFailRecording = " + isFailRecording);
                        }
                    }
                } finally {
                    // Runs whether the first start, the retry or both failed, so state reads
                    // RECORDING_STATE even after message 0.
                    isRecording = true;
                    state = RecordState.RECORDING_STATE;
                }
            }
        } else {
            // Reached when no recorder exists, for example after the device support check failed.
            if (handler != null) handler.sendEmptyMessage(0);
        }
        Log.d(TAG, "media startRecorder() ---> Exit");
    }

    private void release() {
        Log.d(TAG, "media releaseMediaRecorder() ---> Enter");
        // With no recorder, for example after pause, state, flags and path are still reset and
        // audio is restored, but no release message is sent.
        if (recorder != null) {
            try {
                recorder.release();
                if (handler != null) handler.sendEmptyMessage(1002);
            } catch (Exception e) {
                Log.d(TAG, "releaseMediaRecorder()  :" + e.getMessage());
                // A failed release leaves a partial recording, so the output file is removed
                // before the flags are reset.
                File f = new File(outputFile);
                if (f.exists()) {
                    f.delete();
                }
                isFailRecording = true;
                if (handler != null) handler.sendEmptyMessage(0);
            } finally {
                state = RecordState.IDLE_STATE;
                recorder = null;
                isRecording = false;
                isPaused = false;
                outputFile = "";
                SharedPrefs.put(context, "is_show_dialog_after_record_fail", Boolean.valueOf(isFailRecording));
                AudioHelper.restore(context);
            }
        } else if (isRecording) {
            state = RecordState.IDLE_STATE;
            isRecording = false;
            isPaused = false;
            outputFile = "";
            SharedPrefs.put(context, "is_show_dialog_after_record_fail", Boolean.valueOf(isFailRecording));
            AudioHelper.restore(context);
        }
        Log.d(TAG, "media releaseMediaRecorder() ---> Exit   mCurrentState = " + state);
    }

    private void setErrorListener(android.media.MediaRecorder recorder) {
        Log.d(TAG, "media setMediaOnErrorListener()");
        if (recorder != null) {
            recorder.setOnErrorListener(new android.media.MediaRecorder.OnErrorListener() {
                @Override
                public void onError(android.media.MediaRecorder mediaRecorder, int what, int extra) {
                    Log.d(TAG, "setMediaOnErrorListener()  onError : " + what);
                    // A recorder error runs the full reset, including the preference write and
                    // audio restore, but no 1004 message is sent.
                    release();
                }
            });
        }
    }

    /**
     * Optional: every send checks for null, so recording works without a handler.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }
}
