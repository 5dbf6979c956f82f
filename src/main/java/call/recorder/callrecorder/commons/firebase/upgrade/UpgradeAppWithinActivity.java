/*
 * Shows a dialog-style screen with the release notes from the NewVersionInfo in the "upgrade_info"
 * Intent extra. From it the user can close the screen or open the app's store listing. The notes
 * string is split on semicolons and each part gets its own line. Each time the screen is created
 * it also stores false under "is_show_update_dialog" in PreferenceStore.
 */
package call.recorder.callrecorder.commons.firebase.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.util.AppLauncher;

public class UpgradeAppWithinActivity extends Activity {
    NewVersionInfo versionInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_new_version_dialog);

        Intent intent = getIntent();
        if(intent != null){
            versionInfo= (NewVersionInfo)intent.getParcelableExtra("upgrade_info");
        }else {
            // The fallback object has null notes, so the text below stays empty.
            versionInfo = new NewVersionInfo();
        }

        TextView update_version_content = (TextView) findViewById(R.id.update_version_content);
        View update_version_close= findViewById(R.id.update_version_close);
        TextView update_version_ok= (TextView) findViewById(R.id.update_version_ok);

        String content="";
        if(!TextUtils.isEmpty(versionInfo.getWhatsNew())){
            // Example: "Bug fixes;Faster sync" gives two parts shown as "Bug fixes\nFaster sync".
            // A newline goes only between parts, and split drops trailing empties, so "a;b;" also
            // gives just two lines.
            String[] whatsNews=versionInfo.getWhatsNew().split(";");
            //拼接
            for (int i=0;i<whatsNews.length;i++){
                content+=whatsNews[i];
                if(i!=whatsNews.length-1){
                    content+="\n";
                }
            }
        }

        update_version_content.setText(content);

        update_version_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        update_version_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() only schedules the close, so the store launch below still runs with
                // this activity as its context.
                finish();
                AppLauncher.openAppInMarket(UpgradeAppWithinActivity.this,getPackageName());
            }
        });

        // Written on every creation, so the flag reads false once the dialog has been shown.
        PreferenceStore.putValue(this,"is_show_update_dialog", Boolean.FALSE);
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
}
