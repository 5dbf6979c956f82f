/*
 * Shows a dialog-style screen that offers to call a service number, and logs an analytics event
 * when it opens and when either button is tapped. Each of those events carries a "description" and
 * a millisecond "timestamp". The description joins the stored login uid and the part of the stored
 * order id after its first dot, each encrypted with a key from CipherUtils. The OK path either
 * opens a one-time merge tip or dials the number, and both buttons finish the activity. The "from"
 * extra read in onCreate decides which extra event the OK path logs.
 */
package call.recorder.callrecorder.modules.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.modules.guide.MergeIncomingTipsActivity;
import call.recorder.callrecorder.network.ApiConfig;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.DurationFormatter;

import com.cipher.CipherHelper;
import com.cipher.CipherUtils;
import com.safedk.android.utils.Logger;

public class RecordNotifiTipsActivity extends Activity {
    private TextView cancelButton;
    private TextView okButton;
    /**
     * Launch source from the "from" extra. The OK handler compares it with "floatBtn" and
     * "notification" to pick an extra event, and any other value logs no extra event.
     */
    private String fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_record_notifi_tips);

        fromSource = getIntent().getStringExtra("from");
        cancelButton = (TextView) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the description the same way as onCreate. An order id such as "A.B" gives
                // the encrypted uid, then ".", then the encrypted "B". An empty id, or one with no
                // dot such as "A", gives the encrypted uid followed by a bare ".".
                String loginuid= MmkvPrefs.get("pref_login_uid", "");
                String orderId= MmkvPrefs.get("pref_subs_order_id", "");
                Bundle bundle = new Bundle();
                if(!TextUtils.isEmpty(orderId)) {
                    // split takes a regex, so the dot is escaped. Trailing empty parts are
                    // dropped, so "A." also yields one item and takes the else branch.
                    String[] items = orderId.split("\\.");
                    if (items.length>1){
                            bundle.putString("description", CipherHelper.encrypt(loginuid,CipherUtils.getCipherKeyFromJNI())+"."+ CipherHelper.encrypt(items[1],CipherUtils.getCipherKeyFromJNI()));
                            bundle.putString("timestamp",System.currentTimeMillis()+"");
                    }else{
                        bundle.putString("description", CipherHelper.encrypt(loginuid,CipherUtils.getCipherKeyFromJNI())+".");
                        bundle.putString("timestamp",System.currentTimeMillis()+"");
                    }
                }else{
                    bundle.putString("description", CipherHelper.encrypt(loginuid,CipherUtils.getCipherKeyFromJNI())+".");
                    bundle.putString("timestamp",System.currentTimeMillis()+"");
                }
                // Logged before finish, so the reject is recorded even though the screen closes
                // right away.
                AnalyticsLogger.logEvent(RecordNotifiTipsActivity.this, "ask_service_number_reject",bundle);
                RecordNotifiTipsActivity.this.finish();
            }
        });

        okButton = (TextView) findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both numbers fall back to ApiConfig defaults when nothing is stored, so they
                // compare equal only when the resolved values match.
                String serviceNum = MmkvPrefs.get("pref_local_service_num", ApiConfig.servicePhoneNumber);
                String num = MmkvPrefs.get("pref_incoming_service_num", ApiConfig.backupServicePhoneNumber);
                // The merge tip replaces dialing only the first time the two numbers match. The
                // flag is written before the launch, so every later tap dials instead.
                if (serviceNum.equals(num) && (!MmkvPrefs.get("pref_is_incoming_merge_tips_show", false))) {
                    MmkvPrefs.put("pref_is_incoming_merge_tips_show", true);
                    Intent intent = new Intent(RecordNotifiTipsActivity.this, MergeIncomingTipsActivity.class);
                    // NEW_TASK lets the tip start on its own, since this activity finishes at the
                    // end of the handler.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    safedk_RecordNotifiTipsActivity_startActivity(RecordNotifiTipsActivity.this, intent);
                } else {
                    DurationFormatter.dialNumber(serviceNum, RecordNotifiTipsActivity.this);
                    // Counts dial attempts; for example, a stored 2 becomes 3. The merge-tip
                    // branch is not counted.
                    int times = MmkvPrefs.get("pref_dial_service_num_times", 0);
                    times = times + 1;
                    MmkvPrefs.put("pref_dial_service_num_times", times);
                }
                String loginuid= MmkvPrefs.get("pref_login_uid", "");
                String orderId= MmkvPrefs.get("pref_subs_order_id", "");
                Bundle bundle = new Bundle();
                if(!TextUtils.isEmpty(orderId)) {
                    String[] items = orderId.split("\\.");
                    if (items.length>1){
                        bundle.putString("description", CipherHelper.encrypt(loginuid,CipherUtils.getCipherKeyFromJNI())+"."+ CipherHelper.encrypt(items[1],CipherUtils.getCipherKeyFromJNI()));
                        bundle.putString("timestamp",System.currentTimeMillis()+"");
                    }else{
                        bundle.putString("description", CipherHelper.encrypt(loginuid,CipherUtils.getCipherKeyFromJNI())+".");
                        bundle.putString("timestamp",System.currentTimeMillis()+"");
                    }
                }else{
                    bundle.putString("description", CipherHelper.encrypt(loginuid,CipherUtils.getCipherKeyFromJNI())+".");
                    bundle.putString("timestamp",System.currentTimeMillis()+"");
                }
                // Logged on both branches, whether the tip opened or the number was dialed.
                AnalyticsLogger.logEvent(RecordNotifiTipsActivity.this,"ask_service_number_allow",bundle);
                Bundle b = new Bundle();
                b.putString("number", serviceNum);
                // Extra event that carries the service number under "number", chosen by the launch
                // source.
                if(fromSource.equals("floatBtn")){
                    AnalyticsLogger.logEvent(RecordNotifiTipsActivity.this,"call_floating",b);
                }
                if(fromSource.equals("notification")){
                    AnalyticsLogger.logEvent(RecordNotifiTipsActivity.this,"call_notification",b);
                }
                RecordNotifiTipsActivity.this.finish();
            }
        });
        // Impression event for the dialog, built with the same description rule as the button
        // events.
        String loginuid= MmkvPrefs.get("pref_login_uid", "");
        String orderId= MmkvPrefs.get("pref_subs_order_id", "");
        Bundle bundle = new Bundle();
        if(!TextUtils.isEmpty(orderId)) {
            String[] items = orderId.split("\\.");
            if (items.length>1){
                bundle.putString("description", CipherHelper.encrypt(loginuid,CipherUtils.getCipherKeyFromJNI())+"."+ CipherHelper.encrypt(items[1],CipherUtils.getCipherKeyFromJNI()));
                bundle.putString("timestamp",System.currentTimeMillis()+"");
            }else{
                bundle.putString("description", CipherHelper.encrypt(loginuid,CipherUtils.getCipherKeyFromJNI())+".");
                bundle.putString("timestamp",System.currentTimeMillis()+"");
            }
        }else{
            bundle.putString("description", CipherHelper.encrypt(loginuid,CipherUtils.getCipherKeyFromJNI())+".");
            bundle.putString("timestamp",System.currentTimeMillis()+"");
        }
        AnalyticsLogger.logEvent(RecordNotifiTipsActivity.this,"display_ask_service_number_show",bundle);
    }

    /**
     * Left empty, so the back key does not close the screen; only the two buttons do.
     */
    @Override
    public void onBackPressed() {

    }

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
     * Logs a debug line through Logger and ignores a null intent. Otherwise it starts the intent
     * from the given activity.
     */
    public static void safedk_RecordNotifiTipsActivity_startActivity(RecordNotifiTipsActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcall/recorder/callrecorder/modules/main/RecordNotifiTipsActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
