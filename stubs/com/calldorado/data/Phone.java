// Stand-in for the caller-ID SDK's missing com.calldorado.data.Phone: one phone number of a looked-up caller.
package com.calldorado.data;

public class Phone {

    private final String number;

    public Phone(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
