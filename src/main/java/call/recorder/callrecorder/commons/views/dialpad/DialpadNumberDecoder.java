package call.recorder.callrecorder.commons.views.dialpad;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

/**
 * Turns a number as it comes from outside (a contact, a tel: link) into dialable characters.
 */
public class DialpadNumberDecoder {

    /**
     * Letters become their keypad digits ("1-800-FLOWERS" gives "18003569377"), and separators
     * such as spaces, dashes and brackets are dropped; digits, '+', '*', '#', ',' and ';' stay.
     */
    public static String decode(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        return PhoneNumberUtils.stripSeparators(PhoneNumberUtils.convertKeypadLettersToDigits(number));
    }
}
