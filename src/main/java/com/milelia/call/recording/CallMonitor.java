package com.milelia.call.recording;

import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.milelia.call.services.CallRecorderService;

import java.util.ArrayList;

/**
 * Follows the phone's call from the phone state broadcasts: whether a call is active, its number,
 * its direction and the numbers of calls that rang while it was active. What it learnt of a call
 * is kept after the call until the next call starts, so a recording that finishes late still reads
 * it.
 */
public class CallMonitor {

	public static final String PRIVATE_NUMBER = "Private Number";

	public static final int DIRECTION_INCOMING = 1;
	public static final int DIRECTION_OUTGOING = 2;

	private int telephonyState = 1; // 1 idle, 2 off-hook, 3 ringing
	private boolean inCall = false;
	private boolean rang = false;
	private boolean answered = false;
	private String number = "";
	private boolean numberNew = false;
	private String outgoingNumber = "";
	private int direction = DIRECTION_OUTGOING;
	private final ArrayList<String> callWaitingNumbers = new ArrayList<>();

	/**
	 * @return 1 while a call is off-hook, 0 otherwise
	 */
	public synchronized int getCallState() {
		return inCall ? 1 : 0;
	}

	/**
	 * @return 1 idle, 2 off-hook, 3 ringing
	 */
	public synchronized int getTelephonyState() {
		return telephonyState;
	}

	/** the number of the current or last call, empty when it was not given */
	public synchronized String getNumber() {
		return number;
	}

	public synchronized int getDirection() {
		return direction;
	}

	public synchronized ArrayList<String> getCallWaitingNumbers() {
		return new ArrayList<>(callWaitingNumbers);
	}

	/**
	 * @return true once after the number of the current call became known
	 */
	public synchronized boolean takeNewNumber() {
		boolean result = numberNew;
		numberNew = false;
		return result;
	}

	/** true after a call that rang and went idle without being answered */
	public synchronized boolean isMissedCall() {
		return telephonyState == 1 && rang && !answered;
	}

	/**
	 * The number dialled for an outgoing call (NEW_OUTGOING_CALL), which comes before off-hook.
	 */
	public synchronized void onOutgoingCall(String dialled) {
		if (TextUtils.isEmpty(dialled))
			return;
		if (inCall) {
			numberNew = !dialled.equals(number);
			number = dialled;
		} else {
			outgoingNumber = dialled;
		}
	}

	/**
	 * Takes one phone state broadcast (TelephonyManager.EXTRA_STATE and EXTRA_INCOMING_NUMBER).
	 *
	 * @return the new telephony state (1 idle, 2 off-hook, 3 ringing) when it changed, else 0
	 */
	public int onPhoneState(String state, String incomingNumber) {
		int newState;
		if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state))
			newState = 2;
		else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state))
			newState = 3;
		else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state))
			newState = 1;
		else
			return 0;

		boolean changed;
		synchronized (this) {
			if (newState == 3) {
				if (!inCall) {
					if (telephonyState == 1)
						startCall(DIRECTION_INCOMING);
					rang = true;
					if (TextUtils.isEmpty(number) && !TextUtils.isEmpty(incomingNumber)) {
						number = incomingNumber;
						numberNew = true;
					}
				} else if (!TextUtils.isEmpty(incomingNumber)
						&& !incomingNumber.equals(number)
						&& !callWaitingNumbers.contains(incomingNumber)) {
					// another call rings while this one is active
					callWaitingNumbers.add(incomingNumber);
				}
			} else if (newState == 2) {
				if (!inCall) {
					if (telephonyState == 1)
						startCall(DIRECTION_OUTGOING);
					inCall = true;
					answered = true;
				}
				if (TextUtils.isEmpty(number) && !TextUtils.isEmpty(incomingNumber)) {
					number = incomingNumber;
					numberNew = true;
				}
			} else {
				inCall = false;
			}
			changed = newState != telephonyState;
			telephonyState = newState;
		}
		if (!changed)
			return 0;
		// wake a recorder waiting for the call state
		synchronized (CallRecorderService.stateLock) {
			CallRecorderService.stateLock.notifyAll();
		}
		return newState;
	}

	private void startCall(int callDirection) {
		direction = callDirection;
		rang = false;
		answered = false;
		callWaitingNumbers.clear();
		number = callDirection == DIRECTION_OUTGOING ? outgoingNumber : "";
		numberNew = !TextUtils.isEmpty(number);
		outgoingNumber = "";
	}
}
