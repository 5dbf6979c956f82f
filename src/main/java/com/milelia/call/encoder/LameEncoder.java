package com.milelia.call.encoder;

import com.milelia.call.core.CallInfo;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.GetAudio;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Parse;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

/**
 * MP3 (constant bit rate, bit rate in kbit/s) through jump3r, the pure-Java port of LAME. Its
 * modules are joined here as its own LameEncoder does, without that class's javax.sound types,
 * which Android lacks.
 */
public class LameEncoder extends Encoder {

	private static final int QUALITY = 5;

	private Lame lame;
	private LameGlobalFlags flags;

	public LameEncoder() {
		this.bitRate = 128;
	}

	@Override
	public void init() throws Exception {
		sampleRate = CallInfo.getSampleRate();
		lame = new Lame();
		GetAudio getAudio = new GetAudio();
		GainAnalysis gainAnalysis = new GainAnalysis();
		BitStream bitStream = new BitStream();
		Presets presets = new Presets();
		QuantizePVT quantizePVT = new QuantizePVT();
		Quantize quantize = new Quantize();
		VBRTag vbrTag = new VBRTag();
		Version version = new Version();
		ID3Tag id3Tag = new ID3Tag();
		Reservoir reservoir = new Reservoir();
		Takehiro takehiro = new Takehiro();
		Parse parse = new Parse();
		MPGLib mpgLib = new MPGLib();
		Interface decoderInterface = new Interface();
		Common common = new Common();

		lame.setModules(gainAnalysis, bitStream, presets, quantizePVT, quantize, vbrTag, version, id3Tag, mpgLib);
		bitStream.setModules(gainAnalysis, mpgLib, version, vbrTag);
		id3Tag.setModules(bitStream, version);
		presets.setModules(lame);
		quantize.setModules(bitStream, reservoir, quantizePVT, takehiro);
		quantizePVT.setModules(takehiro, reservoir, lame.enc.psy);
		reservoir.setModules(bitStream);
		takehiro.setModules(quantizePVT);
		vbrTag.setModules(lame, bitStream, version);
		getAudio.setModules(parse, mpgLib);
		parse.setModules(version, id3Tag, presets);
		mpgLib.setModules(decoderInterface, common);
		decoderInterface.setModules(vbrTag, common);

		flags = lame.lame_init();
		flags.num_channels = channels;
		flags.in_samplerate = sampleRate;
		flags.mode = channels == 1 ? MPEGMode.MONO : MPEGMode.JOINT_STEREO;
		flags.brate = bitRate;
		flags.quality = QUALITY;
		id3Tag.id3tag_init(flags);
		flags.write_id3tag_automatic = false;
		flags.bWriteVbrTag = false;
		if (lame.lame_init_params(flags) < 0)
			throw new Exception("MP3 encoder does not take " + sampleRate + " Hz, " + bitRate + " kbit/s");
		initialized = true;
	}

	@Override
	public int encode(byte[] pcm, byte[] out) throws Exception {
		byte[] input = takeInput(pcm, out.length);
		int samples = input.length / (2 * channels);
		int[] left = new int[samples];
		int[] right = new int[samples];
		for (int i = 0; i < samples; i++) {
			int pos = i * 2 * channels;
			left[i] = (input[pos] & 0xff) << 16 | input[pos + 1] << 24;
			right[i] = channels == 2 ? (input[pos + 2] & 0xff) << 16 | input[pos + 3] << 24 : left[i];
		}
		byte[] mp3 = new byte[samples * 5 / 4 + 7200];
		int n = lame.lame_encode_buffer_int(flags, left, right, samples, mp3, 0, mp3.length);
		if (n < 0)
			throw new Exception("MP3 encoding failed: " + n);
		queue(mp3, 0, n);
		return drain(out);
	}

	@Override
	public int flush(byte[] out) {
		if (flags != null) {
			byte[] mp3 = new byte[7200];
			int n = lame.lame_encode_flush(flags, mp3, 0, mp3.length);
			if (n > 0)
				queue(mp3, 0, n);
		}
		return drain(out);
	}

	@Override
	public void release() {
		if (flags != null) {
			lame.lame_close(flags);
			flags = null;
		}
		super.release();
	}
}
