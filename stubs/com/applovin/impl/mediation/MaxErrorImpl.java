// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk 11.x), which is not rebuilt here:
// the error handed to the listeners when a load ends without an ad.
package com.applovin.impl.mediation;

import com.applovin.mediation.MaxError;

public class MaxErrorImpl implements MaxError {
    private final int mCode;
    private final String mMessage;

    public MaxErrorImpl(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "MaxError{code=" + mCode + ", message=\"" + mMessage + "\"}";
    }
}
