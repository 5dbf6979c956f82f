// Stand-in for the caller-ID SDK's missing com.calldorado.util.Country: a country with its ISO code
// and dialling code, sorted by name.
package com.calldorado.util;

public class Country implements Comparable<Country> {

    public String name;
    public String dialCode;
    public String isoCode;

    public Country(String name, String dialCode, String isoCode) {
        this.name = name;
        this.dialCode = dialCode;
        this.isoCode = isoCode;
    }

    @Override
    public int compareTo(Country other) {
        return name.compareToIgnoreCase(other.name);
    }

    @Override
    public String toString() {
        return name + " (+" + dialCode + ")";
    }
}
