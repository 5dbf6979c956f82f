// Stand-in for the caller-ID SDK's missing call state (CalldoradoApplication.getCallInfo()): the
// number of the call in progress, its direction and whether it has ended. common.WicHandler fills it
// when a call starts; muting the ringer from the caller window is taken and not kept.
package com.calldorado.android;

public class CallInfo {

    private String phoneNumber;
    private boolean outgoing;
    private boolean callEnded;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public void setOutgoing(boolean outgoing) {
        this.outgoing = outgoing;
    }

    public void setRingerMuted(boolean ringerMuted) {
    }

    public boolean isCallEnded() {
        return callEnded;
    }

    public void setCallEnded(boolean callEnded) {
        this.callEnded = callEnded;
    }
}
