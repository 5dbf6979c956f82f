package call.recorder.callrecorder.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import call.recorder.callrecorder.dao.MmkvPrefs;

import java.util.Locale;

/**
 * The language the user picked in the app. It is kept in MMKV (switch_locale_language,
 * switch_locale_country) and applied to each new screen.
 */
public class LocaleUtil {

    private LocaleUtil() {
    }

    /** The language the app shows: the one picked in the app, else the screen's current one. */
    @SuppressWarnings("deprecation")
    public static Locale getLocale(Context context) {
        String language = MmkvPrefs.get("switch_locale_language", "");
        String country = MmkvPrefs.get("switch_locale_country", "");
        if (!TextUtils.isEmpty(language)) {
            return new Locale(language, country);
        }
        return context.getResources().getConfiguration().locale;
    }

    /** True when the screen already shows the language picked in the app. */
    @SuppressWarnings("deprecation")
    public static boolean isLocaleSet(Activity activity) {
        String language = MmkvPrefs.get("switch_locale_language", "");
        String country = MmkvPrefs.get("switch_locale_country", "");
        Locale current = activity.getResources().getConfiguration().locale;
        return current != null && TextUtils.equals(current.getLanguage(), new Locale(language).getLanguage())
                && TextUtils.equals(current.getCountry(), country);
    }

    /**
     * Shows the screen, and the rest of the app, in the given language. With save, the choice is
     * also stored, so later screens and starts use it.
     */
    @SuppressWarnings("deprecation")
    public static void setLocale(Activity activity, Locale locale, boolean save) {
        if (activity == null || locale == null) {
            return;
        }
        if (save) {
            MmkvPrefs.put("switch_locale_language", locale.getLanguage());
            MmkvPrefs.put("switch_locale_country", locale.getCountry());
        }
        Locale.setDefault(locale);
        applyLocale(activity.getResources(), locale);
        applyLocale(activity.getApplicationContext().getResources(), locale);
    }

    @SuppressWarnings("deprecation")
    private static void applyLocale(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
