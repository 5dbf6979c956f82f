package call.recorder.callrecorder.crop;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Locale;

/**
 * A recording decoded to 16-bit PCM, for playback and for writing a part of it. WAV is read in
 * plain Java (the file is mapped, not copied); the other formats are decoded with MediaExtractor
 * and MediaCodec. The PCM is cut in frames of 1024 samples, each with a gain (its RMS) for the
 * waveform.
 */
public class SoundFile {

    public interface SoundFileProgressListener {
        /**
         * Returns false to stop decoding; what is decoded so far is kept.
         */
        boolean reportProgress(double fractionComplete);
    }

    private static final String[] EXTENSIONS = {"wav", "mp3", "aac", "m4a", "mp4", "amr", "3gp", "3gpp"};
    private static final int SAMPLES_PER_FRAME = CheapSoundFile.PCM_SAMPLES_PER_FRAME;
    private static final long TIMEOUT_US = 10000;

    private File inputFile;
    private int sampleRate;
    private int channels;
    private int numSamples;
    private ShortBuffer samples;
    private int numFrames;
    private int[] frameGains;

    private SoundFile() {
    }

    /**
     * Returns null when cancelled is set, and for a file whose extension is none of the formats
     * read here. Throws when the file can't be read or decoded.
     */
    public static SoundFile create(String path, SoundFileProgressListener listener, boolean cancelled)
            throws IOException {
        if (cancelled) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }
        String name = file.getName().toLowerCase(Locale.US);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || !Arrays.asList(EXTENSIONS).contains(name.substring(dot + 1))) {
            return null;
        }

        SoundFile soundFile = new SoundFile();
        soundFile.inputFile = file;
        long[] wavInfo;
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            wavInfo = CheapSoundFile.readWavInfo(raf);
        } finally {
            raf.close();
        }
        // A file is read by what it holds: an AMR recording named .wav goes to the decoder.
        if (wavInfo != null) {
            soundFile.readWav(wavInfo, listener);
        } else {
            soundFile.decode(listener);
        }
        return soundFile;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    /**
     * Samples per channel.
     */
    public int getNumSamples() {
        return numSamples;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    /**
     * The interleaved PCM, as a buffer of its own (position 0) over the shared data.
     */
    public ShortBuffer getSamples() {
        ShortBuffer buffer = samples.duplicate();
        buffer.rewind();
        return buffer;
    }

    private void readWav(long[] info, SoundFileProgressListener listener) throws IOException {
        if (info[0] != 1 || info[3] != 16 || info[1] < 1) {
            throw new IOException("Only 16-bit PCM WAV files can be edited");
        }
        channels = (int) info[1];
        sampleRate = (int) info[2];
        long length = info[5] - info[5] % (2 * channels);
        if (length > Integer.MAX_VALUE) {
            throw new IOException("The file is too large");
        }
        RandomAccessFile raf = new RandomAccessFile(inputFile, "r");
        try {
            ByteBuffer data = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, info[4], length);
            samples = data.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        } finally {
            raf.close();
        }
        numSamples = (int) (length / (2 * channels));
        computeGains(listener);
    }

    private void decode(SoundFileProgressListener listener) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(inputFile.getPath());
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null) {
                throw new IOException("No audio track in " + inputFile);
            }
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;

            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();

            // Room for the expected length and a little more; grown when it runs out.
            long expected = durationUs > 0 ? durationUs * sampleRate / 1000000L * channels * 2 : 0;
            ByteBuffer decoded = ByteBuffer.allocate((int) Math.min(Integer.MAX_VALUE / 2, expected + (1 << 20)));
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long fileLength = inputFile.length();
            long bytesRead = 0;
            boolean inputDone = false;
            int idle = 0;
            while (idle < 100) {
                idle++;
                if (!inputDone) {
                    int index = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        idle = 0;
                        ByteBuffer buffer = codec.getInputBuffer(index);
                        buffer.clear();
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                            bytesRead += size;
                            extractor.advance();
                        }
                        double fraction = durationUs > 0 ? (double) Math.max(0, extractor.getSampleTime()) / durationUs
                                : (double) bytesRead / fileLength;
                        if (listener != null && !listener.reportProgress(Math.min(1.0, fraction))) {
                            break;
                        }
                    }
                }

                int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index >= 0) {
                    idle = 0;
                    if (info.size > 0) {
                        if (decoded.remaining() < info.size) {
                            long grown = Math.max((long) decoded.capacity() * 3 / 2, decoded.position() + (long) info.size);
                            if (grown > Integer.MAX_VALUE - 8) {
                                throw new IOException("The recording is too long to edit");
                            }
                            ByteBuffer bigger = ByteBuffer.allocate((int) grown);
                            decoded.flip();
                            bigger.put(decoded);
                            decoded = bigger;
                        }
                        ByteBuffer output = codec.getOutputBuffer(index);
                        output.position(info.offset);
                        output.limit(info.offset + info.size);
                        decoded.put(output);
                    }
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outputFormat = codec.getOutputFormat();
                    channels = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    sampleRate = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                }
            }

            numSamples = decoded.position() / (2 * channels);
            decoded.flip();
            samples = decoded.order(ByteOrder.nativeOrder()).asShortBuffer();
        } finally {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception e) {
                    // not started
                }
                codec.release();
            }
            extractor.release();
        }
        computeGains(null);
    }

    private void computeGains(SoundFileProgressListener listener) {
        numFrames = (numSamples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME;
        frameGains = new int[numFrames];
        ShortBuffer pcm = getSamples();
        for (int i = 0; i < numFrames; i++) {
            if (listener != null && i % 64 == 0 && !listener.reportProgress((double) i / numFrames)) {
                numFrames = i;
                frameGains = Arrays.copyOf(frameGains, i);
                numSamples = Math.min(numSamples, i * SAMPLES_PER_FRAME);
                return;
            }
            int count = Math.min(SAMPLES_PER_FRAME, numSamples - i * SAMPLES_PER_FRAME) * channels;
            double sum = 0;
            for (int k = 0; k < count; k++) {
                int sample = pcm.get();
                sum += sample * sample;
            }
            frameGains[i] = (int) Math.sqrt(sum / count);
        }
    }

    /**
     * Writes frames startFrame to startFrame + numFrames (cut to the samples there are) as a
     * 16-bit PCM WAV file.
     */
    public void writeWavFile(File outputFile, int startFrame, int numFrames) throws IOException {
        int first = sampleIndex(startFrame);
        int end = sampleIndex(startFrame + Math.max(0, numFrames));
        long length = (long) (end - first) * channels * 2;

        OutputStream out = new FileOutputStream(outputFile);
        try {
            out.write(CheapSoundFile.wavHeader(sampleRate, channels, length));
            ShortBuffer pcm = getSamples();
            pcm.position(first * channels);
            byte[] buf = new byte[32768];
            int left = (end - first) * channels;
            while (left > 0) {
                int n = Math.min(left, buf.length / 2);
                for (int i = 0; i < n; i++) {
                    short sample = pcm.get();
                    buf[2 * i] = (byte) sample;
                    buf[2 * i + 1] = (byte) (sample >> 8);
                }
                out.write(buf, 0, 2 * n);
                left -= n;
            }
        } finally {
            out.close();
        }
    }

    /**
     * Writes frames startFrame to startFrame + numFrames encoded as AAC-LC in an MP4 (.m4a) file.
     */
    public void writeFile(File outputFile, int startFrame, int numFrames) throws IOException {
        int first = sampleIndex(startFrame);
        int end = sampleIndex(startFrame + Math.max(0, numFrames));
        int bitRate = 64000 * channels;

        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);

        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        int[] sizes = new int[64];
        int count = 0;
        byte[] audioSpecificConfig = null;

        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            ShortBuffer pcm = getSamples();
            pcm.position(first * channels);
            int left = (end - first) * channels;
            long queued = 0;
            boolean inputDone = false;
            int idle = 0;
            while (idle < 100) {
                idle++;
                if (!inputDone) {
                    int index = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        idle = 0;
                        ByteBuffer buffer = codec.getInputBuffer(index);
                        buffer.clear();
                        long timeUs = queued * 1000000L / sampleRate;
                        int n = Math.min(left, buffer.remaining() / 2 / channels * channels);
                        if (n <= 0) {
                            codec.queueInputBuffer(index, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            ShortBuffer input = buffer.order(ByteOrder.nativeOrder()).asShortBuffer();
                            for (int i = 0; i < n; i++) {
                                input.put(pcm.get());
                            }
                            codec.queueInputBuffer(index, 0, 2 * n, timeUs, 0);
                            queued += n / channels;
                            left -= n;
                        }
                    }
                }

                int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index >= 0) {
                    idle = 0;
                    ByteBuffer output = codec.getOutputBuffer(index);
                    byte[] data = new byte[info.size];
                    output.position(info.offset);
                    output.get(data, 0, info.size);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        audioSpecificConfig = data;
                    } else if (info.size > 0) {
                        if (count == sizes.length) {
                            sizes = Arrays.copyOf(sizes, count * 2);
                        }
                        sizes[count++] = info.size;
                        frames.write(data, 0, data.length);
                    }
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } finally {
            try {
                codec.stop();
            } catch (Exception e) {
                // not started
            }
            codec.release();
        }

        if (audioSpecificConfig == null) {
            audioSpecificConfig = audioSpecificConfig(sampleRate, channels);
        }
        int[] durations = new int[count];
        Arrays.fill(durations, 1024);

        OutputStream out = new FileOutputStream(outputFile);
        try {
            CheapSoundFile.writeMp4Header(out, CheapSoundFile.m4aFileType(),
                    aacSampleDescription(sampleRate, channels, bitRate, audioSpecificConfig),
                    sampleRate, sizes, durations, 0, count);
            frames.writeTo(out);
        } finally {
            out.close();
        }
    }

    private int sampleIndex(int frame) {
        return (int) Math.max(0, Math.min(numSamples, (long) frame * SAMPLES_PER_FRAME));
    }

    /**
     * AAC-LC AudioSpecificConfig: object type 2, the sample rate index, the channel count.
     */
    private static byte[] audioSpecificConfig(int sampleRate, int channels) {
        int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        int rateIndex = 4;
        for (int i = 0; i < rates.length; i++) {
            if (rates[i] == sampleRate) {
                rateIndex = i;
            }
        }
        int config = (2 << 11) | (rateIndex << 7) | (channels << 3);
        return new byte[]{(byte) (config >> 8), (byte) config};
    }

    /**
     * The "stsd" box of an AAC track: one "mp4a" entry with its "esds" descriptor.
     */
    private static byte[] aacSampleDescription(int sampleRate, int channels, int bitRate, byte[] config) {
        ByteBuffer decoderConfig = ByteBuffer.allocate(15 + 2 + config.length);
        decoderConfig.put((byte) 0x04).put((byte) (13 + 2 + config.length));
        decoderConfig.put((byte) 0x40).put((byte) 0x15); // MPEG-4 audio, audio stream
        decoderConfig.put((byte) 0).putShort((short) 0x1800); // buffer size
        decoderConfig.putInt(bitRate).putInt(bitRate);
        decoderConfig.put((byte) 0x05).put((byte) config.length).put(config);

        byte[] slConfig = {0x06, 0x01, 0x02};
        int esLength = 3 + decoderConfig.capacity() + slConfig.length;
        ByteBuffer esds = ByteBuffer.allocate(4 + 2 + esLength);
        esds.putInt(0);
        esds.put((byte) 0x03).put((byte) esLength);
        esds.putShort((short) 0).put((byte) 0); // ES id, flags
        esds.put(decoderConfig.array()).put(slConfig);

        ByteBuffer entry = ByteBuffer.allocate(28);
        entry.position(6);
        entry.putShort((short) 1); // data reference index
        entry.position(16);
        entry.putShort((short) channels).putShort((short) 16).putShort((short) 0).putShort((short) 0);
        entry.putInt(sampleRate << 16);

        byte[] mp4a = CheapSoundFile.box("mp4a", entry.array(), CheapSoundFile.box("esds", esds.array()));
        return CheapSoundFile.box("stsd", new byte[]{0, 0, 0, 0, 0, 0, 0, 1}, mp4a);
    }
}
