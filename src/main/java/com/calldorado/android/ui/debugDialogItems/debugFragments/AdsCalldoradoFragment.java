/*
 * Builds, in code, a debug screen that shows ad waterfall state, the ad loading service's counters
 * and its buffered ads, and lets a tester reset the waterfall, switch server environment or set an
 * ad timeout. onCreateView builds every view and binds to AdLoadingService. When that connection
 * arrives, adServiceConnection fills in the counters, draws the buffer list and registers the
 * fragment as the service's buffer listener, so later onBufferIncoming calls redraw the list.
 * Between onStart and onStop a local receiver redraws the waterfall status, which onResume also
 * refreshes. The static DebugMain.isDebugEnabled flag is shared by both service connections,
 * onBufferIncoming and onStop.
 */
package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.DebugLog;
import com.calldorado.android.ad.AdBufferListener;
import com.calldorado.android.ad.AdConfig;
import com.calldorado.android.ad.AdData;
import com.calldorado.android.ad.AdLoadingService;
import com.calldorado.android.ad.AdZoneType;
import com.calldorado.android.ui.CallerIdActivity;
import com.calldorado.android.ui.debugDialogItems.DebugDialogHelper;
import com.calldorado.android.ui.debugDialogItems.DebugMain;
import com.calldorado.data.WaterfallItem;
import com.calldorado.data.WaterfallItemList;
import com.calldorado.util.DisplayUtils;

import java.util.List;

/**
 * Implements AdBufferListener so the bound service can call back when its buffer changes; the
 * fragment is registered as listener only once adServiceConnection has connected.
 */
public class AdsCalldoradoFragment extends Fragment implements AdBufferListener
{
	static final String TAG = "AdsCalldoradoFragment";
	LinearLayout mainLayout;
	Context context;
	ClientConfig clientConfig;

	private TextView waterfallStatus;
	/**
	 * Rebuilt from scratch on every buffer redraw; the old instance is removed from mainLayout
	 * first, so only one queue block is shown at a time.
	 */
	private LinearLayout adQueueLayout;
	private LinearLayout adInfoLayout;
	private TextView displayedAdInfoText;
	private boolean isBound = false;
	/**
	 * Stays null until adServiceConnection connects, which is why updateAdQueueView checks it
	 * before reading the buffer.
	 */
	private AdLoadingService adService;
	TextView startCmdText;
	TextView activeWaterfallsText;
	TextView bufferSizeText;

	private CalldoradoApplication application;

	private static int decodeSeed = 78;
	/**
	 * Byte table read by decodeString; the reset button also indexes it directly to derive the
	 * keys it passes in.
	 */
	private static final byte[] ENCODED = {};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Every later method, receiver and click handler uses this captured context, so
		// onCreateView must run before onStart, onStop or any service callback.
		context = getContext();
		application = CalldoradoApplication.getInstance(context);
		clientConfig = application.getClientConfig();

		Intent intent = new Intent(context,
				AdLoadingService.class);
		// The binding is asynchronous; the views below are all built before this method returns,
		// so the connection callback, which arrives later on the main thread, finds them in place.
		context.bindService(intent, adServiceConnection, Context.BIND_AUTO_CREATE);
		ViewGroup layout = DebugDialogHelper.createContainer(context);

		mainLayout = new LinearLayout(context);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(lp2);

		/**
		 * Waterfall buttons
		 */

		LinearLayout buttonLayout = new LinearLayout(getContext());
		buttonLayout.setOrientation(LinearLayout.VERTICAL);

		TextView header = new TextView(context);
		header.setTextColor(Color.BLACK);
		header.setText("\nWaterfall status:");
		header.setTypeface(Typeface.DEFAULT_BOLD);
		buttonLayout.addView(header, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// Left empty here and filled by updateWaterfallStatus, which first runs from onResume.
		waterfallStatus = new TextView(getContext());
		waterfallStatus.setTextColor(Color.BLACK);
		buttonLayout.addView(waterfallStatus, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		Button customWaterfallButton = new Button(getContext());
		customWaterfallButton.setText("Set custom waterfall");
		customWaterfallButton.setTextColor(Color.BLACK);
		customWaterfallButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
			}
		});

		buttonLayout.addView(customWaterfallButton);

		// Reset waterfall button

		Button testWaterfall = new Button(getContext());
		testWaterfall.setText("Reset waterfall");
		testWaterfall.setTextColor(Color.BLACK);
		testWaterfall.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				try
				{
					CalldoradoApplication application = CalldoradoApplication
							.getInstance(getActivity());
					ClientConfig config = application.getClientConfig();

					// The waterfall is marked as not loaded before the new list is requested.
					config.setWaterfallLoaded(false);

					DebugLog.log(TAG, "Requesting new ad list");
					// Asks AdConfig for a fresh ad list, passing an empty string as its argument.
					application.getAdConfig().requestAdList("");

					// Broadcast asking for SDK initialisation, tagged with this fragment's TAG
					// under "from" so the receiver can tell where it came from.
					Intent i = new Intent();
					i.setAction("com.calldorado.android.intent.INITSDK");
					i.putExtra("from", TAG);

					// The target package is resolved reflectively from the context
					String packageName;
					try
					{
						// Both the class key and the offset passed to decodeString are taken from
						// one entry of ENCODED, the offset being that entry minus one.
						byte classOffset = (byte) (ENCODED[38] - 1);
						byte classKey = ENCODED[38];
						Class<?> target = Class.forName(decodeString(classOffset, classKey, (byte) (classKey + 1)));
						// The method offset is the negated entry, and masking it with 3 keeps only
						// its two low bits for the length key.
						byte methodOffset = (byte) -ENCODED[4];
						packageName = (String) target.getMethod(
								decodeString(methodOffset, (byte) (methodOffset & 3), ENCODED[38]), null)
								.invoke(context, null);
					}
					catch (Throwable e)
					{
						// A reflective invoke wraps a failure in a wrapper exception; the cause is
						// thrown when one exists, so the real error surfaces instead of the
						// wrapper.
						Throwable cause = e.getCause();
						if (cause != null)
						{
							throw cause;
						}
						throw e;
					}
					i.setPackage(packageName);
					context.sendBroadcast(i);
				}
				catch (Throwable thrown)
				{
					// onClick cannot declare checked exceptions, so rethrow passes any Throwable
					// through unchanged without wrapping it.
					throw rethrow(thrown);
				}
			}
		});

		buttonLayout.addView(testWaterfall);
		mainLayout.addView(buttonLayout);

		/**
		 * Separator
		 */

		mainLayout.addView(DebugDialogHelper.createSeparator(context));

		/**
		 * Service info layout
		 */
		LinearLayout serviceInfoLayout = new LinearLayout(context);
		serviceInfoLayout.setOrientation(LinearLayout.HORIZONTAL);

		startCmdText = new TextView(context);
		// Placeholder text until the service connects and replaces it with the real start command
		// id.
		startCmdText.setText("Start cmd id = 0");
		startCmdText.setTextColor(Color.BLACK);
		serviceInfoLayout.addView(startCmdText);

		mainLayout.addView(serviceInfoLayout);

		/**
		 * Separator
		 */

		mainLayout.addView(DebugDialogHelper.createSeparator(context));

		/**
		 * Service info text
		 */
		activeWaterfallsText = new TextView(context);
		activeWaterfallsText.setText("Active wazerfalls");
		activeWaterfallsText.setTextColor(Color.BLACK);

		bufferSizeText = new TextView(context);
		bufferSizeText.setText("Buffersize");
		bufferSizeText.setTextColor(Color.BLACK);

		TextView googlereferrernumber = new TextView(context);
		googlereferrernumber.setTextColor(Color.BLACK);
		// Read once when the view is built and not refreshed while the screen stays open.
		googlereferrernumber.setText("Google referrer id = " + clientConfig.getGoogleReferrerId());
		mainLayout.addView(googlereferrernumber);

		mainLayout.addView(activeWaterfallsText);
		mainLayout.addView(bufferSizeText);

		/**
		 * Separator
		 */
		mainLayout.addView(DebugDialogHelper.createSeparator(context));

		// the place where the Ad data is shown

		adInfoLayout = new LinearLayout(context);
		adInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView adInfoText = new TextView(context);

		adInfoText.setText("Displayed ad info = ");
		adInfoText.setTextColor(Color.BLACK);
		adInfoLayout.addView(adInfoText);

		displayedAdInfoText = new TextView(context);
		displayedAdInfoText.setTextColor(Color.BLACK);

		adInfoLayout.addView(displayedAdInfoText);

		mainLayout.addView(adInfoLayout);

		/**
		 * Separator
		 */

		mainLayout.addView(DebugDialogHelper.createSeparator(context));

		/**
		 * Ad providers
		 */

		TextView ver = new TextView(context);
		ver.setTextColor(Color.BLACK);
		// Commas in the provider list become newlines, so each provider entry is shown on its own
		// line.
		ver.setText(
				"Ad providers: \n" + "com.google.android.gms:play-services-ads:15.0.0,com.facebook.android:audience-network-sdk:4.27.0,com.mopub:mopub-sdk-banner:4.15.0,com.smaato:soma:6.1.1,com.flurry.android:ads:8.2.0"
						.replace(",", "\n"));
		mainLayout.addView(ver);

		/**
		 * Separator
		 */

		mainLayout.addView(DebugDialogHelper.createSeparator(context));

		/**
		 * Set timeout layout
		 */
		LinearLayout timeoutLayout = new LinearLayout(context);
		timeoutLayout.setOrientation(LinearLayout.HORIZONTAL);

		// A zero width with weight 1 makes the label, the input field and the button share the
		// row's width equally.
		LinearLayout.LayoutParams timeoutLayoutParams = new LinearLayout.LayoutParams(
				0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

		TextView timeoutText = new TextView(context);
		timeoutText.setText("Set timeout in seconds: ");
		timeoutText.setTextColor(Color.BLACK);

		// EditText for inserting the new timeout value

		final EditText time = new EditText(getContext());
		time.setHint("(0=default)");
		time.setTextColor(Color.BLACK);

		// confirm button

		Button confirmTime = new Button(getContext());
		confirmTime.setText("");

		confirmTime.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Read at click time, so whatever the field holds at that moment decides which
				// branch runs.
				final String input = time.getText().toString();

				// The environment keywords are matched case-insensitively before the numeric
				// check, so "STAGING" switches servers instead of being ignored as non-numeric.
				if ("staging".equalsIgnoreCase(input))
				{
					clientConfig.setStaging(true);
					CalldoradoApplication.serverUrl = "https://staging-traffic.adsdk.example";
					// Switching the server URL also clears the synced flag in ClientConfig.
					clientConfig.setConfigSynced(false);
					clientConfig.setStatsUrl("https://stats.staging.adsdk.example/r/Report.ashx");
					Toast.makeText(context,
							"URL used = " + CalldoradoApplication.serverUrl,
							Toast.LENGTH_SHORT).show();
					return;
				}
				if ("production".equalsIgnoreCase(input))
				{
					clientConfig.setStaging(false);
					CalldoradoApplication.serverUrl = "https://traffic.adsdk.example";
					clientConfig.setConfigSynced(false);
					clientConfig.setStatsUrl("https://stats.adsdk.example/r/Report.ashx");
					Toast.makeText(context,
							"URL used = " + CalldoradoApplication.serverUrl,
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Empty input does nothing, and non-numeric input that matches neither keyword
				// also falls through with no message.
				if (!"".equals(input))
				{
					if (DisplayUtils.isNumeric(input))
					{

						// The text is parsed as a long, so "30" stores 30; the hint says 0 stands
						// for the default.
						clientConfig.setDebugAdTimeout(
								Long.valueOf(input));

						DebugLog.log(TAG, "time = " + input);

						Intent intent = new Intent(context,
								AdLoadingService.class);
						// A separate one-shot connection, independent of adServiceConnection, used
						// only to push the new timeout to the service.
						context.bindService(intent, new ServiceConnection()
						{

							@Override
							public void onServiceConnected(ComponentName name,
									IBinder service)
							{
								DebugLog.log(TAG, "binding to AdLoadingService to set debug time");
								DebugLog.log(TAG, "clientConfig.getDebugAdTimeout() = "
										+ clientConfig.getDebugAdTimeout());
								// Sets the shared flag that onStop and onBufferIncoming check.
								DebugMain.isDebugEnabled = true;

								AdLoadingService.LocalBinder binder = (AdLoadingService.LocalBinder) service;
								AdLoadingService adLoadingService = binder.getService();

								adLoadingService
										.setDebugAdTimeout(clientConfig.getDebugAdTimeout());

								Toast.makeText(context,
										"Debug time updated = " + input,
										Toast.LENGTH_SHORT).show();

								// Refreshes the three counters with current values, since the
								// timeout change happens after the first connection filled them.
								startCmdText
										.setText("start cmd id = " + adLoadingService
												.getStartCmdId());
								activeWaterfallsText
										.setText("Active waterfalls = " + adLoadingService
												.getActiveWaterfallCount());
								bufferSizeText.setText(
										"Buffersize = " + adLoadingService
												.getBufferSize());
								activeWaterfallsText.invalidate();
								bufferSizeText.invalidate();
								startCmdText.invalidate();
								// Unbinds itself as soon as the timeout is applied, so this
								// connection does not outlive a single click.
								context.unbindService(this);

							}

							@Override
							public void onServiceDisconnected(ComponentName name)
							{

								// Runs only if the service goes away while bound, and clears the
								// shared flag.
								DebugMain.isDebugEnabled = false;
								DebugLog.log(TAG, "unbinding from AdLoadingService");
							}
						}, Context.BIND_AUTO_CREATE);

					}
				}
			}
		});

		timeoutLayout.addView(timeoutText, timeoutLayoutParams);
		timeoutLayout.addView(time, timeoutLayoutParams);
		timeoutLayout.addView(confirmTime, timeoutLayoutParams);

		mainLayout.addView(timeoutLayout);

		// Update existing results

		if (CallerIdActivity.currentAd != null)
		{
			String adString = CallerIdActivity.currentAd
					.describe(context);
			DebugLog.log(TAG, "updateAdResult, adString = " + adString);
			displayedAdInfoText.setText(adString);
			adInfoLayout.invalidate();
		}

		layout.addView(mainLayout);
		return layout;
	}

	/**
	 * Creates the fragment with a PAGE_NAME_KEY argument set to an empty string.
	 */
	public static AdsCalldoradoFragment newInstance()
	{
		Bundle args = new Bundle();
		args.putString("PAGE_NAME_KEY", "");
		AdsCalldoradoFragment f = new AdsCalldoradoFragment();
		f.setArguments(args);

		return f;
	}

	/**
	 * Rebuilds the status text from the waterfall of the zone returned by AdZoneType.fromId(2),
	 * one line per item, and does nothing when AdConfig, its zone list or that zone is null.
	 */
	private void updateWaterfallStatus()
	{

		AdConfig adConfig = CalldoradoApplication.getInstance(context).getAdConfig();
		if (adConfig != null)
		{
			if (adConfig.getAdZoneList() != null)
			{
				if (adConfig.getAdZoneList().getZone(AdZoneType.fromId(2))
						!= null)
				{
					WaterfallItemList adProfileModels = adConfig.getAdZoneList().getZone(AdZoneType.fromId(2)).getWaterfall();

					DebugLog.log(TAG,
							"adProfileModels size = " + adProfileModels.size());
					waterfallStatus.setText("");

					StringBuilder sb = new StringBuilder();

					for (WaterfallItem adProfileModel : adProfileModels)
					{
						DebugLog.info(TAG, adProfileModel.toString());
						// The first letter of the provider is upper-cased, so a provider "alpha"
						// that was requested shows as "Alpha: " followed by its status; the
						// provider string must not be empty, since its first character is taken.
						sb.append(
								adProfileModel.getProvider().substring(0, 1).toUpperCase());
						sb.append(adProfileModel.getProvider().substring(1));

						// Items not yet requested show a fixed "Not requested" line instead of a
						// status.
						if (adProfileModel.isRequested())
						{
							sb.append(": ");
							sb.append(adProfileModel.getStatus());
							sb.append("\n");
						}
						else
						{
							sb.append(": Not requested\n");
						}
					}
					waterfallStatus.setText(sb);
					waterfallStatus.invalidate();
				}
			}
		}

	}

	// Receives local ad status broadcasts and refreshes the waterfall status.
	private BroadcastReceiver adReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The "fill" extra is only logged and defaults to false; the refresh below reads
			// AdConfig, not the intent.
			DebugLog.log("mAdReceiver",
					"Got Fill: " + intent.getBooleanExtra("fill", false));
			updateWaterfallStatus();
		}
	};

	@Override
	public void onStart()
	{
		super.onStart();
		// Registered here and unregistered in onStop, so status broadcasts update the view only
		// while the fragment is started.
		LocalBroadcastManager.getInstance(context).registerReceiver(
				adReceiver, new IntentFilter("ad-received-status"));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Refreshes on every resume, because broadcasts sent while the fragment was stopped were
		// not received.
		updateWaterfallStatus();
	}

	@Override
	public void onStop()
	{
		LocalBroadcastManager.getInstance(context)
				.unregisterReceiver(adReceiver);
		// unbind from the ad service if still bound
		if (DebugMain.isDebugEnabled)
		{
			// Unbinds only when a connection has set the shared flag, so a connection that never
			// connected is not unbound; the flag is then cleared.
			context.unbindService(adServiceConnection);
			DebugMain.isDebugEnabled = false;
		}
		super.onStop();
	}

	private ServiceConnection adServiceConnection = new ServiceConnection()
	{

		// The binder is cast to AdLoadingService.LocalBinder, so this only works when the service
		// runs in the same process.
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service)
		{
			DebugLog.log(TAG, "binding to AdLoadingService to set debug ad info");
			DebugMain.isDebugEnabled = true;

			AdLoadingService.LocalBinder binder = (AdLoadingService.LocalBinder) service;
			adService = binder.getService();

			updateAdQueueView();

			startCmdText.setText(
					"start cmd id = " + adService.getStartCmdId());
			activeWaterfallsText.setText(
					"Active waterfalls = " + adService.getActiveWaterfallCount());
			bufferSizeText
					.setText("Buffersize = " + adService.getBufferSize());
			activeWaterfallsText.invalidate();
			bufferSizeText.invalidate();
			startCmdText.invalidate();
			// The fragment becomes the buffer listener only after the first redraw, so
			// onBufferIncoming callbacks start from a list that is already drawn.
			adService.setBufferListener(
					AdsCalldoradoFragment.this);
		}

		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
			// The service reference is kept after a disconnect; only the flag is cleared.
			DebugMain.isDebugEnabled = false;
			DebugLog.log(TAG, "unbinding from AdLoadingService");
		}
	};

	/**
	 * Redraws the ad buffer as a header with the buffer length plus one line per AdData, replacing
	 * any earlier block, and returns at once if the service has not connected yet.
	 */
	private void updateAdQueueView()
	{
		if (this.adService == null)
		{
			return;
		}
		if (adQueueLayout != null)
		{
			mainLayout.removeView(adQueueLayout);
			mainLayout.invalidate();
		}

		// add the current items in the buffer
		adQueueLayout = new LinearLayout(context);
		adQueueLayout.setOrientation(LinearLayout.VERTICAL);

		// The buffer is read through the service each time, so the list reflects the service's
		// state at the moment of the redraw.
		List<AdData> buffer = adService.getAdBuffer();

		TextView ads = new TextView(context);
		ads.setTextColor(Color.BLACK);
		ads.setText("\nAd queue buffer length is = " + buffer.size() + "\n");
		DebugLog.log(TAG, "Ad queue buffer length is = " + buffer.size());
		adQueueLayout.addView(ads);

		// An empty buffer gives just the header reading length 0.
		for (AdData item : buffer)
		{
			TextView itemView = new TextView(context);

			itemView.setText("Ad buffer item = " + item.describe(getContext()));
			DebugLog.log(TAG, "Ad buffer item = " + item.describe(getContext()));
			itemView.setTextColor(Color.BLACK);
			adQueueLayout.addView(itemView);
		}

		mainLayout.addView(adQueueLayout);
		mainLayout.invalidate();
	}

	/**
	 * Called by the service when its buffer changes; it redraws only while the shared flag says a
	 * connection is active.
	 */
	@Override
	public final void onBufferIncoming()
	{
		DebugLog.log(TAG, "onBufferIncoming");
		if (DebugMain.isDebugEnabled)
		{
			updateAdQueueView();
		}
	}

	/*
	 * Shows the given ad info string in the debug view.
	 */
	public final void updateAdResult(String adString)
	{
		// Needs onCreateView to have run first, because the text view and layout used here are
		// created there.
		DebugLog.log(TAG, "updateAdResult, adString = " + adString);
		displayedAdInfoText.setText(adString);
		adInfoLayout.invalidate();

	}

	// Decodes an obfuscated string from ENCODED.
	private static String decodeString(int offset, short lengthKey, int valueKey)
	{
		byte[] table = ENCODED;
		// The first output byte is 103 - 6 * valueKey, narrowed to a byte.
		int value = 103 - 6 * valueKey;
		int position = offset + 4;
		// Output length is 23 - 9 * lengthKey, so a lengthKey of 1 gives 14 bytes and a lengthKey
		// of 2 gives 5.
		int length = 23 - 9 * lengthKey;
		byte[] out = new byte[length];
		int last = length - 1;
		int index;
		if (table == null)
		{
			value = value + -last - 8;
			index = 0;
		}
		else
		{
			index = 0;
		}
		while (true)
		{
			// position is advanced before each read, so the first table entry used is at offset +
			// 5.
			position++;
			out[index] = (byte) value;
			if (index == last)
			{
				// The String(byte[], int) constructor with hibyte 0 maps each byte to one char
				// whose high byte is zero.
				return new String(out, 0);
			}
			index++;
			// Each following byte is the previous value minus the next table entry minus 8, so
			// every character depends on all the ones before it.
			value = value + -table[position] - 8;
		}
	}

	/**
	 * The unchecked cast to T is erased at run time, so any Throwable, checked or not, is thrown
	 * as it is; the RuntimeException return type only lets callers write "throw rethrow(t)" so the
	 * compiler sees the path end.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
