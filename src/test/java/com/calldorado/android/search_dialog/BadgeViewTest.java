package com.calldorado.android.search_dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BadgeViewTest {

    @Test
    public void searchBarReportsDoneOnTheDoneKeysAndOnBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BadgeView badge = new BadgeView(activity);
        activity.setContentView(badge);
        final int[] done = {0};
        badge.setDoneKey(new BadgeView.DoneKey() {
            @Override
            public void onDone() {
                done[0]++;
            }
        });
        EditText field = badge.findViewById(1003);
        assertEquals("Search number...", field.getHint().toString());
        field.setText("+4512345678");

        field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals(0, done[0]);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(2, done[0]);

        assertTrue(badge.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(3, done[0]);
        badge.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
        assertEquals(3, done[0]);
    }
}
