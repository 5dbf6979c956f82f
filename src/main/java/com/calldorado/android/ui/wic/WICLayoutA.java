/*
 * Builds the view shown for an ongoing call: a vertical content container holding three
 * alternative contact views (expanded, minimized, customized), an optional note panel read from
 * shared preferences and a quick-action bar, with two hint tooltips placed below it. The caller
 * setters (setCallerName, setSearch, setCallerSearch, setCallerAddress) feed those views. A caller
 * name other than the localized default triggers a one-time rollout: it animates the view open,
 * attaches host-supplied custom views and picks the contact mode from ClientConfig. Quick actions
 * open SMS, custom-SMS and reminder dialogs as separate full-screen WindowManager overlays. The
 * SMS path ends in a permission request, an SmsManager send or an error toast, and then a
 * broadcast to ActionReceiver that starts the aftercall, while ClientConfig's wait value is
 * switched between 0 and -1 as dialogs open and close.
 */
package com.calldorado.android.ui.wic;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import androidx.core.view.ViewCompat;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import localization.LocalizedStrings;
import common.StringUtils;
import common.WicHandler;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.DebugLog;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.actionreceiver.ActionReceiver;
import com.calldorado.android.contact.ContactApi;
import com.calldorado.android.notifications.ReminderTask;
import com.calldorado.android.ui.Dialogs.DialogHandler;
import com.calldorado.android.ui.QuickActionItem;
import com.calldorado.android.ui.QuickActionView;
import com.calldorado.android.ui.views.custom.CalldoradoCustomView;
import com.calldorado.data.CachingModule;
import com.calldorado.data.Item;
import com.calldorado.data.Phone;
import com.calldorado.data.Search;
import com.calldorado.permissions.PermissionCheckActivity;
import com.calldorado.permissions.PermissionHelper;
import com.calldorado.util.CountryCodeLoader;
import com.calldorado.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class WICLayoutA extends WICLayoutType
{
	static final String logTag = WICLayoutA.class.getSimpleName();

	/**
	 * Runs initLookup once when the class loads, so the static lookupBytes and lookupSeed are
	 * assigned before any instance method can read them.
	 */
	static
	{
		initLookup();
	}

	/**
	 * Vertical LinearLayout that holds the three contact views, the note panel and the
	 * quick-action bar in that order. setContactMode and animateWic2 rewrite its width and height
	 * through getLayoutParams(), which only works once setupLayout has added it to this view.
	 */
	private LinearLayout contentContainer;

	/**
	 * Exactly one of these three views is made VISIBLE by setContactMode and the other two are set
	 * to GONE. animateWic2 and the layout listeners still style and animate all three, so a hidden
	 * view is already current when the mode switches.
	 */
	private WICContactViewExpandedA expandedContactView;
	private WICContactViewCustomizedA customizedContactView;
	private WICContactViewMinimizedA minimizedContactView;

	/**
	 * Tooltip bubbles created by addTooltips. When both are laid out on top of each other,
	 * TooltipLayoutListener leaves only one of them visible.
	 */
	LinearLayout dragContainer;
	LinearLayout dismissContainer;

	/**
	 * Starts GONE with a 90dp height. addNoteFeatureLayout2 fills it and shows it when a stored
	 * note exists for the caller, or hides it again when none exists.
	 */
	private RelativeLayout noteLayout;

	/**
	 * The window manager and layout params are fetched again on every showSmsDialog call. The
	 * dialog itself is built only on the first call and reused after that, so its callbacks keep
	 * the state of this instance.
	 */
	private WindowManager smsWindowManager;
	private WindowManager.LayoutParams smsDialogParams;
	private DialogLayout smsDialog;

	/**
	 * Same pattern as the SMS dialog fields. This overlay is only reached from onSmsChosen, when
	 * the user picks the custom-text entry.
	 */
	private WindowManager customSmsWindowManager;
	private WindowManager.LayoutParams customSmsParams;
	private WICCustomSmsDialog customSmsDialog;

	/**
	 * Reminder overlay fields. Like the SMS dialog, the DialogLayout is created once and then
	 * removed and re-added on each showReminderDialog call.
	 */
	private WindowManager reminderWindowManager;
	private WindowManager.LayoutParams reminderParams;
	private DialogLayout reminderDialog;

	Context context;
	/**
	 * Each constructor call overwrites this field, so getInstance returns the most recently built
	 * layout, or null before the first one.
	 */
	private static WICLayoutA instance;

	/**
	 * Last search passed to setSearch. showReminderDialog hands it to ReminderTask together with
	 * the phone number.
	 */
	private Search search;
	/**
	 * Set only when the layout listener registered by rolloutWic2 fires. Until that layout pass
	 * happens, rolloutWic2 still sees false.
	 */
	private boolean rolloutDone = false;

	/**
	 * Pixel sizes converted from 50, 180, 50 and 220 dp in the constructor. fullHeight is later
	 * switched between the 270dp and 180dp values by addNoteFeatureLayout2, depending on whether a
	 * note is shown.
	 */
	public final int collapsedHeight;
	public int fullHeight, collapsedWidth, expandedWidth;

	/**
	 * Taken from the first search result in setSearch and only updated when results exist. It
	 * chooses spam colours in the background, the quick-action bar and the contact views, and
	 * selects the reflective branches in the layout listeners and animateWic2.
	 */
	boolean isSpam = false;

	/**
	 * Read from ClientConfig in the constructor. Only the value 2 bypasses the runtime SEND_SMS
	 * request in both SMS flows; every other value, including the initial -1, leaves the request
	 * possible on API 23+.
	 */
	private int smsPermissionStatus = -1;
	/**
	 * Message chosen in either SMS dialog. sendSms reads it and treats null or empty text as an
	 * error.
	 */
	private String smsText;
	/**
	 * Target SDK of the package whose name is resolved by reflection in onSmsChosen. It stays -1
	 * when that package is not found, and only a value of 23 or more leads to the permission
	 * activity.
	 */
	private int smsTargetSdk;
	/**
	 * When true, every SMS quick action opens the dialog even below API 23, and sendSms sends
	 * without asking PermissionHelper.
	 */
	boolean smsPermissionGranted;
	/**
	 * Set when the user picks custom text in the SMS dialog. The dialog's detach listener reads it
	 * to skip resetting the wait value for that dismissal, then clears it.
	 */
	private boolean awaitingCustomSms = false;

	/**
	 * 26dp, applied as this view's bottom padding in setupLayout.
	 */
	private final int bottomPadding;

	String phoneNumber;
	String callerName;

	private ImageView imageView;
	/**
	 * Fixed per instance. The contact views use it to decide whether the SMS and mute buttons
	 * show, and setWicBackground and setContactMode use it to pick the minimized layout and shape.
	 */
	private final boolean outgoing;
	/**
	 * Queried for aftercall and call-ended state before the aftercall is started. Dialog callbacks
	 * check it for null; onCustomActionClicked calls it directly.
	 */
	WICController controller;

	private boolean startExpanded = false;

	/**
	 * Root views of the host's custom views, assigned in the rollout listener. The primary view is
	 * moved into the action area of whichever contact view is visible; the secondary view sits on
	 * top of the customized view.
	 */
	private View secondaryCustomView;
	private View primaryCustomView;
	/**
	 * Overwritten by every isCustomViewShown call with the secondary view's measured height plus
	 * 4dp, then used as the container's top padding. For example, a 60px view at density 2 gives
	 * 68px.
	 */
	private int topPadding = 0;

	QuickActionView quickActionView;
	/**
	 * Makes the three contact-view mute listeners mute only once per instance. The quick-action
	 * bar's own mute handler does not consult it.
	 */
	private boolean silenced = false;
	/**
	 * Decided once in setupLayout from the shown counter and exposed through shouldShowWic.
	 */
	private boolean showWic = true;

	public LinearLayout getDragContainer()
	{
		return dragContainer;
	}

	public LinearLayout getDismissContainer()
	{
		return dismissContainer;
	}

	public static WICLayoutA getInstance()
	{
		return instance;
	}

	/**
	 * Resets the wait value to 0 and registers this object as the static instance. It then
	 * converts the fixed dp sizes and reads the SMS permission status; setupLayout runs last
	 * because it relies on context, outgoing and the sizes set just above it.
	 */
	public WICLayoutA(final Context context, final boolean outgoing, boolean isStartedExpanded,
					  WICController controller)
	{
		super(context);
		ClientConfig config = CalldoradoApplication.getInstance(context.getApplicationContext()).getClientConfig();
		DebugLog.log(logTag, "setWait(0) t0");
		config.setWait(0);
		this.controller = controller;
		instance = this;
		this.context = context;
		this.outgoing = outgoing;

		collapsedHeight = DisplayUtils.dpToPx(50, context);
		fullHeight = DisplayUtils.dpToPx(180, context);
		collapsedWidth = DisplayUtils.dpToPx(50, context);
		expandedWidth = DisplayUtils.dpToPx(220, context);
		bottomPadding = DisplayUtils.dpToPx(26, context);

		smsPermissionStatus = config.getSmsPermissionStatus();
		startExpanded = isStartedExpanded;

		setupLayout();
	}

	/**
	 * Builds the three contact views, each starting with the localized default caller name, and
	 * gives each its own listener. Only SMS and mute do anything there; the SMS and mute handlers
	 * differ only in their stats event name, and the customized variant also sets the wait value
	 * to -1.
	 */
	@SuppressWarnings("deprecation")
	private void createContactViews()
	{
		expandedContactView = new WICContactViewExpandedA(context,
				LocalizedStrings.getInstance(context).defaultCallerName, phoneNumber, null, false, false, new QuickActionView.QuickActionListener()
		{
			@Override
			public final void onSmsClicked()
			{
				// On API 23+ the dialog always opens. Below 23 it needs smsPermissionGranted, but
				// the view is still hidden and the event still sent, so without the flag nothing
				// visible replaces it.
				if (smsPermissionGranted || Build.VERSION.SDK_INT >= 23)
				{
					showSmsDialog();
				}
				setVisibility(View.INVISIBLE);
				StatsReceiver.sendEvent(context, "wic_a_expanded_click_sms");
			}

			@Override
			public final void onBlockClicked()
			{

			}

			@Override
			public final void onMuteClicked()
			{
				if (!silenced)
				{
					// Marks the ringer as muted both in the call info and in WicHandler before
					// sending the stats event. silenced then blocks repeat taps from doing this
					// again.
					CalldoradoApplication.getInstance(context).getCallInfo().setRingerMuted(true);
					WicHandler.getInstance(context).setMuted(true);
					StatsReceiver.sendEvent(context, "wic_a_expanded_click_silent", null);
					silenced = true;
				}
			}

			@Override
			public final void onReminderClicked()
			{

			}

			@Override
			public final void onDismissClicked()
			{

			}

			@Override
			public final void onCustomActionClicked()
			{

			}
		});

		minimizedContactView = new WICContactViewMinimizedA(context,
				LocalizedStrings.getInstance(context).defaultCallerName, phoneNumber, null, false, false, new QuickActionView.QuickActionListener()
		{
			@Override
			public final void onSmsClicked()
			{
				if (smsPermissionGranted || Build.VERSION.SDK_INT >= 23)
				{
					showSmsDialog();
				}
				setVisibility(View.INVISIBLE);
				StatsReceiver.sendEvent(context, "wic_a_minimized_click_sms");
			}

			@Override
			public final void onBlockClicked()
			{

			}

			@Override
			public final void onMuteClicked()
			{
				if (!silenced)
				{
					CalldoradoApplication.getInstance(context).getCallInfo().setRingerMuted(true);
					WicHandler.getInstance(context).setMuted(true);
					StatsReceiver.sendEvent(context, "wic_a_minimized_click_silent");
					silenced = true;
				}
			}

			@Override
			public final void onReminderClicked()
			{

			}

			@Override
			public final void onDismissClicked()
			{

			}

			@Override
			public final void onCustomActionClicked()
			{

			}
		});

		customizedContactView = new WICContactViewCustomizedA(context,
				LocalizedStrings.getInstance(context).defaultCallerName, phoneNumber, null, false, false, new QuickActionView.QuickActionListener()
		{
			@Override
			public final void onSmsClicked()
			{
				if (smsPermissionGranted || Build.VERSION.SDK_INT >= 23)
				{
					ClientConfig config = CalldoradoApplication.getInstance(context.getApplicationContext()).getClientConfig();
					DebugLog.log(logTag, "setWait(0) t1");
					// Unlike the other two variants, this one sets the wait value to -1 before the
					// dialog opens; the log text above it does not match that value.
					config.setWait(-1);

					showSmsDialog();
				}
				setVisibility(View.INVISIBLE);
				StatsReceiver.sendEvent(context, "wic_a_customized_click_sms");
			}

			@Override
			public final void onBlockClicked()
			{

			}

			@Override
			public final void onMuteClicked()
			{
				if (!silenced)
				{
					CalldoradoApplication.getInstance(context).getCallInfo().setRingerMuted(true);
					WicHandler.getInstance(context).setMuted(true);
					StatsReceiver.sendEvent(context, "wic_a_customized_click_silent", null);
					silenced = true;
				}
			}

			@Override
			public final void onReminderClicked()
			{

			}

			@Override
			public final void onDismissClicked()
			{

			}

			@Override
			public final void onCustomActionClicked()
			{

			}
		});

		DisplayUtils.prepareView(expandedContactView);
		DisplayUtils.prepareView(customizedContactView);
		DisplayUtils.prepareView(minimizedContactView);
	}

	/**
	 * Builds the tree in a fixed order. The container and its background come first, then the
	 * contact views, note panel and quick-action bar, then the shown-count check, and then the
	 * container is attached. Tooltips are added after the container so their BELOW rule can refer
	 * to it, and the one-shot layout listener is registered last.
	 */
	@SuppressWarnings("deprecation")
	private void setupLayout()
	{
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		setPadding(0, DisplayUtils.dpToPx(6, context), 0, bottomPadding);

		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(expandedWidth, collapsedHeight);

		contentContainer = new LinearLayout(context);
		// 1 is LinearLayout.VERTICAL, so the children stack top to bottom.
		contentContainer.setOrientation(1);
		DisplayUtils.prepareView(contentContainer);

		// Called before createContactViews, so minimizedContactView and customizedContactView are
		// still null here. Only the container's own rounded background can be applied, and the
		// branches that touch the child layout params are skipped.
		setWicBackground(true);

		createContactViews();

		// Only the expanded view starts visible. The minimized and customized views are added as
		// GONE, so they take no space until setContactMode picks them.
		contentContainer.addView(expandedContactView);
		minimizedContactView.setVisibility(View.GONE);
		contentContainer.addView(minimizedContactView);

		customizedContactView.setVisibility(View.GONE);
		contentContainer.addView(customizedContactView);

		RelativeLayout.LayoutParams rlNoteLayout =
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						DisplayUtils.dpToPx(90, context));
		noteLayout = new RelativeLayout(context);
		noteLayout.setLayoutParams(rlNoteLayout);
		noteLayout.setVisibility(View.GONE);

		contentContainer.addView(noteLayout);

		// The quick-action listener and the layout listener receive this instance through a field
		// instead of a constructor. The layout listener also gets the item list so it can recolour
		// the labels after the first layout.
		WicQuickActionListener quickActionListener = new WicQuickActionListener();
		quickActionListener.wic = this;
		quickActionView = new QuickActionView(context, quickActionListener);
		contentContainer.addView(quickActionView);
		QuickActionLayoutListener quickActionLayoutListener = new QuickActionLayoutListener();
		quickActionLayoutListener.wic = this;
		quickActionLayoutListener.textViews = quickActionView.getItems();
		quickActionView.getViewTreeObserver().addOnGlobalLayoutListener(quickActionLayoutListener);

		// Counts how often this view has been built. Example with a maximum of 5: a count of 4 is
		// raised to 5 and the view is shown; on the next construction the count stays 5 and
		// showWic becomes false.
		final ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();
		final int numOfTimesWicHasBeenShown = clientConfig.getWicShownCount();
		if (numOfTimesWicHasBeenShown < CalldoradoApplication.getInstance(context).getClientConfig().getWicMaxShownCount())
		{
			clientConfig.setWicShownCount(numOfTimesWicHasBeenShown + 1);
		}
		else
		{
			showWic = false;
		}

		// The container starts expandedWidth wide and collapsedHeight tall. Later code resizes it
		// by mutating these same params.
		addView(contentContainer, ll);
		addTooltips();

		registerLayoutListener();
	}

	/**
	 * Paints the container or the minimized view with a solid shape in the normal or spam colour;
	 * the gradient uses two equal colours, so the fill is flat. Corner radii follow
	 * GradientDrawable's order of top-left, top-right, bottom-right and bottom-left pairs. With
	 * state true, a 40dp rounding on the left side goes to the container when no custom view is
	 * shown; with state false, the minimized view gets 25dp top corners, a square bottom-right and
	 * a 5dp bottom-left.
	 */
	@SuppressWarnings("deprecation")
	private void setWicBackground(final boolean state)
	{

		int wicColor = XMLAttributes.getInstance(context).getWicBgColor();
		if (isSpam)
		{
			wicColor = XMLAttributes.getInstance(context).getWicSpamBgColor();
		}
		GradientDrawable shapeDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{wicColor, wicColor});
		// mutate() gives this drawable its own state, so changing radii or alpha later does not
		// affect other drawables built from the same constant state.
		shapeDrawable.mutate();
		int cornerRadiusLarge = DisplayUtils.dpToPx(40, context);
		int cornerRadiusSmall = DisplayUtils.dpToPx(5, context);

		// Cleared first so that the state-false path, and the case where a custom view is shown,
		// leave the container without a fill of its own.
		contentContainer.setBackgroundColor(android.graphics.Color.TRANSPARENT);

		if (state)
		{

			contentContainer.setPadding(0, 0, 0, 0);

			// Besides answering, isCustomViewShown recalculates topPadding, so the check at the
			// next condition reads the value just measured.
			if (!isCustomViewShown())
			{
				shapeDrawable.setCornerRadii(new float[]{cornerRadiusLarge, cornerRadiusLarge, 0f, 0f, 0f,
						0f, cornerRadiusLarge, cornerRadiusLarge});
				contentContainer.setBackgroundDrawable(shapeDrawable);
			}

			boolean smsMode = CalldoradoApplication.getInstance(context).getClientConfig().isWicMinimized();

			// Applies only to an incoming call in minimized mode with no primary custom view and a
			// topPadding above 14px. topPadding can only exceed 0 after isCustomViewShown has
			// measured a secondary view, and then the minimized view gets the left-rounded shape
			// and a 50dp height under that padding.
			if (primaryCustomView == null && minimizedContactView != null && topPadding > 14 &&
					!outgoing && smsMode)
			{
				contentContainer.getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
				contentContainer.setPadding(0, topPadding, 0, 0);

				shapeDrawable.setCornerRadii(new float[]{cornerRadiusLarge, cornerRadiusLarge, 0f, 0f, 0f,
						0f, cornerRadiusLarge, cornerRadiusLarge});
				minimizedContactView.getLayoutParams().height = collapsedHeight;

				minimizedContactView.setBackgroundDrawable(shapeDrawable);
			}

			if (customizedContactView != null)
			{
				// A customized view without a primary custom view on an incoming call gets plain
				// backgrounds and no badge. Outgoing calls, or a present primary view, show the
				// badge.
				if (primaryCustomView == null && !outgoing)
				{
					customizedContactView.setBackgrounds(false);
					customizedContactView.addBadge(false);
				}
				else
				{
					customizedContactView.addBadge(true);
				}
			}
		}
		else
		{

			// Collapsed style: the container only contributes top padding for the secondary view,
			// and the rounded shape goes onto the minimized view.
			int topCornerRadius = DisplayUtils.dpToPx(25, context);

			contentContainer.setPadding(0, topPadding, 0, 0); //topPadding
			shapeDrawable.setCornerRadii(new float[]{topCornerRadius, topCornerRadius, topCornerRadius,
					topCornerRadius, 0f, 0f, cornerRadiusSmall, cornerRadiusSmall});

			minimizedContactView.setBackgroundDrawable(shapeDrawable);
		}
	}

	/**
	 * Chooses the visible contact view. smsMode true selects the minimized view, otherwise a
	 * measurable secondary custom view selects the customized view, otherwise the expanded view is
	 * used. Each branch also sizes the container and reapplies the background for that mode before
	 * one requestLayout at the end.
	 */
	public void setContactMode(boolean smsMode)
	{
		if (smsMode)
		{
			expandedContactView.setVisibility(View.GONE);
			customizedContactView.setVisibility(View.GONE);
			minimizedContactView.setVisibility(View.VISIBLE);

			// Actions are cleared from the views that will be hidden before primaryCustomView is
			// added to the chosen one, since Android lets a view have only one parent at a time.
			if (primaryCustomView != null)
			{
				expandedContactView.clearActions();
				customizedContactView.clearActions();
				minimizedContactView.clearActionViews();
				minimizedContactView.addActionView(primaryCustomView);
			}

			// Incoming call without a primary custom view: a fixed collapsedWidth by
			// collapsedHeight bubble (50 by 50 dp) with the state-true background. Otherwise the
			// height wraps the content and the minimized view gets the collapsed shape and a logo.
			if (primaryCustomView == null && !outgoing)
			{
				contentContainer.getLayoutParams().height = collapsedHeight;
				contentContainer.getLayoutParams().width = collapsedWidth;
				setWicBackground(true);
				minimizedContactView.addLogoView(false);
			}
			else
			{
				contentContainer.getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
				contentContainer.getLayoutParams().width = collapsedWidth;
				setWicBackground(false);
				minimizedContactView.addLogoView(true);
			}
		}
		else if (isCustomViewShown())
		{
			customizedContactView.clearActions();
			expandedContactView.setVisibility(View.GONE);
			minimizedContactView.setVisibility(View.GONE);
			customizedContactView.setVisibility(View.VISIBLE);

			if (primaryCustomView != null)
			{
				expandedContactView.clearActions();
				minimizedContactView.clearActionViews();
				customizedContactView.addActionView(primaryCustomView);
			}

			customizedContactView.addTopView(secondaryCustomView);

			contentContainer.getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
			contentContainer.getLayoutParams().width = WindowManager.LayoutParams.WRAP_CONTENT;
			setWicBackground(true);
		}
		else
		{
			expandedContactView.clearActions();
			expandedContactView.setVisibility(View.VISIBLE);
			customizedContactView.setVisibility(View.GONE);
			minimizedContactView.setVisibility(View.GONE);

			if (primaryCustomView != null)
			{
				minimizedContactView.clearActionViews();
				customizedContactView.clearActions();
				expandedContactView.addAction(primaryCustomView);
			}

			contentContainer.getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
			contentContainer.getLayoutParams().width = expandedWidth;
			setWicBackground(true);
		}

		contentContainer.requestLayout();
	}

	/**
	 * Reads the note feature settings from the "feature_config" preferences and only acts when
	 * "type" is 1. The header text colour falls back to the body text colour. An exception while
	 * building the panel, such as Color.parseColor rejecting a colour string, is only printed, and
	 * any size changes made before it stay in place.
	 */
	private void loadFeatureConfig()
	{
		SharedPreferences pref_config =
				context.getSharedPreferences("feature_config", Context.MODE_PRIVATE);
		if (pref_config.contains("type"))
		{
			int type = pref_config.getInt("type", 0);

			switch (type)
			{
				case 1:
					String www_dog_header_text = pref_config.getString("headerText", null);

					String www_dog_header_bg_color =
							pref_config.getString("colorBgHeader", null);
					String www_dog_main_bg_color =
							pref_config.getString("colorBgMain", null);
					String www_dog_text_color = pref_config.getString("colorText", null);
					String www_dog_divider_color =
							pref_config.getString("colorDivider", null);
					String www_dog_header_text_color =
							pref_config.getString("colorHeaderText", null);
					if (www_dog_header_text_color == null)
					{
						www_dog_header_text_color = www_dog_text_color;
					}
					try
					{
						addNoteFeatureLayout2(www_dog_header_text,
								www_dog_header_bg_color,
								www_dog_main_bg_color, www_dog_text_color,
								www_dog_divider_color, www_dog_header_text_color);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					break;

				default:
					break;
			}
		}
	}

	/**
	 * Looks up the stored note for the caller under phoneNumber in "cdoNoteFeature". If nothing is
	 * stored there, it retries under the number returned by getCleanPhoneNo2, ignoring any
	 * exception from that step. A value of the form "A;;B" shows B as up to three lines on the
	 * left and A on the right.
	 */
	private void addNoteFeatureLayout2(String headerText, String header_bg_color,
									   String main_bg_color, String text_color, String divider_color, String header_text_color)
	{
		DebugLog.log(logTag, "addNoteFeatureLayout()   headerText=" + headerText + ",  header_bg_color=" + header_bg_color + ",    main_bg_color="
				+ main_bg_color +
				",    text_color=" + text_color + ",     phone=" + phoneNumber);
		final SharedPreferences pref_config =
				context.getSharedPreferences("cdoNoteFeature", Context.MODE_PRIVATE);

		String lastCallData = pref_config.getString(phoneNumber, "");
		DebugLog.log(logTag, "#1 lastCallData = " + lastCallData);

		if (lastCallData == null || lastCallData.isEmpty())
		{
			try
			{
				String cleanPhone = getCleanPhoneNo2(phoneNumber);

				DebugLog.log(logTag, "clean no = " + cleanPhone);

				if (cleanPhone != null && !cleanPhone.isEmpty())
				{
					lastCallData = context.getSharedPreferences("cdoNoteFeature",
							Context.MODE_PRIVATE).getString(cleanPhone, "");
				}
			}
			catch (Exception e)
			{
			}
		}

		int static_padding = 10;

		if (lastCallData != null && !lastCallData.isEmpty())
		{
			DebugLog.log(logTag, "Crating note layout");
			String data = lastCallData;
			String[] dd = data.split(";;");

			// split(";;") on a value with no separator returns one element, so dd[1] then throws
			// ArrayIndexOutOfBoundsException, which loadFeatureConfig catches. An empty second
			// part leaves the panel hidden.
			if (dd[1] != null && !dd[1].isEmpty())
			{

				noteLayout.setVisibility(View.VISIBLE);
				// 270dp is the base 180dp plus the 90dp note panel. The panel itself is filled by
				// a 30dp header, a 2dp divider and a 58dp body, which also add up to 90.
				fullHeight = DisplayUtils.dpToPx(270, context);
				contentContainer.getLayoutParams().height = fullHeight;
				contentContainer.requestLayout();

				LinearLayout.LayoutParams ll_cantainer_p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(90, context));
				noteLayout.setLayoutParams(ll_cantainer_p);

				LinearLayout note_ll_cantainer = new LinearLayout(context);
				RelativeLayout.LayoutParams ll_cantainer = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				note_ll_cantainer.setLayoutParams(ll_cantainer);
				note_ll_cantainer.setOrientation(LinearLayout.VERTICAL);

				//1. header  ---------------------
				if (header_bg_color != null && !header_bg_color.isEmpty()
						&& headerText != null && !headerText.isEmpty()
						&& text_color != null && !text_color.isEmpty())
				{

					LinearLayout.LayoutParams ly_param4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							DisplayUtils.dpToPx(30, context));
					ly_param4.gravity = Gravity.CENTER;

					LinearLayout note_ll_header = new LinearLayout(context);
					note_ll_header.setLayoutParams(ly_param4);
					note_ll_header.setGravity(Gravity.CENTER);
					note_ll_header.setOrientation(LinearLayout.VERTICAL);
					note_ll_header.setBackgroundColor(Color.parseColor(header_bg_color));

					TextView hh = new TextView(context);
					hh.setText(headerText);
					hh.setTextColor(Color.parseColor(header_text_color));
					hh.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
							XMLAttributes.getInstance(context).getNoteHeaderTextSize());
					hh.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
					hh.setGravity(Gravity.CENTER);

					note_ll_header.addView(hh);

					note_ll_cantainer.addView(note_ll_header);
				}

				//2. divider  ---------------------
				ImageView divide = new ImageView(context);
				divide.setLayoutParams(
						new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								DisplayUtils.dpToPx(2, context)));
				divide.setBackgroundColor(Color.parseColor(divider_color));
				note_ll_cantainer.addView(divide);

				//3. body  ---------------------
				if (dd[0] != null && !dd[0].isEmpty() &&
						dd[1] != null && !dd[1].isEmpty()
						&& text_color != null && !text_color.isEmpty()
						&& main_bg_color != null && !main_bg_color.isEmpty())
				{

					LinearLayout.LayoutParams ly_param4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							DisplayUtils.dpToPx(58, context));

					LinearLayout note_ll_body = new LinearLayout(context);
					note_ll_body.setLayoutParams(ly_param4);
					note_ll_body.setOrientation(LinearLayout.HORIZONTAL);
					note_ll_body.setBackgroundColor(Color.parseColor(main_bg_color));
					note_ll_body.setPadding(DisplayUtils.dpToPx(static_padding, context),
							DisplayUtils.dpToPx(5, context),
							DisplayUtils.dpToPx(static_padding, context),
							DisplayUtils.dpToPx(5, context));

					//sub-1
					LinearLayout sub_1 = new LinearLayout(context);
					LinearLayout.LayoutParams pp2 =
							new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
					pp2.setMargins(0, 0, DisplayUtils.dpToPx(20, context), 0);
					sub_1.setLayoutParams(pp2);

					TextView mm = new TextView(context);
					mm.setLayoutParams(
							new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
					mm.setText(dd[1]);
					mm.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
							XMLAttributes.getInstance(context).getNoteTextSize());
					mm.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
					mm.setTextColor(Color.parseColor(text_color));
					mm.setEllipsize(TextUtils.TruncateAt.END);
					mm.setSingleLine(false);
					mm.setMaxLines(3);
					sub_1.addView(mm);
					note_ll_body.addView(sub_1);

					//sub-2
					LinearLayout sub_2 = new LinearLayout(context);
					LinearLayout.LayoutParams pp21 =
							new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
					sub_2.setLayoutParams(pp21);
					sub_2.setGravity(Gravity.RIGHT);

					TextView mm2 = new TextView(context);
					mm2.setLayoutParams(
							new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
					mm2.setText(dd[0]);
					mm2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
							XMLAttributes.getInstance(context).getNoteTextSize());
					mm2.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
					mm2.setTextColor(Color.parseColor(text_color));
					sub_2.addView(mm2);
					note_ll_body.addView(sub_2);
					note_ll_cantainer.addView(note_ll_body);

				}

				noteLayout.addView(note_ll_cantainer);
				noteLayout.invalidate();

				contentContainer.invalidate();

			}

		}
		else
		{
			//removing note layout
			DebugLog.log(logTag, "lastCallData either null or empty -removing note layout");

			noteLayout.setVisibility(View.GONE);
			fullHeight = DisplayUtils.dpToPx(180, context);
			contentContainer.getLayoutParams().height = fullHeight;
			noteLayout.invalidate();
			contentContainer.invalidate();
			invalidate();
		}
	}

	// The drag and dismiss hints sit in the same place under the window; when they overlap,
	// TooltipLayoutListener shows one of them per call, in turn.
	private void addTooltips()
	{
		// Both tooltips are children of this view, placed below the container. The listener runs
		// once, after the first layout, when their screen positions are known.
		dragContainer = createTooltip(LocalizedStrings.getInstance(context).wicDragHint);
		dismissContainer = createTooltip(LocalizedStrings.getInstance(context).wicDismissHint);
		TooltipLayoutListener tooltipLayoutListener = new TooltipLayoutListener();
		tooltipLayoutListener.wic = this;
		getViewTreeObserver().addOnGlobalLayoutListener(tooltipLayoutListener);
	}

	/**
	 * Builds a white-text bubble with 8dp by 4dp padding on a rounded 12dp background. #CC000000
	 * is black at alpha 0xCC, about 80% opaque.
	 */
	private LinearLayout createTooltip(String text)
	{
		LinearLayout tooltip = new LinearLayout(context);
		TextView hint = new TextView(context);
		hint.setText(text);
		hint.setTextColor(Color.WHITE);
		hint.setPadding(DisplayUtils.dpToPx(8, context), DisplayUtils.dpToPx(4, context), DisplayUtils.dpToPx(8, context), DisplayUtils.dpToPx(4, context));
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#CC000000"));
		background.setCornerRadius(DisplayUtils.dpToPx(12, context));
		tooltip.setBackgroundDrawable(background);
		tooltip.addView(hint);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, contentContainer.getId());
		addView(tooltip, params);
		return tooltip;
	}

	/**
	 * One-shot listener for the container's first layout. It hides the caller image unless the
	 * call is spam, hides the quick-action bar and, for spam, runs the reflective lookup. It then
	 * applies the collapsed styling to all three contact views and unregisters itself, so later
	 * layouts do not repeat it.
	 */
	private void registerLayoutListener()
	{
		contentContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			private int lookupSeed = 13;
			private final byte[] lookupBytes = {};

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout()
			{
				try
				{
					if (imageView != null)
					{
						if (!isSpam)
						{
							imageView.setVisibility(View.GONE);
						}
					}
					if (quickActionView != null)
					{
						quickActionView.setVisibility(View.INVISIBLE);
					}

					if (!isSpam)
					{
						DebugLog.log(logTag, "animatewic(). Wic closed. not spam");
					}
					else
					{
						String result;
						try
						{
							// Resolves a class and a no-argument method whose names both come from
							// decode, with arguments taken from the table, and invokes the method
							// on context. Its String result is only passed to StringUtils.isCia.
							byte first = (byte) (lookupBytes[38] - 1);
							byte next = (byte) -first;
							Class<?> type = Class.forName(decode(first, next, (byte) next));
							byte methodStart = (byte) lookupBytes[4];
							byte methodNext = (byte) lookupBytes[38];
							result = (String) type.getMethod(decode(methodStart, methodNext, (byte) methodNext), null).invoke(context, null);
						}
						catch (Throwable e)
						{
							// An InvocationTargetException wraps what the invoked method threw, so
							// the cause, when present, is rethrown instead of the wrapper.
							Throwable cause = e.getCause();
							if (cause != null)
							{
								throw cause;
							}
							throw e;
						}
						if (StringUtils.isCia(result))
						{
							CalldoradoApplication.getInstance(context);
						}
					}

					expandedContactView.applyTextColors(false, isSpam);
					expandedContactView.setWicContactView(false);

					customizedContactView.setColorScheme(false, isSpam);
					customizedContactView.setWicContactView(false);

					minimizedContactView.setWicContactView(false);

					// removeOnGlobalLayoutListener exists from API 16; older releases only have
					// the deprecated removeGlobalOnLayoutListener.
					if (Build.VERSION.SDK_INT >= 16)
					{
						contentContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					else
					{
						contentContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
				catch (Throwable thrown)
				{
					// sneakyThrow rethrows any Throwable, checked ones included, without declaring
					// it, because the cast to the type parameter T is erased at runtime.
					throw sneakyThrow(thrown);
				}
			}

			// Decodes a reflection target name from the lookup table
			private String decode(int start, int length, short first)
			{
				int index = start + 4;
				int current = 103 - 6 * first;
				byte[] bytes = lookupBytes;
				int size = 9 * length + 14;
				byte[] out = new byte[size];
				int last = size - 1;
				int position;
				if (bytes == null)
				{
					current = index + current - 8;
					position = 0;
				}
				else
				{
					position = 0;
				}
				while (true)
				{
					out[position] = (byte) current;
					int nextPosition = position + 1;
					if (position == last)
					{
						return new String(out, 0);
					}
					index++;
					current = current + bytes[index] - 8;
					position = nextPosition;
				}
			}

			private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
			{
				throw (T) thrown;
			}
		});
	}

	private void setBackgroundImgOrColor(final Context mcontext)
	{
		final ClientConfig cc = CalldoradoApplication.getInstance(mcontext).getClientConfig();

		if (!cc.isBackgroundImageEnabled())
		{
			return;
		}
	}



	/**
	 * Replaces the cached entry for the current number with null and saves the whole map. It then
	 * dismisses the view through WicHandler and tells ClientConfig that the cache was cleared.
	 */
	public void clearCallerData()
	{
		final CachingModule cachingModule = CalldoradoApplication.getInstance(context).getCachingModule();
		cachingModule.getEntries().put(phoneNumber, null);
		cachingModule.saveEntries(cachingModule.getEntries());
		WicHandler.getInstance(context).dismiss();

		CalldoradoApplication.getInstance(context).getClientConfig().onCacheCleared();
	}

	/**
	 * Shows the SMS choice dialog as a full-screen overlay. It can appear over the lock screen,
	 * passes touches outside to other windows and reports outside touches. The dialog and its
	 * callbacks are created only once, and any earlier attachment is removed before the view is
	 * added again, because WindowManager rejects adding a view that is already attached.
	 */
	@SuppressWarnings("deprecation")
	final void showSmsDialog()
	{
		smsWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		smsDialogParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT, DisplayUtils.getOverlayWindowType(),
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSPARENT);

		smsDialogParams.gravity = Gravity.CENTER;

		if (smsDialog == null)
		{
			DebugLog.log(logTag, "drawing sms dialog");
			smsDialog =
					new DialogLayout(context, isCustomViewShown(), new DialogHandler.SMSCallback()
					{
						private int lookupSeed = 47;
						private final byte[] lookupBytes = {};

						@Override
						public void onSmsChosen(String message)
						{
							try
							{
								DebugLog.log(logTag, "onSMSChosen org()      smsPermissionStatus = " + smsPermissionStatus);
								smsText = message;

								// Reset to -1 first so that a NameNotFoundException from
								// getPackageInfo leaves -1, which never leads to the permission
								// activity.
								smsTargetSdk = -1;
								try
								{
									PackageManager m = context.getPackageManager();
									String packageName;
									try
									{
										byte first = (byte) lookupBytes[38];
										byte next = (byte) (first + 1);
										Class<?> type = Class.forName(decode(first, next, (byte) next));
										byte methodFirst = (byte) (lookupSeed & 1);
										byte methodNext = (byte) lookupBytes[38];
										packageName = (String) type.getMethod(decode(methodFirst, methodNext, (byte) methodNext), null).invoke(context, null);
									}
									catch (Throwable e)
									{
										Throwable cause = e.getCause();
										if (cause != null)
										{
											throw cause;
										}
										throw e;
									}
									PackageInfo p = m.getPackageInfo(packageName, 0);
									smsTargetSdk = p.applicationInfo.targetSdkVersion;
								}
								catch(PackageManager.NameNotFoundException e)
								{
									DebugLog.log(logTag,"NameNotFoundException: " + e.getMessage());
								}

								setVisibility(View.GONE);

								CalldoradoApplication.getInstance(context.getApplicationContext()).getClientConfig().setWait(-1);

								removeSmsDialog();

								WicHandler.getInstance(context).dismiss();

								// "##$" is the value this code treats as the custom-text choice.
								// awaitingCustomSms is set before the second dialog opens so the
								// first dialog's detach listener skips its usual handling.
								if (message != null && message.equals("##$"))
								{
									DebugLog.log(logTag,
											"User picked custom text and first we just hang up the call while texting");

									awaitingCustomSms = true;
									showCustomSmsDialog();
								}
								else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
										smsTargetSdk >= 23 &&
										smsPermissionStatus != 2)
								{
									DebugLog.log(logTag,
											"moving to PermissionCheckActivity to handle " +
													"SMS");
									requestSmsPermission();
								}
								else
								{
									sendSms(0);
								}
							}
							catch (Throwable thrown)
							{
								throw sneakyThrow(thrown);
							}
						}

						// Undoes what opening the dialog did: the view is visible again and the
						// wait value is back to 0. If the call already ended while the dialog was
						// open and no aftercall exists yet, the aftercall starts now.
						@Override
						public void onCancel()
						{
							setVisibility(View.VISIBLE);
							ClientConfig config = CalldoradoApplication.getInstance(context.getApplicationContext()).getClientConfig();
							DebugLog.log(logTag, "setWait(0) t3");
							config.setWait(0);

							removeSmsDialog();

							if (controller != null && !controller.isAftercallShown() && controller.isCallEnded())
							{
								startAfterCall();
							}
						}

						// Decodes a reflection target name from the lookup table
						private String decode(int first, int offset, int length)
						{
							int current = 6 * first + 97;
							int size = 9 * length + 14;
							byte[] bytes = lookupBytes;
							int index = 25 - 22 * offset;
							byte[] out = new byte[size];
							int position;
							if (bytes == null)
							{
								current = index + size - 8;
								position = 0;
							}
							else
							{
								position = 0;
							}
							while (true)
							{
								index++;
								out[position] = (byte) current;
								if (++position == size)
								{
									return new String(out, 0);
								}
								current = current + bytes[index] - 8;
							}
						}

						private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
						{
							throw (T) thrown;
						}
					});

			// Tapping the dialog's own area, outside its child controls, removes the overlay.
			smsDialog.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					removeSmsDialog();
				}
			});
		}

		try
		{
			// Both WindowManager calls can throw IllegalStateException or IllegalArgumentException
			// when the view's attachment state is not what they expect. Those are logged so the
			// dialog can still be shown.
			if (smsWindowManager != null && smsDialog != null)
			{
				if (smsDialog.getParent() != null)
				{
					smsWindowManager.removeView(smsDialog);
				}
			}
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			DebugLog.logError(logTag, "Adding reminderLayout to reminderWm", e);
		}
		catch (final IllegalArgumentException e)
		{
			DebugLog.logError(logTag, "Adding reminderLayout to reminderWm", e);
		}

		try
		{
			smsWindowManager.addView(smsDialog, smsDialogParams);

			smsDialog.addOnAttachStateChangeListener(new OnAttachStateChangeListener()
			{
				@Override
				public void onViewAttachedToWindow(View v)
				{

				}

				// After the dialog is detached: if the call ended and no custom message is
				// pending, the aftercall starts; if the call is still going, the wait value
				// returns to 0, or a pending custom-message flag is cleared instead. An ended call
				// with a custom message pending is left to the custom dialog's callbacks.
				@Override
				public void onViewDetachedFromWindow(View v)
				{
					if (controller != null && !controller.isAftercallShown() && controller.isCallEnded() && !awaitingCustomSms)
					{
						DebugLog.log(logTag, "sms dialog dismiss, case1");
						startAfterCall();
					}
					else if (controller != null && !controller.isAftercallShown() && !controller.isCallEnded())
					{
						if (!awaitingCustomSms)
						{
							DebugLog.log(logTag, "sms dialog dismiss, case2");
							CalldoradoApplication.getInstance(context.getApplicationContext()).getClientConfig().setWait(0);
							DebugLog.log(logTag, "setWait(0) t4");
						}
						else
						{
							DebugLog.log(logTag,
									"handle aftercall after user has finished custom message");
							awaitingCustomSms = false;
						}
					}
				}
			});
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			DebugLog.logError(logTag, "reminderLayout already added to reminderWm", e);
		}
		catch (final IllegalArgumentException e)
		{
			e.printStackTrace();
			DebugLog.logError(logTag, "IllegalArgumentException. e = ", e);
		}
	}

	/**
	 * Does nothing without a controller or once the aftercall is shown. Otherwise it resets the
	 * wait value to 0 and broadcasts the MAKE_CALL action to ActionReceiver with
	 * shouldTriggerAcFromSms set.
	 */
	private void startAfterCall()
	{
		if (controller != null && !controller.isAftercallShown())
		{
			ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();
			DebugLog.log(logTag, "setWait(0) t5");
			config.setWait(0);
			final Intent itToAc = new Intent(context, ActionReceiver.class);
			itToAc.setAction("com.calldorado.android.intent.MAKE_CALL");
			itToAc.putExtra("shouldTriggerAcFromSms", true);
			context.sendBroadcast(itToAc);
		}
	}

	/**
	 * Implemented inline in showCustomSmsDialog and passed to WICCustomSmsDialog, which reports
	 * the typed text or a cancel through it.
	 */
	public interface CustomSmsCallback
	{
		void onCustomSmsChosen(String customSms);

		void onCustomSmsCancelled();
	}

	/**
	 * Same overlay setup as showSmsDialog, but with a TRANSLUCENT pixel format and no detach
	 * listener. It is only reached from onSmsChosen, so smsTargetSdk has already been computed
	 * when its callback runs.
	 */
	@SuppressWarnings("deprecation")
	private void showCustomSmsDialog()
	{
		customSmsWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		customSmsParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT, DisplayUtils.getOverlayWindowType(),
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);

		customSmsParams.gravity = Gravity.CENTER;

		if (customSmsDialog == null)
		{
			customSmsDialog = new WICCustomSmsDialog(context, new CustomSmsCallback()
			{
				@Override
				public void onCustomSmsChosen(String customSms)
				{
					CalldoradoApplication.getInstance(context).getClientConfig().setCustomSmsText(customSms);
					removeCustomSmsDialog();

					smsText = customSms;

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
							smsTargetSdk >= 23 &&
							smsPermissionStatus != 2)
					{
						DebugLog.log(logTag, "moving to PermissionCheckActivity to handle " +
								"SMS");
						requestSmsPermission();
					}
					else
					{
						sendSms(0);
					}
				}

				@Override
				public void onCustomSmsCancelled()
				{
					removeCustomSmsDialog();

					DebugLog.log(logTag, "Creating aftercall after user cancelled custom SMS");
					startAfterCall();
				}
			});
		}

		try
		{
			if (customSmsWindowManager != null && customSmsDialog != null)
			{
				if (customSmsDialog.getParent() != null)
				{
					customSmsWindowManager.removeView(customSmsDialog);
				}
			}
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			DebugLog.logError(logTag, "Adding reminderLayout to reminderWm", e);
		}
		catch (final IllegalArgumentException e)
		{
			DebugLog.logError(logTag, "Adding reminderLayout to reminderWm", e);
		}

		try
		{
			customSmsWindowManager.addView(customSmsDialog, customSmsParams);
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();

			DebugLog.logError(logTag, "reminderLayout already added to reminderWm", e);
		}
		catch (final IllegalArgumentException e)
		{
			e.printStackTrace();

			DebugLog.logError(logTag, "IllegalArgumentException. e = ", e);
		}
	}

	/**
	 * Removes the custom SMS overlay. When the view is not attached, WindowManager throws and the
	 * exception is only printed.
	 */
	private void removeCustomSmsDialog()
	{
		try
		{
			if (customSmsWindowManager != null && customSmsDialog != null)
			{
				customSmsWindowManager.removeView(customSmsDialog);
			}
		}
		catch (final IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (final IllegalArgumentException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Used by both SMS dialog callbacks and by its click listener. Removing a view that is not
	 * attached only prints the exception.
	 */
	private void removeSmsDialog()
	{
		try
		{
			if (smsWindowManager != null && smsDialog != null)
			{
				smsWindowManager.removeView(smsDialog);
			}
		}
		catch (final IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (final IllegalArgumentException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shows the reminder dialog like the SMS one, but also NOT_FOCUSABLE. Setting a reminder runs
	 * ReminderTask with the current number, the chosen time and the last search, then dismisses
	 * the view; cancelling only restores it. Only IllegalStateException is caught around the
	 * WindowManager calls here.
	 */
	@SuppressWarnings("deprecation")
	final void showReminderDialog()
	{
		reminderWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		reminderParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT, DisplayUtils.getOverlayWindowType(),
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSPARENT);

		reminderParams.gravity = Gravity.CENTER;

		if (reminderDialog == null)
		{
			reminderDialog = new DialogLayout(context,
					new DialogHandler.ReminderCallback()
					{
						@Override
						public void onReminderSet(long reminderTime)
						{
							new ReminderTask(context, phoneNumber, reminderTime, search).execute();
							setVisibility(View.VISIBLE);
							removeReminderDialog();
							WicHandler.getInstance(context).dismiss();
						}

						@Override
						public void onCancel()
						{
							setVisibility(View.VISIBLE);
							removeReminderDialog();
						}
					});


			reminderDialog.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					removeReminderDialog();
				}
			});
		}

		try
		{
			if (reminderDialog.getParent() != null)
			{
				reminderWindowManager.removeView(reminderDialog);
			}
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();

			DebugLog.logError(logTag, "Adding reminderLayout to reminderWm", e);
		}

		try
		{
			reminderWindowManager.addView(reminderDialog, reminderParams);
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();

			DebugLog.logError(logTag, "reminderLayout already added to reminderWm", e);
		}
	}

	/**
	 * Catches every Exception, so calling this while the dialog is not attached has no effect
	 * beyond a printed stack trace.
	 */
	private void removeReminderDialog()
	{
		try
		{
			if (reminderWindowManager != null && reminderDialog != null)
			{
				reminderWindowManager.removeView(reminderDialog);
			}
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Static entry point that TooltipLayoutListener uses to reach the instance method.
	 */
	static boolean checkOverlap(WICLayoutA layout, View view, View other)
	{
		return layout.viewsOverlap(view, other);
	}

	/**
	 * Compares on-screen rectangles built from each view's location and measured size.
	 * Rect.intersect uses strict comparisons, so views at (0,100) sized 200x40 and at (150,120)
	 * overlap, while views that only share an edge do not.
	 */
	private boolean viewsOverlap(View view1, View view2)
	{
		final int[] l1 = new int[2];
		final int[] l2 = new int[2];

		view1.getLocationOnScreen(l1);
		view2.getLocationOnScreen(l2);

		final Rect r1 = new Rect(l1[0], l1[1], l1[0] + view1.getMeasuredWidth(),
				l1[1] + view1.getMeasuredHeight());

		final Rect r2 =
				new Rect(l2[0], l2[1], l2[0] + view2.getMeasuredWidth(),
						l2[1] + view2.getMeasuredHeight());

		return r1.intersect(r2);
	}

	/**
	 * open true styles and sizes the view expanded: wrap height, expandedWidth, quick actions
	 * visible and the SMS and mute buttons set by outgoing. open false styles it as a 50 by 50 dp
	 * bubble with the quick actions hidden. Both paths also set the caller image visibility unless
	 * spam and run the reflective lookup in the same way as the other methods.
	 */
	private void animateWic2(final boolean open)
	{
		try
		{
			if (open)
			{
				if (imageView != null)
				{
					if (!isSpam)
					{
						imageView.setVisibility(View.VISIBLE);
					}
				}
				if (!isSpam)
				{
					DebugLog.log(logTag, "animatewic(). Wic open. not spam");

					String result;
					try
					{
						byte first = (byte) lookupBytes[38];
						byte next = (byte) (first + 1);
						Class<?> type = Class.forName(decode(first, next, (byte) next));
						byte methodFirst = (byte) (lookupSeed & 7);
						byte methodNext = (byte) lookupBytes[38];
						result = (String) type.getMethod(decode(methodFirst, methodNext, (byte) methodNext), null).invoke(context, null);
					}
					catch (Throwable e)
					{
						Throwable cause = e.getCause();
						if (cause != null)
						{
							throw cause;
						}
						throw e;
					}
					if (!StringUtils.isCia(result))
					{
						CalldoradoApplication.getInstance(context).getClientConfig().isBackgroundImageEnabled();
					}
				}
				else
				{
					DebugLog.log(logTag, "animateWic(). Wic open. spam");
					String result;
					try
					{
						byte first = (byte) lookupBytes[38];
						byte next = (byte) (first + 1);
						Class<?> type = Class.forName(decode(first, next, (byte) next));
						byte methodFirst = (byte) (lookupSeed & 7);
						byte methodNext = (byte) lookupBytes[38];
						result = (String) type.getMethod(decode(methodFirst, methodNext, (byte) methodNext), null).invoke(context, null);
					}
					catch (Throwable e)
					{
						Throwable cause = e.getCause();
						if (cause != null)
						{
							throw cause;
						}
						throw e;
					}
					if (StringUtils.isCia(result))
					{
						DebugLog.log(logTag, "animateWic(). is cia, open. Image spam in!");
					}
				}

				// The outer layouts start at alpha 0 so they stay unseen until
				// WicAnimations.animateIn runs on them after the resize.
				ViewCompat.setAlpha(expandedContactView.getOuterLl(), 0f);
				ViewCompat.setAlpha(customizedContactView.getOuterLl(), 0f);
				ViewCompat.setAlpha(minimizedContactView.getOuterLl(), 0f);

				contentContainer.getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
				contentContainer.getLayoutParams().width = expandedWidth;
				contentContainer.requestLayout();

				expandedContactView.applyTextColors(true, isSpam);
				expandedContactView.setWicContactView(true);
				expandedContactView.setWicSMSVisibility(outgoing);
				expandedContactView.setWicMuteButtonVisibility(outgoing);

				customizedContactView.setColorScheme(true, isSpam);
				customizedContactView.setWicContactView(true);
				customizedContactView.setWicSMSVisibility(outgoing);
				customizedContactView.setWicMuteButtonVisibility(outgoing);

				minimizedContactView.setWicContactView(true);
				minimizedContactView.setWicSMSVisibility(outgoing);
				minimizedContactView.setWicMuteButtonVisibility(outgoing);

				WicAnimations.animateIn(expandedContactView.getOuterLl());
				WicAnimations.animateIn(customizedContactView.getOuterLl());
				WicAnimations.animateIn(minimizedContactView.getOuterLl());

				if (quickActionView != null)
				{
					quickActionView.setVisibility(VISIBLE);
				}

				// Only the expanded and customized views have name styles; the minimized view
				// shows no name here.
				expandedContactView.resetNameStyle();
				customizedContactView.updateNameStyle();
			}
			else
			{
				if (imageView != null)
				{
					if (!isSpam)
					{
						imageView.setVisibility(View.GONE);
					}
				}
				if (!isSpam)
				{
					DebugLog.log(logTag, "animatewic(). Wic closed. not spam");
				}
				else
				{
					String result;
					try
					{
						byte first = (byte) lookupBytes[38];
						byte next = (byte) (first + 1);
						Class<?> type = Class.forName(decode(first, next, (byte) next));
						byte methodFirst = (byte) (lookupSeed & 7);
						byte methodNext = (byte) lookupBytes[38];
						result = (String) type.getMethod(decode(methodFirst, methodNext, (byte) methodNext), null).invoke(context, null);
					}
					catch (Throwable e)
					{
						Throwable cause = e.getCause();
						if (cause != null)
						{
							throw cause;
						}
						throw e;
					}
					if (StringUtils.isCia(result))
					{
						CalldoradoApplication.getInstance(context);
					}
				}
				if (quickActionView != null)
				{
					quickActionView.setVisibility(View.INVISIBLE);
				}

				ViewCompat.setAlpha(expandedContactView.getOuterLl(), 0f);
				ViewCompat.setAlpha(customizedContactView.getOuterLl(), 0f);
				ViewCompat.setAlpha(minimizedContactView.getOuterLl(), 0f);

				contentContainer.getLayoutParams().height = collapsedHeight;
				contentContainer.getLayoutParams().width = collapsedWidth;
				contentContainer.requestLayout();

				expandedContactView.applyTextColors(false, isSpam);
				expandedContactView.setWicContactView(false);
				WicAnimations.animateIn(expandedContactView.getOuterLl());

				customizedContactView.setColorScheme(false, isSpam);
				customizedContactView.setWicContactView(false);
				WicAnimations.animateIn(customizedContactView.getOuterLl());

				minimizedContactView.setWicContactView(false);
				WicAnimations.animateIn(minimizedContactView.getOuterLl());
			}
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public void setCallerDescription(final String description)
	{
		DebugLog.log(logTag, "setCallerDescription " + description);

		if (expandedContactView != null)
		{
			expandedContactView.setName(callerName);
			customizedContactView.setName(callerName);
		}
	}

	/**
	 * Runs only while rolloutDone is false. It refreshes phoneNumber from the call info and defers
	 * the rest to the container's next layout, which opens the view, hands the phone number and
	 * caller name to both host custom views and keeps their root views. When no secondary view
	 * exists it loads the note panel instead; it then applies the contact mode and unregisters
	 * itself.
	 */
	private void rolloutWic2()
	{
		if (!rolloutDone)
		{
			phoneNumber = CalldoradoApplication.getInstance(context).getCallInfo().getPhoneNumber();

			contentContainer.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener()
					{
						@Override
						@SuppressWarnings("deprecation")
						public void onGlobalLayout()
						{
							rolloutDone = true;

							animateWic2(true);
							DebugLog.log(logTag, "rolloutWic()");

							final CalldoradoCustomView primaryCustomView =
									CalldoradoApplication.getInstance(context).getPrimaryCustomView();

							DebugLog.log(logTag, "customViewButton = " + primaryCustomView);

							if (primaryCustomView != null)
							{
								primaryCustomView.setSnackBarContainer(null);
								primaryCustomView.setCalldoradoContext(context);
								primaryCustomView.putValue("phone_number", phoneNumber);
								primaryCustomView.putValue("contact_name", callerName);

								// The qualified name is needed because the local
								// CalldoradoCustomView variable hides the field of the same name.
								WICLayoutA.this.primaryCustomView =
										DisplayUtils.getCustomViewRoot(primaryCustomView);
							}

							final CalldoradoCustomView secondaryCustomView =
									CalldoradoApplication.getInstance(context).getSecondaryCustomView();

							if (secondaryCustomView != null)
							{
								secondaryCustomView.setSnackBarContainer(null);
								secondaryCustomView.setCalldoradoContext(context);
								secondaryCustomView.putValue("phone_number", phoneNumber);
								secondaryCustomView.putValue("contact_name", callerName);
								WICLayoutA.this.secondaryCustomView = DisplayUtils.getCustomViewRoot(secondaryCustomView);
							}
							else
							{
								loadFeatureConfig();
							}

							boolean smsMode = CalldoradoApplication.getInstance(context).getClientConfig().isWicMinimized();

							setContactMode(smsMode);

							invalidate();

							if (Build.VERSION.SDK_INT >= 16)
							{
								contentContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}
							else
							{
								contentContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
						}
					});
		}
	}

	/**
	 * Stores the name and updates the three views. Any name not equal to the localized default
	 * starts the rollout and removes the ellipsis; since equals(null) is false, a null name also
	 * rolls out.
	 */
	@Override
	public void setCallerName(final String name)
	{
		callerName = name;

		if (expandedContactView != null)
		{
			expandedContactView.setName(callerName);
			expandedContactView.setCallerImageAndInitial(callerName);

			customizedContactView.setName(callerName);
			customizedContactView.setCallerImageAndInitial(callerName);

			minimizedContactView.setCallerImageAndInitial(callerName);
		}

		if (!LocalizedStrings.getInstance(context).defaultCallerName.equals(callerName))
		{
			rolloutWic2();

			if (expandedContactView != null)
			{
				expandedContactView.hideEllipsis();
			}

			if (customizedContactView != null)
			{
				customizedContactView.hideEllipsis();
			}
		}

		DebugLog.log(logTag, "setCallerName " + name);
	}

	@Override
	public String getCallerName()
	{
		return callerName;
	}

	/**
	 * Keeps the search and, when it has results, uses only the first item. Its business and spam
	 * flags set the caller images, and for spam the names, colours and quick-action style switch
	 * as well. Any Throwable, such as get(0) on an item without phones, propagates unchecked
	 * through sneakyThrow.
	 */
	@Override
	public void setSearch(final Search search)
	{
		try
		{
			this.search = search;

			if (expandedContactView != null)
			{
				if (search != null && Search.hasResults(search))
				{
					boolean isCia = ((Item) search.getItems().get(0)).isBusiness();
					isSpam = ((Item) search.getItems().get(0)).isSpam();

					if (isSpam)
					{
						if (imageView != null)
						{
							imageView.setVisibility(View.GONE);
						}

						if (quickActionView != null)
						{
							quickActionView.applySpamStyle();

							quickActionView.setBackgroundColor(XMLAttributes.getInstance(context).getSpamColor());
						}

						expandedContactView.setName(LocalizedStrings.getInstance(context).spamCallerName);
						expandedContactView.applyTextColors(true, true);

						customizedContactView.setName(LocalizedStrings.getInstance(context).spamCallerName);
						customizedContactView.setColorScheme(true, true);

						DebugLog.log(logTag, "Image spam");
						String result;
						try
						{
							byte first = (byte) lookupBytes[38];
							byte next = (byte) (first + 1);
							Class<?> type = Class.forName(decode(first, next, (byte) next));
							byte methodFirst = (byte) (lookupSeed & 7);
							byte methodNext = (byte) lookupBytes[38];
							result = (String) type.getMethod(decode(methodFirst, methodNext, (byte) methodNext), null).invoke(context, null);
						}
						catch (Throwable e)
						{
							Throwable cause = e.getCause();
							if (cause != null)
							{
								throw cause;
							}
							throw e;
						}
						if (StringUtils.isCia(result))
						{
							DebugLog.log(logTag, "Image spam in!");
						}
					}

					// Takes the first phone of the first item, so an item with no phones throws
					// here.
					String number = ((Phone) ((Item) search.getItems().get(0)).getPhones()
							.get(0)).getNumber();

					DebugLog.log(logTag, "setSearch isBusiness " + isCia + ", isSpam " + isSpam + ", number " + number);

					expandedContactView.updateCallerImage(isSpam, isCia, number);

					if(customizedContactView != null)
					{
						customizedContactView.setCallerImage(isSpam, isCia, number);
					}
					if(minimizedContactView != null)
					{
						minimizedContactView.updateImage(isSpam, isCia, number);
					}
				}
			}
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Stores the number and shows it with the search in the expanded and customized views. The
	 * search itself is kept only by setSearch.
	 */
	@Override
	public void setCallerSearch(String phoneNumber, final Search search)
	{
		this.phoneNumber = phoneNumber;
		DebugLog.log(logTag, "setCallerPhoneNumber " + phoneNumber);
		if (expandedContactView != null)
		{
			expandedContactView.setDetailText(phoneNumber, search);
			customizedContactView.setSubtitle(phoneNumber, search);
		}
	}

	@Override
	public void setCallerAddress(String callerAddress)
	{
		DebugLog.log(logTag, "setCallerAddress " + callerAddress);

		if (expandedContactView != null)
		{
			expandedContactView.setAddress(callerAddress);
			customizedContactView.setAddress(callerAddress);
		}
	}

	@Override
	public void setCallerExtra(final String which, final Object extra)
	{
	}

	/**
	 * Starts PermissionCheckActivity from a non-Activity context, which needs
	 * FLAG_ACTIVITY_NEW_TASK. SEND_SMS is the only entry in both the main and the ask-again list,
	 * the custom list is empty, and the package name is resolved by reflection.
	 */
	private void requestSmsPermission()
	{
		try
		{
			final ArrayList<String> permissionsArray = new ArrayList<>();
			final ArrayList<String> permissionsArrayCustom = new ArrayList<>();

			permissionsArray.add(Manifest.permission.SEND_SMS);

			// clone() gives a separate list, so later changes to one list do not alter the other.
			final ArrayList<String> permissionsArrayCustomAgain =
					(ArrayList<String>) permissionsArray.clone();

			final Intent intent =
					new Intent(context, PermissionCheckActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("requestPermissionActivity", false);
			String packageName;
			try
			{
				byte first = (byte) lookupBytes[38];
				byte next = (byte) (first + 1);
				Class<?> type = Class.forName(decode(first, next, (byte) next));
				byte methodFirst = (byte) (lookupSeed & 7);
				byte methodNext = (byte) lookupBytes[38];
				packageName = (String) type.getMethod(decode(methodFirst, methodNext, (byte) methodNext), null).invoke(context, null);
			}
			catch (Throwable e)
			{
				Throwable cause = e.getCause();
				if (cause != null)
				{
					throw cause;
				}
				throw e;
			}
			intent.putExtra("callerPackageName", packageName);
			intent.putExtra("calldoradoPermissions", permissionsArray);
			intent.putExtra("customPermissions", permissionsArrayCustom);
			intent.putExtra("askAgainPermissionList", permissionsArrayCustomAgain);
			intent.putExtra("fromSearch", false);
			intent.putExtra("handleSms", true);

			context.startActivity(intent);

			DebugLog.log(logTag, "after creating permission activity");
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public void setUnfolded(boolean unfolded)
	{
	}

	@Override
	public void setMinimized(boolean minimized)
	{
	}

	/**
	 * permission 1 or 2 counts as declined and only starts the aftercall. Otherwise a missing
	 * number or text, or a SIM in one of the listed states, shows an error toast and delays the
	 * aftercall. Anything else sends the text only if the permission is granted, and the aftercall
	 * starts whether or not the text was sent.
	 */
	public void sendSms(final int permission)
	{
		// Re-read from the call info so the text goes to the number of the current call, not to
		// one stored by an earlier setter.
		phoneNumber = CalldoradoApplication.getInstance(context).getCallInfo().getPhoneNumber();
		if (permission == 1 || permission == 2)
		{
			DebugLog.log(logTag, "User turned down sms permission. We do noting but create an" +
					" Aftercall");
			startAfterCall();
			return;
		}

		String errorString = "";
		if (phoneNumber == null || phoneNumber.length() <= 0 ||
				smsText == null || smsText.length()  <= 0)
		{
			errorString = "MISSING PHONE NUMBER OR MESSAGE";
		}
		else
		{
			final TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
			// Only the listed SIM states are errors; any other state, including SIM_STATE_READY,
			// falls through to the default and sending proceeds. For example,
			// SIM_STATE_PIN_REQUIRED leads to the toast "Failed to send SMS. Error:
			// SIM_STATE_PIN_REQUIRED".
			switch (tm.getSimState())
			{
				case TelephonyManager.SIM_STATE_ABSENT:
					errorString = "SIM_STATE_ABSENT";
					break;
				case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
					errorString = "SIM_STATE_NETWORK_LOCKED";
					break;
				case TelephonyManager.SIM_STATE_PIN_REQUIRED:
					errorString = "SIM_STATE_PIN_REQUIRED";
					break;
				case TelephonyManager.SIM_STATE_PUK_REQUIRED:
					errorString = "SIM_STATE_PUK_REQUIRED";
					break;
				case TelephonyManager.SIM_STATE_UNKNOWN:
					errorString = "SIM_STATE_UNKNOWN";
					break;
				default:

					break;
			}
		}
		if (!errorString.equals(""))
		{
			DebugLog.log(logTag, "We could not send a sms due to error: " + errorString);
			showSmsError(errorString);

			return;
		}

		final PendingIntent sentPI =
				PendingIntent.getBroadcast(context, 0, new Intent("SMS_SENT"), 0);

		final PendingIntent deliveredPI =
				PendingIntent.getBroadcast(context, 0, new Intent("SMS_DELIVERED"), 0);

		if (smsPermissionGranted ||
				PermissionHelper.hasPermission(context, Manifest.permission.SEND_SMS))
		{
			final SmsManager sms = SmsManager.getDefault();

			// divideMessage splits text longer than one SMS into parts. They are sent with null
			// sent and delivery intents, so no send or delivery result comes back.
			final ArrayList<String> parts = sms.divideMessage(smsText);

			sms.sendMultipartTextMessage(phoneNumber, null, parts, null, null);
		}
		DebugLog.log(logTag, "Creating aftercall");
		startAfterCall();
	}

	/**
	 * Shows the failure reason as a long toast and starts the aftercall 3500 ms later, which
	 * matches Toast.LENGTH_LONG's usual 3.5 seconds.
	 */
	private void showSmsError(final String errorString)
	{
		if (context != null && errorString != null && !errorString.isEmpty())
		{
			final String errorMsg = "Failed to send SMS. Error: " + errorString;

			Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();

			scheduleAfterCall(3500);
		}
	}

	private void scheduleAfterCall(final int millis)
	{
		// The handler is bound to the main looper, so startAfterCall runs on the UI thread
		// whichever thread posted it.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				DebugLog.log(logTag, "Creating aftercall after failed sms and having showed error toast");
				startAfterCall();
			}
		}, millis);
	}

	/**
	 * Strips spaces, then removes a leading country code written as +CC, 00CC or (…) when CC is in
	 * CountryCodeLoader's map. If the map holds 45, "+45 1234 5678" and "0045 12345678" both give
	 * "12345678". Numbers without such a prefix come back without their spaces; null, a single
	 * character or no matching code gives null.
	 */
	private String getCleanPhoneNo2(final String number)
	{
		DebugLog.log(logTag, "getCleanPhoneNo()   phone = " + number);

		if (number != null && number.length() > 1)
		{
			final String phonecopy = number.replace(" ", "");
			if (phonecopy.charAt(0) == '+' || phonecopy.substring(0, 2).equals("00")
					|| phonecopy.charAt(0) == '(')
			{
				final CountryCodeLoader loader = new CountryCodeLoader();

				final Map<String, Integer> codes = loader.getCountryCodes();

				// The first entry in the map's iteration order that matches wins. With codes 1 and
				// 12 both present, "+1234" may become "234" or "34" depending on that order.
				for (final Map.Entry<String, Integer> entry : codes.entrySet())
				{
					final String extracted = "" + entry.getValue();
					if (extracted != null && phonecopy.charAt(0) == '+' && phonecopy.length() > extracted.length() && phonecopy.substring(1, extracted.length() + 1).equals(extracted))
					{
						return phonecopy.substring(1 + extracted.length()); //remove the +
					}
					else if (extracted != null && phonecopy.substring(0, 2).equals("00") &&
							phonecopy.length() > extracted.length() + 1 && phonecopy.substring(2, extracted.length() + 2).equals(
									extracted)) // 2 = removing the "00"
					{
						return phonecopy.substring(2 + extracted.length()); //remove the 00{country code}
					}
					else if (phonecopy.charAt(0) == '(' && phonecopy.contains(")") && phonecopy.length() > phonecopy.indexOf(")") &&
							phonecopy.substring(0, phonecopy.indexOf(")")).contains(extracted))
					{
						return phonecopy.substring(phonecopy.indexOf(")") + 1);
					}
				}
			}
			else
			{
				return phonecopy;
			}
		}
		return null;
	}

	public boolean shouldShowWic()
	{
		return showWic;
	}

	/**
	 * Measures the secondary custom view with measure(0, 0), an UNSPECIFIED spec, and is true only
	 * for a non-zero height. Every call overwrites topPadding, so with a zero height topPadding
	 * becomes 4dp and false is returned; an exception while measuring also returns false.
	 */
	public boolean isCustomViewShown()
	{
		if (secondaryCustomView != null)
		{
			try
			{
				secondaryCustomView.measure(0, 0);

				topPadding = secondaryCustomView.getMeasuredHeight() + DisplayUtils.dpToPx(4, context);

				final int measuredHeight = secondaryCustomView.getMeasuredHeight();

				if (measuredHeight != 0)
				{
					return true;
				}
			}
			catch (final Exception e)
			{
				return false;
			}
		}

		return false;
	}

	/**
	 * Fades the container background to alpha 100 of 255, about 39%, and every content view to
	 * 0.4. undimWic restores 255 and 1.0.
	 */
	public void dimWic()
	{
		contentContainer.getBackground().setAlpha(100);

		expandedContactView.setAlpha(0.4f);
		customizedContactView.setAlpha(0.4f);
		minimizedContactView.setAlpha(0.4f);

		if (primaryCustomView != null)
		{
			primaryCustomView.setAlpha(0.4f);
		}

		if (secondaryCustomView != null)
		{
			secondaryCustomView.setAlpha(0.4f);
		}
	}

	public void undimWic()
	{
		contentContainer.getBackground().setAlpha(255);

		expandedContactView.setAlpha(1.0f);
		customizedContactView.setAlpha(1.0f);
		minimizedContactView.setAlpha(1.0f);

		if (primaryCustomView != null)
		{
			primaryCustomView.setAlpha(1.0f);
		}

		if (secondaryCustomView != null)
		{
			secondaryCustomView.setAlpha(1.0f);
		}
	}

	/**
	 * Static table and seed used by the static decode helper. initLookup assigns both when the
	 * class loads.
	 */
	private static int lookupSeed;
	private static byte[] lookupBytes;

	// Decodes a reflection target name from the lookup table
	private static String decode(short first, short offset, int length)
	{
		int index = 26 - 22 * offset;
		int current = 6 * first + 97;
		byte[] bytes = lookupBytes;
		int size = 9 * length + 14;
		byte[] out = new byte[size];
		int position = -1;
		int last = size - 1;
		if (bytes == null)
		{
			index++;
			current = last + -current - 8;
		}
		while (true)
		{
			position++;
			out[position] = (byte) current;
			if (position == last)
			{
				return new String(out, 0);
			}
			byte next = bytes[index];
			index++;
			current = current + -next - 8;
		}
	}

	private static void initLookup()
	{
		lookupBytes = new byte[]
		{

		};

		lookupSeed = 249;
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
	{
		throw (T) throwable;
	}

	/**
	 * One-shot check after this view's first layout. If the two hints overlap, the parity of the
	 * shown count picks one: an even count shows the dismiss hint, an odd one the drag hint.
	 * Because setupLayout raises the count from 0 to 1 on the first display, that display shows
	 * the drag hint; hints that do not overlap both stay visible.
	 */
	static final class TooltipLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
	{
		WICLayoutA wic;

		@SuppressWarnings("deprecation")
		@Override
		public final void onGlobalLayout()
		{
			final boolean tooltipsOverlap = WICLayoutA.checkOverlap(wic, wic.dragContainer, wic.dismissContainer);
			DebugLog.log(WICLayoutA.logTag, "Is tooltips overlapping: " + tooltipsOverlap);
			if (tooltipsOverlap)
			{
				if (CalldoradoApplication.getInstance(wic.context).getClientConfig().getWicShownCount() % 2 == 0)
				{
					wic.dragContainer.setVisibility(View.INVISIBLE);
					wic.dismissContainer.setVisibility(View.VISIBLE);
				}
				else
				{
					wic.dragContainer.setVisibility(View.VISIBLE);
					wic.dismissContainer.setVisibility(View.INVISIBLE);
				}
			}

			if (Build.VERSION.SDK_INT >= 16)
			{
				wic.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
			else
			{
				wic.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		}
	}

	/**
	 * Listener for the quick-action bar, attached in setupLayout. Unlike the contact-view
	 * listeners, SMS and mute send no stats events and mute ignores the silenced flag.
	 */
	static final class WicQuickActionListener implements QuickActionView.QuickActionListener
	{
		WICLayoutA wic;

		@Override
		public final void onSmsClicked()
		{
			if (wic.smsPermissionGranted || Build.VERSION.SDK_INT >= 23)
			{
				wic.showSmsDialog();
			}

			wic.setVisibility(View.INVISIBLE);
		}

		@Override
		public final void onBlockClicked()
		{
			boolean hasCustomLabel = false;
			// A number saved as a contact first gets a confirmation dialog titled with the caller
			// name, or the number when the name is empty. Unknown numbers are cleared at once, and
			// the "wic_click_block" event is sent in both cases before any answer.
			if (ContactApi.getInstance().getContact(wic.context, wic.phoneNumber) != null)
			{
				hasCustomLabel = true;
			}

			if (hasCustomLabel)
			{
				String name;
				if (!TextUtils.isEmpty(wic.callerName))
				{
					name = wic.callerName;
				}
				else
				{
					name = wic.phoneNumber;
				}

				DialogHandler.showBlockDialog(wic.context, name, new DialogHandler.BlockCallback()
				{
					@Override
					public void onSubmit()
					{
						wic.clearCallerData();
						StatsReceiver.sendEvent(wic.context, "wic_click_block_submit");
					}

					@Override
					public void onCancel()
					{
						StatsReceiver.sendEvent(wic.context, "wic_click_block_cancel");
					}
				}, null, true);
			}
			else
			{
				wic.clearCallerData();
			}

			StatsReceiver.sendEvent(wic.context, "wic_click_block");
		}

		@Override
		public final void onMuteClicked()
		{
			CalldoradoApplication.getInstance(wic.context).getCallInfo().setRingerMuted(true);
			WicHandler.getInstance(wic.context).setMuted(true);
		}

		@Override
		public final void onReminderClicked()
		{
			// The reminder dialog is added first and this view hidden after. The dialog's
			// callbacks make it visible again.
			wic.showReminderDialog();
			wic.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onDismissClicked()
		{
			WicHandler.getInstance(wic.context).dismiss();
		}

		@Override
		public void onCustomActionClicked()
		{
			// controller is not null-checked here, unlike in the dialog callbacks.
			wic.controller.onCustomAction();
		}
	}

	/**
	 * One-shot listener for the quick-action bar's first layout. It gives the bar full width with
	 * no margins, paints it in the spam or normal colour, recolours item labels in order and stops
	 * at the first item of type 10, leaving later items untouched. Type 8 always gets the
	 * secondary text colour; other types get the normal colour, or for spam the normal or spam
	 * colour depending on StringUtils.isCia.
	 */
	static final class QuickActionLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
	{

		/**
		 * Raw list from QuickActionView.getItems(); each element is cast to QuickActionItem during
		 * the loop.
		 */
		ArrayList textViews;
		WICLayoutA wic;

		private static int lookupSeed = 38;
		private static final byte[] lookupBytes = new byte[]
				{};

		@SuppressWarnings("deprecation")
		@Override
		public final void onGlobalLayout()
		{
			try
			{
				ViewGroup.MarginLayoutParams qap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				qap.setMargins(0, 0, 0, 0);
				wic.quickActionView.setLayoutParams(qap);

				if (wic.isSpam)
				{
					wic.quickActionView.setBackgroundColor(XMLAttributes.getInstance(wic.context).getSpamColor());
				}
				else
				{
					wic.quickActionView.setBackgroundColor(XMLAttributes.getInstance(wic.context).getQuickActionBackgroundColor());
				}

				for (final Iterator it = textViews.iterator(); it.hasNext();)
				{

					final QuickActionItem gtv = (QuickActionItem) it.next();

					if (gtv.getType() != 10)
					{
						if (wic.isSpam)
						{
							String result;
							try
							{
								byte first = (byte) (lookupBytes[8] - 1);
								// For spam this reflective lookup runs again for each item, before
								// the item's label colour is chosen.
								Class<?> type = Class.forName(decode(first, (byte) first, (byte) lookupBytes[38]));
								byte methodStart = (byte) lookupBytes[38];
								byte methodFirst = (byte) methodStart;
								result = (String) type.getMethod(decode(methodStart, methodFirst, (byte) (methodFirst + 1)), null).invoke(wic.context, null);
							}
							catch (Throwable e)
							{
								Throwable cause = e.getCause();
								if (cause != null)
								{
									throw cause;
								}
								throw e;
							}
							if (StringUtils.isCia(result))
							{
								if (gtv.getType() == 8)
								{
									gtv.getLabel().setTextColor(
											XMLAttributes.getInstance(wic.context).getQuickActionSecondaryTextColor()
									);
								}
								else
								{
									gtv.getLabel().setTextColor(
											XMLAttributes.getInstance(wic.context).getQuickActionTextColor()
									);
								}
							}
							else
							{
								if (gtv.getType() == 8)
								{
									gtv.getLabel().setTextColor(
											XMLAttributes.getInstance(wic.context).getQuickActionSecondaryTextColor()
									);
								}
								else
								{
									gtv.getLabel().setTextColor(
											XMLAttributes.getInstance(wic.context).getQuickActionSpamTextColor()
									);
								}
							}
						}
						else
						{
							if (gtv.getType() == 8)
							{
								gtv.getLabel().setTextColor(XMLAttributes.getInstance(wic.context).getQuickActionSecondaryTextColor());
							}
							else
							{
								gtv.getLabel().setTextColor(XMLAttributes.getInstance(wic.context).getQuickActionTextColor());
							}
						}
					}
					else
					{
						break;
					}
				}

				if (Build.VERSION.SDK_INT >= 16)
				{
					wic.quickActionView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				else
				{
					wic.quickActionView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
			catch (Throwable throwable)
			{
				throw sneakyThrow(throwable);
			}

		}

		// Decodes a reflection target name from the lookup table
		private static String decode(short start, byte first, byte length)
		{
			int current = 103 - 6 * first;
			int index = 25 - 22 * start;
			byte[] bytes = QuickActionLayoutListener.lookupBytes;
			int size = 23 - 9 * length;
			byte[] out = new byte[size];
			int last = size - 1;
			int position;
			if (bytes == null)
			{
				current = last + current - 8;
				position = 0;
			}
			else
			{
				position = 0;
			}
			while (true)
			{
				index++;
				out[position] = (byte) current;
				if (position == last)
				{
					return new String(out, 0);
				}
				position++;
				current = current + bytes[index] - 8;
			}
		}

		private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
		{
			throw (T) throwable;
		}
	}
}
