/*
 * Wraps an Android MediaRecorder for one recording at a time. It is driven by start, pause, stop
 * and stopLocal, and reports progress as numbered empty messages to an optional Handler. start
 * runs loadEncodingDefaults, prepareMedia and startRecorder in that order: the first attempt uses
 * the microphone with AMR-NB, and a failed start is retried once with a source and format read
 * from preferences. Every path shares the recorder, outputPath and the recording, paused and state
 * fields, and releaseRecorder resets all of them.
 */
package call.recorder.callrecorder.commons.audio.format;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import call.recorder.callrecorder.commons.security.AudioModeHelper;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.util.AnalyticsLogger;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
    private Context context;
    private MediaRecorder recorder = null;
    /**
     * Public and read by callers. It becomes RECORDING_STATE after any start attempt, PAUSE_STATE
     * after pause, and IDLE_STATE on release; ERROR_STATE is never assigned here.
     */
    public RecorderState state = RecorderState.IDLE_STATE;
    /**
     * Stays true after pause(), which lets stop() release a paused session and makes start()
     * return at once until then.
     */
    private boolean recording = false;
    private boolean paused = false;
    private boolean failed = false;
    /**
     * Optional receiver of the status message codes, set through setHandler.
     */
    private Handler handler;

    private int outputFormat;
    private int audioSource;
    private String outputPath;

    public AudioRecorder(Context context) {
        this.context = context;
    }

    public void start() throws IOException {
        Log.d("MediaRecorder", "media  start() Enter mIsRecording = " + recording);
        // Returns at once while a session is active, including a paused one, because pause()
        // leaves recording true.
        if (recording) {
            return;
        }
        try {
            beginRecording();
        } catch (Exception e) {
            // Exceptions are logged and swallowed here, so failures show only through handler
            // messages and the failed flag.
            e.printStackTrace();
        }
        Log.d("MediaRecorder", "media  start()  Exit");
    }

    public void stop() {
        Log.d("MediaRecorder", "media  stop() Enter mIsRecording = " + recording);
        releaseRecorder();
        if (null != this.handler) {
            // Unlike stopLocal, stop() also notifies the handler with 1004 after releasing.
            this.handler.sendEmptyMessage(1004);
        }
        Log.d("MediaRecorder", "media  stop()  Exit");
    }

    public void stopLocal() {
        Log.d("MediaRecorder", "media  localStop()  Enter");
        releaseRecorder();
        Log.d("MediaRecorder", "media  localStop()  Exit");
    }

    public void pause() {
        Log.d("MediaRecorder", "media pause() Enter");
        try {
            if (recorder != null) {
                // Stops and discards the recorder rather than suspending it, so no recorder is
                // held while paused.
                recorder.stop();
                recorder.release();
                recorder = null;
                handler.sendEmptyMessage(1005);
            } else {
                // Nothing to pause: leave without the exit log
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.handler.sendEmptyMessage(6);
            this.failed = true;
            AnalyticsLogger.logEvent(context, "local_record_fail");
            Log.d("MediaRecorder", "pauseRecord()  e : " + e.toString());
        } finally {
            // Runs even when stop() threw, so the state becomes PAUSE_STATE either way. recording
            // is left true so that a later stop() still resets the session and releases the audio
            // mode.
            state = RecorderState.PAUSE_STATE;
            paused = true;
            recorder = null;
        }
        Log.d("MediaRecorder", "media pause() : Exit  mCurrentState = " + state + "  mIsRecording = " + recording);
    }

    private void beginRecording() throws Exception {
        // Order matters: prepareMedia creates the recorder that startRecorder starts, and the
        // defaults must already be loaded for startRecorder's retry.
        loadEncodingDefaults();
        prepareMedia();
        startRecorder();
    }

    // Fallback source and format used when the first start attempt fails
    private void loadEncodingDefaults() {
        int format = 1;
        int source = MediaRecorder.AudioSource.VOICE_CALL;
        // Example: on API 23 or later the defaults are format 2 with the MIC source; below that
        // they are format 1 with VOICE_CALL. A stored preference overrides either.
        if (Build.VERSION.SDK_INT > 22) {
            format = 2;
            source = MediaRecorder.AudioSource.MIC;
        }
        outputFormat = (int) PreferenceStore.getValue(context, "device_default_support_recorder_format", format);
        audioSource = (int) PreferenceStore.getValue(context, "device_default_support_recorder_source", source);
    }

    private void prepareMedia() {
        Log.d("MediaRecorder", "media preferMedia() ---> Enter");
        // Refuses a second prepare while a session is active.
        if (recording) {
            if (null != handler) {
                handler.sendEmptyMessage(1003);
            }
            return;
        }
        // Returns before creating a recorder, so the start step has nothing new to start.
        if (!StoragePaths.isExternalStorageMounted()) {
            if (null != handler) {
                handler.sendEmptyMessage(2);
            }
            return;
        }
        failed = false;
        // Resets and releases any leftover recorder before replacing it, so only one native
        // recorder is held at a time.
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        recorder = new MediaRecorder();
        setErrorListener(recorder);
        try {
            // Called before configuration; the onRecordingRelease call in releaseRecorder is its
            // counterpart.
            AudioModeHelper.onRecordingPrepare(context);
            // The first attempt always uses the microphone and AMR-NB whatever defaults were
            // loaded; those defaults serve only the retry in startRecorder.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(outputPath);
            recorder.prepare();
            if (null != handler) {
                handler.sendEmptyMessage(1000);
            }
        } catch (Exception e) {
            // A failed prepare is only flagged. beginRecording still calls startRecorder, whose
            // start() on the unprepared recorder throws and triggers the retry.
            failed = true;
            Log.d("MediaRecorder", "preferMedia() exception : " + e.toString());
        }
        Log.d("MediaRecorder", "media preferMedia() ---> Exit");
    }

    private void startRecorder() {
        Log.d("MediaRecorder", "media startRecorder() ---> Enter");
        if (recorder != null) {
            if (!recording) {
                try {
                    recorder.start();
                    if (null != handler) {
                        handler.sendEmptyMessage(1001);
                    }
                } catch (Exception e) {
                    failed = true;
                    if (recorder != null) {
                        // Retry with the device default source and format
                        recorder.reset();
                        recorder.release();
                        recorder = null;
                        failed = false;
                        recorder = new MediaRecorder();
                        setErrorListener(recorder);
                        try {
                            Log.d("MediaRecorder", "reset to device default source ");
                            // The retry uses the preference-backed source and format from
                            // loadEncodingDefaults but keeps the AMR-NB encoder.
                            recorder.setAudioSource(audioSource);
                            recorder.setOutputFormat(outputFormat);
                            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                            recorder.setOutputFile(outputPath);
                            recorder.prepare();
                            recorder.start();
                            if (null != this.handler) {
                                this.handler.sendEmptyMessage(1001);
                            }
                        } catch (Exception e2) {
                            // Both attempts failed: 0 is sent and failed stays true, yet the
                            // finally block still marks the session as recording.
                            if (null != handler) {
                                handler.sendEmptyMessage(0);
                            }
                            failed = true;
                            Log.d("MediaRecorder", "startRecorder() fail again: " + e2.toString() + "   isFailRecording = " + failed);
                        }
                    }
                } finally {
                    // Runs on success, on a successful retry or after two failures, so
                    // releaseRecorder later sees recording as true and resets the state.
                    recording = true;
                    state = RecorderState.RECORDING_STATE;
                }
            }
        } else if (null != handler) {
            // No recorder exists, for example when storage was not mounted, so 0 is sent.
            handler.sendEmptyMessage(0);
        }
        Log.d("MediaRecorder", "media startRecorder() ---> Exit");
    }

    private void releaseRecorder() {
        Log.d("MediaRecorder", "media releaseMediaRecorder() ---> Enter");
        if (recorder != null) {
            try {
                // release() is called directly. If it throws, the partial file at outputPath is
                // deleted, failed is set and 0 is sent.
                recorder.release();
                if (null != handler) {
                    handler.sendEmptyMessage(1002);
                }
            } catch (Exception e) {
                Log.d("MediaRecorder", "releaseMediaRecorder()  :" + e.getMessage());
                File file = new File(outputPath);
                if (file.exists()) {
                    file.delete();
                }
                failed = true;
                if (null != handler) {
                    handler.sendEmptyMessage(0);
                }
            } finally {
                // Clears outputPath, so setOutputPath must be called again before the next
                // start(). onRecordingRelease runs only when a recorder was held or a paused
                // recording remains, pairing with onRecordingPrepare.
                state = RecorderState.IDLE_STATE;
                recorder = null;
                recording = false;
                paused = false;
                outputPath = "";
                AudioModeHelper.onRecordingRelease(context);
            }
        } else if (recording) {
            state = RecorderState.IDLE_STATE;
            recording = false;
            paused = false;
            outputPath = "";
            AudioModeHelper.onRecordingRelease(context);
        }
        Log.d("MediaRecorder", "media releaseMediaRecorder() ---> Exit   mCurrentState = " + state);
    }

    private void setErrorListener(MediaRecorder recorder2) {
        Log.d("MediaRecorder", "media setMediaOnErrorListener()");
        if (recorder2 != null) {
            recorder2.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    Log.d("MediaRecorder", "setMediaOnErrorListener()  onError : " + what);
                    // A runtime recorder error ends the session through releaseRecorder. That
                    // sends 1002 when the release succeeds, but not the 1004 that stop() adds.
                    AudioRecorder.this.releaseRecorder();
                }
            });
        }
    }

    public void setHandler(Handler handler2) {
        this.handler = handler2;
    }

    /**
     * Read by both the first attempt and the retry, and by releaseRecorder to delete the file when
     * release fails.
     */
    public void setOutputPath(String path) {
        this.outputPath = path;
    }

    public enum RecorderState {
        IDLE_STATE,
        RECORDING_STATE,
        PAUSE_STATE,
        ERROR_STATE
    }
}
