package com.milelia.call.encoder;

import android.media.MediaFormat;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * AMR-NB through the platform encoder ("audio/3gpp"), written as an .amr file: the "#!AMR\n" magic,
 * then the frames, each with its frame header byte. Takes 8 kHz mono PCM.
 */
public class AMREncoder extends MediaCodecEncoder {

	public enum AmrBitrate {
		MR475(4750), MR515(5150), MR59(5900), MR67(6700), MR74(7400), MR795(7950), MR102(10200), MR122(12200);

		private final int bitRate;

		AmrBitrate(int bitRate) {
			this.bitRate = bitRate;
		}

		public int getBitRate() {
			return bitRate;
		}
	}

	public static final byte[] AMR_MAGIC = {'#', '!', 'A', 'M', 'R', '\n'};
	private static final int AMR_SAMPLE_RATE = 8000;

	private final FileOutputStream outputStream;

	public AMREncoder(FileOutputStream outputStream) {
		this.outputStream = outputStream;
		this.mode = AmrBitrate.MR122.ordinal();
	}

	@Override
	public void init() throws IOException {
		sampleRate = AMR_SAMPLE_RATE;
		MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB,
				sampleRate, channels);
		format.setInteger(MediaFormat.KEY_BIT_RATE, AmrBitrate.values()[mode].getBitRate());
		startCodec(MediaFormat.MIMETYPE_AUDIO_AMR_NB, format);
		outputStream.write(AMR_MAGIC);
	}

	@Override
	protected void writeFrame(byte[] frame) {
		queue(frame, 0, frame.length);
	}
}
