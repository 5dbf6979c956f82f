package com.milelia.call.control;

import android.content.Intent;

import java.io.File;
import java.util.ArrayList;

/**
 * Events of the call recording module, delivered on the main thread.
 */
public interface RecordingListener {

	/**
	 * @param number            the number of the call, empty when not known
	 * @param modeVerified      1 when the chosen audio source opened, 0 when a fallback was used
	 * @param effectiveStrategy the strategy that records: -1 default, 1 microphone, 2 voice call,
	 *                          3 MediaRecorder, 4 native, 5 special
	 */
	void onRecordingStarted(String number, int modeVerified, int effectiveStrategy);

	void onRecordingError(String error);

	/**
	 * @param recordFile           the finished file, in the output directory
	 * @param duration             length of the recording in milliseconds
	 * @param phoneNo              the call's number, "Private Number" when it was hidden
	 * @param callWaitingPhoneNos  numbers of calls that rang while this one was active, never null
	 * @param direction            1 incoming, 2 outgoing
	 */
	void onRecordingComplete(File recordFile, int duration, String phoneNo,
			ArrayList<String> callWaitingPhoneNos, int direction);

	/** a call rang and ended without being answered */
	void onMissedCall(String phoneNo);

	/** each phone state broadcast as it arrived */
	void onPhoneStateIntent(Intent intent);

	/** the telephony state changed: 1 idle, 2 off-hook, 3 ringing */
	void onTelephonyState(int state);

	/** the number of the current call became known */
	void onPhoneNumber(String phoneNumber);

	void onApplicationError(String error);
}
