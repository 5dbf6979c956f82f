// Stand-in for the caller-ID SDK's missing screen com.calldorado.android.blocking.BlockFromContactsActivity:
// the phone's contacts with a checkbox each (BlockFromContactsAdapter) to block or unblock them,
// and a button that opens the country dialog to choose the prefix used for numbers without one.
// Needs READ_CONTACTS.
package com.calldorado.android.blocking;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calldorado.permissions.PermissionHelper;
import com.calldorado.util.Country;
import com.calldorado.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class BlockFromContactsActivity extends Activity {

    private static final String PREFS = "calldorado.blocking";

    private Button prefixButton;

    /** The prefix the user chose last in the country dialog, else the user's own dialling code. */
    public static String getLastPrefix(Context context) {
        String prefix = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("lastPrefix", null);
        if (prefix == null) {
            DisplayUtils.CountryInfo info = DisplayUtils.getCountryInfo(context);
            prefix = info != null ? info.countryCode : "";
        }
        return prefix;
    }

    static void setLastPrefix(Context context, String prefix) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("lastPrefix", prefix).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = BlockFromCallLogActivity.headerLayout(this);

        prefixButton = new Button(this);
        prefixButton.setText("+" + getLastPrefix(this));
        prefixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BlockSelectCountryDialog[] dialog = new BlockSelectCountryDialog[1];
                dialog[0] = new BlockSelectCountryDialog(BlockFromContactsActivity.this, new BlockSelectCountryDialog.CountrySelectionCallback() {
                    @Override
                    public void onCountrySelected(Country country) {
                        setLastPrefix(BlockFromContactsActivity.this, country.dialCode);
                        prefixButton.setText("+" + country.dialCode);
                        dialog[0].dismiss();
                    }
                });
                dialog[0].show();
            }
        });
        layout.addView(prefixButton);

        ListView list = new ListView(this);
        list.setAdapter(new BlockFromContactsAdapter(this, loadContacts()));
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(layout);
    }

    private List<BlockContactObject> loadContacts() {
        List<BlockContactObject> contacts = new ArrayList<>();
        if (!PermissionHelper.hasPermission(this, android.Manifest.permission.READ_CONTACTS)) {
            return contacts;
        }
        BlockDbHandler db = new BlockDbHandler(this);
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        if (cursor == null) {
            return contacts;
        }
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (number == null) {
                    continue;
                }
                number = number.replace(" ", "").replace("-", "");
                String prefix = "";
                String local = number;
                if (number.startsWith("+") || number.startsWith("00")) {
                    String[] parts = DisplayUtils.splitNumber(this, number);
                    if (parts != null) {
                        local = parts[0];
                        prefix = parts[1];
                    }
                }
                contacts.add(new BlockContactObject(name, local, prefix,
                        db.isBlocked(prefix.isEmpty() ? getLastPrefix(this) : prefix, local)));
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }
}
