/*
 * Builds a debug screen in code as one vertical column that compares server-side and client-side
 * values for four integrations and offers controls over the client config. onCreateView reads the
 * shared CalldoradoApplication and its ClientConfig into fields, and each section's listener then
 * writes straight back into that config. The staging switch is gated by a password dialog whose
 * outcome reaches the checkbox through PasswordCallback. The demo mode switch sends actions to
 * AdLoadingService, in one branch through a short-lived binding. buildFanLayout reads the context
 * field, so it must run after onCreateView has set it.
 */
package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.DebugLog;
import com.calldorado.android.ad.AdLoadingService;
import com.calldorado.android.ui.debugDialogItems.DebugDialogHelper;
import com.calldorado.android.ui.debugDialogItems.DebugMain;
import com.calldorado.util.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Has no XML layout: every view is created and added in onCreateView, top to bottom, in the order
 * the sections appear on screen.
 */
public class ServerCalldoradoFragment extends Fragment {

	/**
	 * Taken from the parent container in onCreateView and reused by buildFanLayout and by the demo
	 * mode listener to send service actions and bind.
	 */
	Context	context;
	public static final String	TAG	= "ServerCalldoradoFragment";
	CalldoradoApplication	application;
	ClientConfig			config;
	/**
	 * Filled by buildFanLayout, one button per index 0 to 4, so any button's click handler can
	 * turn the other four black before it marks itself green.
	 */
	Button								fanButton2, fanButton3, fanButton4, fanButton0, fanButton1;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The context comes from the container rather than the fragment, and both later helpers
		// depend on this field being set here first.
		context = container.getContext();
		application = CalldoradoApplication.getInstance(context);
		config = application.getClientConfig();

		ViewGroup verticalContainer = DebugDialogHelper.createContainer(context);

		LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		// STRING SERVER VS CLIENT
		LinearLayout innerVerticalContainer = new LinearLayout(context);
		innerVerticalContainer.setLayoutParams(scrollViewParams);
		innerVerticalContainer.setOrientation(LinearLayout.VERTICAL);


		TextView serverClientValues = new TextView(context);
		serverClientValues.setTextColor(Color.BLACK);
		// Server values are printed as returned, while each client value goes through
		// DisplayUtils.describeClientValue together with the client settings, so both halves list
		// Tutela, MarsMedia, Tenjin and P3 in the same order.
		serverClientValues.setText("\n" +
				"FROM SERVER\n" +
				"Tutela: " + config.tutelaFromServer() + "\n" +
				"MarsMedia: " + config.marsMediaFromServer() + "\n" +
				"Tenjin: " + config.tenjinFromServer() + "\n" +
				"P3: " + config.p3FromServer() + "\n\n" +
				"FROM CLIENT\n" +
				"Tutela: " + DisplayUtils.describeClientValue(config.clientSettings(), config.tutelaFromClient()) + "\n" +
				"MarsMedia: " + DisplayUtils.describeClientValue(config.clientSettings(), config.marsMediaFromClient()) + "\n" +
				"Tenjin: " + DisplayUtils.describeClientValue(config.clientSettings(), config.tenjinFromClient()) + "\n" +
				"P3: " + DisplayUtils.describeClientValue(config.clientSettings(), config.p3FromClient()));

		innerVerticalContainer.addView(serverClientValues);

		innerVerticalContainer.addView(DebugDialogHelper.createSeparator(context));
		// END OF STRING SERVER VS CLIENT

		// SEND CONFIG
		Button sendConfigButton = new Button(getContext());
		sendConfigButton.setText("Send config");
		sendConfigButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The callback keeps the button disabled from onStart until onFinish, so a second
				// send cannot start from this button while one is running.
				DebugDialogHelper.sendConfig(getContext(), new DebugDialogHelper.LoadingCallback() {
					@Override
					public void onStart() {
						sendConfigButton.setEnabled(false);
						sendConfigButton.setText("Sending config...");
					}

					@Override
					public void onFinish() {
						sendConfigButton.setEnabled(true);
						sendConfigButton.setText("Send config");
					}

				});
			}
		});

		innerVerticalContainer.addView(sendConfigButton);
		// END OF SEND CONFIG

		// DEBUG CONFIG
		LinearLayout debugConfigLayout = new LinearLayout(getContext());
		debugConfigLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView debugConfigTextView = new TextView(context);
		debugConfigTextView.setTextColor(Color.BLACK);
		debugConfigTextView.setText("Debug config");

		CheckBox debugConfigCheckbox = new CheckBox(getContext());

		// The checkbox only writes the flag; a new config is requested only when the Update config
		// button beside it is pressed.
		debugConfigCheckbox.setChecked(config.isDebugConfig());

		debugConfigCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				config.setDebugConfig(isChecked);
			}
		});

		Button updateConfigButton = new Button(getContext());
		updateConfigButton.setText("Update config");
		updateConfigButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Same disable-and-relabel pattern as Send config, restoring the original label in
				// onFinish.
				DebugDialogHelper.fetchConfig(getContext(), new DebugDialogHelper.LoadingCallback() {
					@Override
					public void onStart() {
						updateConfigButton.setEnabled(false);
						updateConfigButton.setText("Getting config...");
					}

					@Override
					public void onFinish() {
						updateConfigButton.setEnabled(true);
						updateConfigButton.setText("Update config");
					}
				});
			}
		});

		debugConfigLayout.addView(debugConfigTextView);
		debugConfigLayout.addView(debugConfigCheckbox);
		debugConfigLayout.addView(updateConfigButton);
		innerVerticalContainer.addView(debugConfigLayout);
		// END OF DEBUG CONFIG

		innerVerticalContainer.addView(DebugDialogHelper.createSeparator(context));

		// STAGING
		LinearLayout stagingProductionLayout = new LinearLayout(getContext());
		stagingProductionLayout.setOrientation(LinearLayout.HORIZONTAL);

		CheckBox stagingProductionCheckbox = new CheckBox(getContext());

		stagingProductionCheckbox.setChecked(config.isStaging());
		// Checked means staging is active, so the label names the opposite target; the same
		// mapping is reapplied in onAccepted.
		stagingProductionCheckbox.setText(stagingProductionCheckbox.isChecked() ? "Switch to production" : "Switch to staging");

		stagingProductionCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				// The checkbox shows its new state before any password is entered. onRejected
				// resets it with setChecked(config.isStaging()), which fires this listener again,
				// and this early return stops that reset from opening a second dialog.
				if (isChecked == config.isStaging()) {
					return;
				}
				PasswordCallback daz = new PasswordCallback() {
					@Override
					public void onAccepted() {
						// Setting the value the box already holds fires no change event, so this
						// call does not come back into the listener.
						stagingProductionCheckbox.setChecked(isChecked);
						stagingProductionCheckbox.setText(isChecked ? "Switch to production" : "Switch to staging");
						// The server URL and the report URL are switched together with the flag,
						// and the config is marked as not fetched so that it will be requested
						// again from the newly chosen server.
						config.setStaging(isChecked);

						CalldoradoApplication.serverUrl = isChecked ? "https://staging-traffic.sdk.example" : "https://traffic.sdk.example";

						config.setReportUrl(isChecked ? "https://staging-traffic.sdk.example" : "https://stats.sdk.example/r/Report.ashx");

						config.setConfigFetched(false);
					}

					@Override
					public void onRejected() {
						// Puts the box back to the stored state, undoing the tick or untick that
						// opened the dialog.
						stagingProductionCheckbox.setChecked(config.isStaging());
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle("Restricted");
				builder.setMessage("Enter the password");

				final EditText passwordEditText = new EditText(getContext());
				builder.setView(passwordEditText);

				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String password = passwordEditText.getText().toString();

						// An empty entry is rejected before any date is formatted.
						if (!TextUtils.isEmpty(password)) {

							// The password is the current date in this format
							String thePw = "";
							String SIMPLE_DATE_FORMAT = "ddMMEyy";
							// The expected text is today's date in this pattern, formatted in the
							// device's default locale and time zone, so the day-name part E
							// depends on the language set on the device.
							SimpleDateFormat sdf = new SimpleDateFormat(SIMPLE_DATE_FORMAT);
							Date d1 = new Date();
							thePw = "" + sdf.format(d1);

							if (thePw.equals(password)) {
								Toast.makeText(getContext(), "Match!", Toast.LENGTH_SHORT).show();

								if (daz != null) {
									daz.onAccepted();
								}

							} else {
								Toast.makeText(getContext(), "Wrong no match", Toast.LENGTH_SHORT).show();

								if (daz != null) {
									daz.onRejected();
								}

							}
						} else {
							Toast.makeText(getContext(), "Wrong empty", Toast.LENGTH_SHORT).show();

							if (daz != null) {
								daz.onRejected();
							}
						}
					}
				});

				// Dismissing the dialog without pressing OK counts as a rejection, so the checkbox
				// never stays in a state the config does not hold.
				builder.setCancelable(true);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						if (daz != null) {
							daz.onRejected();
						}

					}
				});

				builder.show();
			}
		});

		stagingProductionLayout.addView(stagingProductionCheckbox);

		innerVerticalContainer.addView(stagingProductionLayout); // horizontal
		// END OF STAGING

		innerVerticalContainer.addView(DebugDialogHelper.createSeparator(context));

		// DEMO MODE
		LinearLayout demoModeLayout = new LinearLayout(getContext());
		demoModeLayout.setOrientation(LinearLayout.HORIZONTAL);

		CheckBox isDemoModeCheckBox = new CheckBox(getContext());
		isDemoModeCheckBox.setChecked(config.isDemoMode());
		isDemoModeCheckBox.setText("Demo mode");
		isDemoModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				config.setDemoMode(isChecked);
				if (isChecked) {
					// Enabling demo mode sets the ad debug time to -1, asks for a new cache size,
					// then sends REBOOT_INTENT 20 times in a row.
					config.setAdDebugTime(-1);
					AdLoadingService.sendAction(context, "NEW_CACHE_SIZE");
					for (int i = 0; i < 20; i++) {
						AdLoadingService.sendAction(context, "REBOOT_INTENT");
					}

				} else {
					config.setAdDebugTime(0);
					// Disabling demo mode binds to AdLoadingService with BIND_AUTO_CREATE, so the
					// service is created if it is not running, and the buffer can be cleared
					// through its LocalBinder.
					Intent alsIntent = new Intent(context, AdLoadingService.class);
					context.bindService(
					                    alsIntent,
					                    new ServiceConnection() {
						                    @Override
						                    public void onServiceConnected(ComponentName name, IBinder service) {
							                    DebugLog.log(TAG, "binding to AdLoadingService to set debug time");
							                    DebugMain.isDebugEnabled = true;
							                    AdLoadingService als = ((AdLoadingService.LocalBinder) service).getService();

							                    // The ad buffer is cleared first, so the cache-size
							                    // and reboot actions that follow start from an empty
							                    // buffer; the connection then unbinds itself, so the
							                    // binding lasts only for this one call.
							                    als.getAdBuffer().clear();
							                    AdLoadingService.sendAction(context, "NEW_CACHE_SIZE");
							                    AdLoadingService.sendAction(context, "REBOOT_INTENT");
							                    context.unbindService(this);
						                    }

						                    @Override
						                    public void onServiceDisconnected(ComponentName name) {
							                    // Resets the flag that onServiceConnected set to
							                    // true.
							                    DebugMain.isDebugEnabled = false;
							                    DebugLog.log(TAG, "unbinding from AdLoadingService");
						                    }
					                    }, Context.BIND_AUTO_CREATE);
				}
			}
		});

		demoModeLayout.addView(isDemoModeCheckBox);
		innerVerticalContainer.addView(demoModeLayout);
		// END OF DEMO MODE

		innerVerticalContainer.addView(DebugDialogHelper.createSeparator(context));

		// FAN LAYOUT
		LinearLayout fanLayout = buildFanLayout();
		innerVerticalContainer.addView(fanLayout);
		// END OF FAN LAYOUT

		innerVerticalContainer.addView(DebugDialogHelper.createSeparator(context));


		TextView serverJsonValues = new TextView(context);
		serverJsonValues.setTextColor(Color.BLACK);
		// Prints the whole config as produced by its toString, below all the controls.
		serverJsonValues.setText(config.toString());
		innerVerticalContainer.addView(serverJsonValues);

		verticalContainer.addView(innerVerticalContainer);
		return verticalContainer;
	}

	public static ServerCalldoradoFragment newInstance() {
		Bundle args = new Bundle();
		// The page name travels in the fragment arguments under PAGE_NAME_KEY; nothing in this
		// class reads it back.
		args.putString("PAGE_NAME_KEY", "Server");
		ServerCalldoradoFragment fragment = new ServerCalldoradoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Builds a row with a title and five buttons labelled 0 to 4, each 40 dp wide, with the button
	 * whose index equals the stored fan layout shown in green.
	 */
	private LinearLayout buildFanLayout() {
		LinearLayout container = new LinearLayout(context);
		container.setLayoutParams(new LinearLayout.LayoutParams(
		                                                        LinearLayout.LayoutParams.MATCH_PARENT,
		                                                        LinearLayout.LayoutParams.WRAP_CONTENT));
		container.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		                                                            LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView title = new TextView(context);
		title.setLayoutParams(p);
		title.setText("FAN Layout: ");
		title.setTextColor(Color.BLACK);
		container.addView(title);

		for (int i = 0; i < 5; i++) {
			p = new LinearLayout.LayoutParams(
			                                  DisplayUtils.dpToPx(40, context),
			                                  LinearLayout.LayoutParams.WRAP_CONTENT);
			// The stored value is read again on every pass; if it lies outside 0 to 4, all five
			// buttons start black.
			int selected = CalldoradoApplication.getInstance(context).getClientConfig().getFanLayout();
			Button b = new Button(context);
			b.setLayoutParams(p);
			b.setText(i + "");
			if (selected == i) {
				b.setTextColor(Color.GREEN);
			} else {
				b.setTextColor(Color.BLACK);
			}

			final int index = i;
			final Button button = b;
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Each of the five stored buttons is turned black before this one is marked
					// green, so only one index appears selected; the null checks matter only if a
					// click arrives before every field is assigned.
					if (fanButton0 != null) {
						fanButton0.setTextColor(Color.BLACK);
					}
					if (fanButton1 != null) {
						fanButton1.setTextColor(Color.BLACK);
					}
					if (fanButton2 != null) {
						fanButton2.setTextColor(Color.BLACK);
					}
					if (fanButton3 != null) {
						fanButton3.setTextColor(Color.BLACK);
					}
					if (fanButton4 != null) {
						fanButton4.setTextColor(Color.BLACK);
					}
					button.setTextColor(Color.GREEN);
					// The index is written to the config right away, with no confirmation and no
					// reload of the screen.
					CalldoradoApplication.getInstance(context).getClientConfig()
					                     .setFanLayout(index);
				}
			});

			// Stores the button in the field for its index; the default branch never runs because
			// i only takes the values 0 to 4.
			switch (i) {
				case 0:
					fanButton0 = b;
					break;
				case 1:
					fanButton1 = b;
					break;
				case 2:
					fanButton2 = b;
					break;
				case 3:
					fanButton3 = b;
					break;
				case 4:
					fanButton4 = b;
					break;
				default:
					break;
			}
			container.addView(b);
		}
		return container;
	}

	/**
	 * The result of the password dialog. onAccepted applies the staging or production switch, and
	 * onRejected puts the checkbox back to the stored staging state.
	 */
	interface PasswordCallback {
		void onAccepted();

		void onRejected();
	}
}
