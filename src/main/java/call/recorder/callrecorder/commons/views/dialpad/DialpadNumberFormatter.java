package call.recorder.callrecorder.commons.views.dialpad;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Formats a dialable number for the dialpad's field.
 */
public class DialpadNumberFormatter {

    /**
     * The number in the usual form of the device's country (such as "(650) 253-0000" for US), or
     * unchanged when it can't be formatted.
     */
    public static String format(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        String formatted = PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry());
        return TextUtils.isEmpty(formatted) ? number : formatted;
    }
}
