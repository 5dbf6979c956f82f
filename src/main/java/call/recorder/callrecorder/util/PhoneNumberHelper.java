package call.recorder.callrecorder.util;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.SparseIntArray;

import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.entity.ServiceNumsInfo;

import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Phone-number helpers: recognizing, normalizing and formatting numbers, and reading the device's
 * own line number into MmkvPrefs.
 */
public class PhoneNumberHelper {

    private static final Set<String> invalidNumberCodes = java.util.Collections.unmodifiableSet(new java.util.HashSet<>(java.util.Arrays.asList("-1", "-2", "-3")));
    private static final Pattern phonePattern = Pattern.compile("[\\+]?[0-9.-]+");
    private static final Pattern countryCodePattern = Pattern.compile("^(52|86|91)\\w{11,}$");

    // Maps letters to the character code of their keypad digit
    private static final SparseIntArray letterToDigit = new SparseIntArray();

    static {
        letterToDigit.put('a', '2'); //  abc
        letterToDigit.put('b', '2');
        letterToDigit.put('c', '2');
        letterToDigit.put('A', '2'); //  ABC
        letterToDigit.put('B', '2');
        letterToDigit.put('C', '2');

        letterToDigit.put('d', '3'); //  def
        letterToDigit.put('e', '3');
        letterToDigit.put('f', '3');
        letterToDigit.put('D', '3'); //  DEF
        letterToDigit.put('E', '3');
        letterToDigit.put('F', '3');

        letterToDigit.put('g', '4'); //  ghi
        letterToDigit.put('h', '4');
        letterToDigit.put('i', '4');
        letterToDigit.put('G', '4'); //  GHI
        letterToDigit.put('H', '4');
        letterToDigit.put('I', '4');

        letterToDigit.put('j', '5'); //  jkl
        letterToDigit.put('k', '5');
        letterToDigit.put('l', '5');
        letterToDigit.put('J', '5'); //  JKL
        letterToDigit.put('K', '5');
        letterToDigit.put('L', '5');

        letterToDigit.put('m', '6'); //  mno
        letterToDigit.put('n', '6');
        letterToDigit.put('o', '6');
        letterToDigit.put('M', '6'); //  MNO
        letterToDigit.put('N', '6');
        letterToDigit.put('O', '6');

        letterToDigit.put('p', '7'); //  pqrs
        letterToDigit.put('q', '7');
        letterToDigit.put('r', '7');
        letterToDigit.put('s', '7');
        letterToDigit.put('P', '7'); //  PQRS
        letterToDigit.put('Q', '7');
        letterToDigit.put('R', '7');
        letterToDigit.put('S', '7');

        letterToDigit.put('t', '8'); //  tuv
        letterToDigit.put('u', '8');
        letterToDigit.put('v', '8');
        letterToDigit.put('T', '8'); //  TUV
        letterToDigit.put('U', '8');
        letterToDigit.put('V', '8');

        letterToDigit.put('w', '9'); //  wxyz
        letterToDigit.put('x', '9');
        letterToDigit.put('y', '9');
        letterToDigit.put('z', '9');
        letterToDigit.put('W', '9'); //  WXYZ
        letterToDigit.put('X', '9');
        letterToDigit.put('Y', '9');
        letterToDigit.put('Z', '9');
    }

    /**
     * Check if `number` is a phone-number or not.
     *
     * @param number  The number to check.
     * @return True if `number` is a phone-number.
     */
    public static boolean isPhoneNumber(String number) {
        // Null and empty are rejected before the regex, because Pattern.matcher throws on null.
        if (TextUtils.isEmpty(number)) {
            return false;
        }

        // matches() needs the whole string to fit the pattern, so a number inside other text
        // fails.
        return Patterns.PHONE.matcher(number).matches();
    }

    /**
     * Strips every character that is neither a digit nor a dial character.
     *
     * @param text the input text
     * @return the digits and dial characters of the input text
     */
    public static String digitsOnly(String text){
        // Null stays null, and an empty string gives an empty string.
        if (text == null) return null;
        final int len = text.length();
        final StringBuilder builder = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            // Character.digit also accepts non-ASCII decimal digits, and append(int) writes them
            // as ASCII, so an Arabic-Indic three becomes "3".
            int digit = Character.digit(c, 10);
            if (digit != -1) {
                builder.append(digit);
            } else if (isDialChar(c)){
                builder.append(c);
            }
        }

        return builder.toString();
    }

    /**
     * Formats {@code number} in international format for the given country code.
     * @param number The actual number to format.
     * @param countryCode The country code.
     * @return The formatted number, or the actual number passed if it is no phone number
     * or cannot be parsed.
     */
    public static String formatNumber(String number, String countryCode) {
        // Null also gives "", never null.
        if (TextUtils.isEmpty(number)) {
            return "";
        }

        // Text that is not a phone number, such as a name, is returned unchanged.
        if (!isPhoneNumber(number)) {
            return number;
        }

        // Keep only digits and dial characters.
        String normalNumber = digitsOnly(number);
        //Standardize the outgoing number i.e replace '00' with '+' if number begins with it,
        //and prefix a '+' if the number matches countryCodePattern.
        normalNumber = normalizeNumber(normalNumber);

        //Google phone number Util format
        com.google.i18n.phonenumbers.PhoneNumberUtil phoneUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
        try {
            // countryCode must be a decimal integer string. A null or non-numeric value throws
            // NumberFormatException, which this catch does not handle.
            com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(normalNumber, phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCode)));
            return phoneUtil.format(phoneNumber, com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (com.google.i18n.phonenumbers.NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }

        // On a parse failure the caller gets the original input, not the normalized digits.
        return number;
    }

    public static String formatServiceNumber(ServiceNumsInfo serviceNumsInfo) {
        if (serviceNumsInfo == null) {
            return "";
        }

        // phone_number is treated as stored without its leading '+', so 15550100 becomes
        // "+15550100".
        String number = "+" + serviceNumsInfo.phone_number;
        if (TextUtils.isEmpty(number)) {
            return "";
        }

        if (!isPhoneNumber(number)) {
            return number;
        }

        // Keep only digits and dial characters.
        String normalNumber = digitsOnly(number);
        //Standardize the outgoing number i.e replace '00' with '+' if number begins with it,
        //and prefix a '+' if the number matches countryCodePattern.
        normalNumber = normalizeNumber(normalNumber);
        //Google phone number Util format
        com.google.i18n.phonenumbers.PhoneNumberUtil phoneUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
        try {
            // area must be a decimal integer string, or NumberFormatException reaches the caller.
            com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(normalNumber, phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(serviceNumsInfo.area)));
            return phoneUtil.format(phoneNumber, com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (com.google.i18n.phonenumbers.NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }

        return number;
    }

    /**
     * Standardize the outgoing number i.e replace '00' with '+' if number begins with it,
     * and prefix a '+' if the number matches countryCodePattern.
     * @param number the normal format number.
     * @return Standardized phone number.
     */
    private static String normalizeNumber(String number) {
        String standardizedNumber = number;
        // Only the leading pair is replaced: "0044123" becomes "+44123".
        if (number.startsWith("00")) {
            standardizedNumber = number.replaceFirst("00", "+");
        }

        // '+' is outside the pattern's classes, so a number that already starts with '+' gets no
        // second one.
        Matcher countryCodeMath = countryCodePattern.matcher(standardizedNumber);
        if (countryCodeMath.matches()) {
            return "+" + standardizedNumber;
        }

        return standardizedNumber;
    }

    /**
     * Check if the phone number is valid for the region of the given country code.
     * @param number the standard represents the phone number string.
     * @return true if its valid, or else not.
     */
    public static boolean isValidForRegion(String number, int regionCode) {
        try {
            com.google.i18n.phonenumbers.PhoneNumberUtil phoneNumberUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
            String strCountryIso = phoneNumberUtil.getRegionCodeForCountryCode(regionCode);
            return phoneNumberUtil.isValidNumberForRegion(phoneNumberUtil.parse(number, strCountryIso), strCountryIso);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logErrorMessage("isValidPhoneNumber() Exception : " + e.toString());
        }
        return false;
    }

    public static boolean isEmailAddress(String str) {
        // "%40" is the URL-encoded '@', so encoded addresses also count.
        return (str != null && (str.contains("@") || str.contains("%40")));
    }

    public static boolean loadDeviceDefaultNumber(Context context) {
        try {
            // From Android O, reading the line number needs READ_PHONE_NUMBERS as well as
            // READ_PHONE_STATE. Below O, READ_PHONE_STATE alone is enough.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && PermissionHelper.hasPermissions(context, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS))
                    || (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                    && PermissionHelper.hasPermissions(context, Manifest.permission.READ_PHONE_STATE))) {

                com.google.i18n.phonenumbers.PhoneNumberUtil pu = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager == null || pu == null) {
                    return false;
                }

                // 获取手机号码
                String phoneNumber = telephonyManager.getLine1Number();
                AppLog.logErrorMessage("phoneNumber = "+phoneNumber);
                // getLine1Number returns null or empty when the SIM carries no number, and nothing
                // is stored then.
                if (TextUtils.isEmpty(phoneNumber)) {
                    return false;
                }

                String simIso = telephonyManager.getSimCountryIso();
                com.google.i18n.phonenumbers.Phonenumber.PhoneNumber pn = pu.parse(phoneNumber, simIso == null ? "" : simIso.toUpperCase(Locale.ROOT));
                AppLog.logErrorMessage("countryIso =     pn = " + pn + "   " + pu.getRegionCodeForNumber(pn));
                if (pn != null) {
                    long defNum = pn.getNationalNumber();
                    int defCode = pn.getCountryCode();
                    AppLog.logErrorMessage("phoneNumber = "+phoneNumber+"   defNum = "+defNum+"   defCode = "+defCode);
                    // Both values are stored as strings, the code with a leading '+'. MmkvPrefs is
                    // written only on success, so a failure keeps any earlier values.
                    MmkvPrefs.put("mv_str_device_number", defNum+"");
                    MmkvPrefs.put("mv_str_device_code", "+"+defCode);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logErrorMessage("hasDeviceDefaultPhoneNumber()  Exception = " + e.toString());
        }
        return false;
    }

    public static final boolean isDialChar(char c) {
        // Besides digits, '*', '#', '+', 'N', ';' and ',' survive digitsOnly. ',' and ';' are the
        // dialer's pause and wait characters.
        return (c >= '0' && c <= '9') || c == '*' || c == '#' || c == '+' || c == 'N' || c == ';' || c == ',';
    }
}
