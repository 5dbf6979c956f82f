/*
 * Builds the "how to use" tab, whose content depends on the device and user state. Merge users get
 * the outgoing and incoming merge guide cards and a supported-devices link, and other users get
 * the local-recording card. An accessibility card appears only while the service is both required
 * and disabled. That check runs when the view is created and again each time the tab becomes
 * visible to the user. Every card and link opens another activity through one shared helper, and
 * the fragment clears the host's options menu while it is shown.
 */
package call.recorder.callrecorder.modules.guide;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.google.billing.util.SubscriptionActivity;
import call.recorder.callrecorder.modules.service.CallAccessibilityService;
import call.recorder.callrecorder.modules.settings.FAQActivity;
import call.recorder.callrecorder.modules.settings.FeedBackActivity;
import call.recorder.callrecorder.modules.settings.SupportDeviceActivity;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.DurationFormatter;

import com.safedk.android.utils.Logger;

public class UseInstructionFragment extends Fragment {

    private FrameLayout mergeLayout;
    private FrameLayout localLayout;
    private TextView upgradeButton;
    private TextView devicesText;
    private TextView faqText;
    private TextView feedbackText;
    private CardView accessibilityCard;
    private CardView localCard;
    private CardView outgoingCard;
    private CardView incomingCard;


    public static UseInstructionFragment newInstance() {
        return new UseInstructionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_use_instruction_tab, container, false);
        mergeLayout =  view.findViewById(R.id.merge_layout);
        localLayout =  view.findViewById(R.id.local_layout);
        localCard =  view.findViewById(R.id.card_local);
        accessibilityCard =  view.findViewById(R.id.card_accessibility);
        upgradeButton =  view.findViewById(R.id.btn_upgrade);
        outgoingCard =  view.findViewById(R.id.card_merge_outgoing);
        incomingCard =  view.findViewById(R.id.card_merge_incoming);
        devicesText =  view.findViewById(R.id.tv_devices);
        faqText =  view.findViewById(R.id.tv_faq);
        feedbackText =  view.findViewById(R.id.tv_feedback);
        outgoingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BootGuideActivity.class);
                startActivitySafely(UseInstructionFragment.this, intent);
            }
        });
        incomingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MergeIncomingGuideActivity.class);
                startActivitySafely(UseInstructionFragment.this, intent);
            }
        });
        localCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent(getActivity(),"how_to_use_free_click");
                Intent intent = new Intent(getActivity(), LocalGuideActivity.class);
                startActivitySafely(UseInstructionFragment.this, intent);
            }
        });
        // Checked only when the view is built; setUserVisibleHint repeats the check so the card
        // hides once the user turns the service on and comes back to this tab.
        boolean isAOn = DurationFormatter.isAccessibilityServiceEnabled(getActivity(), CallAccessibilityService.class);
        if(DurationFormatter.isAccessibilityRequired() && !isAOn){
            accessibilityCard.setVisibility(View.VISIBLE);
        }
        else {
            accessibilityCard.setVisibility(View.GONE);
        }
        accessibilityCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AccessibilityGuideActivity.class);
                startActivitySafely(UseInstructionFragment.this, intent);
            }
        });
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent(getActivity(), "how_to_use_upgrade");
                Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                startActivitySafely(UseInstructionFragment.this, intent);
            }
        });

        // Merge users and other users see mutually exclusive sections, and the supported-devices
        // link goes with the merge section only.
        if(DurationFormatter.isMergeUser(getActivity())){
            mergeLayout.setVisibility(View.VISIBLE);
            localLayout.setVisibility(View.GONE);
            devicesText.setVisibility(View.VISIBLE);
        }
        else{
            mergeLayout.setVisibility(View.GONE);
            localLayout.setVisibility(View.VISIBLE);
            devicesText.setVisibility(View.GONE);
        }

        // setFlags replaces the paint's whole flag set with just the underline, so anti-aliasing
        // has to be turned back on afterwards; reversing the two calls would drop it.
        devicesText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        devicesText.getPaint().setAntiAlias(true);//抗锯齿
        faqText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        faqText.getPaint().setAntiAlias(true);//抗锯齿
        feedbackText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        feedbackText.getPaint().setAntiAlias(true);//抗锯齿

        faqText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivitySafely(UseInstructionFragment.this, new Intent(getActivity(), FAQActivity.class));
            }
        });

        devicesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivitySafely(UseInstructionFragment.this, new Intent(getActivity(), SupportDeviceActivity.class));
            }
        });

        feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                startActivitySafely(UseInstructionFragment.this, intent);
            }
        });

        return view;
    }

    /**
     * Logs the call, then starts the intent from the fragment; a null intent is ignored.
     */
    private static void startActivitySafely(UseInstructionFragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcall/recorder/callrecorder/modules/guide/a;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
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
    public void onDestroy() {
        super.onDestroy();
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu removes any items the host activity added, so this tab shows an empty
        // options menu.
        menu.clear();
    }

    /**
     * Called when the pager switches tabs; on becoming visible it recomputes the accessibility
     * card, using the same rule as onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // Without an attached activity the service check cannot run, so the card keeps
            // whatever visibility it already had.
            if(getActivity() == null){
                return;
            }
            boolean isAOn = DurationFormatter.isAccessibilityServiceEnabled(getActivity(), CallAccessibilityService.class);
            if(DurationFormatter.isAccessibilityRequired() && !isAOn){
                accessibilityCard.setVisibility(View.VISIBLE);
            }
            else {
                accessibilityCard.setVisibility(View.GONE);
            }
        }
    }


}
