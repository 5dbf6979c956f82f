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

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.util.DurationFormatter;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Step 8, the last of the boot guide, reached by the action from bootGuideFragment7. OK closes the
 * guide, with the same effects as skip on the other steps.
 */
public class BootGuideFragment8 extends Fragment {

    private LottieAnimationView lottieView;
    private TextView okButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_boot_guide8, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lottieView = view.findViewById(R.id.lottie_animation_view);
        lottieView.setAnimation("boot_guide8.json");
        lottieView.setImageAssetsFolder("boot_guide8_images");
        lottieView.playAnimation();

        okButton = view.findViewById(R.id.tv_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity fragmentActivity = getActivity();
                if(null == fragmentActivity){
                    return;
                }
                BootGuideActivity bootGuideActivity = (BootGuideActivity) fragmentActivity;
                // "subs" and "guide" also store pref_is_show_guide_page as true.
                if("subs".equals(bootGuideActivity.source) || "guide".equals(bootGuideActivity.source)){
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
            lottieView.cancelAnimation();
            lottieView.removeAllAnimatorListeners();
        }
    }
}
