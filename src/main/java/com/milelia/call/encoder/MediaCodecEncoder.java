package com.milelia.call.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An encoder on the platform's MediaCodec, used synchronously: PCM goes in as it is read, each
 * encoded frame comes out through writeFrame().
 */
abstract class MediaCodecEncoder extends Encoder {

	private static final long TIMEOUT_US = 10000;
	private static final int MAX_TRIES = 100;

	private MediaCodec codec;
	private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
	private long samplesQueued = 0;

	protected void startCodec(String mimeType, MediaFormat format) throws IOException {
		codec = MediaCodec.createEncoderByType(mimeType);
		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		codec.start();
		initialized = true;
	}

	/** takes one encoded frame, without codec config data */
	protected abstract void writeFrame(byte[] frame);

	@Override
	public int encode(byte[] pcm, byte[] out) throws Exception {
		byte[] input = takeInput(pcm, out.length);
		int offset = 0;
		int tries = 0;
		while (offset < input.length) {
			int index = codec.dequeueInputBuffer(TIMEOUT_US);
			if (index < 0) {
				drainCodec(false);
				if (++tries > MAX_TRIES)
					throw new Exception("The encoder takes no input");
				continue;
			}
			tries = 0;
			ByteBuffer buffer = codec.getInputBuffer(index);
			buffer.clear();
			int n = Math.min(buffer.remaining(), input.length - offset);
			buffer.put(input, offset, n);
			codec.queueInputBuffer(index, 0, n, presentationTimeUs(), 0);
			samplesQueued += n / (2 * channels);
			offset += n;
			drainCodec(false);
		}
		return drain(out);
	}

	@Override
	public int flush(byte[] out) throws Exception {
		if (codec == null)
			return 0;
		for (int tries = 0; tries < MAX_TRIES; tries++) {
			int index = codec.dequeueInputBuffer(TIMEOUT_US);
			if (index >= 0) {
				codec.queueInputBuffer(index, 0, 0, presentationTimeUs(),
						MediaCodec.BUFFER_FLAG_END_OF_STREAM);
				drainCodec(true);
				break;
			}
			drainCodec(false);
		}
		return drain(out);
	}

	private long presentationTimeUs() {
		return sampleRate > 0 ? samplesQueued * 1000000L / sampleRate : 0;
	}

	/**
	 * Takes the encoded frames that are ready; until the end of the stream when untilEnd.
	 */
	private void drainCodec(boolean untilEnd) {
		int waits = 0;
		while (true) {
			int index = codec.dequeueOutputBuffer(info, untilEnd ? TIMEOUT_US : 0);
			if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
				if (!untilEnd || ++waits > MAX_TRIES)
					return;
				continue;
			}
			if (index < 0) // output format or buffers changed
				continue;
			if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
				ByteBuffer buffer = codec.getOutputBuffer(index);
				byte[] frame = new byte[info.size];
				buffer.position(info.offset);
				buffer.limit(info.offset + info.size);
				buffer.get(frame);
				writeFrame(frame);
			}
			codec.releaseOutputBuffer(index, false);
			if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
				return;
		}
	}

	@Override
	public void release() {
		if (codec != null) {
			try {
				codec.stop();
			} catch (Exception e) {
			}
			codec.release();
			codec = null;
		}
		super.release();
	}
}
