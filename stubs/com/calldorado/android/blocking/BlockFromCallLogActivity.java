// Stand-in for the caller-ID SDK's missing screen that hosts CallLogAdapter: the numbers of the
// recent call log (newest first, each once) with a checkbox each to block or unblock them.
// Needs READ_CALL_LOG.
package com.calldorado.android.blocking;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import localization.LocalizedStrings;

import com.calldorado.android.ui.HeaderView;
import com.calldorado.permissions.PermissionHelper;
import com.calldorado.util.DisplayUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BlockFromCallLogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = headerLayout(this);
        ListView list = new ListView(this);
        list.setAdapter(new CallLogAdapter(this, loadCallLog()));
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(layout);
    }

    /**
     * A blocking screen's frame: a vertical layout that starts with the SDK's header (the blocked
     * numbers title), whose back arrow closes the screen. BlockFromContactsActivity shares it.
     */
    static LinearLayout headerLayout(final Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        HeaderView header = new HeaderView(activity, null, true, false, false, false, new ImageView(activity), false, true,
                "a", LocalizedStrings.getInstance(activity).blockedNumbersTitle, new HeaderView.IconBackListener() {
            @Override
            public void onBackClicked() {
                activity.finish();
            }

            @Override
            public void onIconClicked() {
            }
        });
        layout.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(56, activity)));
        return layout;
    }

    private List<CallLogObject> loadCallLog() {
        List<CallLogObject> calls = new ArrayList<>();
        if (!PermissionHelper.hasPermission(this, android.Manifest.permission.READ_CALL_LOG)) {
            return calls;
        }
        Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER}, null, null, CallLog.Calls.DATE + " DESC");
        if (cursor == null) {
            return calls;
        }
        Set<String> seen = new LinkedHashSet<>();
        try {
            while (cursor.moveToNext()) {
                String number = cursor.getString(1);
                if (number != null && seen.add(number)) {
                    calls.add(new CallLogObject(cursor.getString(0), number));
                }
            }
        } finally {
            cursor.close();
        }
        return calls;
    }
}
