package com.milelia.call.encoder;

import com.milelia.call.core.CallInfo;

/**
 * Turns 16-bit little-endian PCM into the bytes of an output format. The recorder hands each read
 * to encode() with an output array as long as the bytes read, so the output length is also the
 * length of the valid input. Encoded bytes that do not fit in the output array wait for the next
 * call (or for flush()).
 */
public abstract class Encoder {

	protected int bitRate;
	protected int mode;
	protected int channels = 1;
	protected int sampleRate;
	protected boolean initialized = false;

	private byte[] pending = new byte[8192];
	private int pendingLength = 0;

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setChannels(int channels) {
		this.channels = channels;
	}

	public abstract void init() throws Exception;

	/**
	 * @return the number of bytes put into out
	 */
	public abstract int encode(byte[] pcm, byte[] out) throws Exception;

	/**
	 * Ends the stream and hands out what the encoder still holds.
	 *
	 * @return the number of bytes put into out
	 */
	public abstract int flush(byte[] out) throws Exception;

	public boolean isInitialized() {
		return initialized;
	}

	/** true when the file starts with a header that is only complete at the end */
	public boolean hasHeader() {
		return false;
	}

	/**
	 * @return the header's length, -1 when there is none
	 */
	public int getHeader(byte[] buf) {
		return -1;
	}

	/** where the header goes in the file */
	public int getHeaderPosition() {
		return 0;
	}

	public void release() {
		initialized = false;
	}

	/**
	 * Copies the samples to encode: the valid length, scaled by CallInfo's gain when it is not 1.
	 */
	protected byte[] takeInput(byte[] pcm, int length) {
		byte[] input = new byte[Math.min(pcm.length, length)];
		System.arraycopy(pcm, 0, input, 0, input.length);
		int gain = CallInfo.getGain();
		if (gain != 1) {
			for (int i = 0; i + 1 < input.length; i += 2) {
				int sample = (short) ((input[i] & 0xff) | (input[i + 1] << 8)) * gain;
				sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
				input[i] = (byte) sample;
				input[i + 1] = (byte) (sample >> 8);
			}
		}
		return input;
	}

	/** keeps encoded bytes until drain() hands them out */
	protected void queue(byte[] data, int offset, int length) {
		if (pendingLength + length > pending.length) {
			byte[] bigger = new byte[Math.max(pending.length * 2, pendingLength + length)];
			System.arraycopy(pending, 0, bigger, 0, pendingLength);
			pending = bigger;
		}
		System.arraycopy(data, offset, pending, pendingLength, length);
		pendingLength += length;
	}

	/**
	 * @return the number of queued bytes moved to out
	 */
	protected int drain(byte[] out) {
		int n = Math.min(out.length, pendingLength);
		System.arraycopy(pending, 0, out, 0, n);
		System.arraycopy(pending, n, pending, 0, pendingLength - n);
		pendingLength -= n;
		return n;
	}
}
