/*
 * Fills a call summary card inside a supplied root view with the caller's picture, name, number,
 * call duration, status time and app icon. The constructor stores the call data in fields and
 * calls initViews, which looks up the child views by ID and then runs each setup method in a fixed
 * order that shares those fields. setupContactImage can change contactName and phoneNumber, and
 * later steps read the changed values. The spam-colour branches get a String by reflection:
 * decodeString builds a class name and a method name from a static byte table, and sneakyThrow
 * rethrows any failure unchanged.
 */
package com.calldorado.android.ui.CardViews;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.StringUtils;
import localization.LocalizedStrings;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.DebugLog;
import com.calldorado.android.R;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.contact.Contact;
import com.calldorado.android.contact.ContactApi;
import com.calldorado.android.ui.ContactImageSize;
import com.calldorado.android.ui.views.CircleImageView;
import com.calldorado.android.ui.views.CircleRelativeViewgroup;
import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.android.ui.wic.TextDrawable;
import com.calldorado.data.Search;
import com.calldorado.util.DisplayUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * Works on views looked up in rootView, not on children of its own; the spam, business and contact
 * flags chosen at construction decide colours and images.
 */
public class CardCallerInfo extends LinearLayout {

	private static final String TAG = CardCallerInfo.class.getSimpleName();

    /**
     * Displays whose width in pixels is at most this count as small, so the duration is hidden;
     * e.g. 540 px hides it, 720 px shows it.
     */
    private final int maxWidthPixels = 576;

	/**
	 * Order matters: setupDuration runs before setupContactImage, so it sees phoneNumber as passed
	 * in, before a null one is filled from the current call info. setupContactImage runs before
	 * setupPhoneNumber, so on spam calls the name shown is the spam caller name it assigns.
	 */
	public void initViews() {
		// Kept in a field because addAppIcon2 reads the app icon bytes through it.
		xmlAttributes = XMLAttributes.getInstance(context);

		phoneImageLayout = (RelativeLayout) rootView.findViewById(R.id.phone_image);
		appImageLayout = (RelativeLayout) rootView.findViewById(R.id.app_image);

		callDurationView = (TextView) rootView.findViewById(R.id.call_duration);

		contactNameView = (TextView) rootView.findViewById(R.id.contact_name_mini);
		phoneNumberView = (TextView) rootView.findViewById(R.id.phonenumber);
		callStatusView = (TextView) rootView.findViewById( R.id.call_status );

		outerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_outer);
		contactViewContainer = (RelativeLayout) rootView.findViewById(R.id.rl_contactview_container);
		callLayout = (LinearLayout) rootView.findViewById(R.id.ll_call);
		saveContainer = (FrameLayout) rootView.findViewById(R.id.ll_save);

		phoneIconMiniLayout = (RelativeLayout) rootView.findViewById(R.id.phone_icon_mini);

		underlineBackground = (AppCompatTextView) rootView.findViewById(R.id.ll_underline_bg);

		calldoradoApplication = CalldoradoApplication.getInstance(context);

		// isSmallScreen casts getContext() to Activity, so this card must be built with an
		// Activity context or a ClassCastException is thrown here.
		if(isSmallScreen()) {
			callDurationView.setVisibility(GONE);
		} else {
			setupDuration();
		}

		setupCallBackground();
		setupContactImage();

		setupPhoneNumber();
		addAppIcon2();
		setupSpamIcon();
		setupUnderlineBackground();
		setupTimeText();
		setupClickListeners();
	}

	/**
	 * Non-spam calls get a left-to-right gradient from the client config colours; spam calls get a
	 * right-to-left gradient of the two spam colours.
	 */
	private void setupCallBackground() {
		if (!isSpam) {
			GradientDrawable gradientDrawable = new GradientDrawable(
					GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
							calldoradoApplication.getClientConfig().getGradientStartColor(),
							calldoradoApplication.getClientConfig().getGradientEndColor() });
			callLayout.setBackgroundDrawable(gradientDrawable);

		} else {
			GradientDrawable gradientDrawable = new GradientDrawable(
					GradientDrawable.Orientation.RIGHT_LEFT, new int[] {
							XMLAttributes.getInstance(context).getSpamColorPrimary(),
							XMLAttributes.getInstance(context).getSpamColorSecondary() });
			callLayout.setBackgroundDrawable(gradientDrawable);
		}
	}


	/**
	 * Splits a count of seconds into hours, minutes and seconds; e.g. 3725 gives hr=1, rem=125,
	 * mn=2, sec=5, so the result is "01:02:05".
	 */
	public static String formatDuration(int time) {
		int hr = time / 3600;
		int rem = time % 3600;
		int mn = rem / 60;
		int sec = rem % 60;
		// Only values below 10 get a leading zero, so 100 hours or more print in full; e.g. 360000
		// gives "100:00:00".
		String hrStr = (hr < 10 ? "0" : "") + hr;
		String mnStr = (mn < 10 ? "0" : "") + mn;
		String secStr = (sec < 10 ? "0" : "") + sec;
		DebugLog.log(TAG, "hrStr = " + hrStr + ";     mnStr = " + mnStr
				+ ",     secStr = " + secStr);

		return hrStr + ":" + mnStr + ":" + secStr;
	}

	private void setupDuration() {

		if(!hideDuration) {
			// The long duration is narrowed to int and formatted as seconds.
			callDurationView.setText(formatDuration((int) callDuration));
			// With no phone number line under the name, the duration view loses its padding.
			if( TextUtils.isEmpty(phoneNumber) ) {
				callDurationView.setPadding( 0, 0, 0, 0 );
			}
		} else {
			callDurationView.setVisibility(View.GONE);
		}
	}


	private boolean isSmallScreen() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		return displayMetrics.widthPixels <= maxWidthPixels;
	}


	/**
	 * Every argument is stored before initViews runs, because the setup steps read these fields.
	 * rootView must already hold views with the IDs looked up in initViews.
	 */
	public CardCallerInfo(ViewGroup rootView, Context context, String statusText,
						  String contactName, String phoneNumber, boolean isBusiness, long callDuration,
						  boolean showDetails, boolean isSpam, boolean hideDuration,
						  Search search,
						  boolean isOutgoing,
						  AcContentViewListener contentViewListener) {
		super(context);
		this.rootView = rootView;
		this.context = context;
		this.contactName = contactName;
		this.phoneNumber = phoneNumber;
		this.isBusiness = isBusiness;
		this.callDuration = callDuration;
		this.showDetails = showDetails;
		this.isSpam = isSpam;
		this.hideDuration = hideDuration;
		this.search = search;
		this.isOutgoing = isOutgoing;
		this.statusText = statusText;
		this.contentViewListener = contentViewListener;

		initViews();
	}

	/**
	 * Adds a second phone glyph, into the mini icon layout; its colour follows the same spam and
	 * SMS colour rules as setupPhoneNumber, except that the fallback is black.
	 */
	private void setupSpamIcon() {
		SvgFontView phoneFont = new SvgFontView(context);
		phoneFont.setIcon("\ue91e");
		DebugLog.log(TAG, "isSpam = " + isSpam);
        if (isSpam) {
            String resolvedName;
            try {
                // The class and no-argument method named by decodeString over the byte table are
                // resolved; the method is invoked on the context, and its String result decides
                // the icon colour.
                byte lengthKey = (byte) (dataKey & 1);
                byte valueKey = encodedData[38];
                Class<?> target = Class.forName(decodeString(lengthKey, valueKey, (byte) (valueKey + 1)));
                byte methodKey = encodedData[38];
                resolvedName = (String) target.getMethod(decodeString(methodKey, (byte) (methodKey + 1), encodedData[38]),
                        (Class<?>[]) null).invoke(context, (Object[]) null);
            } catch (Throwable e) {
                // Reflection wraps errors thrown by the invoked method; their cause, if present,
                // is rethrown as-is so the caller sees the original exception.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(e);
            }
            // The configured spam icon colour is used only when StringUtils.isCia accepts the
            // resolved String; otherwise the glyph is black.
            if (StringUtils.isCia(resolvedName)) {

                phoneFont.setTextColor(XMLAttributes.getInstance(context).getSpamIconColor());

            } else {
                DebugLog.log(TAG, "isSpam1 = " + isSpam);
                phoneFont.setTextColor( Color.BLACK );
            }

        } else {

            // A configured colour string is tried first. Color.parseColor accepts forms like
            // "#RRGGBB", "#AARRGGBB" or a colour name and throws on anything else, which falls
            // back to the default SMS icon colour.
            String customColor = CalldoradoApplication.getInstance(context).getClientConfig().getSmsIconColor();
            if( customColor != null && !customColor.isEmpty() ) {
                try {
                    int color = Color.parseColor(customColor);
                    phoneFont.setTextColor(color);
                } catch (Exception ex) {
                    DebugLog.logError(TAG, "Failed to parse custom contactview sms icon color. Reverting back to default." );
                    phoneFont.setTextColor( XMLAttributes.getInstance(context).getDefaultSmsIconColor() );
                }
            } else {

                DebugLog.log(TAG, "isSpam2 = " + isSpam);
                phoneFont.setTextColor( Color.BLACK );

            }
        }
		// Unlike setupClickListeners, this listener is attached without a null check, so
		// contentViewListener must be non-null by the time this icon is tapped.
		phoneFont.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				contentViewListener.onContentClick();
			}
		});
		DisplayUtils.setClickEffect(context, phoneFont, true);

		phoneIconMiniLayout.addView(phoneFont);
	}

	private void setupUnderlineBackground() {
		if (!isSpam) {
			GradientDrawable gradientDrawable = new GradientDrawable(
					GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
							calldoradoApplication.getClientConfig().getGradientStartColor(),
							calldoradoApplication.getClientConfig().getGradientEndColor() });
			underlineBackground.setBackgroundDrawable(gradientDrawable);

		} else {
			GradientDrawable gradientDrawable = new GradientDrawable(
					GradientDrawable.Orientation.RIGHT_LEFT, new int[] {
							XMLAttributes.getInstance(context).getSpamColorPrimary(),
							XMLAttributes.getInstance(context).getSpamColorSecondary() });
			underlineBackground.setBackgroundDrawable(gradientDrawable);
		}
	}

	/**
	 * Content descriptions are set in every case; tap handlers are attached only when a listener
	 * was given, so with null the two layouts stay unclickable.
	 */
	private void setupClickListeners() {
		phoneImageLayout.setContentDescription(LocalizedStrings.getInstance(context).callText);
		phoneIconMiniLayout.setContentDescription(LocalizedStrings.getInstance(context).callText);
		if (contentViewListener != null) {
			phoneImageLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					contentViewListener.onContentClick();
				}
			});

			phoneIconMiniLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					contentViewListener.onContentClick();
				}
			});
		}
	}

	private void setupTimeText() {
		// The card is stamped with the time of construction, not of the call, formatted per the
		// device's 12/24-hour setting; e.g. statusText followed by " 14:05".
		String format = DateFormat.getTimeFormat(context).format(Calendar.getInstance().getTime());
		callStatusView.setText(statusText + " "+ format);
	}

	/**
	 * Adds a 19 dp square app icon, taken either from a named drawable resource or from raw bytes
	 * in the XML attributes.
	 */
	private void addAppIcon2() {

		DebugLog.log(TAG, "addAppIcon()");
		XMLAttributes xmlAttributes = XMLAttributes.getInstance(context);
		ImageView appIcon = new ImageView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				DisplayUtils.dpToPx(19, context),
				DisplayUtils.dpToPx(19, context));

		appIcon.setLayoutParams(params);

		if (xmlAttributes.useAppIconResource())
		{
            Resources res = this.getResources();
            String drawableName = xmlAttributes.getAppIconResourceName();
            String resourcePackage;
            try {
                // Resolves a String the same way as setupSpamIcon; here it is passed to
                // getIdentifier as the package to search for the drawable.
                byte lengthKey = (byte) (dataKey & 1);
                byte valueKey = encodedData[38];
                Class<?> target = Class.forName(decodeString(lengthKey, valueKey, (byte) (valueKey + 1)));
                byte methodKey = encodedData[38];
                resourcePackage = (String) target.getMethod(decodeString(methodKey, (byte) (methodKey + 1), encodedData[38]),
                        (Class<?>[]) null).invoke(context, (Object[]) null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(e);
            }
            // getIdentifier returns 0 when no drawable of that name exists in that package, and
            // then no icon is added.
            int resId = res.getIdentifier(drawableName, "drawable",
                    resourcePackage);
            if (resId != 0) {
                DebugLog.log(TAG, "adding icon to contentView1");

                appIcon.setImageResource(resId);
                appImageLayout.addView(appIcon);
            }
        } else {
            try {
                DebugLog.log(TAG, "adding icon to contentView2");
                // A null byte array makes the lines below throw NullPointerException, which is
                // caught and logged. An empty array leaves the icon out of the layout.
                byte[] value = XMLAttributes.getInstance(context).getAppIcon();
                appIcon.setImageBitmap(DisplayUtils.bytesToBitmap(this.xmlAttributes.getAppIcon()));
                appIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                if (value.length > 0) {
                    appImageLayout.addView(appIcon);
                }
            } catch (NullPointerException e) {
                DebugLog.logError(TAG, "app_icon bitmap is missing!");
            }

        }
	}

	private void setupPhoneNumber() {
		// A real contact name is shown as is; empty, default or hidden names show the default
		// caller name with every Unicode punctuation character removed, e.g. "Unknown." becomes
		// "Unknown".
		if (!TextUtils.isEmpty(contactName) && !contactName.equalsIgnoreCase(LocalizedStrings.getInstance(context).defaultCallerName)
				   && !contactName.equalsIgnoreCase(LocalizedStrings.getInstance(context).hiddenCallerName)) {
			contactNameView.setText(contactName);
		} else {
			contactNameView.setText(LocalizedStrings.getInstance(context).defaultCallerName.replaceAll("\\p{P}", ""));
		}

		SvgFontView phoneFont = new SvgFontView(context);
		phoneFont.setIcon("\ue91e");

		// Colour choice for the phone glyph: spam calls use the spam or phone icon colour, others
		// a configured SMS colour or the phone icon colour.
		if (isSpam) {
			String resolvedName;
			try {
				byte lengthKey = (byte) (dataKey & 1);
				byte valueKey = encodedData[38];
				Class<?> target = Class.forName(decodeString(lengthKey, valueKey, (byte) (valueKey + 1)));
				byte methodKey = encodedData[38];
				resolvedName = (String) target.getMethod(decodeString(methodKey, (byte) (methodKey + 1), encodedData[38]),
						(Class<?>[]) null).invoke(context, (Object[]) null);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw sneakyThrow(cause);
				}
				throw sneakyThrow(e);
			}
			if (StringUtils.isCia(resolvedName)) {

				phoneFont.setTextColor(XMLAttributes.getInstance(context).getSpamIconColor());

			} else {
				phoneFont.setTextColor(XMLAttributes.getInstance(context).getPhoneIconColor());
			}

		} else {

			String customColor = CalldoradoApplication.getInstance(context).getClientConfig().getSmsIconColor();
			if( customColor != null && !customColor.isEmpty() ) {
                try {
                    int color = Color.parseColor(customColor);
                    phoneFont.setTextColor(color);
                } catch (Exception ex) {
                    DebugLog.logError(TAG, "Failed to parse custom contactview sms icon color. Reverting back to default." );
                    phoneFont.setTextColor( XMLAttributes.getInstance(context).getDefaultSmsIconColor() );
                }
            } else {

                phoneFont.setTextColor(XMLAttributes.getInstance(context).getPhoneIconColor());
            }
		}
		DisplayUtils.setClickEffect(context, phoneFont, true);
		ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();
		// Whatever the branches above chose, the glyph ends up in the configured text colour,
		// because this call comes after them.
		phoneFont.setTextColor(clientConfig.getTextColor());
		phoneImageLayout.addView(phoneFont);
		phoneNumberView.setTextColor(clientConfig.getTextColor());
		callDurationView.setTextColor(clientConfig.getTextColor());
		callStatusView.setTextColor(clientConfig.getTextColor());
		// The shown number text is built from both the raw number and the search result.
		String formattedNumber = DisplayUtils.formatDetailText(context, phoneNumber, this.search);
		SpannableString s = new SpannableString(formattedNumber);
		s.setSpan(new UnderlineSpan(), 0, s.length(), 0);
		phoneNumberView.setText(formattedNumber);
		DisplayUtils.setClickEffect(context, phoneNumberView,true);
	}

	/**
	 * Builds the caller image (spam sign, business icon, contact photo,
	 * initials or placeholder) and adds it to the contact view container.
	 */
	private void setupContactImage() {
		Uri contactUri = null;
		CircleImageView contactImageView = new CircleImageView(context);
		// A missing number is taken from the application's current call info; this also changes
		// the field that setupPhoneNumber reads later.
		if (phoneNumber == null) {
			phoneNumber = CalldoradoApplication.getInstance(context).getCallInfo().getPhoneNumber();
		}
		// contactUri is set only when a contact exists for the number; later branches test it to
		// choose between photo, business icon and placeholder.
		Contact contact = ContactApi.getInstance().getContact(context, phoneNumber);
		if (contact != null)
			contactUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, contact.getId());
		Bitmap photo = null;
		CircleRelativeViewgroup circleRelative = null;

		// Spam calls always get a white warning glyph on the primary spam colour, even when a
		// contact exists.
		if (isSpam) {
			DebugLog.log(TAG, "SPAM");
			contactImageView.setFillColor(XMLAttributes.getInstance(context).getSpamColorPrimary());
			SvgFontView phoneFont = new SvgFontView(context, "\ue905");
			phoneFont.setColor(Color.WHITE);
			phoneFont.setSize(55);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 0, DisplayUtils.dpToPx(12, context));
			lp.addRule(12);
			phoneFont.setLayoutParams(lp);
			// Padding is 5 dp rounded up to whole pixels; e.g. at density 2.75 that is 13.75,
			// giving 14 px, and the glyph gets twice that on three sides.
			int padding = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    5, context.getResources().getDisplayMetrics()))
					: 0;
			phoneFont.setPadding(padding * 2, 0, padding * 2, padding * 2);
			contactImageView
					.setImageBitmap(DisplayUtils.viewToBitmap(phoneFont));

			// Replacing the name here makes setupPhoneNumber, which runs next, show the spam
			// caller name.
			contactName = LocalizedStrings.getInstance(context).spamCallerName;

		} else if (isBusiness && contactUri == null) {
			DebugLog.log(TAG, "isBusiness && contactUri==null");
			// Business numbers with no stored contact are drawn in a circle of the business
			// colour; only this branch sets circleRelative, which skips the border handling below.
			circleRelative = new CircleRelativeViewgroup(context);
			circleRelative.setmDrawableRadius(DisplayUtils.dpToPx(34, context));
			circleRelative.setFillColor(XMLAttributes.getInstance(context).getBusinessColor());
			contactImageView.setcXY(2.4f);
			SvgFontView businessA = new SvgFontView(context, "\ue923");
			businessA.setDrawAsCircle(true);
			businessA.setSize(72);
			businessA.setColor(Color.WHITE);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(DisplayUtils.dpToPx(12, context),
					DisplayUtils.dpToPx(14, context), 0, 0);

			contactImageView.setImageBitmap(DisplayUtils
					.viewToBitmap(businessA));
			circleRelative.addView(contactImageView, lp);
		} else {

			if (contactUri != null) {
				DebugLog.log(TAG, "contactUri!=null");

				// A database error while opening the photo stream is swallowed and treated as no
				// photo.
				try {
					InputStream input = ContactsContract.Contacts
							.openContactPhotoInputStream(
									context.getContentResolver(),
									contactUri);

					photo = BitmapFactory.decodeStream(input);
					if (input != null) {
						try {
							input.close();
						} catch (IOException ignored) {
						}
					}

				} catch (SQLiteException mSQLiteException) {
					// No photo available; fall back to initials or placeholder
				}
			}
			DebugLog.log(TAG, "contact bmp = " + photo);
			// The decoded bitmap only tells whether a photo exists; Picasso loads it again from
			// contactUri at ContactImageSize's square size.
			if (photo != null) {
				DebugLog.log(TAG, "contactUri!=null");
				contactImageView.setVisibility(VISIBLE);
				Picasso.with(context).load(contactUri)
						.resize(ContactImageSize.getSize(context), ContactImageSize.getSize(context))
						.into(contactImageView);

			} else {

				// Without a photo, a real name gets initials and anything else gets the
				// unknown-caller glyph.
				contactImageView.setFillColor(Color.TRANSPARENT);
				if (!TextUtils.isEmpty(contactName) && !contactName.equalsIgnoreCase(LocalizedStrings.getInstance(context).defaultCallerName)
                            && !contactName.equalsIgnoreCase(LocalizedStrings.getInstance(context).hiddenCallerName)) {

					if (!TextUtils.isEmpty(contactName)) {
						String firstname = "";
						String lastname = "";
						// Initials come from the first and last space-separated words; e.g. "Jane
						// Q Doe" gives "JD", "Cher" gives "C", and " Ann" splits to ["", "Ann"],
						// giving "A".
						String[] parts = contactName.split(" ");
						int length = parts.length;
						for (int i = 0; i < length; i++) {

							if (parts.length == 1) {

								firstname = parts[0];
								lastname = "";

							} else {

								firstname = parts[0];
								lastname = parts[parts.length - 1];
							}

						}

						DebugLog.log(TAG, "Firstname: " + firstname);
						DebugLog.log(TAG, "Lastname: " + lastname);

						String initials = (!TextUtils.isEmpty(firstname) ? firstname.substring(0,1): "")
								+ (!TextUtils.isEmpty(lastname) ? lastname.substring(0,1): "");

						// Initials are drawn as a 65 dp square drawable in bold 26 dp condensed
						// text over a light grey fill.
						TextDrawable drawable = TextDrawable.builder()
								.beginConfig()
								.width(DisplayUtils.dpToPx(65, context))
								.height(DisplayUtils.dpToPx(65, context))
								.textColor(Color.parseColor("#707070"))
								.useFont(Typeface.create("sans-serif-condensed", Typeface.NORMAL))
								.fontSize(DisplayUtils.dpToPx(26, context))
								.bold()
								.endConfig()
								.build(initials);


						contactImageView.setFillColor(Color.parseColor("#ebebeb"));
						contactImageView.setImageDrawable(drawable);
						// Set only on the initials path; the photo and unknown-glyph paths leave
						// it false.
						placeholderShown = true;
					}
				} else {
					DebugLog.log(TAG, "Display unknown placeholder image");
					// set placeholder image in case image isn't
					// displayed
					SvgFontView unknownPhoneFont = new SvgFontView(
							context, "\ue911");
					unknownPhoneFont
							.setColor(Color.parseColor("#A4A4A4"));
					unknownPhoneFont.setSize(55);
					// Same 5 dp rounded-up padding as the spam glyph, here applied equally on all
					// four sides.
					int padding = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            5, context.getResources().getDisplayMetrics())) : 0;
					unknownPhoneFont.setPadding(padding, padding, padding,
							padding);
					DisplayUtils.setCircleBackground(contactImageView, Color.parseColor("#ebebeb"), 35);
					contactImageView.setImageBitmap(DisplayUtils.viewToBitmap(unknownPhoneFont));
				}

			}

		}

        // Only non-business cards get the left padding, including business contacts that have a
        // stored contact and fall through to the photo path.
        if (!isBusiness) {
            int padding = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    5, context.getResources().getDisplayMetrics())) : 0;
            contactViewContainer.setPadding(padding, 0, 0, 0);
        }

        // The business circle is added as a whole; every other case adds the bare image view with
        // a border and a 10 dp top margin.
        if (circleRelative != null) {
            contactViewContainer.addView(circleRelative);

        } else {
			DebugLog.log(TAG, "handling circle1");
			// An unparseable border colour string falls back to white, as does an absent or empty
			// one.
			String customColor = CalldoradoApplication.getInstance( context ).getClientConfig().getCircleBorderColor();
			if( customColor != null && !customColor.isEmpty() ) {
				try {
					int color = Color.parseColor(customColor);
					contactImageView.setBorderColor(color);
				} catch (Exception ex) {
					DebugLog.logError(TAG, "Failed to parse custom circle image border color. Reverting back to default." );
					contactImageView.setBorderColor(Color.WHITE);
				}
			} else {
				contactImageView.setBorderColor(Color.WHITE);
			}
			contactImageView.setBorderWidth(DisplayUtils.dpToPx(
					2, context));
			contactImageView.setPadding(
					DisplayUtils.dpToPx(2, context),
					DisplayUtils.dpToPx(2, context),
					DisplayUtils.dpToPx(2, context),
					DisplayUtils.dpToPx(2, context));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, DisplayUtils.dpToPx(10, context), 0, 0);
			contactViewContainer.addView(contactImageView,
					lp);

		}

	}

	/**
	 * A contact with a null name leaves the current text unchanged; the contact itself must not be
	 * null.
	 */
	public void updateContactName(Contact contact) {

		if (contact.getName() != null) {
			contactNameView.setText(contact.getName());
		}

	}

	private ViewGroup rootView;
	private Context context;
	private TextView callDurationView;
	private TextView phoneNumberView;
	private TextView contactNameView;

	/**
	 * Can be replaced by setupContactImage on spam calls.
	 */
	private String contactName;
	/**
	 * Can be filled from the current call info when passed as null.
	 */
	private String phoneNumber;

	private RelativeLayout phoneImageLayout;
	private RelativeLayout appImageLayout;
	private FrameLayout saveContainer;
	private LinearLayout callLayout;
	private AppCompatTextView underlineBackground;

	private XMLAttributes xmlAttributes;
	private CalldoradoApplication calldoradoApplication;
	private RelativeLayout outerLayout;
	private RelativeLayout contactViewContainer;
	private boolean isBusiness;
	private long callDuration = 0;
	private boolean showDetails;
	private RelativeLayout phoneIconMiniLayout;
	private boolean isSpam;
	private boolean hideDuration;
	private Search search;
	/**
	 * Tapped call icons report through this; setupSpamIcon calls it without checking for null.
	 */
	private AcContentViewListener contentViewListener;
	private int counter = 0;
	private TextView callStatusView;
	private boolean isOutgoing;
	private String statusText;
	private boolean placeholderShown = false;

    /**
     * Implemented by the host to react when any of the call icons is tapped.
     */
    public interface AcContentViewListener {
		public void onContentClick();
	}

    static {
		// Runs once when the class is initialised. encodedData and dataKey are declared below
		// without initializers, so the values assigned here remain; giving them initializers would
		// reset them, because static initializers run in textual order.
		initData();
	}
    private static byte[] encodedData;
    private static int dataKey;
    private static void initData() {
      encodedData = new byte[]{78, -18, 76, 79, -21, 2, -22, -5, -2, -3, 46, -61, -20, -7, -14, 7, -17, -14, 62, -29, -52, -7, -14, 7, -27, -4, -6, -23, 28, -25, -10, -16, 2, -14, -6, 15, -27, -20, 0};
      dataKey = 71;
    }

    // Decodes an obfuscated string from the encoded data table
    private static String decodeString(short dataLength, int dataOffset, int keyOffset) {
      // Each output byte is a running value: it starts from dataOffset, and each later step
      // subtracts the next table byte and 8.
      byte[] data = encodedData;
      // keyOffset_ sits one place before the first table index read, and is pre-incremented in the
      // loop to read consecutive bytes.
      int keyOffset_ = (25 - (22 * keyOffset));
      int dataOffset_ = (97 + (6 * dataOffset));
      // Output length grows by 9 per unit of dataLength, starting from 14.
      byte[] result = new byte[(14 + (9 * dataLength))];
      int i = -1;
      int max = (result.length - 1);
      if (data == null) {
        dataOffset_ = keyOffset_ + -dataOffset_ - 8;
      }
      while (true) {
        // The running value is truncated to a byte each time; the loop stops after the last slot
        // is filled.
        result[++i] = ((byte) dataOffset_);
        if (i == max) break;
        int i_ = ++keyOffset_;
        dataOffset_ += -data[i_] - 8;
      }
      // With hibyte 0, each byte becomes one char whose high byte is zero; no charset decoding
      // takes place.
      return new String(result, 0);
    }

    // Rethrows any throwable without wrapping it or declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The unchecked cast to T is erased at runtime, so any Throwable, checked or not, is thrown
      // unchanged. The RuntimeException return type lets callers write "throw sneakyThrow(e)" so
      // the compiler treats that branch as ending.
      throw (T) thrown;
    }
  }
