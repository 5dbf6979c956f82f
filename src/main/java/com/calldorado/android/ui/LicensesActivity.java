/*
 * Shows the localized licenses text from LocalizedStrings in the activity_licenses layout's text
 * view when the activity is created.
 */
package com.calldorado.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import localization.LocalizedStrings;

import com.calldorado.android.R;

public class LicensesActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_licenses);

		TextView licenses = (TextView) findViewById(R.id.textView);
		licenses.setText(LocalizedStrings.getInstance(this).licensesText);
	}
}
