/*
 * Builds a RelativeLayout that shows a caller's circular image above a vertical column of actions:
 * an SMS button when SEND_SMS is granted, a mute button, and a row of quick-action views. The
 * constructor stores the caller data and then builds every child view. updateImage picks the
 * picture in a fixed order: a spam icon, then a business icon when no device contact matches, then
 * the contact's photo, and otherwise hides the image. setWicContactView switches between the open
 * and folded looks, changing text size, visibility and padding through setLogoIvDimens. Button
 * clicks are passed to the QuickActionListener given at construction.
 */
package com.calldorado.android.ui.wic;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import localization.LocalizedStrings;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.DebugLog;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.contact.Contact;
import com.calldorado.android.contact.ContactApi;
import com.calldorado.android.ui.ContactImageSize;
import com.calldorado.android.ui.QuickActionView;
import com.calldorado.android.ui.views.CircleImageView;
import com.calldorado.android.ui.views.CircleRelativeViewgroup;
import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.permissions.PermissionHelper;
import com.calldorado.util.DisplayUtils;
import com.squareup.picasso.Picasso;

/**
 * WIC contact info view.
 */

public class WICContactViewMinimizedA extends RelativeLayout
{
	/**
	 * Tag passed to every DebugLog call in this class.
	 */
	private static final String logTag = "WICContactViewMinimizedA";
	private TextView nameView, subtitleView, addressView;
	private SvgFontView muteButton;
	private SvgFontView smsButton;
	private LinearLayout contentLayout, outerLayout, infoLayout;
	private CircleImageView imageView;
	private Context context;
	/**
	 * Caller data kept from the constructor; name has already been cleaned or defaulted there.
	 */
	private String name, description, phoneNumber;
	private boolean spam, business;
	/**
	 * Assigned only in the business branch of updateImage, replaced on each pass.
	 */
	private CircleRelativeViewgroup businessBackground = null;

	private LinearLayout quickActionsLayout;
	private QuickActionView.QuickActionListener listener;

	/**
	 * Kept as a field so updateImage can re-attach the image with the same 42dp square params.
	 */
	private LinearLayout.LayoutParams imageLayoutParams;
	private final XMLAttributes xmlAttributes;
	private LinearLayout actionLayout;
	/**
	 * Logo added by the latest addLogoView call; null until the first call.
	 */
	private ImageView logoView;


	public WICContactViewMinimizedA(Context context, String name, String
			phoneNumber, String description, boolean spam, boolean business,
	                                QuickActionView.QuickActionListener
			                                listener)
	{
		super(context);
		this.context = context;
		// Strips every "..." from the name, so "Ann..." becomes "Ann"; a null or empty argument
		// falls back to the localized default caller name below.
		if (name != null && Build.VERSION.SDK_INT > 10)
		{
			this.name = name.replace("...", "");
		}
		else
		{
			this.name = name;
		}

		if (name == null || name.isEmpty())
		{
			this.name = LocalizedStrings.getInstance(context).defaultCallerName;
		}

		this.phoneNumber = phoneNumber;
		this.description = description;
		this.spam = spam;
		this.business = business;
		this.listener = listener;
		xmlAttributes = XMLAttributes.getInstance(context);

		setupLayout();
	}

	private void setupLayout()
	{
		// Fills the parent's width and wraps its height; setWicContactView later edits these same
		// params, so they must exist before it runs.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		buildViews();
	}

	private void buildViews()
	{
		outerLayout = new LinearLayout(context);
		outerLayout.setOrientation(LinearLayout.VERTICAL);

		LayoutParams outerLayoutParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Centres the outer column horizontally while also pinning it to the parent's left edge.
		outerLayoutParams.addRule(CENTER_HORIZONTAL, TRUE);
		outerLayoutParams.addRule(ALIGN_PARENT_LEFT, TRUE);

		outerLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		int imageSize = DisplayUtils.dpToPx(42, context);
		imageLayoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
		imageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;


		imageView = new CircleImageView(context);

		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		int hMargin = DisplayUtils.dpToPx(10, context);

		contentLayout.setPadding(0, DisplayUtils.dpToPx(10, context), 0, 0);

		imageView.setBorderColor(Color.WHITE);
		// Border is 1dp rounded up to whole pixels, e.g. 1dp at density 2.625 gives ceil(2.625) =
		// 3px; 0 when there is no context.
		imageView.setBorderWidth(context != null ? (int) Math.ceil(TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context
						.getResources().getDisplayMetrics())) : 0);

		// Runs before the image is attached to outerLayout, so the first picture is chosen from
		// the constructor's spam and business flags and the phone number.
		updateImage(spam, business, this.phoneNumber);

		outerLayout.addView(imageView, imageLayoutParams);

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
				.WRAP_CONTENT);
		p.gravity = Gravity.CENTER_HORIZONTAL;

		LinearLayout.LayoutParams textParams =
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams
						.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout.LayoutParams textParams2 =
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams
						.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


		infoLayout = new LinearLayout(context);

		nameView = new TextView(context);
		subtitleView = new TextView(context);
		addressView = new TextView(context);

		int quickActionsMargin = DisplayUtils.dpToPx(4, context);
		LinearLayout.LayoutParams quickLp =
				new LinearLayout.LayoutParams( LinearLayout
						.LayoutParams.MATCH_PARENT, LinearLayout
						.LayoutParams.WRAP_CONTENT);
		quickLp.topMargin = quickActionsMargin;


		actionLayout = new LinearLayout(context);
		actionLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		actionLayout.setOrientation(LinearLayout.VERTICAL);
		// With three units of weight and each button taking weight 1 from getActionLp, each child
		// is sized against a third of the space.
		actionLayout.setWeightSum(3);
		actionLayout.setLayoutParams(quickLp);


		// Starts hidden; setWicMuteButtonVisibility shows it.
		muteButton = new SvgFontView(context, "\ue902");
		muteButton.setVisibility(View.GONE);
		muteButton.setSize(30);
		muteButton.setPadding(quickActionsMargin, quickActionsMargin,
				quickActionsMargin, quickActionsMargin);
		DisplayUtils.setClickEffect(context, muteButton, true);

		muteButton.setColor(XMLAttributes.getInstance(context).getWicTextColor());

		// Forwards the tap to the listener given at construction; the listener is not checked for
		// null.
		muteButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				listener.onMuteClicked();

			}
		});

		smsButton = new SvgFontView(context, "\ue906");
		smsButton.setVisibility(View.GONE);
		smsButton.setSize(30);
		smsButton.setPadding(quickActionsMargin, quickActionsMargin,
				quickActionsMargin, quickActionsMargin);
		DisplayUtils.setClickEffect(context, smsButton, true);
		smsButton.setColor(XMLAttributes.getInstance(context).getWicTextColor());

		smsButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				listener.onSmsClicked();
			}
		});

		LinearLayout.LayoutParams l =
				new LinearLayout.LayoutParams( ViewGroup
						.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
						.WRAP_CONTENT);


		quickActionsLayout = new LinearLayout(context);
		quickActionsLayout.setPadding(quickActionsMargin, quickActionsMargin,
				quickActionsMargin, quickActionsMargin);
		quickActionsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		quickActionsLayout.setLayoutParams(l);

		// The permission is checked once, at build time; without it the SMS button is never
		// attached, and setWicSMSVisibility only changes its visibility.
		if (PermissionHelper.hasPermission(context,
				Manifest.permission.SEND_SMS))
		{
			actionLayout.addView(smsButton, getActionLp());
		}

		actionLayout.addView(muteButton, getActionLp());

		// Holds the views passed to addActionView, below the SMS and mute buttons.
		actionLayout.addView(quickActionsLayout);

		contentLayout.addView(actionLayout);

		outerLayout.addView(contentLayout, p);

		this.addView(outerLayout, outerLayoutParams);

	}

	public void updateImage(boolean spam, boolean business, String number)
	{
		Contact c = null;
		Uri contactUri = null;

		// A contact is looked up only with READ_CONTACTS granted and a non-empty number; otherwise
		// contactUri stays null and the photo branch cannot run.
		if (PermissionHelper
				.hasPermission(context, android.Manifest.permission.READ_CONTACTS)
				&& number != null && !number.isEmpty())
		{
			c = ContactApi.getInstance().getContact(context, number);
			if (c != null)
			{
				// Content URI built from the matched contact's id, later used both to open the
				// photo and as Picasso's source.
				contactUri = ContentUris.withAppendedId(ContactsContract
						.Contacts.CONTENT_URI, c.getId());
			}
			else
			{
				contactUri = null;
			}
		}


		if (contactUri != null)
		{
			DebugLog.log(logTag, "contactUri=" + contactUri.toString());
		}

		Bitmap bmp = null;


		DebugLog.log(logTag, "Image isSpam:" + spam + ", isBusiness:" +
				business);

		imageView.setVisibility(View.VISIBLE);
		// Spam wins over every other case, whether or not a contact matched.
		if (spam)
		{
			// Spam icon, and color


			SvgFontView icon = new SvgFontView(context, "\ue905");
			icon.setColor(Color.WHITE);
			icon.setSize(40);

			int padding = 0;
			if (context != null)
			{
				// 10dp rounded up to pixels, with double that at the bottom of the icon.
				padding = (int) Math.ceil(TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 10, context
								.getResources().getDisplayMetrics()));
			}

			icon.setPadding(padding, padding, padding, padding * 2);

			imageView.setImageBitmap(DisplayUtils.viewToBitmap(icon));

			// Spam also recolours the mute and SMS buttons with the spam icon colour.
			imageView.setFillColor(XMLAttributes.getInstance(context).getWicSpamBgColor());

			imageView.setBorderWidth(DisplayUtils.dpToPx(1, context));
			muteButton.setColor(XMLAttributes.getInstance(context).getWicSpamIconColor());
			smsButton.setColor(XMLAttributes.getInstance(context).getWicSpamIconColor());

		}
		else if (business && contactUri == null)
		{
			DebugLog.log(logTag, "Image isBusiness && contact==null");

			DebugLog.log(logTag, "getWic_bg_color=" + XMLAttributes.getInstance(context)
					.getWicBgColor());

			businessBackground = new CircleRelativeViewgroup(context);

			// Radius is 33dp rounded up, or 0 without a context.
			businessBackground.setmDrawableRadius(getContext() != null
					? (int) Math.ceil(TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33, this
							.getContext().getResources().getDisplayMetrics()))
					: 0);

			int color = XMLAttributes.getInstance(context).getWicImageBgColor();

			// An image background colour of 0 means none is configured, so the general WIC
			// background colour is used instead.
			if (color == 0)
			{
				color = XMLAttributes.getInstance(context).getWicBgColor();
			}

			businessBackground.setFillColor(color);

			DebugLog.log(logTag, "WIC image bg color = " + XMLAttributes.getInstance
					(context).getWicImageBgColor());

			imageView.setcXY(2);
			imageView.setBorderColor(Color.WHITE);
			imageView.setBorderWidth(DisplayUtils.dpToPx(1, context));

			DisplayUtils.setCircleBackground(imageView, Color.BLACK, DisplayUtils.dpToPx(33, context));

			imageView.setImageBitmap(DisplayUtils.viewToBitmap(getBusinessIcon()));

			imageView.setFillColor(Color.TRANSPARENT);

			// Removing and re-adding at the same index reapplies imageLayoutParams while keeping
			// the image's place among outerLayout's children.
			int i = outerLayout.indexOfChild(imageView);
			outerLayout.removeView(imageView);
			outerLayout.addView(imageView, i, imageLayoutParams);

		}
		else
		{
			DebugLog.log(logTag, "contactUri!=null");
			// Reached when the number is neither spam nor an unmatched business.
			if (contactUri != null)
			{
				InputStream photoStream = null;
				try
				{
					photoStream = ContactsContract
							.Contacts.
							openContactPhotoInputStream(context
									.getContentResolver(),
									contactUri);
					// The decoded bitmap serves only to test that a photo exists; the displayed
					// image is loaded separately by Picasso.
					bmp = BitmapFactory.decodeStream(photoStream);
				}
				catch (SQLiteException e)
				{
					bmp = null;
				}
				finally
				{
					// The stream is closed on every path, including after an SQLiteException.
					if (photoStream != null)
					{
						try
						{
							photoStream.close();
						}
						catch (IOException e)
						{
							// Nothing more to release
						}
					}
				}
			}
			if (bmp != null)
			{
				DebugLog.log(logTag, "Image bmp!=null, we have a contact " +
						"image");

				// Loads from the contact URI at the size from ContactImageSize, asynchronously
				// into the circle view; the border is then removed.
				Picasso.with(context).load(contactUri)
						.resize(ContactImageSize.getSize(context),
								ContactImageSize.getSize(context)).into(imageView);
				imageView.setBorderWidth(0);

				imageView.setFillColor(XMLAttributes.getInstance(context).getWicImageBgColor());


			}
			else
			{
				DebugLog.log(logTag, "Image not existent on contact, using " +
						"initals");

				// With no photo the image is hidden rather than left showing an older picture.
				imageView.setVisibility(View.GONE);

			}
		}
	}

	public void setName(String name)
	{

		if(nameView != null) {
			// On API levels above 10 a non-null name is shown with "..." stripped; the localized
			// default caller name is used only when the name is null or empty on the other path.
			if (name != null && Build.VERSION.SDK_INT > 10)
			{
				nameView.setText(name.replace("...", ""));
			}
			else
			{
				if (name == null || name.isEmpty())
				{
					nameView.setText(LocalizedStrings.getInstance(context).defaultCallerName);
				}
				else
				{
					nameView.setText(name);
				}
			}
		}

	}

	public void setAddress(String address)
	{

		if(addressView != null) {
			addressView.setText(address);

			// The condensed typeface is applied on every call, even for an empty address.
			Typeface tf = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
			addressView.setTypeface(tf);
			// A null, empty or literal "null" address leaves the visibility as it was; this method
			// only ever makes the view visible.
			if (address != null && !address.isEmpty() && !address.equalsIgnoreCase("null"))
			{
				addressView.setVisibility(View.VISIBLE);

			}
		}
	}


	/**
	 * Sets the padding for the unfolded or folded WIC and builds a scaled
	 * logo image when the logo is enabled.
	 *
	 * @param isWicUnfolded If is wic unfolded
	 */
	public void setLogoIvDimens(boolean isWicUnfolded)
	{
		Bitmap logoDecodeBmp = null;
		Bitmap logoScaledBmp = null;

		DebugLog.log(logTag, "xmlAttributes.isUseLogo() " + String.valueOf
				(xmlAttributes.isUseLogo()));

		// The logo is decoded only when the configuration enables it.
		if (xmlAttributes.isUseLogo())
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			try
			{
				logoDecodeBmp = BitmapFactory.decodeByteArray(xmlAttributes
						              .getLogo(),
						0, xmlAttributes.getLogo
								().length);
				if (logoDecodeBmp == null)
				{
					DebugLog.log(logTag, "xmlAttributes.getLogo() " +
							"logoDecodeBmp is null!");
				}
				// Scales to a fixed 50x50 pixels; any failure in decoding or scaling is printed
				// and leaves logoScaledBmp null.
				logoScaledBmp = Bitmap.createScaledBitmap(logoDecodeBmp, 50,
						50, true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (logoScaledBmp != null)
			{
				DebugLog.log(logTag, "logoScaledBmp not null");
				ImageView logoIv = new ImageView(context);
				logoIv.setImageBitmap(logoScaledBmp);
				logoIv.setScaleType(ImageView.ScaleType.CENTER_CROP);

			}
			else
			{
				DebugLog.log(logTag,
						"logoScaledBmp is null");
			}
		}

		DebugLog.log(logTag, "isWicUnfolded=" + (isWicUnfolded));
		// Unfolded padding is 0dp left and right and 4dp top and bottom; folded is 12dp left, 12dp
		// top, 6dp right and 6dp bottom.
		if (isWicUnfolded)
		{
			setPadding(DisplayUtils.dpToPx(0, context),
					DisplayUtils.dpToPx(4, context),
					DisplayUtils.dpToPx(0, context),
					DisplayUtils.dpToPx(4, context));
		}
		else
		{
			setPadding(DisplayUtils.dpToPx(12, context),
					DisplayUtils.dpToPx(12, context),
					DisplayUtils.dpToPx(6, context),
					DisplayUtils.dpToPx(6, context));
		}

	}

	/**
	 * Returns a white icon of size 42 drawn as a circle, rendered to a bitmap for the business
	 * case of updateImage.
	 */
	private SvgFontView getBusinessIcon()
	{
		SvgFontView ic = new SvgFontView(context, "\ue923");
		ic.setDrawAsCircle(true);
		ic.setSize(42);
		ic.setColor(Color.WHITE);
		return ic;
	}

	/**
	 * Aligns a child to the bottom-right corner with a -9dp margin; Math.ceil rounds the negative
	 * value toward zero, e.g. -9dp at density 2.625 is -23.625, giving -23px.
	 */
	private ViewGroup.LayoutParams getBusinessLayoutParams()
	{
		LayoutParams b = new LayoutParams(ViewGroup.LayoutParams
				.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		b.addRule(ALIGN_PARENT_BOTTOM);
		b.addRule(ALIGN_PARENT_RIGHT);


		int rightMargin = 0;
		if (context != null)
		{
			rightMargin = (int) Math.ceil(TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, -9, context
							.getResources().getDisplayMetrics()));
		}


		b.setMargins(0, 0, rightMargin, rightMargin);
		return b;
	}

	public void setWicContactView(boolean open)
	{
		DebugLog.log(logTag,
				"setWicContactView()    open = " + String.valueOf(open));
		// Open shows the name on one line at 16dp in bold condensed type, shows the subtitle,
		// shows the address only if it has text, and shows the image.
		if (open)
		{
			// Non-null because setupLayout set layout params in the constructor.
			ViewGroup.LayoutParams outerParam = getLayoutParams();
			outerParam.height = LayoutParams.WRAP_CONTENT;
			this.setLayoutParams(outerParam);

			nameView.setMaxLines(1);

			nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			nameView.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));

			subtitleView.setVisibility(View.VISIBLE);
			String address = addressView.getText().toString();
			if (!address.isEmpty())
			{
				addressView.setVisibility(View.VISIBLE);

			}

			imageView.setVisibility(VISIBLE);


			setLogoIvDimens(true);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
					.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			infoLayout.setLayoutParams(params);


		}
		else
		{
			// Folded shrinks the name to 12dp and hides the subtitle, address and image.
			ViewGroup.LayoutParams outerParam = getLayoutParams();
			outerParam.height = LayoutParams.WRAP_CONTENT;
			this.setLayoutParams(outerParam);

			nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

			subtitleView.setVisibility(View.GONE);
			addressView.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);

			setLogoIvDimens(false);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
					.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Folded wraps infoLayout's width instead of filling the row.
			infoLayout.setLayoutParams(params);
		}
	}

	public void setCallerImageAndInitial(String name)
	{
		imageView.setVisibility(VISIBLE);
		imageView.setBorderWidth(context != null ? (int) Math.ceil(TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context
						.getResources().getDisplayMetrics())) : 0);

		int padding = 0;
		// Shows the placeholder for a null, empty or whitespace-only name, or one equal, ignoring
		// case, to the localized default, private or hidden caller name.
		if (TextUtils.isEmpty(name) || TextUtils.getTrimmedLength(name) == 0
				|| name.equalsIgnoreCase(LocalizedStrings.getInstance(context).defaultCallerName)
				|| name.equalsIgnoreCase(LocalizedStrings.getInstance(context).privateCallerName)
				|| name.equalsIgnoreCase(LocalizedStrings.getInstance(context).hiddenCallerName))
		{
			//Display placeholder image
			DebugLog.log(logTag, "Display unknown placeholder image");
			SvgFontView question = new SvgFontView(context, "\ue911");
			question.setColor(Color.parseColor("#A4A4A4"));
			question.setSize(80);

			if (context != null)
			{
				// 20dp of padding, rounded up, around a gray icon of size 80.
				padding = (int) Math.ceil(TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								20, context.getResources()
										.getDisplayMetrics()));
			}

			question.setPadding(padding, padding, padding, padding);
			DisplayUtils.setCircleBackground(imageView, Color.WHITE, DisplayUtils.dpToPx(33, context));
			try
			{
				imageView.setImageBitmap(DisplayUtils.viewToBitmap(question));

			}
			catch (Exception e)
			{
				// Keep the current image if the icon cannot be rendered
			}


		}
		else
		{
			if (!TextUtils.isEmpty(name))
			{

				DebugLog.log(logTag, "Name NOT empty");
				// Make 2 initial

				String firstname, lastname = "";


				firstname = "";

				// Splitting on single spaces: "Anna Maria Berg" gives firstname "Anna" and
				// lastname ".Berg", so twoInitials is "A" + ".B" = "A.B"; a single word "Anna"
				// gives just "A".
				String[] names = name.split(" ");

				for (int i = 0; i < names.length; i++)
				{

					if (names.length == 1)
					{
						firstname = names[0];
						lastname = "";
					}
					else
					{
						firstname = names[0];
						// Only the first and last tokens matter; every loop pass writes the same
						// values.
						lastname = "." + names[names.length - 1];

					}
				}


				DebugLog.log(logTag, "Firstname: " + firstname);
				DebugLog.log(logTag, "Lastname: " + lastname);

				String twoInitials =
						(TextUtils.isEmpty(firstname) ? "" : firstname
								.substring(0, 1)) + (TextUtils
								.isEmpty(lastname) ? "" : lastname
								.substring(0, 2));
				// Builds a 42dp square text drawable with 18dp bold text in the WIC text colour.
				TextDrawable.IBuilder
						nameDrawableBuilder = new TextDrawable.Builder()

						.beginConfig()
						.width(DisplayUtils.dpToPx(42, context))
								.height(DisplayUtils.dpToPx(42, context))
								.textColor(XMLAttributes.getInstance(context).getWicTextColor())
								.fontSize(DisplayUtils.dpToPx(18, context))
								.bold().endConfig();

				if (context != null)
				{
					// 33dp rounded up, passed as buildRoundRect's third argument along with the
					// WIC background colour.
					padding = (int) Math.ceil(TypedValue
							.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
									33, context.getResources()
											.getDisplayMetrics()));
				}

				TextDrawable drawable =
						nameDrawableBuilder.buildRoundRect(twoInitials,
								XMLAttributes.getInstance(context).getWicBgColor(), padding);

				imageView.setImageDrawable(drawable);
				imageView.setFillColor(XMLAttributes.getInstance(context).getWicBgColor());

			}
		}

		// When the client configuration enables it, the business icon replaces whatever picture
		// the branches above set.
		if (CalldoradoApplication.getInstance(context).getClientConfig()
				.isShowBusinessIcon())
		{

			//Business icon
			SvgFontView info = new SvgFontView(context, "\ue923");
			info.setSize(60);
			info.setColor(Color.WHITE);
			padding = 0;

			if (context != null)
			{
				padding = (int) Math.ceil(TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								4, context.getResources()
										.getDisplayMetrics()));
			}

			info.setPadding(padding, padding, padding, padding);

			imageView.setImageBitmap(DisplayUtils.viewToBitmap(info));
		}
	}

	/**
	 * return the outer linear layout
	 *
	 * @return outerLL LinearLayout
	 */
	public LinearLayout getOuterLl()
	{
		return this.outerLayout;
	}

	public void addActionView(View actionView)
	{
		// Each quick action is sized to a 30dp square and appended to the end of the row;
		// clearActionViews empties the row.
		int actionViewSize = DisplayUtils.dpToPx(30, context);
		actionView.setLayoutParams(new LinearLayout.LayoutParams
				(actionViewSize, actionViewSize));
		quickActionsLayout.addView(actionView);
	}

	public void clearActionViews()
	{
		quickActionsLayout.removeAllViews();
	}


	public void setWicSMSVisibility(boolean b)
	{
		// The SMS button is shown only when requested and the API level is 23 or higher.
		if (b && Build.VERSION.SDK_INT >= 23)
		{
			smsButton.setVisibility(View.VISIBLE);
		}
		else
		{
			smsButton.setVisibility(View.GONE);
		}
	}

	public void setWicMuteButtonVisibility(boolean b)
	{
		if (b)
		{
			muteButton.setVisibility(View.VISIBLE);
		}
		else
		{
			muteButton.setVisibility(View.GONE);
		}
	}

	public void addLogoView(boolean isUnfolded)
	{
		// This local ImageView holds only the logo and does not refer to the caller image field.
		ImageView imageView = new ImageView(context);
		// Logo bitmap requested at 50, shown in a 25dp square view.
		Bitmap bm = DisplayUtils.getLogoBitmap(context, 50);
		imageView.setImageBitmap(bm);
		RelativeLayout.LayoutParams localLayoutParams2 =
				new RelativeLayout.LayoutParams(DisplayUtils
						.dpToPx(25, context), DisplayUtils
						.dpToPx(25, context));

		// Unfolded puts the logo 30dp from the top, folded puts it 25dp from the top, each with
		// its own alignment rule.
		if (isUnfolded)
		{
			localLayoutParams2.setMargins(0,
					DisplayUtils.dpToPx(30, context), 0, 0);
			localLayoutParams2.addRule(14, -1);
		}
		else
		{
			localLayoutParams2.setMargins(0,
					DisplayUtils.dpToPx(25, context), 0, 0);
			localLayoutParams2.addRule(11, -1);
		}
		// The logo added by the previous call is replaced, not stacked.
		removeView(logoView);

		addView(imageView, localLayoutParams2);
		// Remembered so the next call can remove it.
		logoView = imageView;
	}

	public LinearLayout.LayoutParams getActionLp()
	{
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
						.LayoutParams.WRAP_CONTENT);
		// Weight 1 against actionLayout's weight sum of 3.
		lp.weight = 1;
		return lp;
	}
}
