/*
 * Shows a full-screen guide in which two looping Lottie animations play side by side, each paired
 * with an icon that switches between on and off images. onCreate slides the content up, starts
 * both loops and makes their panels visible. Each loop ends in its animator listener, which posts
 * a delayed message to a private Handler; the Handler restarts that same loop. The loops stop once
 * the activity is finishing or destroyed, and onDestroy cancels the animations and clears pending
 * messages. Tapping the container closes the screen, and transitions are disabled on entry and
 * exit.
 */
package call.recorder.callrecorder.modules.guide;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import call.recorder.automatic.acr.R;

import com.airbnb.lottie.LottieAnimationView;
import com.safedk.android.utils.Logger;

import java.lang.ref.WeakReference;

public class StartInBackgroundActivity extends AppCompatActivity {

    private BackgroundHandler handler;
    private LottieAnimationView startAnim;
    private LottieAnimationView overlayAnim;
    private ImageView startIcon;
    private ImageView overlayIcon;
    /**
     * Kept as a field so onDestroy can cancel the slide-in if the screen closes within its 500 ms
     * run.
     */
    private TranslateAnimation slideAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_in_backgound_layout);
        startIcon = findViewById(R.id.start_in_bg_icon);
        overlayIcon = findViewById(R.id.overlay_icon);
        startAnim = findViewById(R.id.start_in_bg_anim);
        overlayAnim = findViewById(R.id.overlay_anim);
        View startLayout = findViewById(R.id.start_in_bg_layout);
        View overlayLayout = findViewById(R.id.overlay_layout);
        findViewById(R.id.spacer);
        View contentLayout = findViewById(R.id.perm_guide_layout);
        // The Y offset runs from 1.0 to 0.0 of the view's own height, so the content starts one
        // full height below its place and rises into position.
        slideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        slideAnimation.setDuration(500);
        slideAnimation.setInterpolator(new LinearInterpolator());
        contentLayout.startAnimation(slideAnimation);
        // A tap anywhere on the container finishes the activity, so the guide is dismissed with a
        // single touch.
        findViewById(R.id.perm_guide_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The handler must exist before either loop starts, because the end callbacks post their
        // restart messages to it.
        handler = new BackgroundHandler(this);
        runStartAnimation();
        startLayout.setVisibility(View.VISIBLE);
        runOverlayAnimation();
        overlayLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the icon on, plays the animation once, and on end turns the icon off and schedules
     * this same method again 1500 ms later, which repeats the cycle until the activity goes away.
     */
    private void runStartAnimation(){
        if(isFinishedOrDestroyed()){
            return;
        }
        startIcon.setImageResource(R.drawable.ic_red_on);
        startAnim.playAnimation();
        startAnim.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener can fire after the user has left, so this guard keeps the icon from
                // being touched and the loop from being rescheduled.
                if(!isFinishedOrDestroyed() && startIcon != null) {
                    startIcon.setImageResource(R.drawable.ic_red_off);
                    startAnim.cancelAnimation();
                    // Each run adds a new listener, so removing the old ones here keeps them from
                    // piling up; otherwise every cycle would post one more restart message.
                    startAnim.removeAllAnimatorListeners();
                    Message msg = new Message();
                    msg.what = ANIM_DELAY_START;
                    handler.sendMessageDelayed(msg, 1500);
                }
            }
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
    }

    /**
     * Same cycle as runStartAnimation, applied to the overlay icon and animation and tagged with
     * its own message code so the two loops restart independently.
     */
    private void runOverlayAnimation(){
        if(isFinishedOrDestroyed()){
            return;
        }
        overlayIcon.setImageResource(R.drawable.ic_red_on);
        overlayAnim.playAnimation();
        overlayAnim.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                if(!isFinishedOrDestroyed() && overlayIcon != null) {
                    overlayIcon.setImageResource(R.drawable.ic_red_off);
                    overlayAnim.cancelAnimation();
                    overlayAnim.removeAllAnimatorListeners();
                    Message msg = new Message();
                    msg.what = ANIM_DELAY_OVERLAY;
                    handler.sendMessageDelayed(msg, 1500);
                }
            }
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing zero for both resources turns off the exit animation, so the guide vanishes
        // without a transition.
        overridePendingTransition(0,0);
    }

    @Override
    protected void onDestroy() {
        // Stops both Lottie loops and drops their listeners so no end callback runs on a destroyed
        // activity.
        super.onDestroy();
        if(slideAnimation != null) slideAnimation.cancel();
        if (startAnim != null) {
            startAnim.cancelAnimation();
            startAnim.removeAllAnimatorListeners();
        }
        if (overlayAnim != null) {
            overlayAnim.cancelAnimation();
            overlayAnim.removeAllAnimatorListeners();
        }
        // A null token removes every pending restart message for both loops at once.
        if(handler != null) handler.removeCallbacksAndMessages(null);
    }

    /**
     * Launches the guide over the given activity and then disables the open transition; a null or
     * finishing caller launches nothing.
     */
    public static void startInBackground(Activity context) {
        if(context == null || context.isFinishing()){
            return;
        }
        Intent intent = new Intent(context, StartInBackgroundActivity.class);
        startActivitySafely(context, intent);
        context.overridePendingTransition(0, 0);
    }

    /**
     * Message codes that tell handleMessage which animation loop to restart.
     */
    private static final int ANIM_DELAY_START = 100;
    private static final int ANIM_DELAY_OVERLAY = 101;
    /**
     * isDestroyed only exists from API 17, so older devices rely on isFinishing alone.
     */
    public boolean isFinishedOrDestroyed() {
        return isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed());
    }

    /**
     * Static and holding only a weak reference, so delayed messages in the queue do not keep the
     * activity alive after it closes.
     */
    private static class BackgroundHandler extends Handler{

        private WeakReference<StartInBackgroundActivity> activityRef;

        public BackgroundHandler(StartInBackgroundActivity activity){
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Null once the activity has been collected; the message is then dropped and the loop
            // ends.
            StartInBackgroundActivity activity = activityRef.get();
            if(activity == null){
                return;
            }
            switch (msg.what){
                case ANIM_DELAY_START:{
                    activity.runStartAnimation();
                }
                break;
                case ANIM_DELAY_OVERLAY:{
                    activity.runOverlayAnimation();
                }
                break;
                default:break;
            }
        }
    }
    /**
     * Logs the call, then starts the intent from the given activity; a null intent is ignored.
     */
    public static void startActivitySafely(Activity act, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        act.startActivity(intent);
    }
}
