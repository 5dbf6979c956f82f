/*
 * Builds a caller card as a RelativeLayout: a row with a 72dp circular caller image on the left
 * and a text column holding the name (followed by a separate "..." view), a detail line, an
 * optional address line and a row of action buttons. The constructor stores its inputs, then
 * setupLayout and createViews build the whole hierarchy once, and createViews calls
 * updateCallerImage partway through. The public methods then change text, colors, image, logo and
 * visibility on those same view fields, so they depend on construction having finished.
 * updateCallerImage picks the image in this order: a spam glyph, then a business glyph in a
 * circular container when no matching contact is found, then the contact's photo loaded with
 * Picasso, and if there is none the image is hidden. setWicContactView switches between an open
 * layout and a collapsed one that shows only a smaller name; both paths rebuild the logo with
 * setLogoIvDimens and realign the text with centerText.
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
import com.calldorado.android.ui.QuickActionView;
import com.calldorado.android.ui.ContactImageSize;
import com.calldorado.android.ui.views.CircleImageView;
import com.calldorado.android.ui.views.CircleRelativeViewgroup;
import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.data.Search;
import com.calldorado.permissions.PermissionHelper;
import com.calldorado.util.DisplayUtils;
import com.squareup.picasso.Picasso;

public class WICContactViewExpandedA extends RelativeLayout
{
    private static final String TAG = "WICContactViewExpandedA";
    private TextView nameTv;
    private TextView detailTv;
    private TextView addressTv;
    private TextView ellipsisTv;
    private CircleImageView callerImage;
    private LinearLayout textLayout;
    private LinearLayout outerLayout;
    private LinearLayout nameRow;
    private LinearLayout logoLayout;
    private LinearLayout.LayoutParams imageLayoutParams;
    private SvgFontView muteButton;
    private SvgFontView smsButton;
    private LinearLayout actionsRow;
    private LinearLayout extraActionsLayout;
    /**
     * Created only in the business branch of updateCallerImage. It then wraps callerImage;
     * otherwise it stays null.
     */
    private CircleRelativeViewgroup businessImageContainer = null;
    /**
     * Set to true when updateCallerImage sees spam or business; nothing in this class sets it back
     * to false.
     */
    private boolean hasSpecialImage = false;
    private Context context;
    private String name;
    private String detailText;
    private String address;
    private boolean isSpam;
    private boolean isBusiness;
    /**
     * Receives mute and SMS clicks. A null listener is stored as given and would throw a
     * NullPointerException on the first click of either button.
     */
    private QuickActionView.QuickActionListener quickActionListener;
    private final XMLAttributes xmlAttributes;

    public WICContactViewExpandedA(Context context, String name, String detailString, String address, boolean spam, boolean business, QuickActionView.QuickActionListener quickActionListener) {
        super(context);
        this.context = context;
        // Above API 10, every literal "..." is removed from the name. The name row has its own
        // "..." view after the name, which hideEllipsis can hide.
        this.name = Build.VERSION.SDK_INT > 10 && name != null ? name.replace("...", "") : name;
        if (name == null || name.isEmpty()) {
            this.name = LocalizedStrings.getInstance(context).defaultCallerName;
        }
        this.detailText = detailString;
        this.address = address;
        this.isSpam = spam;
        this.isBusiness = business;
        this.quickActionListener = quickActionListener;
        xmlAttributes = XMLAttributes.getInstance(context);

        // Fills the layout immediately, so every view field is non-null once the constructor
        // returns.
        setupLayout();
    }

    private void setupLayout() {
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        createViews();
    }

    /**
     * Builds, in order: the outer row, the caller image (filled by updateCallerImage), the text
     * column with name row, detail and address, and the action row. It then applies colors and
     * attaches everything to this view. applyTextColors must run after all six colored views
     * exist.
     */
    private void createViews() {
        // horizontal row holding the caller image and the text column
        outerLayout = new LinearLayout(context);
        outerLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The outer row spans the width, is centered vertically and is pinned to the left edge of
        // this RelativeLayout.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        outerLayout.setGravity(Gravity.CENTER_VERTICAL);

        // The image is a 72dp square, for example 216px at density 3.0. setLogoIvDimens lines the
        // open-state logo up with this size.
        int imageSize = DisplayUtils.dpToPx(72, context);
        imageLayoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
        imageLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        callerImage = new CircleImageView(context);

        textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        // 10dp of horizontal padding separates the text column from the image and from the right
        // edge.
        final int margin = DisplayUtils.dpToPx(10, context);
        textLayout.setPadding(margin, 0, margin, 0);
        callerImage.setBorderColor(Color.WHITE);
        callerImage.setBorderWidth(0);


        // The detail text, not the name, is passed as the contact lookup key. At this point nameTv
        // is still null, so the centerText call at the end of updateCallerImage does nothing yet.
        updateCallerImage(isSpam, isBusiness, detailText);
        outerLayout.addView(callerImage, imageLayoutParams);

        LinearLayout.LayoutParams linearLayoutParams0 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams0.gravity = Gravity.CENTER_VERTICAL;


        LinearLayout.LayoutParams linearLayoutParams2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams linearLayoutParams3 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        nameRow = new LinearLayout(context);
        nameRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams nameRowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        nameRow.setLayoutParams(nameRowLp);
        nameTv = new TextView(context);
        nameTv.setMaxLines(1);
        nameTv.setEllipsize(TextUtils.TruncateAt.END);
        nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameTv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        DebugLog.log(TAG, "setting wic name. name = " + name);
        nameTv.setText(name);
        nameTv.setGravity(Gravity.CENTER_HORIZONTAL);
        nameTv.setLayoutParams(linearLayoutParams2);
        nameRow.addView(nameTv);
        ellipsisTv = new TextView(context);
        ellipsisTv.setLayoutParams(linearLayoutParams3);
        ellipsisTv.setText("...");
        nameRow.addView(ellipsisTv);
        textLayout.addView(nameRow);
        detailTv = new TextView(context);
        detailTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        detailTv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        detailTv.setMaxLines(1);
        detailTv.setEllipsize(TextUtils.TruncateAt.END);
        detailTv.setText(detailText);
        detailTv.setGravity(Gravity.CENTER_HORIZONTAL);
        detailTv.setLayoutParams(linearLayoutParams3);
        textLayout.addView(detailTv, linearLayoutParams3);
        addressTv = new TextView(context);
        addressTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        addressTv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        addressTv.setMaxLines(1);
        addressTv.setEllipsize(TextUtils.TruncateAt.END);
        addressTv.setText(address);
        addressTv.setGravity(Gravity.CENTER_HORIZONTAL);
        addressTv.setLayoutParams(linearLayoutParams3);
        textLayout.addView(addressTv);
        // The address line starts hidden. It becomes visible only for a non-null, non-empty value
        // that is not the string "null" in any letter case, so "NULL" also stays hidden.
        addressTv.setVisibility(View.GONE);
        if (address != null && !address.isEmpty() && !address.equalsIgnoreCase("null")) {
            addressTv.setVisibility(View.VISIBLE);
        }

        int someMargin = DisplayUtils.dpToPx(4, context);
        LinearLayout.LayoutParams actionRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int negativeSideMargin = 0;
        if(context != null) {
            // -4dp becomes pixels and is rounded up with ceil, which moves toward zero for
            // negative values. At density 2.0 it gives -8, and at 1.33 (-5.32) it gives -5. The
            // row is pulled left by that much.
            negativeSideMargin = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -4f, context.getResources().getDisplayMetrics()));
        }
        actionRowParams.setMargins(negativeSideMargin, 0, 0, 0);
        actionsRow = new LinearLayout(context);
        actionsRow.setOrientation(LinearLayout.HORIZONTAL);
        // With a weightSum of 3, each button given weight 1 by getActionLp takes one third of the
        // leftover width. With only mute and SMS weighted, one third is left unassigned.
        // extraActionsLayout has no weight.
        actionsRow.setWeightSum(3);
        actionsRow.setLayoutParams(actionRowParams);
        actionsRow.setPadding(someMargin, 0, 0, 0);
        // Both buttons start GONE and become visible only through setWicMuteButtonVisibility and
        // setWicSMSVisibility.
        muteButton = new SvgFontView(context, "\uE902");
        muteButton.setVisibility(View.GONE);
        muteButton.setSize(20);
        muteButton.setPadding(someMargin, someMargin, someMargin, 0);
        DisplayUtils.setClickEffect(context, muteButton, true);

        // Clicks go straight to the listener captured in the field; there is no null check here.
        muteButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public final void onClick(View view) {
                quickActionListener.onMuteClicked();
            }
        });
        smsButton = new SvgFontView(context, "\uE906");
        smsButton.setVisibility(View.GONE);
        smsButton.setSize(20);
        smsButton.setPadding(someMargin, someMargin, someMargin, 0);
        DisplayUtils.setClickEffect(context, smsButton, true);

        smsButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public final void onClick(View view) {
                quickActionListener.onSmsClicked();
            }
        });
        LinearLayout.LayoutParams actionParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Holds views added later by addAction. clearActions empties it without removing the
        // container itself.
        extraActionsLayout = new LinearLayout(context);
        int padding = DisplayUtils.dpToPx(4, context);
        extraActionsLayout.setPadding(padding, padding, padding, 0);
        extraActionsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        extraActionsLayout.setLayoutParams(actionParams1);

        // the sms button is only added when the app may send sms
        if (PermissionHelper.hasPermission(context, "android.permission.SEND_SMS")) {
            // Without the permission the SMS button never joins the row, so setWicSMSVisibility
            // later has no visible effect.
            actionsRow.addView(smsButton, getActionLp());
        }
        // Each weighted button gets its own params from getActionLp, because one params object
        // cannot be shared between children with separate layouts.
        actionsRow.addView(muteButton, getActionLp());
        actionsRow.addView(extraActionsLayout);


        textLayout.addView(actionsRow);
        applyTextColors(true, isSpam);
        outerLayout.addView(textLayout, linearLayoutParams0);
        addView(outerLayout, params1);

    }


    /**
     * With spam true, the name, ellipsis, detail, address and both buttons get the spam text color
     * and the method returns early. Otherwise all six get the regular text color. The first
     * parameter does not affect the result.
     */
    public void applyTextColors(boolean wic, boolean spam) {
        if(spam) {
            //phone name
            nameTv.setTextColor(XMLAttributes.getInstance(context).getSpamTextColor());
            ellipsisTv.setTextColor(XMLAttributes.getInstance(context).getSpamTextColor());

            //details and address text
            detailTv.setTextColor(XMLAttributes.getInstance(context).getSpamTextColor());
            addressTv.setTextColor(XMLAttributes.getInstance(context).getSpamTextColor());

            //mute & sms button
            muteButton.setColor(XMLAttributes.getInstance(context).getSpamTextColor());
            smsButton.setColor(XMLAttributes.getInstance(context).getSpamTextColor());
            return;
        }

        //phone name
        nameTv.setTextColor(XMLAttributes.getInstance(context).getWicTextColor());
        ellipsisTv.setTextColor(XMLAttributes.getInstance(context).getWicTextColor());

        //details and address text
        detailTv.setTextColor(XMLAttributes.getInstance(context).getWicTextColor());
        addressTv.setTextColor(XMLAttributes.getInstance(context).getWicTextColor());

        //mute & sms button
        muteButton.setColor(XMLAttributes.getInstance(context).getWicTextColor());
        smsButton.setColor(XMLAttributes.getInstance(context).getWicTextColor());
    }

    /**
     * Restores the name text settings that createViews applied, with new MATCH_PARENT params,
     * except that gravity becomes LEFT instead of CENTER_HORIZONTAL.
     */
    public void resetNameStyle() {
        LinearLayout.LayoutParams linearLayoutParams2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        nameTv.setMaxLines(1);
        nameTv.setEllipsize(TextUtils.TruncateAt.END);
        nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameTv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        nameTv.setGravity(Gravity.LEFT);
        nameTv.setLayoutParams(linearLayoutParams2);
        nameTv.invalidate();
    }

    /**
     * Spam takes priority over business, and a business with a matching contact goes to the photo
     * branch. Every path ends in centerText so the text alignment follows the final image state.
     */
    public void updateCallerImage(boolean isSpam, boolean isBusiness, String contactName) {
        if (isSpam || isBusiness) {
            hasSpecialImage = true;
        }

        Uri contactUri = null;

        // The contact is looked up only with READ_CONTACTS granted and a non-empty key. Otherwise
        // contactUri stays null, so a business gets the glyph and any other caller falls to the
        // photo branch, which hides the image.
        if (PermissionHelper.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            if(contactName != null && !contactName.isEmpty()) {
                Contact contact = ContactApi.getInstance().getContact(context, contactName);
                if(contact != null) {
                    // The URI is the standard contacts content URI with the contact's id appended.
                    // This is what the photo stream and Picasso both read.
                    contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getId());
                }
            }
        }

        if(contactUri != null)
            DebugLog.log(TAG, "contactUri=" + contactUri.toString());
        DebugLog.log(TAG, "Image isSpam:" + isSpam + ", isBusiness:" + isBusiness);

        callerImage.setVisibility(View.VISIBLE);

        if (isSpam) {
            // The spam glyph is drawn into a bitmap through viewToBitmap, so the image shows a
            // static picture of the SvgFontView rather than the view itself.
            SvgFontView spamIcon = new SvgFontView(context, "\uE905");
            spamIcon.setColor(Color.WHITE);
            spamIcon.setSize(80);
            int padding = 0;
            if(context != null) {
                // 10dp of padding on each side, doubled at the bottom. At density 2.0 this is 20px
                // on three sides and 40px at the bottom.
                padding = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.getResources().getDisplayMetrics()));
            }
            spamIcon.setPadding(padding, padding, padding, padding+padding);
            callerImage.setImageBitmap(DisplayUtils.viewToBitmap(spamIcon));
            DisplayUtils.setCircleBackground(callerImage, 0, DisplayUtils.dpToPx(33, context));
            callerImage.setFillColor(XMLAttributes.getInstance(context).getSpamImageFillColor());
        }
        else if (isBusiness && contactUri == null) {
            DebugLog.log(TAG, "Image isBusiness && contact==null");

            DebugLog.log(TAG, "getWic_bg_color=" + XMLAttributes.getInstance(context).getWicBgColor());
            // A fresh circular container is made on every business call, and the field then refers
            // to the newest one.
            businessImageContainer = new CircleRelativeViewgroup(context);
            int radius = 0;
            Context viewContext = getContext();
            if(viewContext != null) {
                // The radius is 33dp from this view's own context, for example 99px at density
                // 3.0, which is close to half of the 72dp image.
                radius = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33f, viewContext.getResources().getDisplayMetrics()));
            }
            businessImageContainer.setmDrawableRadius(radius);

            if (XMLAttributes.getInstance(context).getWicImageBgColor() == 0) {
                DebugLog.log(TAG, "altering wic busines icon color");
                XMLAttributes.getInstance(context);
            }
            businessImageContainer.setFillColor(Color.BLACK); // fill view with circle
            DebugLog.log(TAG, "WIC image bg color = " + XMLAttributes.getInstance(context).getWicImageBgColor());
            callerImage.setcXY(2.8f);
            callerImage.setBorderWidth(0);
            // The business glyph is rendered to a bitmap at size 72 as a white circle and shown on
            // a transparent fill inside the container.
            callerImage.setImageBitmap(DisplayUtils.viewToBitmap(getBusinessIcon()));
            DisplayUtils.setCircleBackground(callerImage, 0, DisplayUtils.dpToPx(33, context));
            // the image is moved into a circular container at the same position
            int index = outerLayout.indexOfChild(callerImage);
            callerImage.setFillColor(Color.TRANSPARENT);
            outerLayout.removeView(callerImage);
            // Any exception while moving the image into the container, or the container into the
            // row, is printed and then ignored.
            try {
                businessImageContainer.addView(callerImage, getBusinessLayoutParams());
                outerLayout.addView(businessImageContainer, index, imageLayoutParams);
            } catch(Exception e) {
                e.printStackTrace();
            }

        }
        else {
            // This branch runs for non-spam callers that either matched a contact or are not
            // businesses; contactUri may still be null here.
            DebugLog.log(TAG, "contactUri!=null");
            Bitmap contactImageBmp = null;

            if(contactUri != null) {
                InputStream photoStream = null;
                try {
                    // The stream is opened only to test whether a photo exists. A contact without
                    // a photo gives a null stream and so a null bitmap. The finally block closes a
                    // stream that was opened, whether or not decoding succeeds.
                    photoStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
                    contactImageBmp = BitmapFactory.decodeStream(photoStream);
                } catch(SQLiteException e) {
                    contactImageBmp = null;
                } finally {
                    if (photoStream != null) {
                        try {
                            photoStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }

            if (contactImageBmp != null) {
                DebugLog.log(TAG, "Image bmp!=null, we have a contact image");
                // The decoded bitmap is only a presence check. Picasso reloads the same URI
                // asynchronously, resized to a square whose side comes from ContactImageSize.
                Picasso.with(context)
                        .load(contactUri).resize(ContactImageSize.getSize(context), ContactImageSize.getSize(context))
                        .into(callerImage);
                callerImage.setBorderWidth(0);
                callerImage.setFillColor(XMLAttributes.getInstance(context).getWicImageBgColor());
            } else {
                DebugLog.log(TAG, "Image not existent on contact, using initals");
                // With no photo the image is GONE. The branch name mentions initials, but those
                // are set only when a caller calls setCallerImageAndInitial.
                callerImage.setVisibility(View.GONE);
            }

        }

        centerText();
    }

    public void setName(String str) {
        if (nameTv != null)
        {
            // A null or empty name falls back to the localized default. Above API 10,
            // "..." is stripped as in the constructor.
            if(str == null || str.isEmpty()) {
                nameTv.setText(LocalizedStrings.getInstance(context).defaultCallerName);
            } else if(Build.VERSION.SDK_INT > 10) {
                nameTv.setText(str.replace("...", ""));
            } else {
                nameTv.setText(str);
            }
        }
    }

    /**
     * With a Search, the text shown is what DisplayUtils.formatDetailText builds from the string
     * and the search. Without one, the string is shown unchanged. A null detailTv makes this a
     * no-op.
     */
    public void setDetailText(String str, Search search) {
        if (detailTv != null)
        {
            if (search != null)
            {
                String strDetail = DisplayUtils.formatDetailText(context, str, search);
                detailTv.setText(strDetail);
                return;
            }
            detailTv.setText(str);
        }
    }

    /**
     * This only ever makes the line visible, using the same "null" and empty rules as createViews.
     * Hiding it is left to setWicContactView(false).
     */
    public void setAddress(String str) {
        if (addressTv != null)
        {
            addressTv.setText(str);
            addressTv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

            if(str != null && !str.isEmpty() && !str.equalsIgnoreCase("null")) {
                addressTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * true builds the open-state logo: a 25dp box at a 47dp top and left margin inside 4dp
     * padding, so the box ends at 47 + 25 = 72dp, the caller image's size. false builds a
     * right-aligned, full-width logo row with uneven padding. Each call removes the previous
     * logoLayout first, so only one logo exists at a time.
     */
    public void setLogoIvDimens(boolean paramBoolean) {
        ImageView imageView = new ImageView(context);
        DebugLog.log(TAG, "isWicUnfolded=" + paramBoolean);
        if (paramBoolean) {
            // The logo is fetched at size 70 when open and 60 when collapsed. A new ImageView is
            // made on every call.
            imageView.setImageBitmap(DisplayUtils.getLogoBitmap(context, 70));
            setPadding(DisplayUtils.dpToPx(4, context), DisplayUtils.dpToPx(4, context),DisplayUtils.dpToPx(4, context),DisplayUtils.dpToPx(4, context));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(25, context), DisplayUtils.dpToPx(25, context));
            params.setMargins(DisplayUtils.dpToPx(47, context), DisplayUtils.dpToPx(47, context), 0, 0);
            if (logoLayout != null){
                removeView(logoLayout);
            }
            logoLayout = new LinearLayout(context);
            logoLayout.setLayoutParams(params);
            logoLayout.addView(imageView);

            addView(logoLayout);
        } else {

            imageView.setImageBitmap(DisplayUtils.getLogoBitmap(context, 60));
            setPadding(DisplayUtils.dpToPx(12, context), DisplayUtils.dpToPx(16, context), DisplayUtils.dpToPx(6, context), DisplayUtils.dpToPx(6, context));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (logoLayout != null) {
                removeView(logoLayout);
            }
            logoLayout = new LinearLayout(context);
            logoLayout.setLayoutParams(params);
            logoLayout.setGravity(Gravity.RIGHT);
            logoLayout.addView(imageView);
            addView(logoLayout);
        }
    }

    private SvgFontView getBusinessIcon() {
        // Drawn as a white circle at size 72 to match the 72dp caller image it replaces.
        SvgFontView icon = new SvgFontView(context, "\uE923");
        icon.setDrawAsCircle(true);
        icon.setSize(72);
        icon.setColor(Color.WHITE);

        return icon;
    }

    /**
     * Anchors the image to the container's bottom-right corner. It uses -9dp right and bottom
     * margins, rounded up with ceil: at density 3.0 this is -27px, so the image extends past that
     * corner.
     */
    private ViewGroup.LayoutParams getBusinessLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int margin = 0;
        if(context != null) {
            margin = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -9f, context.getResources().getDisplayMetrics()));
        }
        layoutParams.setMargins(0, 0, margin, margin);

        return layoutParams;
    }

    /**
     * true restores the full card, and false shrinks it to a 12dp name with no detail, address or
     * image. Both paths reuse this view's existing layout params, which setupLayout set, and
     * change only their height.
     */
    public void setWicContactView(boolean flag) {
        DebugLog.log(TAG, "setWicContactView()    open = " + flag);
        if (flag) {
            ViewGroup.LayoutParams mParams = getLayoutParams();
            mParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(mParams);

            // The open state resets the name to one line, 16dp, bold condensed, matching
            // createViews, because the collapsed state changed its size.
            nameTv.setMaxLines(1);
            nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            nameTv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
            detailTv.setVisibility(View.VISIBLE);
            // The address reappears only if it has text other than "null". Opening never shows an
            // empty address line.
            if(!addressTv.getText().toString().isEmpty() && !addressTv.getText().toString().equalsIgnoreCase("null")) {
                addressTv.setVisibility(View.VISIBLE);
            }
            callerImage.setVisibility(View.VISIBLE);
            // The logo is rebuilt here rather than toggled, because setLogoIvDimens swaps in a new
            // logoLayout each time.
            setLogoIvDimens(true);
            LinearLayout.LayoutParams leightName = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The name row spans the width when open. When collapsed it wraps its content with a
            // 5dp top margin.
            nameRow.setLayoutParams(leightName);
        } else {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(params);
            nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            detailTv.setVisibility(View.GONE);
            addressTv.setVisibility(View.GONE);
            callerImage.setVisibility(View.GONE);
            setLogoIvDimens(false);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.setMargins(0, DisplayUtils.dpToPx(5, context), 0, 0);
            nameRow.setLayoutParams(params1);

        }
        centerText();
    }


    /**
     * Names that are empty, whitespace-only, or equal ignoring case to the localized default,
     * private or hidden caller names get a placeholder glyph on a white circle. Other names get a
     * 72dp text image of their initials. The image is shown with a 2dp border in either case.
     */
    public void setCallerImageAndInitial(String nameOrNumber) {
        callerImage.setVisibility(View.VISIBLE);
        callerImage.setBorderWidth(DisplayUtils.dpToPx(2, context));

        int padding = 0;

        DebugLog.log(TAG, "setCallerImageAndInitial()    name = " + nameOrNumber);
        // getTrimmedLength also catches strings made only of whitespace, for example "   ", which
        // isEmpty alone would let through.
        if (TextUtils.isEmpty(nameOrNumber) || TextUtils.getTrimmedLength(nameOrNumber) == 0 || nameOrNumber.equalsIgnoreCase(LocalizedStrings.getInstance(context).defaultCallerName)
                ||  nameOrNumber.equalsIgnoreCase(LocalizedStrings.getInstance(context).privateCallerName) ||  nameOrNumber.equalsIgnoreCase(LocalizedStrings.getInstance(context).hiddenCallerName))
        {
            DebugLog.log(TAG, "Display unknown placeholder image");
            SvgFontView svgIcon = new SvgFontView(context, "\uE911");
            svgIcon.setColor(Color.parseColor("#A4A4A4"));
            svgIcon.setSize(80);
            if(context != null) {
                padding = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, context.getResources().getDisplayMetrics()));
            }
            svgIcon.setPadding(padding, padding, padding, padding);

            int paddingTop = DisplayUtils.dpToPx(33, context);
            DisplayUtils.setCircleBackground(callerImage, Color.WHITE, paddingTop);
            // If rendering the placeholder to a bitmap throws, the exception is swallowed and the
            // image keeps whatever it showed before.
            try {
                callerImage.setImageBitmap(DisplayUtils.viewToBitmap(svgIcon));
            } catch (Exception e){}
        } else {
            if (!TextUtils.isEmpty(nameOrNumber)) {
                DebugLog.log(TAG, "Name NOT empty");
                String firstname = "", lastname = "";
                // Only the first and last space-separated parts count. For "Ana Maria Lopez" the
                // parts are Ana, Maria and Lopez, so firstname is "Ana" and lastname is ".Lopez".
                // A single word leaves lastname empty. The loop's result depends only on the
                // number of parts.
                String names[] = nameOrNumber.split(" ");
                for(int i = 0; i < names.length; i++) {
                    if(names.length == 1) {
                        firstname = names[0];
                        lastname = "";
                    } else {
                        firstname = names[0];
                        lastname = ("." + names[names.length-1]);
                    }
                }

                DebugLog.log(TAG, "Firstname: " + firstname);
                DebugLog.log(TAG, "Lastname: " + lastname);

                // first letter of the first name, followed by "." and the first letter of the last name
                String initials = (TextUtils.isEmpty(firstname) ? "" : firstname.substring(0, 1)) +
                        (TextUtils.isEmpty(lastname) ? "" : lastname.substring(0, 2));

                TextDrawable textDrawable = new TextDrawable.Builder().beginConfig()
                        .width(DisplayUtils.dpToPx(72, context))
                        .height(DisplayUtils.dpToPx(72, context))
                        .textColor(XMLAttributes.getInstance(context).getWicTextColor())
                        .fontSize(DisplayUtils.dpToPx(20, context))
                        .bold()
                        .endConfig().build(initials);

                callerImage.setImageDrawable(textDrawable);
                // The initials use the text color over the background color, so they follow the
                // same color pair as the rest of the card.
                callerImage.setFillColor(XMLAttributes.getInstance(context).getWicBgColor());
            }
        }


        // When the client config enables the business icon, this replaces whatever the branches
        // above set with a white glyph bitmap, padded 4dp on each side.
        if (CalldoradoApplication.getInstance(context).getClientConfig().isShowBusinessIcon()) {
            SvgFontView logo = new SvgFontView(context, "\uE923");
            logo.setSize(60);
            logo.setColor(Color.WHITE);
            int padding1 = 0;
            if(context != null) {
                padding1 = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, context.getResources().getDisplayMetrics()));
            }
            logo.setPadding(padding1, padding1, padding1, padding1);
            callerImage.setImageBitmap(DisplayUtils.viewToBitmap(logo));
        }
    }

    /**
     * Hides only the separate "..." view after the name; the name keeps its own end ellipsizing.
     */
    public void hideEllipsis() {
        ellipsisTv.setVisibility(View.GONE);
    }

    public void centerText() {
        // During construction updateCallerImage runs before nameTv exists, so this guard turns
        // that first call into a no-op.
        if (nameTv != null) {
            // Both branches give the three text views wrap-content params and left gravity; only
            // the logged text differs. Each branch shares one params object among the three views.
            if (callerImage.hasImage()) {
                LinearLayout.LayoutParams linearLayoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                nameTv.setLayoutParams(linearLayoutParams2);
                detailTv.setLayoutParams(linearLayoutParams2);
                addressTv.setLayoutParams(linearLayoutParams2);

                nameTv.setGravity(Gravity.LEFT);
                detailTv.setGravity(Gravity.LEFT);
                addressTv.setGravity(Gravity.LEFT);
                DebugLog.log(TAG, "centerWicText WRAP_CONTENT");
            } else {
                LinearLayout.LayoutParams linearLayoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                nameTv.setLayoutParams(linearLayoutParams2);
                detailTv.setLayoutParams(linearLayoutParams2);
                addressTv.setLayoutParams(linearLayoutParams2);

                nameTv.setGravity(Gravity.LEFT);
                detailTv.setGravity(Gravity.LEFT);
                addressTv.setGravity(Gravity.LEFT);
                DebugLog.log(TAG, "centerWicText MATCH_PARENT");
            }
            invalidate();
        }
    }

    /**
     * Returns the row holding the image and the text column, which callers can change directly.
     */
    public LinearLayout getOuterLl(){
        return outerLayout;
    }

    /**
     * Every added view is forced to a 20dp square and goes into extraActionsLayout after the mute
     * and SMS buttons.
     */
    public void addAction(View view) {
        view.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(20, context), DisplayUtils.dpToPx(20, context)));
        extraActionsLayout.addView(view);
    }

    public void clearActions(){
        extraActionsLayout.removeAllViews();
    }

    /**
     * Visible only when asked for and the device runs API 23 (M) or later; otherwise GONE.
     */
    public void setWicSMSVisibility(boolean flag){
        if (flag && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            smsButton.setVisibility(View.VISIBLE);
        } else {
            smsButton.setVisibility(View.GONE);
        }
    }

    public void setWicMuteButtonVisibility(boolean flag){
        if(flag) {
            muteButton.setVisibility(View.VISIBLE);
        } else { muteButton.setVisibility(View.GONE); }
    }


    /**
     * Returns a new weight-1, wrap-content params object on each call, so the weighted buttons
     * split the action row's spare width as described in createViews.
     */
    public LinearLayout.LayoutParams getActionLp() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1f;
        return lp;
    }

}
