// Stand-in for the caller-ID SDK's missing opt-in screen com.calldorado.permissions.DynamicOptIn:
// asks the user to allow caller ID; Accept completes the opt-in, Back leaves it incomplete.
package com.calldorado.permissions;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import localization.LocalizedStrings;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.util.DisplayUtils;

public class DynamicOptIn extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalizedStrings strings = LocalizedStrings.getInstance(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = DisplayUtils.dpToPx(24, this);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText(strings.optInTitle);
        title.setTextSize(20);
        layout.addView(title);

        TextView description = new TextView(this);
        description.setText(strings.loadingDescription + "\n\n" + strings.linkAcceptText + " " + strings.linkText);
        layout.addView(description);

        Button accept = new Button(this);
        accept.setText(strings.optInAccept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalldoradoApplication.getInstance(DynamicOptIn.this).getClientConfig().setOptInCompleted(true);
                finish();
            }
        });
        layout.addView(accept);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        CalldoradoPermissionHandler.handlePermissionResult(new String[]{}, new int[]{});
        super.onBackPressed();
    }
}
