// Stand-in for the caller-ID SDK's missing com.calldorado.util.CountryCodeLoader: the dialling code
// of every region libphonenumber knows, by ISO region code.
package com.calldorado.util;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Map;
import java.util.TreeMap;

public class CountryCodeLoader {

    public Map<String, Integer> getCountryCodes() {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        Map<String, Integer> codes = new TreeMap<>();
        for (String region : util.getSupportedRegions()) {
            codes.put(region, util.getCountryCodeForRegion(region));
        }
        return codes;
    }
}
