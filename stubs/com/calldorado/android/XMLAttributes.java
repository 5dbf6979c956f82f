// Stand-in for the caller-ID SDK's missing com.calldorado.android.XMLAttributes: the look of the
// SDK's screens (colours in ARGB, sizes in dp or sp) that a client app could set in its XML, here
// at the SDK's defaults, with the host app's launcher icon as logo and app icon.
package com.calldorado.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

public class XMLAttributes {

    private static XMLAttributes instance;

    private final Context context;
    private byte[] appIcon;

    private XMLAttributes(Context context) {
        this.context = context;
    }

    public static synchronized XMLAttributes getInstance(Context context) {
        if (instance == null) {
            instance = new XMLAttributes(context.getApplicationContext());
        }
        return instance;
    }

    // Caller window

    public int getWicTextColor() {
        return Color.WHITE;
    }

    public int getWicBgColor() {
        return Color.parseColor("#1565C0");
    }

    public int getWicSpamBgColor() {
        return Color.parseColor("#C62828");
    }

    public int getWicSpamTextColor() {
        return Color.WHITE;
    }

    public int getWicSpamIconColor() {
        return Color.WHITE;
    }

    /** 0 means unset: the callers then use the window's background colour. */
    public int getWicImageBgColor() {
        return 0;
    }

    public int getWicHighlightColor() {
        return Color.parseColor("#C62828");
    }

    public int getWicHighlightTextColor() {
        return Color.WHITE;
    }

    public int getWicNameTextSize() {
        return 16;
    }

    public int getWicUnfoldedNameTextSize() {
        return 20;
    }

    public int getWicInfoTextSize() {
        return 12;
    }

    public int getWicMinHeight() {
        return 100;
    }

    public int getNoteHeaderTextSize() {
        return 14;
    }

    public int getNoteTextSize() {
        return 12;
    }

    // Spam look

    public int getSpamColor() {
        return Color.parseColor("#C62828");
    }

    public int getSpamColorPrimary() {
        return Color.parseColor("#C62828");
    }

    public int getSpamColorSecondary() {
        return Color.parseColor("#EF5350");
    }

    public int getSpamTextColor() {
        return Color.WHITE;
    }

    public int getSpamIconColor() {
        return Color.WHITE;
    }

    public int getSpamImageFillColor() {
        return Color.parseColor("#B71C1C");
    }

    // Screens and cards

    public int getTextColor() {
        return Color.parseColor("#212121");
    }

    public int getCardColor() {
        return Color.WHITE;
    }

    public int getBackgroundColor() {
        return Color.parseColor("#EEEEEE");
    }

    public int getSecondaryBackgroundColor() {
        return Color.parseColor("#F5F5F5");
    }

    public int getIconColor() {
        return Color.parseColor("#1E88E5");
    }

    public int getPhoneIconColor() {
        return Color.parseColor("#43A047");
    }

    public int getDefaultSmsIconColor() {
        return Color.parseColor("#1E88E5");
    }

    public int getBusinessColor() {
        return Color.parseColor("#6D4C41");
    }

    public int getTitleTextColor() {
        return Color.WHITE;
    }

    public int getTitleBackgroundColor() {
        return Color.parseColor("#1565C0");
    }

    public int getButtonTextColor() {
        return Color.WHITE;
    }

    public int getButtonBackgroundColor() {
        return Color.parseColor("#1E88E5");
    }

    public int getRippleColor() {
        return Color.parseColor("#40FFFFFF");
    }

    public int getQuickActionBackgroundColor() {
        return Color.parseColor("#0D47A1");
    }

    public int getQuickActionTextColor() {
        return Color.WHITE;
    }

    public int getQuickActionSecondaryTextColor() {
        return Color.parseColor("#BBDEFB");
    }

    public int getQuickActionSpamTextColor() {
        return Color.parseColor("#FFCDD2");
    }

    public int getHeaderTextSize() {
        return 16;
    }

    public int getHeaderTextPaddingDp() {
        return 16;
    }

    public int getHeaderVerticalPaddingDp() {
        return 12;
    }

    public int getPaddingDp() {
        return 8;
    }

    public int getSidePaddingDp() {
        return 16;
    }

    public int getMarginDp() {
        return 8;
    }

    // Logo and app icon

    public boolean isUseLogo() {
        return true;
    }

    /** The logo as PNG bytes: the host app's launcher icon. */
    public byte[] getLogo() {
        return getAppIcon();
    }

    public int getLogoWidth() {
        return 25;
    }

    public int getLogoHeight() {
        return 25;
    }

    /** Whether the app icon is named as a drawable resource rather than given as bytes. */
    public boolean useAppIconResource() {
        return false;
    }

    public String getAppIconResourceName() {
        return null;
    }

    /** The host app's launcher icon as PNG bytes. */
    public synchronized byte[] getAppIcon() {
        if (appIcon == null) {
            Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
            int w = Math.max(1, icon.getIntrinsicWidth());
            int h = Math.max(1, icon.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, w, h);
            icon.draw(canvas);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            appIcon = out.toByteArray();
        }
        return appIcon;
    }
}
