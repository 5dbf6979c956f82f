// Stand-in for the caller-ID SDK's missing com.calldorado.android.blocking.CallLogObject: one
// number of the call log offered for blocking, with the cached name if any.
package com.calldorado.android.blocking;

public class CallLogObject {

    private final String name;
    private final String number;

    public CallLogObject(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
