// Stand-in for the AppLovin MAX SDK's mediation debugger screen (com.applovin:applovin-sdk 11.x),
// which is not rebuilt here. Minimal: a plain screen that names itself and says that no mediated
// network is integrated, so that the way to it (AppLovinSdk.showMediationDebugger) can be followed.
package com.applovin.mediation;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MaxDebuggerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("MAX Mediation Debugger");
        TextView text = new TextView(this);
        text.setText("MAX Mediation Debugger\nNo mediated networks are integrated.");
        setContentView(text);
    }
}
