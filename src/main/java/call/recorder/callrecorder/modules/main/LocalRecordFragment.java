/*
 * Drives a one-button voice recorder screen: the record button starts, pauses and resumes the
 * shared RecorderManager, and the complete view stops the recording so that it is saved. onClick
 * changes the recorder's state. The listener registered in onCreate reacts to the recorder's
 * callbacks by starting, freezing or resetting a one-second timer driven by timerHandler.
 * currentSong marks a recording owned by this fragment; most callbacks act only while it is set,
 * and a successful save clears it and posts a refresh event. onDestroy stops any owned recording
 * and detaches the listener.
 */
package call.recorder.callrecorder.modules.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.audio.format.AudioRecorder;
import call.recorder.callrecorder.commons.audio.format.RecorderManager;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.modules.event.RefreshPageDataEvent;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.DateUtils;
import call.recorder.callrecorder.util.DurationFormatter;
import call.recorder.callrecorder.util.PermissionHelper;

public class LocalRecordFragment extends Fragment implements View.OnClickListener {

    /**
     * Non-null from the first start tap until the save succeeds or fails, so callbacks arriving
     * outside that window leave the timer and views alone.
     */
    private Song currentSong;
    /**
     * Cached copy only; onClick reloads it from the recorder before each decision.
     */
    private AudioRecorder.RecorderState recordState = AudioRecorder.RecorderState.IDLE_STATE;
    /**
     * Counts recorded time in milliseconds, 1000 per timer tick, so three ticks give 3000; it is
     * handed to the recorder as the preset duration on completion.
     */
    private int elapsedMillis = 0;
    private ImageView recordButton;
    private TextView timeView;
    private TextView completeView;
    private RecorderManager recorder;
    private Activity activity;
    /**
     * Incremented once per successful save while this fragment is alive, and reset to zero in
     * onDestroy.
     */
    public int savedCount = 0;

    // Message 1 advances the timer by one second, message 2 resets the shown time.
    private Handler timerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1) {
                // Once the fragment is detached, the tick returns without re-posting itself, so
                // the one-second chain ends here.
                if (getActivity() == null) {
                    return false;
                }

                elapsedMillis += 1000;
                timeView.setText(DurationFormatter.formatDuration(elapsedMillis));
                // Each tick schedules the next one, which keeps the timer running until message 1
                // is removed.
                timerHandler.sendEmptyMessageDelayed(1, 1000);
            } else if (message.what == 2) {
                if (getActivity() == null) {
                    return false;
                }
                timeView.setText(DurationFormatter.formatDuration(0));
            }
            return false;
        }
    });

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The recorder comes from a shared instance built on the application context, so it can
        // outlive this fragment; this is why onDestroy clears the listener again.
        recorder = RecorderManager.getInstance(getActivity().getApplicationContext());
        recordState = AudioRecorder.RecorderState.IDLE_STATE;
        recorder.setListener(new RecorderManager.RecordListener() {

            @Override
            public void onRecordFailed() {
                if (currentSong != null) {
                    // Removing pending ticks before posting the reset stops a queued tick from
                    // writing a stale time after the display is zeroed.
                    timerHandler.removeMessages(1);
                    timerHandler.sendEmptyMessage(2);
                    if (recorder != null) {
                        recorder.stopRecord();
                    }
                }
                if (recordButton != null) {
                    // Re-enables the button that the complete tap disabled; the save and failure
                    // callbacks below do the same.
                    recordButton.setClickable(true);
                }
            }

            @Override
            public void onSaveSucceeded() {
                if (currentSong != null) {
                    timerHandler.removeMessages(1);
                    timerHandler.sendEmptyMessage(2);
                    // currentSong is cleared after this, so a later tap in the idle state builds a
                    // fresh Song instead of reusing this one.
                    savedCount++;
                    EventBus.getDefault().post(new RefreshPageDataEvent());
                    AnalyticsLogger.logEvent(activity, "local_record_success");
                    currentSong = null;
                }
                if (recordButton != null) {
                    recordButton.setClickable(true);
                }
            }

            @Override
            public void onSaveFailed() {
                Log.d("LocalRecorder", "LocalRecord recordingFailed()");
                if (currentSong != null) {
                    timerHandler.removeMessages(1);
                    timerHandler.sendEmptyMessage(2);
                    AnalyticsLogger.logEvent(activity, "local_record_fail");
                    completeView.setVisibility(View.INVISIBLE);
                    timeView.clearAnimation();
                    recordButton.setImageResource(R.drawable.ic_red_voice_recording);
                    currentSong = null;
                }
                if (recordButton != null) {
                    recordButton.setClickable(true);
                }
            }

            @Override
            public void onRecordStarted() {
                if (currentSong != null) {
                    // The check avoids starting a second tick chain, which would advance the time
                    // two seconds per second, for example when resuming after a pause.
                    if (!timerHandler.hasMessages(1)) {
                        timerHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                } else {
                    return;
                }
            }

            @Override
            public void onRecordPaused() {
                if (currentSong == null) {
                    return;
                }
                // Only the pending tick is dropped, so elapsedMillis keeps its value and counting
                // continues from there on resume.
                timerHandler.removeMessages(1);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_local_record, container, false);
        bindViews(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Only a recording this fragment started is stopped, and the listener is cleared
        // afterwards, so no later callback reaches views that are being torn down.
        if (recorder != null && currentSong != null) {
            recorder.stopRecord();
        }
        if (recorder != null) {
            recorder.setListener((RecorderManager.RecordListener) null);
        }
        timeView.clearAnimation();
        recordState = AudioRecorder.RecorderState.IDLE_STATE;
        // A null token removes every pending tick and reset message at once.
        timerHandler.removeCallbacksAndMessages(null);
        savedCount = 0;
        currentSong = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Without all required permissions, the tap only asks the hosting MainActivity to request
        // them and records nothing.
        if (!PermissionHelper.hasAllRequiredPermissions(activity)) {
            MainActivity mainActivity = ((MainActivity) getActivity());
            if (mainActivity == null)
                return;
            mainActivity.requestRecordPermissions();
            return;
        }
        if (recorder != null) {
            recordState = recorder.getRecordState();
        }
        switch (v.getId()) {
            case R.id.iv_local_record_complete:
                // Completing is allowed only while paused or recording; the preset duration is set
                // before stopRecord so the saved entry carries the counted time.
                if (recordState == AudioRecorder.RecorderState.PAUSE_STATE
                        || recordState == AudioRecorder.RecorderState.RECORDING_STATE) {
                    recorder.setPresetDuration(elapsedMillis);
                    recorder.stopRecord();
                    completeView.setVisibility(View.INVISIBLE);
                    timeView.clearAnimation();
                    recordButton.setImageResource(R.drawable.ic_red_voice_recording);
                    // The button stays disabled until a save or failure callback makes it
                    // clickable again, which blocks a new start while the file is being written.
                    recordButton.setClickable(false);
                }
                break;
            case R.id.local_record_stop:
                // The recorder's state picks one of three actions: idle starts a new Song, paused
                // resumes, and any other state pauses.
                if (recordState == AudioRecorder.RecorderState.IDLE_STATE) {
                    // Even when the state reads idle, a recorder that is still busy is not
                    // restarted.
                    if (recorder.isRecording()) {
                        return;
                    }
                    AnalyticsLogger.logEvent(activity, "local_record_start");
                    currentSong = new Song();
                    currentSong.mRecorderChannel = 2;
                    currentSong.mPhoneIsIncoming = 2;
                    currentSong.mPhoneNumber = "";
                    recorder.start(currentSong);
                    recordButton.setImageResource(R.drawable.ic_red_voice_recording_pause);
                    completeView.setVisibility(View.VISIBLE);
                    timeView.setText(DurationFormatter.formatDuration(0));
                    timeView.clearAnimation();
                    elapsedMillis = 0;
                } else if (recordState == AudioRecorder.RecorderState.PAUSE_STATE) {
                    // A paused recorder with no owned Song, for example one left over from an
                    // earlier instance, gets a Song with the same field values that a fresh start
                    // uses.
                    if (currentSong == null) {
                        currentSong = new Song();
                        currentSong.mRecorderChannel = 2;
                        currentSong.mPhoneIsIncoming = 2;
                        currentSong.mPhoneNumber = "";
                    }
                    recorder.start(currentSong);
                    timeView.clearAnimation();
                    recordButton.setImageResource(R.drawable.ic_red_voice_recording_pause);
                } else {
                    // Pausing is skipped unless the recorder reports a voice channel, so the tap
                    // does nothing then.
                    if (!recorder.isVoiceChannel()) {
                        return;
                    }
                    recorder.pauseRecord2();
                    timeView.clearAnimation();
                    // The blinking time text marks the paused state until the next start or
                    // completion clears the animation.
                    AlphaAnimation alphaAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(activity,
                            R.anim.record_time_alpha);
                    timeView.startAnimation(alphaAnimation);
                    recordButton.setImageResource(R.drawable.ic_red_voice_recording);
                }
                timerHandler.sendEmptyMessage(0);
                break;
            default:
                break;
        }
    }

    private void bindViews(View root) {

        timeView = root.findViewById(R.id.tv_local_record_time);
        // Starts the display at zero before any recording.
        timeView.setText(DateUtils.formatDuration(0));

        recordButton = root.findViewById(R.id.local_record_stop);
        recordButton.setImageResource(R.drawable.ic_red_voice_recording);
        recordButton.setClickable(true);
        recordButton.setOnClickListener(this);

        completeView = root.findViewById(R.id.iv_local_record_complete);
        completeView.setVisibility(View.INVISIBLE);

        // Both views share onClick, which tells them apart by view id.
        completeView.setOnClickListener(this);
    }
}
