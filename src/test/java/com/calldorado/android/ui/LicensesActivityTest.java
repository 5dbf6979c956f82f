package com.calldorado.android.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.calldorado.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicensesActivityTest {

    @Test
    public void licencesScreenShowsTheLicencesText() {
        LicensesActivity activity = Robolectric.buildActivity(LicensesActivity.class).setup().get();
        String text = ((TextView) activity.findViewById(R.id.textView)).getText().toString();
        assertEquals(activity.getString(R.string.cdo_licenses_text), text);
        org.junit.Assert.assertTrue(text.contains("libphonenumber (Apache License 2.0)"));
    }
}
