/*
 * Builds a call-screen contact card in code as a RelativeLayout. On the left is a text card with
 * the name, subtitle and optional address. On the right is a 50dp column holding the caller photo
 * and a vertical stack of SMS, mute and caller-supplied action buttons. The constructor stores the
 * caller data and then calls buildViews, which creates every child view, so most setters use those
 * views without null checks. Callers then drive the card through setters: setCallerImage or
 * setCallerImageAndInitial pick the avatar, setWicContactView switches between folded and unfolded
 * sizes, and setColorScheme and setBackgrounds repaint from the shared XMLAttributes colors.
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
import android.graphics.drawable.GradientDrawable;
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
import com.calldorado.data.Search;
import com.calldorado.permissions.PermissionHelper;
import com.calldorado.util.DisplayUtils;
import com.squareup.picasso.Picasso;

/**
 * Contact layout style used in the WIC.
 */
public class WICContactViewCustomizedA extends RelativeLayout {

    private static final String TAG = WICContactViewCustomizedA.class.getSimpleName();

    /**
     * Data
     */
    private String name;
    /**
     * Also passed to setCallerImage as the contact lookup key while buildViews runs.
     */
    private String subtitle;
    private String address;
    /**
     * Selects the highlight color in setBackgrounds; set by the constructor and overwritten by
     * setColorScheme.
     */
    private boolean highlighted;
    private boolean isBusiness;
    private Context context;
    /**
     * Called directly by the mute and SMS click handlers, so it must be non-null whenever either
     * icon can be tapped.
     */
    private QuickActionView.QuickActionListener listener;

    /**
     * Views
     */
    private TextView ellipsisTv;
    private TextView nameTv;
    private TextView subtitleTv;
    private TextView addressTv;
    private CircleImageView photoView;
    private LinearLayout iconLl;
    private SvgFontView iconView;
    private LinearLayout buttonsLl;
    private SvgFontView muteIcon;
    private SvgFontView smsIcon;
    private LinearLayout customActionsLl;
    /**
     * Kept as a field so the business branch of setCallerImage can re-add photoView with the same
     * 42dp square size.
     */
    private LinearLayout.LayoutParams photoParams;
    private LinearLayout nameRowLl;
    private LinearLayout cardLl;
    private LinearLayout outerLl;
    private LinearLayout topLl;
    private LinearLayout actionsLl;

    /**
     * Cached in the constructor; only setLogoIvDimens reads this field, while the other methods
     * call XMLAttributes.getInstance again.
     */
    private final XMLAttributes xmlAttributes;
    /**
     * Rebuilt each time setCallerImage takes the business branch, with a 33dp radius and the image
     * background color.
     */
    private CircleRelativeViewgroup bizBackground = null;
    private ImageView badgeView;

    public WICContactViewCustomizedA(Context context, String name, String subtitle, String address, boolean highlighted, boolean isbiz, QuickActionView.QuickActionListener listener) {
        super(context);
        this.context = context;

        // Above API 10 every "..." sequence is removed, so "Anna..." becomes "Anna", while
        // ellipsisTv shows a literal "..." until hideEllipsis is called.
        if (Build.VERSION.SDK_INT > 10 && name != null) {
            this.name = name.replace("...", "");
        } else {
            this.name = name;
        }
        // The fallback tests the argument as passed, before stripping, and uses the localized
        // default caller name for null or empty input.
        if (name == null || name.isEmpty()) {
            this.name = LocalizedStrings.getInstance(context).defaultCallerName;
        }
        this.subtitle = subtitle;
        this.address = address;
        this.highlighted = highlighted;
        this.isBusiness = isbiz;
        this.listener = listener;
        xmlAttributes = XMLAttributes.getInstance(context);
        // Must run last, because buildViews reads name, subtitle, address, highlighted and
        // isBusiness.
        initLayout();
    }

    /**
     * Init and add layout views.
     */
    private void initLayout() {

        // Width matches the parent and height wraps; setWicContactView later edits these same
        // params, so they must exist before it runs.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        buildViews();

    }

    private void buildViews() {
        // Base spacing unit of 4dp in pixels; at density 2.0 this is 8px, so cardLl gets padding
        // of 16, 8, 8 and 16px.
        int pad = DisplayUtils.dpToPx(4, context);

        cardLl = new LinearLayout(context);
        cardLl.setOrientation(LinearLayout.VERTICAL);
        cardLl.setPadding(pad * 2, pad, pad, pad * 2);
        // Generated ids are required because the RelativeLayout rules below refer to cardLl, topLl
        // and outerLl by getId().
        DisplayUtils.setGeneratedId(cardLl);

        topLl = new LinearLayout(context);
        DisplayUtils.setGeneratedId(topLl);

        outerLl = new LinearLayout(context);
        outerLl.setOrientation(LinearLayout.VERTICAL);
        outerLl.setPadding(0, pad, 0, pad);
        DisplayUtils.setGeneratedId(outerLl);

        iconView = new SvgFontView(context, "\uE931");
        // iconView's color is set later by setBackgrounds to the same color as the card
        // background.
        iconView.setPadding(0, DisplayUtils.dpToPx(12, context), 0, 0);
        iconView.setSize(25);
        iconLl = new LinearLayout(context);
        iconLl.setOrientation(LinearLayout.VERTICAL);
        iconLl.addView(iconView);

        // The photo is a 42dp square centered in the 50dp-wide right column.
        int widthAndHeight = DisplayUtils.dpToPx(42, context);
        photoParams = new LinearLayout.LayoutParams(widthAndHeight, widthAndHeight);
        photoParams.gravity = Gravity.CENTER_HORIZONTAL;
        photoView = new CircleImageView(context);
        actionsLl = new LinearLayout(context);
        actionsLl.setOrientation(LinearLayout.VERTICAL);
        actionsLl.setPadding(0, DisplayUtils.dpToPx(10, context), 0, 0);
        photoView.setBorderColor(Color.WHITE);
        // The border is 1dp rounded up to whole pixels; density 2.625 gives 2.625 and so 3px, and
        // a null context gives 0.
        photoView.setBorderWidth(context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics())) : 0);

        // Runs before photoView is attached to outerLl, with the subtitle passed as the contact
        // lookup key.
        setCallerImage(highlighted, isBusiness, subtitle);

        outerLl.addView(photoView, photoParams);

        LinearLayout.LayoutParams wParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        wParms.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout.LayoutParams nameParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams wrapParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Name
        nameRowLl = new LinearLayout(context);
        nameRowLl.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams bParm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        nameRowLl.setLayoutParams(bParm);

        // The name takes the row's full width on one line, ellipsized at the end, with ellipsisTv
        // placed after it.
        nameTv = new TextView(context);
        nameTv.setMaxLines(1);
        nameTv.setEllipsize(TextUtils.TruncateAt.END);
        nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nameTv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));

        DebugLog.log(TAG, "setting wic name. name = " + name);
        nameTv.setText(name);

        nameTv.setGravity(Gravity.CENTER_HORIZONTAL);
        nameTv.setLayoutParams(nameParms);
        nameRowLl.addView(nameTv);

        // A fixed "..." label, independent of the stripped name text; hideEllipsis sets it to
        // GONE.
        ellipsisTv = new TextView(context);
        ellipsisTv.setLayoutParams(wrapParms);
        ellipsisTv.setText("...");
        nameRowLl.addView(ellipsisTv);

        cardLl.addView(nameRowLl);


        // Subtitle (WIC Message)
        subtitleTv = new TextView(context);
        subtitleTv.setMaxLines(1);
        subtitleTv.setEllipsize(TextUtils.TruncateAt.END);
        subtitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        subtitleTv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

        subtitleTv.setText(subtitle);
        subtitleTv.setGravity(Gravity.CENTER_HORIZONTAL);
        subtitleTv.setLayoutParams(wrapParms);

        // Address
        addressTv = new TextView(context);
        addressTv.setMaxLines(1);
        addressTv.setEllipsize(TextUtils.TruncateAt.END);
        addressTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        addressTv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

        addressTv.setText(address);
        addressTv.setGravity(Gravity.CENTER_HORIZONTAL);

        addressTv.setLayoutParams(wrapParms);
        // The address starts hidden and is shown only for text that is non-null, non-empty and not
        // the literal word "null" in any letter case.
        addressTv.setVisibility(GONE);
        addressTv.setPadding(pad, 0, 0, 0);
        if (address != null && !address.isEmpty() && !address.equalsIgnoreCase("null")) {
            addressTv.setVisibility(VISIBLE);
        }

        // Add subtitle and address to LinearLayout
        LinearLayout wicTextLl = new LinearLayout(context);
        wicTextLl.setOrientation(LinearLayout.HORIZONTAL);

        wicTextLl.addView(subtitleTv, wrapParms);
        wicTextLl.addView(addressTv);

        cardLl.addView(wicTextLl);

        LinearLayout.LayoutParams botParm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        botParm.topMargin = pad;


        buttonsLl = new LinearLayout(context);
        buttonsLl.setGravity(Gravity.CENTER_HORIZONTAL);
        buttonsLl.setOrientation(LinearLayout.VERTICAL);
        // The weight sum of 3 matches the children added with getActionLp, each of weight 1.
        buttonsLl.setWeightSum(3f);
        buttonsLl.setLayoutParams(botParm);

        muteIcon = new SvgFontView(context, "\uE902");
        // Both icons start hidden; setWicMuteButtonVisibility and setWicSMSVisibility show them.
        muteIcon.setVisibility(GONE);
        muteIcon.setSize(30);
        muteIcon.setPadding(pad, pad, pad, pad);
        DisplayUtils.setClickEffect(context, muteIcon, true);
        muteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMuteClicked();
            }
        });

        smsIcon = new SvgFontView(context, "\uE906");
        smsIcon.setVisibility(GONE);
        smsIcon.setSize(30);
        smsIcon.setPadding(pad, pad, pad, pad);
        DisplayUtils.setClickEffect(context, smsIcon, true);
        smsIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSmsClicked();
            }
        });

        LinearLayout.LayoutParams botParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Holds the views passed to addActionView; clearActions empties it.
        customActionsLl = new LinearLayout(context);
        customActionsLl.setPadding(pad, pad, pad, pad);
        customActionsLl.setGravity(Gravity.CENTER_HORIZONTAL);
        customActionsLl.setLayoutParams(botParms);



        // The SMS icon is attached only when SEND_SMS is granted at build time, so otherwise
        // setWicSMSVisibility has no visible effect.
        if (PermissionHelper.hasPermission(context, Manifest.permission.SEND_SMS)) {
            buttonsLl.addView(smsIcon, getActionLp());
        }
        buttonsLl.addView(muteIcon, getActionLp());
        buttonsLl.addView(customActionsLl);

        actionsLl.addView(buttonsLl);
        outerLl.addView(actionsLl, wParms);
        // topLl spans from the left edge up to outerLl, with a 15dp right margin.
        LayoutParams topParm = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        topParm.setMargins(0, 0, DisplayUtils.dpToPx(15, context), 0);
        topParm.addRule(LEFT_OF, outerLl.getId());
        topParm.addRule(ALIGN_PARENT_LEFT);

        // cardLl sits directly below topLl and to the left of outerLl, with the same 15dp right
        // margin.
        LayoutParams parms2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        parms2.setMargins(0, 0, DisplayUtils.dpToPx(15, context), 0);

        parms2.addRule(BELOW, topLl.getId());
        parms2.addRule(LEFT_OF, outerLl.getId());

        // outerLl is a fixed 50dp column pinned to the right and top-aligned with cardLl; -1 is
        // the value of RelativeLayout.TRUE.
        LayoutParams parms = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(50, context), LayoutParams.WRAP_CONTENT);
        parms.addRule(ALIGN_PARENT_RIGHT, -1);
        parms.addRule(ALIGN_TOP, cardLl.getId());
        outerLl.setLayoutParams(parms);

        // iconLl sits at the card's top edge and left of outerLl, kept 52dp from the right so it
        // clears the 50dp column.
        LayoutParams botParsm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        botParsm.setMargins(0, 0, DisplayUtils.dpToPx(52, context), 0);
        botParsm.addRule(ALIGN_PARENT_RIGHT, -1);
        botParsm.addRule(ALIGN_TOP, cardLl.getId());
        botParsm.addRule(LEFT_OF, outerLl.getId());

        // Must come after outerLl.setLayoutParams, since the folded branch of setBackgrounds reads
        // outerLl's params; here it paints the opened shape.
        setBackgrounds(true);

        // Add order sets drawing order: outerLl is added last, so it draws over the other children
        // where they overlap.
        addView(topLl, topParm);
        addView(cardLl, parms2);
        addView(iconLl, botParsm);
        addView(outerLl);
    }

    /**
     * Set text color with highlight.
     *
     * @param isDark Checks if high contrast is applied and changes color when true.
     */
    public void setColorScheme(boolean key, boolean isDark) {
        // isDark picks the highlight text color for all four text views and both icons; otherwise
        // they get the normal WIC text color.
        if (isDark) {
            nameTv.setTextColor(XMLAttributes.getInstance(context).getWicHighlightTextColor());
            ellipsisTv.setTextColor(XMLAttributes.getInstance(context).getWicHighlightTextColor());
            subtitleTv.setTextColor(XMLAttributes.getInstance(context).getWicHighlightTextColor());
            addressTv.setTextColor(XMLAttributes.getInstance(context).getWicHighlightTextColor());

            muteIcon.setColor(XMLAttributes.getInstance(context).getWicHighlightTextColor());
            smsIcon.setColor(XMLAttributes.getInstance(context).getWicHighlightTextColor());
        } else {
            nameTv.setTextColor(XMLAttributes.getInstance(context).getWicTextColor());
            ellipsisTv.setTextColor(XMLAttributes.getInstance(context).getWicTextColor());
            subtitleTv.setTextColor(XMLAttributes.getInstance(context).getWicTextColor());
            addressTv.setTextColor(XMLAttributes.getInstance(context).getWicTextColor());

            muteIcon.setColor(XMLAttributes.getInstance(context).getWicTextColor());
            smsIcon.setColor(XMLAttributes.getInstance(context).getWicTextColor());
        }
        // Storing isDark in highlighted makes setBackgrounds switch both backgrounds to the
        // highlight color; the repaint always uses the opened shape.
        highlighted = isDark;
        setBackgrounds(true);
    }

    public void updateNameStyle() {

        // Reapplies the unfolded name style but left-aligned, replacing the centered gravity from
        // buildViews; invalidate forces a redraw.
        LinearLayout.LayoutParams nameParms = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        nameTv.setMaxLines(1);
        nameTv.setEllipsize(TextUtils.TruncateAt.END);
        nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nameTv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        nameTv.setGravity(Gravity.LEFT);
        nameTv.setLayoutParams(nameParms);
        nameTv.invalidate();
    }

    /**
     * @param isSpam     Checks if high contrast is applied and changes color when true and spam icon.
     * @param isBusiness Checks if business icon is applied.
     * @param cdrId      Value used to look up the contact whose photo is shown.
     */
    public void setCallerImage(boolean isSpam, boolean isBusiness, String cdrId) {

        Contact contact = null;
        Uri contactUri = null;

        // The contact is looked up only when READ_CONTACTS is granted and the id is non-empty;
        // otherwise contactUri stays null and the caller is treated as having no contact.
        if (PermissionHelper.hasPermission(context, Manifest.permission.READ_CONTACTS) && cdrId != null && !cdrId.isEmpty()) {
            contact = ContactApi.getInstance().getContact(context, cdrId);
            if (contact != null)
                contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getId());
        }


        if (contactUri != null)
            DebugLog.log(TAG, "contactUri=" + contactUri.toString());

        Bitmap bmp = null;

        DebugLog.log(TAG, "Image isSpam:" + isSpam + ", isBusiness:" + isBusiness);

        photoView.setVisibility(VISIBLE);

        // Branch order matters: spam wins over business, and a business caller with a matching
        // contact falls through to the contact photo branch.
        if (isSpam) {
            SvgFontView view = new SvgFontView(context, "\uE905");
            view.setColor(Color.WHITE);
            view.setSize(40);
            // The padding is 10dp rounded up, with double padding at the bottom; density 3.0 gives
            // 30px on three sides and 60px at the bottom.
            int padding = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics())) : 0;
            view.setPadding(padding, padding, padding, padding * 2);
            photoView.setImageBitmap(DisplayUtils.viewToBitmap(view));
            photoView.setFillColor(XMLAttributes.getInstance(context).getWicHighlightColor());
            photoView.setBorderWidth(DisplayUtils.dpToPx(1, context));


        } else if (isBusiness && contactUri == null) {
            DebugLog.log(TAG, "Image isBusiness && contact==null");
            DebugLog.log(TAG, "getWic_bg_color=" + XMLAttributes.getInstance(context).getWicBgColor());

            bizBackground = new CircleRelativeViewgroup(context);
            bizBackground.setmDrawableRadius(getContext() != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33, getContext().getResources().getDisplayMetrics())) : 0);


            // The image background color falls back to the WIC background color when it is 0.
            int color = XMLAttributes.getInstance(context).getWicImageBgColor();

            if (color == 0) {
                color = XMLAttributes.getInstance(context).getWicBgColor();
            }
            bizBackground.setFillColor(color);


            DebugLog.log(TAG, "WIC image bg color = " + XMLAttributes.getInstance(context).getWicImageBgColor());

            photoView.setcXY(2.0f);
            photoView.setBorderColor(Color.WHITE);
            photoView.setBorderWidth(DisplayUtils.dpToPx(1, context));
            DisplayUtils.setCircleBackground(photoView, Color.BLACK, DisplayUtils.dpToPx(33, context));


            // The business glyph is rendered to a bitmap with fill color 0, over the black 33dp
            // circle background set just above.
            photoView.setImageBitmap(DisplayUtils.viewToBitmap(getBusinessIcon()));
            photoView.setFillColor(0);

            int pos = outerLl.indexOfChild(photoView);

            outerLl.removeView(photoView);
            outerLl.addView(photoView, pos, photoParams);
        } else {
            DebugLog.log(TAG, "contactUri!=null");

            // The stream is opened only to test whether the contact has a photo; a SQLiteException
            // counts as no photo, and the stream is closed in every case.
            if (contactUri != null) {
                InputStream photoStream = null;
                try {
                    photoStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
                    bmp = BitmapFactory.decodeStream(photoStream);
                } catch (SQLiteException e) {
                    bmp = null;
                } finally {
                    if (photoStream != null) {
                        try {
                            photoStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
            if (bmp != null) {
                DebugLog.log(TAG, "Image bmp!=null, we have a contact image");
                // Picasso loads the same contact URI again, resized to a ContactImageSize square,
                // so the decoded bmp only serves as a presence check.
                Picasso.with(context).load(contactUri).resize(ContactImageSize.getSize(context),
                        ContactImageSize.getSize(context)).into(photoView);

                photoView.setBorderWidth(0);
                photoView.setFillColor(XMLAttributes.getInstance(context).getWicImageBgColor());
            } else {
                DebugLog.log(TAG, "Image not existent on contact, using initals");
                // With no photo the avatar is hidden entirely, so the column shows only the action
                // buttons.
                photoView.setVisibility(GONE);
            }

        }
    }

    public void setName(String strName) {
        if (nameTv != null) {
            // A null or empty name falls back to the localized default. Above API 10, "..." is
            // stripped.
            if (strName == null || strName.isEmpty()) {
                nameTv.setText(LocalizedStrings.getInstance(context).defaultCallerName);
            } else if (Build.VERSION.SDK_INT > 10) {
                String newString = strName.replace("...", "");
                nameTv.setText(newString);
            } else {
                nameTv.setText(strName);
            }
        }
    }

    /**
     * Sets WIC subtitle message.
     *
     * @param strSubtitle String representation of the WIC subtitle
     */
    public void setSubtitle(String strSubtitle, Search search) {

        if (subtitleTv != null) {
            // With a Search the text is rewritten through DisplayUtils.formatDetailText; without
            // one it is shown as given.
            if (search != null) {
                String possibleSpamString = DisplayUtils.formatDetailText(context, strSubtitle, search);
                subtitleTv.setText(possibleSpamString);
            } else {
                subtitleTv.setText(strSubtitle);
            }
        }
    }

    /**
     * Sets address message.
     */
    public void setAddress(String addressString) {
        if (addressTv != null) {
            addressTv.setText(addressString);
            addressTv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

            // This only ever shows the field: a blank or "null" value sets the text but leaves the
            // current visibility unchanged.
            if (addressString != null && !addressString.isEmpty() && !addressString.equalsIgnoreCase("null")) {
                addressTv.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Decodes the logo if enabled and sets the padding for the folded or unfolded state.
     */
    public void setLogoIvDimens(boolean unfolded) {
        Bitmap logoScaledBmp = null;
        DebugLog.log(TAG, "xmlAttributes.isUseLogo() " + xmlAttributes.isUseLogo());
        // The logo bytes are decoded and scaled to 50x50 pixels; any exception, including one from
        // an undecodable logo, is caught and printed, leaving logoScaledBmp null.
        if (xmlAttributes.isUseLogo()) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;

            Bitmap logoDecodeBmp = null;

            try {
                logoDecodeBmp = BitmapFactory.decodeByteArray(xmlAttributes.getLogo(), 0, xmlAttributes.getLogo().length);
                if (logoDecodeBmp == null) {
                    DebugLog.log(TAG, "xmlAttributes.getLogo() logoDecodeBmp is null!");
                }

                logoScaledBmp = Bitmap.createScaledBitmap(logoDecodeBmp, 50, 50, true);

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (logoScaledBmp != null) {
                DebugLog.log(TAG, "logoScaledBmp not null");
                ImageView imageView = new ImageView(context);
                imageView.setImageBitmap(logoScaledBmp);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            } else {
                DebugLog.log(TAG, "logoScaledBmp is null");
            }
        }
        DebugLog.log(TAG, "isWicUnfolded=" + unfolded);
        // Unfolded padding is 0dp on the sides and 4dp top and bottom; folded padding is 12dp left
        // and top, 6dp right and bottom.
        if (unfolded) {
            setPadding(DisplayUtils.dpToPx(0, context), DisplayUtils.dpToPx(4, context), DisplayUtils.dpToPx(0, context), DisplayUtils.dpToPx(4, context));
        } else {
            setPadding(DisplayUtils.dpToPx(12, context), DisplayUtils.dpToPx(12, context), DisplayUtils.dpToPx(6, context), DisplayUtils.dpToPx(6, context));
        }
    }

    /**
     * Returns an SVG font view with the business icon.
     */
    private SvgFontView getBusinessIcon() {
        // Drawn as a white circle at size 42; setCallerImage turns it into a bitmap through
        // DisplayUtils.viewToBitmap.
        SvgFontView businessImage = new SvgFontView(context, "\uE923");
        businessImage.setDrawAsCircle(true);
        businessImage.setSize(42);
        businessImage.setColor(Color.WHITE);

        return businessImage;
    }

    /**
     * Returns layout params for the business icon, aligned to the bottom right.
     */
    private ViewGroup.LayoutParams getBusinessLayoutParams() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(ALIGN_PARENT_RIGHT);
        // The negative 9dp margins push the view past the parent's bottom-right corner; at density
        // 2.625 the value is -23.625, which Math.ceil rounds to -23.
        int dps = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -9, context.getResources().getDisplayMetrics())) : 0;
        lp.setMargins(0, 0, dps, dps);
        return lp;
    }

    /**
     * Set WIC size when where view expands or shrinks.
     */
    public void setWicContactView(boolean isWicUnfolded) {

        DebugLog.log(TAG, "setWicContactView()    open = " + isWicUnfolded);

        if (isWicUnfolded) {
            // getLayoutParams is non-null here because initLayout set them; the height stays
            // wrap-content in both states.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = LayoutParams.WRAP_CONTENT;
            setLayoutParams(params);

            nameTv.setMaxLines(1);
            nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            nameTv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));

            subtitleTv.setVisibility(VISIBLE);
            // When unfolding, the address comes back only if it has text other than "null".
            if (!addressTv.getText().toString().isEmpty() && !addressTv.getText().toString().equalsIgnoreCase("null")) {
                addressTv.setVisibility(VISIBLE);
            }
            photoView.setVisibility(VISIBLE);
            setLogoIvDimens(true);

            LinearLayout.LayoutParams nLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The name row stretches to full width when unfolded but wraps its content when
            // folded.
            nameRowLl.setLayoutParams(nLp);

        } else {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = LayoutParams.WRAP_CONTENT;
            setLayoutParams(params);

            // Folded shows only the name at 12dp; subtitle, address and photo become GONE, so no
            // space is kept for them.
            nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            subtitleTv.setVisibility(GONE);
            addressTv.setVisibility(GONE);
            photoView.setVisibility(GONE);
            setLogoIvDimens(false);

            LinearLayout.LayoutParams nLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            nameRowLl.setLayoutParams(nLp);
        }
    }

    public void setCallerImageAndInitial(String nameString) {
        photoView.setVisibility(VISIBLE);
        photoView.setBorderWidth(context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics())) : 0);

        // Initials are drawn only for a non-blank name that is not the localized hidden, private
        // or default caller name, compared ignoring case; anything else gets a grey placeholder
        // glyph.
        if (!TextUtils.isEmpty(nameString) && TextUtils.getTrimmedLength(nameString) != 0 && !nameString.equalsIgnoreCase(LocalizedStrings.getInstance(context).hiddenCallerName) && !nameString.equalsIgnoreCase(LocalizedStrings.getInstance(context).privateCallerName) && !nameString.equalsIgnoreCase(LocalizedStrings.getInstance(context).defaultCallerName)) {
            if (!TextUtils.isEmpty(nameString)) {
                DebugLog.log(TAG, "Name NOT empty");

                String firstName = "";
                String lastName = "";
                // Only the first and last space-separated words are used; "Anna Maria Berg" gives
                // firstName "Anna" and lastName ".Berg".
                String[] splittedNames = nameString.split(" ");
                for (int i = 0; i < splittedNames.length; i++) {
                    if (splittedNames.length == 1) {
                        firstName = splittedNames[0];
                        lastName = "";
                    } else {
                        firstName = splittedNames[0];
                        lastName = "." + splittedNames[splittedNames.length - 1];
                    }
                }
                DebugLog.log(TAG, "Firstname: " + firstName);
                DebugLog.log(TAG, "Lastname: " + lastName);

                // Initials shown in the avatar
                String name = "";
                if (!TextUtils.isEmpty(firstName)) {
                    name += firstName.substring(0, 1);
                }
                // lastName begins with a dot, so its first two characters give the dot plus an
                // initial: "Anna Maria Berg" becomes "A.B", and a single word such as "Anna" gives
                // just "A".
                if (!TextUtils.isEmpty(lastName)) {
                    name += lastName.substring(0, 2);
                }


                // Initials are drawn on a 42dp round rect in the WIC background color, with 18dp
                // bold text in the WIC text color and a 33dp corner radius.
                TextDrawable.IBuilder builder = new TextDrawable.Builder().beginConfig().width(DisplayUtils.dpToPx(42, context)).height(DisplayUtils.dpToPx(42, context)).textColor(XMLAttributes.getInstance(context).getWicTextColor()).fontSize(DisplayUtils.dpToPx(18, context)).bold().endConfig();
                int i = XMLAttributes.getInstance(context).getWicBgColor();
                int radius = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33, context.getResources().getDisplayMetrics())) : 0;
                TextDrawable drawable = builder.buildRoundRect(name, i, radius);
                photoView.setImageDrawable(drawable);
                photoView.setFillColor(XMLAttributes.getInstance(context).getWicBgColor());
            }
        } else {
            DebugLog.log(TAG, "Display unknown placeholder image");
            // The placeholder is a grey glyph with 20dp padding over a white 33dp circle
            // background.
            SvgFontView view = new SvgFontView(context, "\uE911");
            view.setColor(Color.parseColor("#A4A4A4"));
            view.setSize(80);
            int padding_photo = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics())) : 0 ;
            view.setPadding(padding_photo, padding_photo, padding_photo, padding_photo);
            DisplayUtils.setCircleBackground(photoView, Color.WHITE, DisplayUtils.dpToPx(33, context));
            photoView.setImageBitmap(DisplayUtils.viewToBitmap(view));

        }

        // When the client config enables the business icon, this white glyph replaces whichever
        // image the branches above set.
        if (CalldoradoApplication.getInstance(context).getClientConfig().isShowBusinessIcon()) {
            SvgFontView view = new SvgFontView(context, "\uE923");
            view.setSize(60);
            view.setColor(Color.WHITE);
            int padding = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics())) : 0;
            view.setPadding(padding, padding, padding, padding);
            photoView.setImageBitmap(DisplayUtils.viewToBitmap(view));
        }


    }

    public void hideEllipsis() {
        // GONE rather than INVISIBLE, so the name row no longer reserves width for the dots.
        ellipsisTv.setVisibility(GONE);
    }

    public LinearLayout getOuterLl() {
        return outerLl;
    }

    public void addActionView(View actionImage) {
        // Each action is forced into a 30dp square inside customActionsLl.
        actionImage.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(30, context), DisplayUtils.dpToPx(30, context)));
        customActionsLl.addView(actionImage);
    }

    public void addTopView(View view) {
        // Views added here appear above the card, because cardLl is laid out below topLl.
        topLl.addView(view);
    }

    public void clearActions() {
        // Removes only the custom actions and the top views; the SMS and mute icons stay in
        // buttonsLl.
        customActionsLl.removeAllViews();
        topLl.removeAllViews();
    }

    public void setWicSMSVisibility(boolean b) {
        // Shows the SMS icon only on API 23 (Android 6.0) and newer; on older versions it stays
        // hidden whatever b is.
        if (b && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            smsIcon.setVisibility(VISIBLE);
        } else {
            smsIcon.setVisibility(GONE);
        }
    }

    public void setWicMuteButtonVisibility(boolean showmuteicon) {
        if (showmuteicon) {
            muteIcon.setVisibility(VISIBLE);
        } else {
            muteIcon.setVisibility(GONE);
        }
    }

    public LinearLayout.LayoutParams getActionLp() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Weight 1 out of the weightSum of 3 set on buttonsLl.
        lp.weight = 1;

        return lp;
    }

    public void addBadge(boolean addPadding) {
        ImageView wicImage = new ImageView(context);
        wicImage.setImageBitmap(DisplayUtils.getBadgeBitmap(context, 50));

        // The badge fills a 25dp square placed 35dp down and 13dp in from the right when
        // addPadding is true; otherwise it fills an 18dp square placed 30dp down and 2dp in. Both
        // are top-aligned with cardLl.
        RelativeLayout.LayoutParams bigPadding = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(25, context), DisplayUtils.dpToPx(25, context));
        RelativeLayout.LayoutParams smallPadding = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(18, context), DisplayUtils.dpToPx(18, context));
        if (addPadding) {

            bigPadding.addRule(ALIGN_PARENT_RIGHT, -1);
            bigPadding.setMargins(0, DisplayUtils.dpToPx(35, context), DisplayUtils.dpToPx(13, context), 0);
            bigPadding.addRule(ALIGN_TOP, cardLl.getId());

            removeView(badgeView);
            addView(wicImage, bigPadding);

        } else {

            smallPadding.addRule(ALIGN_PARENT_RIGHT, -1);
            smallPadding.setMargins(0, DisplayUtils.dpToPx(30, context), DisplayUtils.dpToPx(2, context), 0);
            smallPadding.addRule(ALIGN_TOP, cardLl.getId());

            removeView(badgeView);
            addView(wicImage, smallPadding);

        }
        // The next call replaces this badge instead of stacking another one.
        badgeView = wicImage;
    }

    /**
     * Set background.
     */
    public void setBackgrounds(boolean isOpened) {
        // When highlighted is set, both backgrounds and iconView use the highlight color instead
        // of the WIC background color.
        int color = XMLAttributes.getInstance(context).getWicBgColor();
        if (highlighted) {
            color = XMLAttributes.getInstance(context).getWicHighlightColor();
        }

        final GradientDrawable cardBackground = new GradientDrawable();
        cardBackground.setColor(color);

        final GradientDrawable iconBackground = new GradientDrawable();
        iconBackground.setColor(color);

        int normalCornerRadius = DisplayUtils.dpToPx(40, context);
        int notOpenCornerRadius = DisplayUtils.dpToPx(5, context);

        // Corner radii come in x,y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners: the card has square top corners and 5dp rounded bottom corners.
        cardBackground.setCornerRadii(new float[]{0, 0, 0, 0, notOpenCornerRadius, notOpenCornerRadius, notOpenCornerRadius, notOpenCornerRadius});
        cardLl.setBackgroundDrawable(cardBackground);

        // iconView is painted the same color as both backgrounds.
        iconView.setColor(color);

        // Folded: the column gets 40dp rounding on its left side, square right corners and a fixed
        // 50dp height; this relies on outerLl's layout params already being set.
        if (!isOpened) {
            iconBackground.setCornerRadii(new float[]{normalCornerRadius, normalCornerRadius, 0, 0, 0, 0, normalCornerRadius, normalCornerRadius});
            ViewGroup.LayoutParams lp = outerLl.getLayoutParams();
            lp.height = DisplayUtils.dpToPx(50, context);

            outerLl.setBackgroundDrawable(iconBackground);
        } else {
            // Opened: the column gets 25dp top corners, a square bottom-right corner and a 5dp
            // bottom-left corner.
            int leftRightCornerRadius = DisplayUtils.dpToPx(25, context);
            iconBackground.setCornerRadii(new float[]{leftRightCornerRadius, leftRightCornerRadius, leftRightCornerRadius, leftRightCornerRadius, 0, 0, notOpenCornerRadius, notOpenCornerRadius});
            outerLl.setBackgroundDrawable(iconBackground);
        }
    }
}
