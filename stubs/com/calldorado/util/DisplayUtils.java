// Stand-in for the caller-ID SDK's missing helper com.calldorado.util.DisplayUtils: sizes, view and
// bitmap helpers, number and country helpers (through libphonenumber), and small checks. Each
// behaviour has one name here; the first-commit callers were pointed at these names.
package com.calldorado.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import localization.LocalizedStrings;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ui.views.custom.CalldoradoCustomView;
import com.calldorado.data.Item;
import com.calldorado.data.Search;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class DisplayUtils {

    /** Dialling codes by ISO region, loaded on first use (see CountryCodeLoader). */
    public static Map<String, Integer> countryCodes;

    /** The user's country: ISO region and dialling code. */
    public static final class CountryInfo {
        public final String isoCode;
        public final String countryCode;

        CountryInfo(String isoCode, String countryCode) {
            this.isoCode = isoCode;
            this.countryCode = countryCode;
        }
    }

    private DisplayUtils() {
    }

    // Sizes and views

    public static int dpToPx(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Gives the view an id of its own and a left-to-right layout, as the SDK's views expect. */
    public static void prepareView(View view) {
        setGeneratedId(view);
        view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    public static void setGeneratedId(View view) {
        if (view.getId() == View.NO_ID) {
            view.setId(View.generateViewId());
        }
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /** A filled circle of the colour behind the view (radius in px). */
    public static void setCircleBackground(View view, int color, int radius) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        circle.setSize(radius * 2, radius * 2);
        view.setBackground(circle);
    }

    /** Makes the view clickable with the platform's touch feedback. */
    public static void setClickEffect(Context context, View view, boolean borderless) {
        TypedValue value = new TypedValue();
        int attr = borderless ? android.R.attr.selectableItemBackgroundBorderless : android.R.attr.selectableItemBackground;
        if (context.getTheme().resolveAttribute(attr, value, true) && value.resourceId != 0) {
            view.setBackgroundResource(value.resourceId);
        }
        view.setClickable(true);
    }

    public static int getOverlayWindowType() {
        return Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }

    /** The view that shows a client's custom view. */
    public static View getCustomViewRoot(CalldoradoCustomView customView) {
        return customView.getRootView();
    }

    // Bitmaps and colours

    /** Draws the view at its measured size (at least 1 px) into a bitmap. */
    public static Bitmap viewToBitmap(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap bytesToBitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** The client's logo scaled to a square of the given size in px, or null. */
    public static Bitmap getLogoBitmap(Context context, int size) {
        byte[] logo = XMLAttributes.getInstance(context).getLogo();
        Bitmap bitmap = logo == null ? null : BitmapFactory.decodeByteArray(logo, 0, logo.length);
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, size, size, true);
    }

    /** The badge drawn on the caller window's card: the client's logo at the given size in px. */
    public static Bitmap getBadgeBitmap(Context context, int size) {
        return getLogoBitmap(context, size);
    }

    /** The colour as "#RRGGBB"; 0 (unset) gives white. */
    public static String formatColor(int color) {
        if (color == 0) {
            color = Color.WHITE;
        }
        return String.format(Locale.US, "#%06X", 0xFFFFFF & color);
    }

    public static boolean isLightColor(String color) {
        int c = Color.parseColor(color);
        double luminance = (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)) / 255;
        return luminance > 0.5;
    }

    // Numbers and countries

    /** The line under the caller's name: the number, marked when the lookup found spam or a business. */
    public static String formatDetailText(Context context, String number, Search search) {
        String formatted = number;
        if (!TextUtils.isEmpty(number)) {
            CountryInfo info = getCountryInfo(context);
            String f = PhoneNumberUtils.formatNumber(number, info != null ? info.isoCode : Locale.getDefault().getCountry());
            if (f != null) {
                formatted = f;
            }
        }
        if (Search.hasResults(search)) {
            Item item = search.getItems().get(0);
            if (item.isSpam()) {
                return LocalizedStrings.getInstance(context).spamCallerName + " · " + formatted;
            }
            if (item.isBusiness() && !TextUtils.isEmpty(item.getAddress())) {
                return formatted + " · " + item.getAddress();
            }
        }
        return formatted;
    }

    /** The user's country from the SIM or network, or the device locale; null if none is known. */
    public static CountryInfo getCountryInfo(Context context) {
        String iso = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            iso = tm.getSimCountryIso();
            if (TextUtils.isEmpty(iso)) {
                iso = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        if (TextUtils.isEmpty(iso)) {
            return null;
        }
        iso = iso.toUpperCase(Locale.US);
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso);
        return code == 0 ? null : new CountryInfo(iso, String.valueOf(code));
    }

    /** The dialling code of the number ("" when it carries none), or null. */
    public static String getCountryCode(Context context, String number) {
        String[] parts = splitNumber(context, number);
        return parts == null ? null : parts[1];
    }

    /**
     * {national number, dialling code} of the number, or null when it can't be read. A number
     * written without "+" or "00" carries no dialling code: it comes back with an empty one.
     */
    public static String[] splitNumber(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        if (!number.startsWith("+") && !number.startsWith("00")) {
            String digits = number.replaceAll("[^0-9]", "");
            return digits.isEmpty() ? null : new String[]{digits, ""};
        }
        CountryInfo info = getCountryInfo(context);
        try {
            Phonenumber.PhoneNumber parsed = PhoneNumberUtil.getInstance().parse(number, info != null ? info.isoCode : "ZZ");
            return new String[]{String.valueOf(parsed.getNationalNumber()), String.valueOf(parsed.getCountryCode())};
        } catch (NumberParseException e) {
            return null;
        }
    }

    /** Every country libphonenumber knows, with its name in the device language, sorted by name. */
    public static List<Country> getCountries() {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<Country> countries = new ArrayList<>();
        for (String region : util.getSupportedRegions()) {
            String name = new Locale("", region).getDisplayCountry();
            countries.add(new Country(name, String.valueOf(util.getCountryCodeForRegion(region)), region));
        }
        Collections.sort(countries);
        return countries;
    }

    public static boolean isNumeric(String text) {
        return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
    }

    // Checks

    public static boolean isBlockingDisabled(Context context) {
        return CalldoradoApplication.getInstance(context).getClientConfig().isBlockingDisabled();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** Whether every condition id in {@code required} (comma-separated) is among {@code accepted}. */
    public static boolean areConditionsAccepted(String accepted, String required) {
        if (TextUtils.isEmpty(required)) {
            return true;
        }
        if (TextUtils.isEmpty(accepted)) {
            return false;
        }
        List<String> acceptedIds = Arrays.asList(accepted.split("\\s*,\\s*"));
        for (String id : required.split("\\s*,\\s*")) {
            if (!acceptedIds.contains(id)) {
                return false;
            }
        }
        return true;
    }

    /** A client flag for the debug screen, or "not set" before the client sent its settings. */
    public static String describeClientValue(boolean clientSettingsSent, boolean value) {
        return clientSettingsSent ? String.valueOf(value) : "not set";
    }
}
