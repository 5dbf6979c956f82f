/*
 * Shows a settings screen that lets the user pick one of six call-recording strategies, each as a
 * row with a title, a description and a radio button. Checking a radio saves that row's strategy
 * code under "pref_current_record_strategy", passes it to the call module from RecorderManager,
 * logs an analytics event and then redraws every radio from the saved preference. The saved
 * preference, not the radios themselves, decides which row is selected, so the six radios act as
 * one exclusive group without a RadioGroup.
 */
package call.recorder.callrecorder.modules.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.audio.format.RecorderManager;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.modules.PermissionActivity;
import call.recorder.callrecorder.util.AnalyticsLogger;

/**
 * Screen for choosing the recording strategy; it extends PermissionActivity and adds no permission
 * handling of its own here.
 */
public class RecordStrategyActivity extends PermissionActivity {

    /**
     * Each of these six fields is the rb_check radio inside one strategy row; they are assigned in
     * initStrategyItems and must all be non-null before updateCheckedState runs.
     */
    private RadioButton defaultRadio; //默认
    private RadioButton nativeRadio; //native
    private RadioButton legacyRadio; //MediaRecorder
    private RadioButton micRadio; //麦克风录制
    private RadioButton voiceCallRadio; //通话录制
    private RadioButton specialRadio; //特殊录制

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategy);

        // 设置toolbar
        Toolbar tb = findViewById(R.id.toolbar);
        // The built-in title is blanked so only the custom toolbar_title text view shows a title.
        tb.setTitle("");
        View v = tb.findViewById(R.id.toolbar_title);
        TextView tvTitle = (TextView) v;
        tvTitle.setText(R.string.strategy_title);
        setSupportActionBar(tb);
        tb.setNavigationIcon(R.drawable.ic_nav_back);
        // The back arrow just closes this screen; strategy changes are already saved as each radio
        // is checked.
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Must run after setContentView, since every row and radio is looked up in the inflated
        // layout.
        initStrategyItems();
    }

    /**
     * This and the next two lifecycle methods only call the superclass and hold no state of their
     * own.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every row reuses the same child ids (tv_title, tv_des, rb_check), so each lookup is scoped
     * to its row layout; a lookup from the activity would return the first row's views. Strategy
     * codes written by the rows: default -1, native 4, legacy 3, mic 1, voice call 2, special 5.
     */
    private void initStrategyItems() {

        //默认
        RelativeLayout layoutDefault = findViewById(R.id.record_default);

        TextView tvTitle = layoutDefault.findViewById(R.id.tv_title);
        TextView tvDes = layoutDefault.findViewById(R.id.tv_des);
        tvTitle.setText(getResources().getString(R.string.strategy_1));
        tvDes.setText(getResources().getString(R.string.strategy_des_1));

        defaultRadio = layoutDefault.findViewById(R.id.rb_check);
        // Only a check event (isChecked true) writes anything; the unchecked events caused by
        // updateCheckedState clearing the other radios are ignored, so they never overwrite the
        // saved strategy.
        defaultRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The preference is written before updateCheckedState, because that method
                    // reads it back to decide which radio stays checked.
                    PreferenceStore.putValue(getApplicationContext(),
                            "pref_current_record_strategy",
                            Integer.valueOf(-1));
                    // Saving the preference alone does not change the running recorder; the call
                    // module gets the same code directly here.
                    RecorderManager.getInstance(getApplicationContext()).getCallModule()
                            .setRecordStrategy(-1);

                    updateCheckedState();

                    AnalyticsLogger.logEvent(getApplicationContext(),
                            "rs_default");
                }
            }
        });

        //native
        RelativeLayout layoutNative = findViewById(R.id.record_native);

        TextView tvTitle2 = layoutNative.findViewById(R.id.tv_title);
        TextView tvDes2 = layoutNative.findViewById(R.id.tv_des);
        tvTitle2.setText(getResources().getString(R.string.strategy_2));
        tvDes2.setText(getResources().getString(R.string.strategy_des_2));

        nativeRadio = layoutNative.findViewById(R.id.rb_check);
        nativeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same sequence as the default row with code 4: save, apply to the call module,
                // redraw, log.
                if (isChecked) {
                    PreferenceStore.putValue(getApplicationContext(),
                            "pref_current_record_strategy",
                            Integer.valueOf(4));
                    RecorderManager.getInstance(getApplicationContext()).getCallModule()
                            .setRecordStrategy(4);

                    updateCheckedState();

                    AnalyticsLogger.logEvent(getApplicationContext(), "rs_native");
                }
            }
        });

        //MediaRecorder，同时切换音频文件格式
        RelativeLayout layoutLegacy = findViewById(R.id.record_legacy);

        TextView tvTitle3 = layoutLegacy.findViewById(R.id.tv_title);
        TextView tvDes3 = layoutLegacy.findViewById(R.id.tv_des);
        tvTitle3.setText(getResources().getString(R.string.strategy_3));
        tvDes3.setText(getResources().getString(R.string.strategy_3_des));

        legacyRadio = layoutLegacy.findViewById(R.id.rb_check);
        legacyRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unlike the other rows, this one also changes the audio format: format code 1,
                // format label "AMR" and selected-format index 0 are all saved, so the format
                // screen's stored values stay consistent with each other.
                if(isChecked){
                    PreferenceStore.putValue(getApplicationContext(),
                            "pref_current_record_strategy",
                            Integer.valueOf(3));

                    PreferenceStore.putValue(getApplicationContext(),
                            "pref_current_audio_file_format",
                            Integer.valueOf(1));
                    PreferenceStore.putValue(getApplicationContext(), "pref_format_str_key", "AMR");
                    PreferenceStore.putValue(getApplicationContext(), "pref_selected_format", 0);

                    //修改生效
                    RecorderManager.getInstance(getApplicationContext()).getCallModule()
                            .setRecordStrategy(3);

                    RecorderManager.getInstance(getApplicationContext()).getCallModule()
                            .setAudioFileFormat(1);

                    updateCheckedState();

                    AnalyticsLogger.logEvent(getApplicationContext(), "rs_mediarecorder");
                }
            }
        });

        //mic 录制
        RelativeLayout layoutMic = findViewById(R.id.record_mic);

        TextView tvTitle4 = layoutMic.findViewById(R.id.tv_title);
        TextView tvDes4 = layoutMic.findViewById(R.id.tv_des);
        tvTitle4.setText(getResources().getString(R.string.strategy_4));
        tvDes4.setText(getResources().getString(R.string.strategy_4_des));

        micRadio = layoutMic.findViewById(R.id.rb_check);
        micRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves and applies code 1 for the microphone row, following the same order as the
                // other rows.
                if (isChecked) {
                    PreferenceStore.putValue(getApplicationContext(),
                            "pref_current_record_strategy",
                            Integer.valueOf(1));
                    RecorderManager.getInstance(getApplicationContext()).getCallModule()
                            .setRecordStrategy(1);

                    updateCheckedState();

                    AnalyticsLogger.logEvent(getApplicationContext(), "rs_microphone");
                }
            }
        });

        //VOICE_CALL 通话录制
        RelativeLayout layoutVoiceCall = findViewById(R.id.record_voice_call);

        TextView tvTitle5 = layoutVoiceCall.findViewById(R.id.tv_title);
        TextView tvDes5 = layoutVoiceCall.findViewById(R.id.tv_des);
        tvTitle5.setText(getResources().getString(R.string.strategy_5));
        tvDes5.setText(getResources().getString(R.string.strategy_des_5));

        voiceCallRadio = layoutVoiceCall.findViewById(R.id.rb_check);
        voiceCallRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves and applies code 2 for the voice-call row; the format preferences are left
                // as they are.
                if (isChecked) {
                    PreferenceStore.putValue(getApplicationContext(),
                            "pref_current_record_strategy",
                            Integer.valueOf(2));
                    RecorderManager.getInstance(getApplicationContext()).getCallModule()
                            .setRecordStrategy(2);

                    updateCheckedState();

                    AnalyticsLogger.logEvent(getApplicationContext(), "rs_voicecall");
                }
            }
        });

        //特殊录制
        RelativeLayout layoutSpecial = findViewById(R.id.record_special);

        TextView tvTitle6 = layoutSpecial.findViewById(R.id.tv_title);
        TextView tvDes6 = layoutSpecial.findViewById(R.id.tv_des);
        tvTitle6.setText(getResources().getString(R.string.strategy_6));
        tvDes6.setText(getResources().getString(R.string.strategy_des_6));

        specialRadio = layoutSpecial.findViewById(R.id.rb_check);
        specialRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves and applies code 5 for the special row, then redraws and logs
                // "rs_specialcall".
                if (isChecked) {
                    PreferenceStore.putValue(getApplicationContext(),
                            "pref_current_record_strategy",
                            Integer.valueOf(5));
                    RecorderManager.getInstance(getApplicationContext()).getCallModule()
                            .setRecordStrategy(5);

                    updateCheckedState();

                    AnalyticsLogger.logEvent(getApplicationContext(), "rs_specialcall");
                }
            }
        });

        // Runs after all six listeners are attached, so when this first pass checks the saved
        // strategy's radio, that radio's listener also sees the change.
        updateCheckedState();
    }

    /**
     * Redraws the group from the saved preference: it clears every radio and then checks only the
     * one whose code matches.
     */
    private void updateCheckedState() {
        // When nothing has been saved yet the default -1 is used, so a first visit shows the
        // default row as selected.
        int strategy = (Integer) PreferenceStore.
                getValue(getApplicationContext(),
                        "pref_current_record_strategy", Integer.valueOf(-1));

        // All six are cleared first because the radios are not in a RadioGroup, and nothing else
        // unchecks the previous choice.
        defaultRadio.setChecked(false);
        nativeRadio.setChecked(false);
        legacyRadio.setChecked(false);
        micRadio.setChecked(false);
        voiceCallRadio.setChecked(false);
        specialRadio.setChecked(false);

        // A saved code that is none of -1, 1, 2, 3, 4 or 5 matches no case, leaving all six radios
        // unchecked. For example, after the legacy row is chosen the saved value is 3, so only
        // legacyRadio is checked.
        switch (strategy) {
            case 3:
                legacyRadio.setChecked(true);
                break;
            case 4:
                nativeRadio.setChecked(true);
                break;
            case 5:
                specialRadio.setChecked(true);
                break;
            case -1:
                defaultRadio.setChecked(true);
                break;
            case 2:
                voiceCallRadio.setChecked(true);
                break;
            case 1:
                micRadio.setChecked(true);
                break;
        }
    }
}
