package com.milelia.call.encoder;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.milelia.call.core.CallInfo;

import java.io.IOException;

/**
 * AAC through the platform encoder ("audio/mp4a-latm"), written as an ADTS stream (.aac): each
 * frame gets a 7-byte ADTS header. The mode is the AAC object type (2 = AAC-LC).
 */
public class AACEncoder extends MediaCodecEncoder {

	private static final int[] ADTS_SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000,
			24000, 22050, 16000, 12000, 11025, 8000, 7350};

	private int sampleRateIndex;

	public AACEncoder() {
		this.mode = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
		this.bitRate = 128000;
	}

	@Override
	public void init() throws IOException {
		sampleRate = CallInfo.getSampleRate();
		sampleRateIndex = 4; // 44100
		for (int i = 0; i < ADTS_SAMPLE_RATES.length; i++) {
			if (ADTS_SAMPLE_RATES[i] == sampleRate)
				sampleRateIndex = i;
		}
		MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
				sampleRate, channels);
		format.setInteger(MediaFormat.KEY_AAC_PROFILE, mode);
		format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
		format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
		startCodec(MediaFormat.MIMETYPE_AUDIO_AAC, format);
	}

	@Override
	protected void writeFrame(byte[] frame) {
		int length = frame.length + 7;
		byte[] header = new byte[7];
		header[0] = (byte) 0xFF;
		header[1] = (byte) 0xF1; // MPEG-4, no CRC
		header[2] = (byte) (((mode - 1) << 6) | (sampleRateIndex << 2) | (channels >> 2));
		header[3] = (byte) (((channels & 3) << 6) | (length >> 11));
		header[4] = (byte) ((length & 0x7FF) >> 3);
		header[5] = (byte) (((length & 7) << 5) | 0x1F);
		header[6] = (byte) 0xFC;
		queue(header, 0, header.length);
		queue(frame, 0, frame.length);
	}
}
