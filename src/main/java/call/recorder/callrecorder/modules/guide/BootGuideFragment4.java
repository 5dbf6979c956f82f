/*
 * Fourth boot guide page. It plays a Lottie animation, and a tap on the animation navigates to the
 * fifth page. The skip link leaves the guide by finishing BootGuideActivity. For the "subs" and
 * "guide" origins, it first records that the guide page was shown and then resets
 * DurationFormatter. The animation is cancelled in onDestroyView so it ends with the view.
 */
package call.recorder.callrecorder.modules.guide;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.util.DurationFormatter;

import com.airbnb.lottie.LottieAnimationView;

public class BootGuideFragment4 extends Fragment {

    private LottieAnimationView lottieView;
    private TextView skipButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_boot_guide4, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lottieView = view.findViewById(R.id.lottie_animation_view);
        // Loads this page's animation JSON from assets, with its bitmap layers taken from the
        // folder named on the next line.
        lottieView.setAnimation("boot_guide4.json");
        lottieView.setImageAssetsFolder("boot_guide4_images");
        lottieView.playAnimation();
        lottieView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up the NavController from the tapped view and follows this page's action.
                // An action not valid from the current destination makes navigate throw.
                Navigation.findNavController(view).navigate(R.id.action_bootGuideFragment4_to_bootGuideFragment5);
            }
        });
        skipButton = view.findViewById(R.id.tv_skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity fragmentActivity = getActivity();
                // If the fragment is no longer attached, there is nothing to finish, so the tap
                // does nothing.
                if(null == fragmentActivity){
                    return;
                }
                // The cast expects BootGuideActivity as the host, because only that class exposes
                // source.
                BootGuideActivity bootGuideActivity = (BootGuideActivity) fragmentActivity;
                // Only the "subs" and "guide" origins change state: they set the shown flag, then
                // finish and reset. Every other value, including null, only finishes.
                if("howtouse".equals(bootGuideActivity.source)){
                    fragmentActivity.finish();
                }else if("subs".equals(bootGuideActivity.source) || "guide".equals(bootGuideActivity.source)){
                    PreferenceStore.putValue(fragmentActivity, "pref_is_show_guide_page", true);
                    fragmentActivity.finish();
                    DurationFormatter.reset(fragmentActivity);
                }else{
                    fragmentActivity.finish();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (lottieView != null) {
            // Cancelling the animation and removing its listeners ties the animation's life to the
            // view's.
            lottieView.cancelAnimation();
            lottieView.removeAllAnimatorListeners();
        }
    }

}
