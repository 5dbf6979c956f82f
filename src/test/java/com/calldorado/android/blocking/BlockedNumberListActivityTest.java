package com.calldorado.android.blocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.calldorado.SdkHost;
import com.calldorado.android.ui.CallerIdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;

import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.ContactsHost;

@RunWith(RobolectricTestRunner.class)
public class BlockedNumberListActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = SdkHost.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS);
    }

    private static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        AppStart.idle();
        return activity;
    }

    private static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** The row of the list that shows this text. */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (SdkHost.find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " is not listed");
    }

    private static CheckBox box(View row) {
        return (CheckBox) ((ViewGroup) row).getChildAt(1);
    }

    private static ListView list(Activity activity) {
        return SdkHost.find(content(activity), ListView.class);
    }

    /** The blocked-numbers screen, as the aftercall's settings button opens it. */
    private BlockedNumberListActivity openBlockedNumbers() {
        Intent intent = new Intent(app, CallerIdActivity.class).putExtra(CallerIdActivity.EXTRA_PHONE_NUMBER, "+4512345678");
        CallerIdActivity aftercall = Robolectric.buildActivity(CallerIdActivity.class, intent).setup().get();
        SdkHost.tap(content(aftercall), "\u2699");
        return AppStart.follow(aftercall, BlockedNumberListActivity.class);
    }

    @Test
    public void numbersBlockedFromTheCallLogAreListedAndTheSearchNarrowsTheList() {
        long now = System.currentTimeMillis();
        ContactsHost.addCall("+4512345678", "Anna Berg", CallLog.Calls.INCOMING_TYPE, now - 60000);
        ContactsHost.addCall("+4423456789", null, CallLog.Calls.MISSED_TYPE, now - 120000);
        ContactsHost.addCall("+4512345678", "Anna Berg", CallLog.Calls.OUTGOING_TYPE, now - 180000);
        BlockFromCallLogActivity callLog = open(BlockFromCallLogActivity.class);
        assertEquals(2, list(callLog).getChildCount());
        box(row(list(callLog), "Anna Berg")).performClick();
        box(row(list(callLog), "+4423456789")).performClick();

        BlockedNumberListActivity blocked = openBlockedNumbers();
        List<String> shown = SdkHost.texts(list(blocked));
        assertTrue(shown.contains("Anna Berg"));
        assertTrue(shown.contains("+45 12345678"));
        assertTrue(shown.contains("+44 23456789"));

        EditText search = SdkHost.find(content(blocked), EditText.class);
        search.setText("anna");
        AppStart.idle();
        assertEquals(1, list(blocked).getAdapter().getCount());
        assertTrue(SdkHost.texts(list(blocked)).contains("Anna Berg"));
        search.setText("4423");
        AppStart.idle();
        assertEquals(1, list(blocked).getAdapter().getCount());
        assertTrue(SdkHost.texts(list(blocked)).contains("+44 23456789"));
        SdkHost.tap(content(blocked), "\u2715");
        AppStart.idle();
        assertEquals(2, list(blocked).getAdapter().getCount());

        callLog = open(BlockFromCallLogActivity.class);
        CheckBox anna = box(row(list(callLog), "Anna Berg"));
        assertTrue(anna.isChecked());
        anna.performClick();
        assertFalse(SdkHost.texts(list(openBlockedNumbers())).contains("Anna Berg"));
    }

    @Test
    public void localNumberFromTheCallLogIsBlockedWhenNoCountryIsKnown() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.ROOT);
        try {
            ContactsHost.addCall("070-1234567", null, CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis());
            BlockFromCallLogActivity callLog = open(BlockFromCallLogActivity.class);
            box(row(list(callLog), "070-1234567")).performClick();
            assertTrue(SdkHost.texts(list(openBlockedNumbers())).contains("070-1234567"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void contactWithoutPrefixIsBlockedUnderTheCountryChosenInTheDialog() {
        ContactsHost.add("Bo Lind", "070-1234567");
        BlockFromContactsActivity contacts = open(BlockFromContactsActivity.class);
        View prefix = SdkHost.find(content(contacts), "+" + BlockFromContactsActivity.getLastPrefix(app));
        prefix.performClick();
        AppStart.idle();
        Dialog countries = ShadowDialog.getLatestDialog();
        View dialogView = countries.getWindow().getDecorView();
        SdkHost.find(dialogView, EditText.class).setText("+46");
        for (int i = 0; i < 50 && SdkHost.find(dialogView, "Sweden (+46)") == null; i++) {
            AppStart.advance(20);
        }
        assertFalse(SdkHost.texts(dialogView).contains("Denmark (+45)"));
        SdkHost.tap(dialogView, "Sweden (+46)");
        assertFalse(countries.isShowing());
        assertEquals("+46", ((android.widget.TextView) prefix).getText().toString());

        box(row(list(contacts), "Bo Lind")).performClick();
        assertTrue(SdkHost.texts(list(openBlockedNumbers())).contains("+46 0701234567"));
    }
}
