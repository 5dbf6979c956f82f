/*
 * Shows a short completion screen that swaps a progress bar for a Lottie animation, then closes
 * itself once the screen is in the foreground. A main-looper Handler that holds the activity
 * weakly carries two messages. Message 1002 starts the finish after a delay read from remote
 * config. Message 1001 is ignored by handleMessage and only marks the first two seconds after
 * creation, so the first onResume does not cut the wait short. playThenRun plays the animation
 * once and runs the finish action when it ends, and finishIfResumed checks the flag that onResume
 * sets and onPause clears.
 */
package call.recorder.callrecorder.modules.main;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.firebase.remoteconfig.RemoteConfigManager;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.external.views.CircleProgressBar;

import com.airbnb.lottie.LottieAnimationView;

import java.lang.ref.WeakReference;

public class DoneWaitingActivity extends AppCompatActivity {
    /**
     * Holds the activity weakly so queued delayed messages do not keep a destroyed activity alive;
     * once clearActivity has run, handleMessage does nothing.
     */
    private static class MainThreadHandler extends Handler {
        private final WeakReference<DoneWaitingActivity> activityRef;

        MainThreadHandler(DoneWaitingActivity activity) {
            super(activity.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DoneWaitingActivity activity = activityRef.get();
            // Only message 1002 acts, and only while resumed; a 1002 that arrives while paused is
            // dropped, and the next onResume then starts the finish because nothing is left
            // queued.
            if (activity != null && msg.what == 1002) {
                try {
                    if (activity.isScreenResumed()) {
                        activity.waitThenFinish();
                    }
                } catch (NullPointerException ignored) {
                }
            }
        }

        private void clearActivity() {
            activityRef.clear();
        }
    }

    private MainThreadHandler handler;
    private volatile boolean animationPlaying = false;
    private volatile boolean resumed = false;
    private LottieAnimationView animationView;
    private CircleProgressBar progressBar;

    public static void start(Activity activity, Song song) {
        Intent intent = new Intent();
        intent.setClass(activity, DoneWaitingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("current_click_song", song);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_done_waiting);
        handler = new MainThreadHandler(this);
        int done_pref_type = (Integer) PreferenceStore.getValue(getApplicationContext(), "acr_new_pref", "pref_record_done_full_type", Integer.valueOf(0));
        progressBar = findViewById(R.id.progressbar);
        animationView = findViewById(R.id.animation_done_view);

        try {
            int long_done_wait = (int) RemoteConfigManager.getInstance().getRemoteConfig().getLong("long_done_wait");
            // The remote value is seconds with a floor of 3, plus half a second: a remote 2 gives
            // 3*1000+500 = 3500 ms, and a remote 10 gives 10500 ms. If reading it throws, no 1002
            // is queued.
            if (long_done_wait < 3) long_done_wait = 3;
            scheduleFinish(long_done_wait * 1000 + 500);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is queued after scheduleFinish because scheduleFinish clears every pending message
        // and would drop this marker.
        handler.sendEmptyMessageDelayed(1001, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // On the first resume the 1001 marker or the pending 1002 is still queued, so only 1001 is
        // dropped. On a later resume with nothing queued, the finish sequence starts at once.
        if (handler.hasMessages(1001) || handler.hasMessages(1002)) {

        } else {
            waitThenFinish();
        }
        handler.removeMessages(1001);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        if (animationView != null) {
            animationView.cancelAnimation();
            animationView.removeAllAnimatorListeners();
        }
        if (handler != null) {
            // Drops pending 1001/1002 messages and posted finish actions, and clears the weak
            // reference so nothing reaches this activity after destruction.
            handler.removeCallbacksAndMessages(null);
            handler.clearActivity();
        }
        super.onDestroy();
    }
    private boolean isScreenResumed() {
        return resumed;
    }

    private void scheduleFinish(int delayed) {
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(1002, delayed);
    }

    private void playThenRun(Runnable action) {
        if (animationView == null || handler == null) {
            return;
        }
        // Clears any queued 1002 or marker, so from here on only the animation drives the finish.
        handler.removeCallbacksAndMessages(null);
        // If the animation has already started and is still running, its listener is replaced so
        // the action runs at the end; if it has ended, the action is posted at once.
        if (animationPlaying) {
            if (animationView.isAnimating()) {
                animationView.removeAllAnimatorListeners();
                animationView.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        animationView.cancelAnimation();
                        animationView.removeAllAnimatorListeners();
                        handler.post(action);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            } else {
                handler.post(action);
            }
        } else {
            // On the first call, the progress bar is hidden, the animation starts, and the action
            // is posted when it ends.
            progressBar.setVisibility(View.INVISIBLE);
            animationPlaying = true;
            animationView.playAnimation();
            animationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animationView.cancelAnimation();
                    animationView.removeAllAnimatorListeners();
                    handler.post(action);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    private void waitThenFinish() {
        playThenRun(this::finishIfResumed);
    }

    private void finishIfResumed() {
        // A finish posted while the screen is paused is skipped.
        try {
            if (isScreenResumed()) {
                finish();
            }
        } catch (Exception ignored) {
        }
    }
}
