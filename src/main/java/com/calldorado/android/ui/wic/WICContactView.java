/*
 * Builds an incoming-call contact card in code: a circular caller image on the left, a name row
 * followed by dots, an info line, an optional address line, and a logo area pinned to the right.
 * The constructor normalises the name and calls applyLayout, which calls buildViews, which in turn
 * calls loadCallerImage to choose the image and background for spam, business or personal callers.
 * Later, callers update the text through setName, setInfoText and setAddress, and switch between
 * the open and collapsed states with setWicContactView, which also rebuilds the logo through
 * setLogoIvDimens. The views are created once in the constructor and kept in fields that every
 * public method reuses, while colours, sizes and logo data come from the shared XMLAttributes
 * instance.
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
import com.calldorado.android.ui.views.CircleImageView;
import com.calldorado.android.ui.views.CircleRelativeViewgroup;
import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.android.ui.wic.dancing_dots.DotsTextView;
import com.calldorado.data.Search;
import com.calldorado.util.DisplayUtils;
import com.calldorado.permissions.PermissionHelper;
import com.squareup.picasso.Picasso;

public class WICContactView extends RelativeLayout {

    private Context context;
    private TextView nameView;
    private TextView dotsView;
    private TextView info1Tv;
    private TextView info2Tv;
    /**
     * Circular caller image. In the business case loadCallerImage moves it out of outerLl and into
     * circleRelativeViewgroup.
     */
    private CircleImageView imageView;
    /**
     * Vertical text column holding the name row, info1Tv and info2Tv, placed to the right of the
     * image inside outerLl.
     */
    private LinearLayout wicInfoLl;
    /**
     * Kept as a field so loadCallerImage can give the business circle group the same 62 dp size
     * and margins as the plain image.
     */
    private LinearLayout.LayoutParams llp_Image;
    private LinearLayout outerLl;
    private LinearLayout nameLl;
    private String contactName;
    /**
     * Shown in info2Tv. The row stays hidden when this is null, empty or the literal text "null".
     */
    private String contactAddress;
    private boolean spam;
    private boolean business;
    /**
     * Shown in info1Tv and also passed to loadCallerImage as the phone number used for the contact
     * lookup.
     */
    private String contactInfo;
    /**
     * Stays null unless the business branch of loadCallerImage runs.
     */
    private CircleRelativeViewgroup circleRelativeViewgroup = null;
    /**
     * Right-aligned logo container; outerLl is laid out LEFT_OF it, and setLogoIvDimens refills
     * it.
     */
    private LinearLayout logoLl;
    /**
     * Must be set before applyLayout runs, because applyLayout reads the minimum height from it.
     */
    private final XMLAttributes xmlAttributes;

    private final static String TAG = "WICContactView";

    public WICContactView(Context context, String name, String info1, String info2, boolean spam, boolean business) {
        super(context);

        this.context = context;

        // On API levels above 10 a DotsTextView follows the name, so any "..." is removed from the
        // text, e.g. "John..." becomes "John". Older levels show a static "..." view and keep the
        // name as given.
        if (Build.VERSION.SDK_INT > 10 && name != null) {
            this.contactName = name.replace("...", "");
        } else {
            this.contactName = name;
        }
        // This test looks at the argument as passed, not the stripped value, so a name of exactly
        // "..." is shown as an empty string rather than the default caller name.
        if (name == null || name.isEmpty()) {
            this.contactName = LocalizedStrings.getInstance(context).defaultCallerName;
        }

        this.contactInfo = info1;
        this.contactAddress = info2;
        this.spam = spam;
        this.business = business;

        xmlAttributes = XMLAttributes.getInstance(context);

        applyLayout();
    }

    private void applyLayout() {

        // The card is a fixed 118 dp tall and fills the parent width. setWicContactView later
        // changes this height to 120 dp or to wrap content.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(118, context)));
        setMinimumHeight(DisplayUtils.dpToPx(xmlAttributes.getWicMinHeight(), context));


        buildViews();
    }

    private void buildViews() {


        // logoLl gets a generated id because outerLl's LEFT_OF rule below refers to it by id. The
        // -1 anchor value is RelativeLayout.TRUE for the boolean rules.
        logoLl = new LinearLayout(context);
        DisplayUtils.setGeneratedId(logoLl);
        LayoutParams rlp_logoLl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp_logoLl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        addView(logoLl, rlp_logoLl);

        // Horizontal row, centred vertically, that holds the image (or its circle group) and then
        // the text column, filling the space left of the logo.
        outerLl = new LinearLayout(context);
        outerLl.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams rlp_outerLl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rlp_outerLl.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        rlp_outerLl.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        rlp_outerLl.addRule(RelativeLayout.LEFT_OF, logoLl.getId());
        outerLl.setGravity(Gravity.CENTER_VERTICAL);


        // The image is a 62 dp square with 12 dp margins on every side, so it takes 86 dp of width
        // in the row.
        int imageViewSize = DisplayUtils.dpToPx(62, context);
        llp_Image = new LinearLayout.LayoutParams(imageViewSize, imageViewSize);


        llp_Image.setMargins(DisplayUtils.dpToPx(12, context), DisplayUtils.dpToPx(12, context), DisplayUtils.dpToPx(12, context), DisplayUtils.dpToPx(12, context));

        llp_Image.gravity = Gravity.CENTER_VERTICAL;

        imageView = new CircleImageView(context);

        wicInfoLl = new LinearLayout(context);
        wicInfoLl.setOrientation(LinearLayout.VERTICAL);

        imageView.setBorderColor(Color.WHITE);
        imageView.setBorderWidth(DisplayUtils.dpToPx(3, context));

        // Runs before the image is attached. In the business branch, indexOfChild returns -1, the
        // image is placed inside the circle group, and the group is appended to outerLl, so the
        // parent check below skips adding the image a second time.
        loadCallerImage(spam, business, contactInfo);

        if (imageView.getParent() == null) {
            outerLl.addView(imageView, llp_Image);
        }


        LinearLayout.LayoutParams llp_wicInfoLl = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llp_wicInfoLl.gravity = Gravity.CENTER_VERTICAL;


        // The name fills the width except for a 30 dp right margin. centerWicText later replaces
        // these params with wrap-content ones.
        LinearLayout.LayoutParams llp_nameTv = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llp_nameTv.setMargins(0, 0, DisplayUtils.dpToPx(30, context), 0);

        // One params object is shared by the dots, info1Tv and info2Tv.
        LinearLayout.LayoutParams llp_info1Tv = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);


        nameLl = new LinearLayout(context);
        nameLl.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams llp_nameLl = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameLl.setLayoutParams(llp_nameLl);

        nameView = new TextView(context);
        // The name wraps to at most two lines, with an ellipsis at the end of the second.
        nameView.setMaxLines(2);
        nameView.setEllipsize(TextUtils.TruncateAt.END);

        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (XMLAttributes.getInstance(context).getWicNameTextSize()));
        nameView.setTypeface(nameView.getTypeface(), Typeface.BOLD);


        DebugLog.log(TAG, "setting wic name. name = " + contactName);
        nameView.setText(contactName);
        nameView.setGravity(Gravity.CENTER_HORIZONTAL);
        nameView.setLayoutParams(llp_nameTv);

        nameLl.addView(nameView);


        // API levels above 10 get animated dots (period 1000, in DotsTextView's own units). Lower
        // levels get a plain "..." label, which matches the name handling in the constructor and
        // in setName.
        if (Build.VERSION.SDK_INT > 10) {
            dotsView = new DotsTextView(context);
            ((DotsTextView) dotsView).setPeriod(1000);
            dotsView.setLayoutParams(llp_info1Tv);
            nameLl.addView(dotsView);

        } else {
            dotsView = new TextView(context);
            dotsView.setLayoutParams(llp_info1Tv);
            dotsView.setText("...");
            nameLl.addView(dotsView);
        }

        wicInfoLl.addView(nameLl);

        info1Tv = new TextView(context);
        info1Tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).getWicInfoTextSize());

        info1Tv.setTypeface(info1Tv.getTypeface(), Typeface.NORMAL);
        info1Tv.setText(contactInfo);
        info1Tv.setGravity(Gravity.CENTER_HORIZONTAL);
        info1Tv.setLayoutParams(llp_info1Tv);
        wicInfoLl.addView(info1Tv, llp_info1Tv);


        info2Tv = new TextView(context);
        info2Tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).getWicInfoTextSize());
        // Bold version of info1Tv's typeface, so the address stands out from the info line.
        info2Tv.setTypeface(info1Tv.getTypeface(), Typeface.BOLD);
        info2Tv.setText(contactAddress);
        info2Tv.setGravity(Gravity.CENTER_HORIZONTAL);
        info2Tv.setLayoutParams(llp_info1Tv);

        wicInfoLl.addView(info2Tv);

        // Hidden unless the address has real text; comparing against "null" ignores case, so
        // "NULL" also stays hidden.
        info2Tv.setVisibility(View.GONE);
        if (contactAddress != null && !contactAddress.isEmpty() && !contactAddress.equalsIgnoreCase("null")) {
            info2Tv.setVisibility(View.VISIBLE);
        }

        // Only the spam flag picks the colour set; this must run after all four text views exist.
        applyTextColor(true, this.spam);

        // The text column is added after the image, so it sits to the image's right.
        outerLl.addView(wicInfoLl, llp_wicInfoLl);
        addView(outerLl, rlp_outerLl);


    }

    /**
     * Colours the name, dots, info and address views with either the spam text colour or the
     * normal text colour from XMLAttributes, chosen by the spam argument alone. All four views are
     * created in buildViews, so this needs the constructor to have finished.
     */
    public void applyTextColor(boolean wicOpen, boolean spam) {
        if (spam) {
            nameView.setTextColor(XMLAttributes.getInstance(context).getWicSpamTextColor());
            dotsView.setTextColor(XMLAttributes.getInstance(context).getWicSpamTextColor());
            info1Tv.setTextColor(XMLAttributes.getInstance(context).getWicSpamTextColor());
            info2Tv.setTextColor(XMLAttributes.getInstance(context).getWicSpamTextColor());
        } else {
            nameView.setTextColor(XMLAttributes.getInstance(context).getWicTextColor());
            dotsView.setTextColor(XMLAttributes.getInstance(context).getWicTextColor());
            info1Tv.setTextColor(XMLAttributes.getInstance(context).getWicTextColor());
            info2Tv.setTextColor(XMLAttributes.getInstance(context).getWicTextColor());
        }
    }

    /**
     * Restores a two-line, end-ellipsized bold name at the unfolded name text size with left
     * gravity. It installs fresh params with a 30 dp right margin, replacing any params that
     * centerWicText set.
     */
    public void applyCollapsedNameStyle() {
        LinearLayout.LayoutParams llp_nameTv = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llp_nameTv.setMargins(0, 0, DisplayUtils.dpToPx(30, context), 0);

        nameView.setMaxLines(2);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).getWicUnfoldedNameTextSize());
        nameView.setTypeface(nameView.getTypeface(), Typeface.BOLD);


        nameView.setGravity(Gravity.LEFT);
        nameView.setLayoutParams(llp_nameTv);
        nameView.invalidate();
    }

    /**
     * The phone number is used for a contact lookup only when READ_CONTACTS is granted; a match
     * becomes a content URI built from the contact id. Spam takes priority over business. The
     * business icon is used only when no device contact matched, and otherwise the contact photo
     * is shown or the image is hidden. Every path ends by re-laying out the text.
     */
    public void loadCallerImage(boolean spam, boolean business, String phoneNumber) {

        Contact myContact = null;

        Bitmap bitmap = null;
        Uri contactUri = null;

        if (PermissionHelper.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            myContact = ContactApi.getInstance().getContact(context, phoneNumber);
            if (myContact != null) {
                contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, myContact.getId());
            }
        }

        if (contactUri != null) {
            DebugLog.log(TAG, "contactUri=" + contactUri.toString());
        }
        DebugLog.log(TAG, "Image isSpam:" + spam + ", isBusiness:" + business);
        imageView.setVisibility(View.VISIBLE);

        if (spam) {

            // For spam, the card background and the circle fill both use the spam background
            // colour, and the image is a white glyph rendered to a bitmap.
            setBackgroundColor(XMLAttributes.getInstance(context).getWicSpamBgColor());

            SvgFontView svgFontView = new SvgFontView(context, "\ue905");
            svgFontView.setColor(Color.WHITE);
            svgFontView.setSize(80);
            int padding = 0;
            if (context != null) {
                // 10 dp converted to pixels and rounded up, e.g. 15 px at density 1.5. The bottom
                // padding is doubled, which pushes the glyph upward.
                padding = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()));
            }
            svgFontView.setPadding(padding, padding, padding, padding + padding);
            imageView.setImageBitmap(DisplayUtils.viewToBitmap(svgFontView));
            imageView.setFillColor(XMLAttributes.getInstance(context).getWicSpamBgColor());


        } else if (business && contactUri == null) {
            DebugLog.log(TAG, "Image isBusiness && contact==null");
            DebugLog.log(TAG, "getWic_bg_color=" + XMLAttributes.getInstance(context).getWicBgColor());

            setBackgroundColor(XMLAttributes.getInstance(context).getWicBgColor());

            // For business, the image sits inside a circle group with a 28 dp radius, rounded up
            // to whole pixels.
            circleRelativeViewgroup = new CircleRelativeViewgroup(context);

            int radius = 0;

            if (getContext() != null) {
                radius = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getContext().getResources().getDisplayMetrics()));
            }

            circleRelativeViewgroup.setmDrawableRadius(radius);

            int bgColor = XMLAttributes.getInstance(context).getWicImageBgColor();
            // A value of 0 means no image background colour is configured, so the card background
            // colour is used instead.
            if (bgColor == 0)
                bgColor = XMLAttributes.getInstance(context).getWicBgColor();

            circleRelativeViewgroup.setFillColor(bgColor);
            DebugLog.log(TAG, "WIC image bg color = " + XMLAttributes.getInstance(context).getWicImageBgColor());

            imageView.setcXY(2.8f);
            // The border is removed so the business icon is not framed in white.
            imageView.setBorderWidth(0);

            SvgFontView businessSvgFontView = getBusinessIcon();

            Bitmap generated = DisplayUtils.viewToBitmap(businessSvgFontView);
            imageView.setImageBitmap(generated);

            // On the first build this index is -1, because the image is not yet in outerLl;
            // removeView then does nothing, and the group is appended with the image's own params.
            int index = outerLl.indexOfChild(imageView);
            outerLl.removeView(imageView);
            circleRelativeViewgroup.addView(imageView, getBusinessLayoutParams());

            outerLl.addView(circleRelativeViewgroup, index, llp_Image);

        } else {
            DebugLog.log(TAG, "contactUri!=null");


            // The photo stream is opened only to test whether the contact has a photo. It is
            // closed in finally, and an SQLiteException is treated as no photo.
            if (contactUri != null) {
                InputStream photoStream = null;
                try {
                    photoStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
                    bitmap = BitmapFactory.decodeStream(photoStream);
                } catch (SQLiteException e) {
                    bitmap = null;
                } finally {
                    if (photoStream != null) {
                        try {
                            photoStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }

            if (bitmap != null) {
                DebugLog.log(TAG, "Image bmp!=null, we have a contact image");

                this.setBackgroundColor(XMLAttributes.getInstance(context).getWicBgColor());

                // The decoded bitmap only proves that a photo exists; Picasso loads the same
                // contact URI asynchronously, resized to ContactImageSize, into the image.
                Picasso.with(context).load(contactUri).
                        resize(ContactImageSize.getSize(context),
                                ContactImageSize.getSize(context)).into(imageView);

                imageView.setFillColor(XMLAttributes.getInstance(context).getWicImageBgColor());


            } else {
                DebugLog.log(TAG, "Image not existent on contact, using initals");
                this.setBackgroundColor(XMLAttributes.getInstance(context).getWicBgColor());

                // With no photo the image is hidden entirely; setCallerImageAndInitial can show it
                // again with initials.
                imageView.setVisibility(View.GONE);
            }

        }
        // Runs after every branch, so the text layout follows the image choice just made.
        centerWicText();
    }


    /**
     * Does nothing until nameView exists. On API levels above 10, a non-null name has "..."
     * removed and is shown even if that leaves it empty. A null name, or any name on older levels,
     * falls back to the default caller name when it is null or empty.
     */
    public void setName(String name) {
        if (nameView != null) {
            if (Build.VERSION.SDK_INT > 10 && name != null) {
                name = name.replace("...", "");
                nameView.setText(name);
            } else {

                if (name == null || name.isEmpty()) {
                    name = LocalizedStrings.getInstance(context).defaultCallerName;
                }
                nameView.setText(name);
            }
        }
    }

    /**
     * When a search is given, the text is passed through DisplayUtils.formatDetailText with it
     * before display; otherwise the raw text is shown.
     */
    public void setInfoText(String info, Search scanQuery) {
        if (info1Tv != null) {
            if (scanQuery != null) {
                info = DisplayUtils.formatDetailText(context, info, scanQuery);
            }
            info1Tv.setText(info);
        }

    }

    /**
     * This only ever makes the address row visible. An empty or "null" address updates the text
     * but leaves the current visibility as it is.
     */
    public void setAddress(String address) {
        if (info2Tv != null) {
            info2Tv.setText(address);
            if (address != null && !address.isEmpty() && !address.equalsIgnoreCase("null")) {
                info2Tv.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Clears the logo container, then, when a logo is enabled, decodes the logo bytes and scales
     * them to 50x50 px. The logo is shown at the configured logo width and height in dp. Passing
     * true (unfolded) sets 6 dp padding on the card; false sets 12 dp left, 10 dp top, and 6 dp
     * right and bottom.
     */
    public void setLogoIvDimens(boolean b) {

        logoLl.removeAllViews();

        DebugLog.log(TAG, "xmlAttributes.isUseLogo() " + xmlAttributes.isUseLogo());
        ImageView logoIv = null;
        if (xmlAttributes.isUseLogo()) {
            Bitmap logoScaledBmp = null;
            Bitmap logoDecodeBmp = null;


            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;

            // Any failure while decoding or scaling is caught and printed, leaving logoScaledBmp
            // null, so no logo view is added.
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
                logoIv = new ImageView(context);
                logoIv.setImageBitmap(logoScaledBmp);
                logoIv.setScaleType(ImageView.ScaleType.CENTER_CROP);


            } else {
                DebugLog.log(TAG, "logoScaledBmp is null");
            }
        }

        DebugLog.log(TAG, "isWicUnfolded=" + b);
        // Both branches add the logo the same way and differ only in the card's padding.
        if (b) {
            setPadding(DisplayUtils.dpToPx(6, context), DisplayUtils.dpToPx(6, context), DisplayUtils.dpToPx(6, context), DisplayUtils.dpToPx(6, context));
            RelativeLayout.LayoutParams rlps = new LayoutParams(DisplayUtils.dpToPx(xmlAttributes.getLogoWidth(), context), DisplayUtils.dpToPx(xmlAttributes.getLogoHeight(), context));
            rlps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            if (logoIv != null) {
                logoLl.addView(logoIv, rlps);
            }
        } else {
            setPadding(DisplayUtils.dpToPx(12, context), DisplayUtils.dpToPx(10, context), DisplayUtils.dpToPx(6, context), DisplayUtils.dpToPx(6, context));
            RelativeLayout.LayoutParams rlps = new LayoutParams(DisplayUtils.dpToPx(xmlAttributes.getLogoWidth(), context), DisplayUtils.dpToPx(xmlAttributes.getLogoHeight(), context));
            rlps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            if (logoIv != null) {
                logoLl.addView(logoIv, rlps);
            }
        }

    }


    /**
     * Builds the business glyph drawn as a circle at size 62. It is coloured black when the image
     * background colour counts as light and white otherwise, so it contrasts with the fill behind
     * it.
     */
    private SvgFontView getBusinessIcon() {
        String emdashUtf8 = "\ue923";
        SvgFontView svgFontView = new SvgFontView(context, emdashUtf8);
        svgFontView.setDrawAsCircle(true);
        svgFontView.setSize(62);
        if (DisplayUtils.isLightColor(DisplayUtils.formatColor(XMLAttributes.getInstance(context).getWicImageBgColor()))) {
            svgFontView.setColor(Color.BLACK);
        } else {
            svgFontView.setColor(Color.WHITE);
        }
        return svgFontView;
    }

    /**
     * Aligns the image to the bottom-right of the circle group with -9 dp right and bottom
     * margins, which pulls it past the group's edge. Math.ceil rounds a negative value toward
     * zero, e.g. -13.5 px becomes -13.
     */
    private ViewGroup.LayoutParams getBusinessLayoutParams() {
        RelativeLayout.LayoutParams rip;

        rip = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rip.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int topRightMargin = 0;

        if (context != null) {
            topRightMargin = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -9, context.getResources().getDisplayMetrics()));
        }

        rip.setMargins(0, 0, topRightMargin, topRightMargin);
        return rip;
    }


    /**
     * true opens the card: 120 dp tall, unfolded name size, info and image visible, and the name
     * row full width. false collapses it: wrap-content height, a 12 dp name, info, address and
     * image hidden, and the name row sized to its content. getLayoutParams is non-null here
     * because applyLayout set them in the constructor.
     */
    public void setWicContactView(boolean b) {
        DebugLog.log(TAG, "setWicContactView()    open = " + b);

        if (b) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = DisplayUtils.dpToPx(120, context);
            setLayoutParams(layoutParams);

            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).getWicUnfoldedNameTextSize());
            info1Tv.setVisibility(View.VISIBLE);
            // The address row comes back only if it has text other than "null".
            if (!info2Tv.getText().toString().isEmpty() && !info2Tv.getText().toString().equalsIgnoreCase("null")) {
                info2Tv.setVisibility(View.VISIBLE);
            }
            // This shows the image even if loadCallerImage hid it for a contact without a photo.
            imageView.setVisibility(View.VISIBLE);

            setLogoIvDimens(true);

            LinearLayout.LayoutParams llp_nameLl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nameLl.setLayoutParams(llp_nameLl);

        } else {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(layoutParams);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            info1Tv.setVisibility(View.GONE);
            info2Tv.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);

            setLogoIvDimens(false);

            LinearLayout.LayoutParams llp_nameLl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nameLl.setLayoutParams(llp_nameLl);

        }
        centerWicText();
    }

    /**
     * Draws a round initials image the same 62 dp size as the image view. An empty, blank,
     * default, private or hidden caller name shows "?". Otherwise the initials are the first
     * letter of the first space-separated word plus the first letter of the last word, e.g. "Anna
     * Maria Berg" gives "AB" and "Cher" gives "C". If business icons are enabled, the icon
     * replaces the initials.
     */
    public void setCallerImageAndInitial(String contactName) {
        String name1 = "?";
        String name2 = "";

        imageView.setVisibility(View.VISIBLE);

        imageView.setBorderWidth(DisplayUtils.dpToPx(3, context));
        if (TextUtils.isEmpty(contactName) || TextUtils.getTrimmedLength(contactName) == 0 ||
                contactName.equalsIgnoreCase(LocalizedStrings.getInstance(context).defaultCallerName) || contactName.equalsIgnoreCase(LocalizedStrings.getInstance(context).privateCallerName) ||
                contactName.equalsIgnoreCase(LocalizedStrings.getInstance(context).hiddenCallerName)) {
            //Display questionmark in image
            DebugLog.log(TAG, "Display questionmarks as contact initials");

        } else {
            if (!TextUtils.isEmpty(contactName)) {
                DebugLog.log(TAG, "Name NOT empty");
                String lastName = "";
                String firstName = "";
                String[] nameSplit = contactName.split(" ");

                // Every pass assigns the same values, so the result is the first token and, when
                // there are two or more tokens, the last token.
                for (int i = 0; i < nameSplit.length; i++) {

                    if (nameSplit.length == 1) {
                        firstName = nameSplit[0];
                    } else {
                        firstName = nameSplit[0];
                        lastName = nameSplit[nameSplit.length - 1];
                    }
                }
                DebugLog.log(TAG, "Firstname: " + firstName);
                DebugLog.log(TAG, "Lastname: " + lastName);
                name1 = (!TextUtils.isEmpty(firstName)) ? "" + firstName.substring(0, 1) : "";
                name2 = (!TextUtils.isEmpty(lastName)) ? "" + lastName.substring(0, 1) : "";
            }
        }

        String initials = name1 + name2;

        int size = DisplayUtils.dpToPx(62, context);
        int fontSize = DisplayUtils.dpToPx(16, context);
        // 16 dp bold text in the normal text colour, centred in a round drawable.
        TextDrawable drawable = new TextDrawable.Builder().beginConfig().width(size).height(size).textColor(XMLAttributes.getInstance(context).getWicTextColor()).fontSize(fontSize).bold().endConfig()
                .buildRound(initials);

        imageView.setImageDrawable(drawable);
        // Replace the initials with the business icon when enabled
        if (CalldoradoApplication.getInstance(context).getClientConfig().isShowBusinessIcon()) {
            String emdashUtf8 = "\ue923";
            SvgFontView svgFontView = new SvgFontView(context, emdashUtf8);
            svgFontView.setSize(60);
            if (DisplayUtils.isLightColor(DisplayUtils.formatColor(XMLAttributes.getInstance(context).getWicImageBgColor()))) {
                svgFontView.setColor(Color.BLACK);
            } else {
                svgFontView.setColor(Color.WHITE);
            }
            int padding = 0;
            if (context != null) {
                // A 4 dp padding on every side, rounded up to pixels, keeps the size-60 glyph
                // clear of the circle's white border.
                padding = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));
            }
            svgFontView.setPadding(padding, padding, padding, padding);
            Bitmap generated = DisplayUtils.viewToBitmap(svgFontView);
            imageView.setImageBitmap(generated);
        }

    }

    public void hideDots() {
        // Hides whichever dots view buildViews created, animated or static.
        dotsView.setVisibility(GONE);
    }


    /**
     * Does nothing before nameView exists. In either case the name, info and address views get
     * wrap-content params and left gravity, which replaces the full-width, 30 dp-margin, centred
     * name set in buildViews.
     */
    public void centerWicText() {
        if (nameView != null) {
            if (imageView.hasImage()) {

                LinearLayout.LayoutParams llp_commonTv = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                nameView.setLayoutParams(llp_commonTv);
                info1Tv.setLayoutParams(llp_commonTv);
                info2Tv.setLayoutParams(llp_commonTv);

                nameView.setGravity(Gravity.LEFT);
                info1Tv.setGravity(Gravity.LEFT);
                info2Tv.setGravity(Gravity.LEFT);
                DebugLog.log(TAG, "centerWicText WRAP_CONTENT");
            } else {
                LinearLayout.LayoutParams llp_commonTv = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                nameView.setLayoutParams(llp_commonTv);
                info1Tv.setLayoutParams(llp_commonTv);
                info2Tv.setLayoutParams(llp_commonTv);

                nameView.setGravity(Gravity.LEFT);
                info1Tv.setGravity(Gravity.LEFT);
                info2Tv.setGravity(Gravity.LEFT);
                DebugLog.log(TAG, "centerWicText MATCH_PARENT");
            }
            invalidate();

        }
    }

    /**
     * Exposes the image-and-text row, for example to a caller that needs to adjust or animate it.
     */
    public LinearLayout getOuterLl() {
        return outerLl;
    }
}
