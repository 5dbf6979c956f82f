package com.milelia.call.encoder;

import com.milelia.call.core.CallInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * PCM in a RIFF/WAVE file. init() writes a 44-byte header with empty sizes; at the end getHeader()
 * gives the header with the sizes of the file as written.
 */
public class WavEncoder extends Encoder {

	private static final int HEADER_SIZE = 44;

	private final FileOutputStream outputStream;
	private final File file;
	private long dataLength = 0;

	public WavEncoder(FileOutputStream outputStream, File file) {
		this.outputStream = outputStream;
		this.file = file;
	}

	@Override
	public void init() throws IOException {
		sampleRate = CallInfo.getSampleRate();
		byte[] header = new byte[HEADER_SIZE];
		fillHeader(header, 0);
		outputStream.write(header);
		initialized = true;
	}

	@Override
	public int encode(byte[] pcm, byte[] out) {
		byte[] input = takeInput(pcm, out.length);
		System.arraycopy(input, 0, out, 0, input.length);
		dataLength += input.length;
		return input.length;
	}

	@Override
	public int flush(byte[] out) {
		return 0;
	}

	@Override
	public boolean hasHeader() {
		return true;
	}

	/**
	 * The data size is taken from the file when it holds more than the header.
	 */
	@Override
	public int getHeader(byte[] buf) {
		long length = dataLength;
		if (file != null && file.length() > HEADER_SIZE)
			length = file.length() - HEADER_SIZE;
		fillHeader(buf, length);
		return HEADER_SIZE;
	}

	@Override
	public int getHeaderPosition() {
		return 0;
	}

	private void fillHeader(byte[] h, long dataSize) {
		int byteRate = sampleRate * channels * 2;
		putText(h, 0, "RIFF");
		putInt(h, 4, (int) (dataSize + 36));
		putText(h, 8, "WAVE");
		putText(h, 12, "fmt ");
		putInt(h, 16, 16); // fmt chunk size
		putShort(h, 20, 1); // PCM
		putShort(h, 22, channels);
		putInt(h, 24, sampleRate);
		putInt(h, 28, byteRate);
		putShort(h, 32, channels * 2); // block align
		putShort(h, 34, 16); // bits per sample
		putText(h, 36, "data");
		putInt(h, 40, (int) dataSize);
	}

	private static void putText(byte[] b, int pos, String text) {
		for (int i = 0; i < text.length(); i++)
			b[pos + i] = (byte) text.charAt(i);
	}

	private static void putInt(byte[] b, int pos, int value) {
		b[pos] = (byte) value;
		b[pos + 1] = (byte) (value >> 8);
		b[pos + 2] = (byte) (value >> 16);
		b[pos + 3] = (byte) (value >> 24);
	}

	private static void putShort(byte[] b, int pos, int value) {
		b[pos] = (byte) value;
		b[pos + 1] = (byte) (value >> 8);
	}
}
