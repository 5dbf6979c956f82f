package call.recorder.callrecorder.crop;

import android.media.MediaCodec;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads a recording frame by frame without keeping its audio: WAV (16-bit PCM), AMR-NB and AMR-WB
 * (.amr), AAC as ADTS (.aac), MP3, and the MP4 container (.m4a/.mp4 with AAC, .3gp with AMR). It
 * keeps where each frame lies in the file and a gain per frame for the waveform, and writeFile
 * copies a range of frames unchanged into a new file of the same format.
 * The format is told by the file's first bytes, not by its name.
 */
public class CheapSoundFile {

    public interface CheapProgressListener {
        /**
         * Returns false to stop reading; the frames read so far are kept.
         */
        boolean reportProgress(double fractionComplete);
    }

    private static final int TYPE_WAV = 1;
    private static final int TYPE_AMR = 2;
    private static final int TYPE_ADTS = 3;
    private static final int TYPE_MP3 = 4;
    private static final int TYPE_MP4 = 5;

    /**
     * PCM has no frames of its own, so it is cut in frames of this many samples.
     */
    static final int PCM_SAMPLES_PER_FRAME = 1024;

    private static final byte[] AMR_NB_MAGIC = {'#', '!', 'A', 'M', 'R', '\n'};
    private static final byte[] AMR_WB_MAGIC = {'#', '!', 'A', 'M', 'R', '-', 'W', 'B', '\n'};

    /**
     * Frame sizes in bytes, header byte included, by frame type; 0 for the reserved types.
     */
    private static final int[] AMR_NB_FRAME_SIZES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 0, 0, 0, 0, 0, 0, 1};
    private static final int[] AMR_WB_FRAME_SIZES = {18, 24, 33, 37, 41, 47, 51, 59, 61, 6, 0, 0, 0, 0, 1, 1};

    private static final int[] ADTS_SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};

    private static final int[] MP3_BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    private static final int[] MP3_BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
    private static final int[][] MP3_SAMPLE_RATES = {
            {11025, 12000, 8000, 0},  // MPEG 2.5
            {0, 0, 0, 0},             // reserved
            {22050, 24000, 16000, 0}, // MPEG 2
            {44100, 48000, 32000, 0}  // MPEG 1
    };

    private final File inputFile;
    private int type;
    private int sampleRate;
    private int channels;
    private int samplesPerFrame;
    private int numFrames;
    private int[] frameGains;
    private boolean stopped;

    // Compressed frames: where each lies in the file.
    private long[] frameOffsets;
    private int[] frameLengths;

    // WAV
    private long dataOffset;
    private long dataLength;

    // AMR
    private boolean amrWideband;

    // MP4: the file type and sample description boxes as read, and each sample's duration.
    private byte[] mp4FileType;
    private byte[] mp4SampleDescription;
    private int[] frameDurations;

    private CheapSoundFile(File inputFile) {
        this.inputFile = inputFile;
    }

    /**
     * Returns null for a file of no format read here. Throws when the file can't be read or holds
     * no frame.
     */
    public static CheapSoundFile create(String path, CheapProgressListener listener) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }

        CheapSoundFile soundFile = new CheapSoundFile(file);
        Input in = new Input(file);
        try {
            long start = skipId3(in);
            soundFile.type = sniff(in, start);
            boolean supported;
            switch (soundFile.type) {
                case TYPE_WAV:
                    supported = soundFile.readWav(in, listener);
                    break;
                case TYPE_AMR:
                    supported = soundFile.readAmr(in, listener);
                    break;
                case TYPE_ADTS:
                    supported = soundFile.readAdts(in, start, listener);
                    break;
                case TYPE_MP3:
                    supported = soundFile.readMp3(in, start, listener);
                    break;
                case TYPE_MP4:
                    supported = soundFile.readMp4(in, listener);
                    break;
                default:
                    supported = false;
            }
            if (!supported) {
                return null;
            }
        } finally {
            in.close();
        }

        if (soundFile.numFrames == 0 && !soundFile.stopped) {
            throw new IOException("No audio frames in " + path);
        }
        return soundFile;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    /**
     * Writes frames startFrame to startFrame + numFrames (cut to the frames there are) in the
     * format of the file read.
     */
    public void writeFile(File outputFile, int startFrame, int numFrames) throws IOException {
        int first = Math.max(0, Math.min(startFrame, this.numFrames));
        int count = Math.max(0, Math.min(numFrames, this.numFrames - first));

        OutputStream out = new FileOutputStream(outputFile);
        Input in;
        try {
            in = new Input(inputFile);
        } catch (IOException e) {
            out.close();
            throw e;
        }
        try {
            if (type == TYPE_WAV) {
                int blockAlign = 2 * channels;
                long totalSamples = dataLength / blockAlign;
                long firstSample = (long) first * samplesPerFrame;
                long endSample = Math.min(totalSamples, (long) (first + count) * samplesPerFrame);
                long length = Math.max(0, endSample - firstSample) * blockAlign;
                out.write(wavHeader(sampleRate, channels, length));
                copy(in, dataOffset + firstSample * blockAlign, length, out);
                return;
            }

            if (type == TYPE_AMR) {
                out.write(amrWideband ? AMR_WB_MAGIC : AMR_NB_MAGIC);
            } else if (type == TYPE_MP4) {
                writeMp4Header(out, mp4FileType, mp4SampleDescription, sampleRate, frameLengths,
                        frameDurations, first, count);
            }
            for (int i = first; i < first + count; i++) {
                copy(in, frameOffsets[i], frameLengths[i], out);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    // region Reading

    private boolean progress(CheapProgressListener listener, double fraction) {
        if (listener != null && !listener.reportProgress(fraction)) {
            stopped = true;
        }
        return !stopped;
    }

    private void setFrames(int count, long[] offsets, int[] lengths, int[] gains) {
        numFrames = count;
        frameOffsets = offsets == null ? null : Arrays.copyOf(offsets, count);
        frameLengths = lengths == null ? null : Arrays.copyOf(lengths, count);
        frameGains = Arrays.copyOf(gains, count);
    }

    private static long skipId3(Input in) throws IOException {
        byte[] h = new byte[10];
        if (in.read(0, h, 0, 10) == 10 && h[0] == 'I' && h[1] == 'D' && h[2] == '3') {
            long size = ((h[6] & 0x7f) << 21) | ((h[7] & 0x7f) << 14) | ((h[8] & 0x7f) << 7) | (h[9] & 0x7f);
            return 10 + size + ((h[5] & 0x10) != 0 ? 10 : 0);
        }
        return 0;
    }

    private static int sniff(Input in, long start) throws IOException {
        byte[] h = new byte[12];
        int n = in.read(start, h, 0, 12);
        if (n >= 12 && startsWith(h, "RIFF", 0) && startsWith(h, "WAVE", 8)) {
            return TYPE_WAV;
        }
        if (n >= 9 && (startsWith(h, "#!AMR\n", 0) || startsWith(h, "#!AMR-WB\n", 0))) {
            return TYPE_AMR;
        }
        if (n >= 8 && startsWith(h, "ftyp", 4)) {
            return TYPE_MP4;
        }
        if (n >= 4 && (h[0] & 0xff) == 0xff) {
            if ((h[1] & 0xf6) == 0xf0) {
                return TYPE_ADTS;
            }
            if ((h[1] & 0xe0) == 0xe0 && (h[1] & 0x06) == 0x02) {
                return TYPE_MP3;
            }
        }
        return 0;
    }

    private boolean readWav(Input in, CheapProgressListener listener) throws IOException {
        long[] info = readWavInfo(in.raf);
        // 16-bit PCM only.
        if (info == null || info[0] != 1 || info[3] != 16 || info[1] < 1) {
            return false;
        }
        channels = (int) info[1];
        sampleRate = (int) info[2];
        dataOffset = info[4];
        dataLength = info[5];
        samplesPerFrame = PCM_SAMPLES_PER_FRAME;

        int blockAlign = 2 * channels;
        long totalSamples = dataLength / blockAlign;
        int count = (int) ((totalSamples + samplesPerFrame - 1) / samplesPerFrame);
        int[] gains = new int[count];
        byte[] buf = new byte[samplesPerFrame * blockAlign];
        int i;
        for (i = 0; i < count; i++) {
            if (i % 64 == 0 && !progress(listener, (double) i / count)) {
                break;
            }
            int length = (int) Math.min(buf.length, (totalSamples - (long) i * samplesPerFrame) * blockAlign);
            int read = in.read(dataOffset + (long) i * buf.length, buf, 0, length);
            gains[i] = pcmGain(buf, read);
        }
        setFrames(i, null, null, gains);
        return true;
    }

    private boolean readAmr(Input in, CheapProgressListener listener) throws IOException {
        byte[] magic = new byte[9];
        in.read(0, magic, 0, 9);
        amrWideband = startsWith(magic, "#!AMR-WB\n", 0);
        int[] sizes = amrWideband ? AMR_WB_FRAME_SIZES : AMR_NB_FRAME_SIZES;
        sampleRate = amrWideband ? 16000 : 8000;
        samplesPerFrame = amrWideband ? 320 : 160;
        channels = 1;

        long pos = amrWideband ? AMR_WB_MAGIC.length : AMR_NB_MAGIC.length;
        long[] offsets = new long[1024];
        int[] lengths = new int[offsets.length];
        int[] gains = new int[offsets.length];
        int count = 0;
        byte[] header = new byte[1];
        while (pos < in.length) {
            if (count % 256 == 0 && !progress(listener, 0.5 * pos / in.length)) {
                break;
            }
            in.read(pos, header, 0, 1);
            int frameType = (header[0] >> 3) & 0x0f;
            int size = sizes[frameType];
            // A reserved type, a set padding bit or a cut last frame ends the frames.
            if (size == 0 || (header[0] & 0x80) != 0 || pos + size > in.length) {
                break;
            }
            if (count == offsets.length) {
                offsets = Arrays.copyOf(offsets, count * 2);
                lengths = Arrays.copyOf(lengths, count * 2);
                gains = Arrays.copyOf(gains, count * 2);
            }
            offsets[count] = pos;
            lengths[count] = size;
            // Until decoded: silence for comfort noise and empty frames, one level for speech.
            gains[count] = size > 6 ? 1 : 0;
            count++;
            pos += size;
        }
        setFrames(count, offsets, lengths, gains);

        if (!stopped) {
            MediaFormat format = MediaFormat.createAudioFormat(
                    amrWideband ? MediaFormat.MIMETYPE_AUDIO_AMR_WB : MediaFormat.MIMETYPE_AUDIO_AMR_NB,
                    sampleRate, 1);
            decodeGains(in, format, listener);
        }
        return true;
    }

    private boolean readAdts(Input in, long start, CheapProgressListener listener) throws IOException {
        byte[] h = new byte[9];
        byte[] block = new byte[64];
        long pos = start;
        int sampleRateIndex = -1;
        long[] offsets = new long[1024];
        int[] lengths = new int[offsets.length];
        int[] gains = new int[offsets.length];
        int count = 0;
        while (pos + 7 <= in.length) {
            if (count % 256 == 0 && !progress(listener, (double) pos / in.length)) {
                break;
            }
            in.read(pos, h, 0, 9);
            if ((h[0] & 0xff) != 0xff || (h[1] & 0xf6) != 0xf0) {
                break;
            }
            boolean crc = (h[1] & 0x01) == 0;
            int rateIndex = (h[2] >> 2) & 0x0f;
            int frameLength = ((h[3] & 0x03) << 11) | ((h[4] & 0xff) << 3) | ((h[5] >> 5) & 0x07);
            int headerLength = crc ? 9 : 7;
            if (sampleRateIndex < 0) {
                if (rateIndex >= ADTS_SAMPLE_RATES.length) {
                    return false;
                }
                sampleRateIndex = rateIndex;
                sampleRate = ADTS_SAMPLE_RATES[rateIndex];
                int channelConfig = ((h[2] & 0x01) << 2) | ((h[3] >> 6) & 0x03);
                channels = channelConfig == 0 ? 2 : channelConfig;
                samplesPerFrame = 1024 * ((h[6] & 0x03) + 1);
            }
            if (rateIndex != sampleRateIndex || frameLength <= headerLength || pos + frameLength > in.length) {
                break;
            }
            if (count == offsets.length) {
                offsets = Arrays.copyOf(offsets, count * 2);
                lengths = Arrays.copyOf(lengths, count * 2);
                gains = Arrays.copyOf(gains, count * 2);
            }
            int n = in.read(pos + headerLength, block, 0, Math.min(block.length, frameLength - headerLength));
            offsets[count] = pos;
            lengths[count] = frameLength;
            gains[count] = Math.max(0, aacGlobalGain(block, n));
            count++;
            pos += frameLength;
        }
        if (sampleRateIndex < 0) {
            return false;
        }
        setFrames(count, offsets, lengths, gains);
        return true;
    }

    private boolean readMp3(Input in, long start, CheapProgressListener listener) throws IOException {
        byte[] h = new byte[48];
        int[] header = new int[5];
        long pos = start;
        int firstHeader = -1;
        long[] offsets = new long[1024];
        int[] lengths = new int[offsets.length];
        int[] gains = new int[offsets.length];
        int count = 0;
        boolean first = true;
        for (int step = 0; pos + 4 <= in.length; step++) {
            if (step % 256 == 0 && !progress(listener, (double) pos / in.length)) {
                break;
            }
            int n = in.read(pos, h, 0, h.length);
            if (startsWith(h, "TAG", 0)) {
                break; // ID3v1 at the end
            }
            int frameLength = mp3Header(h, header);
            // The version, layer and rate bits must match the first frame's; anything else is
            // skipped a byte at a time until the next frame.
            if (frameLength == 0 || (firstHeader >= 0 && ((h[1] & 0xfe) << 8 | (h[2] & 0x0c)) != firstHeader)) {
                pos++;
                continue;
            }
            if (pos + frameLength > in.length) {
                break;
            }
            if (firstHeader < 0) {
                firstHeader = (h[1] & 0xfe) << 8 | (h[2] & 0x0c);
                sampleRate = header[1];
                channels = header[2];
                samplesPerFrame = header[3];
            }
            // A Xing, Info or VBRI frame describes the file and holds no audio.
            boolean infoFrame = false;
            if (first) {
                int sideInfo = header[3] == 1152 ? (channels == 1 ? 17 : 32) : (channels == 1 ? 9 : 17);
                int at = 4 + header[4] + sideInfo;
                infoFrame = (at + 4 <= n && (startsWith(h, "Xing", at) || startsWith(h, "Info", at)))
                        || (36 + 4 <= n && startsWith(h, "VBRI", 36));
                first = false;
            }
            if (!infoFrame) {
                if (count == offsets.length) {
                    offsets = Arrays.copyOf(offsets, count * 2);
                    lengths = Arrays.copyOf(lengths, count * 2);
                    gains = Arrays.copyOf(gains, count * 2);
                }
                offsets[count] = pos;
                lengths[count] = frameLength;
                gains[count] = mp3GlobalGain(h, n, header);
                count++;
            }
            pos += frameLength;
        }
        if (firstHeader < 0) {
            return false;
        }
        setFrames(count, offsets, lengths, gains);
        return true;
    }

    /**
     * Reads a Layer III frame header into out {version bits, sample rate, channels, samples per
     * frame, CRC bytes} and returns the frame length, or 0 for no valid header.
     */
    private static int mp3Header(byte[] h, int[] out) {
        if ((h[0] & 0xff) != 0xff || (h[1] & 0xe0) != 0xe0) {
            return 0;
        }
        int version = (h[1] >> 3) & 0x03;
        int layer = (h[1] >> 1) & 0x03;
        int bitrateIndex = (h[2] >> 4) & 0x0f;
        int rateIndex = (h[2] >> 2) & 0x03;
        if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        boolean mpeg1 = version == 3;
        int bitrate = (mpeg1 ? MP3_BITRATES_V1 : MP3_BITRATES_V2)[bitrateIndex] * 1000;
        int rate = MP3_SAMPLE_RATES[version][rateIndex];
        int padding = (h[2] >> 1) & 0x01;
        out[0] = version;
        out[1] = rate;
        out[2] = ((h[3] >> 6) & 0x03) == 3 ? 1 : 2;
        out[3] = mpeg1 ? 1152 : 576;
        out[4] = (h[1] & 0x01) == 0 ? 2 : 0;
        return (mpeg1 ? 144 : 72) * bitrate / rate + padding;
    }

    /**
     * The largest global_gain of the frame's granules that hold audio; 0 for a silent frame.
     */
    private static int mp3GlobalGain(byte[] h, int n, int[] header) {
        boolean mpeg1 = header[3] == 1152;
        int nch = header[2];
        int start = (4 + header[4]) * 8;
        int first = mpeg1 ? 9 + (nch == 1 ? 5 : 3) + 4 * nch : 8 + (nch == 1 ? 1 : 2);
        int entryBits = mpeg1 ? 59 : 63;
        int entries = (mpeg1 ? 2 : 1) * nch;
        int gain = 0;
        for (int k = 0; k < entries; k++) {
            int at = start + first + k * entryBits;
            if (at + 29 > n * 8) {
                break;
            }
            int part23Length = readBits(h, at, 12);
            if (part23Length > 0) {
                gain = Math.max(gain, readBits(h, at + 21, 8));
            }
        }
        return gain;
    }

    /**
     * The global_gain of the first channel of an AAC raw data block, or -1 when the block starts
     * with no channel element read here.
     */
    private static int aacGlobalGain(byte[] b, int n) {
        int bits = n * 8;
        int pos = 0;
        if (bits < 16) {
            return -1;
        }
        int id = readBits(b, pos, 3);
        pos += 3 + 4; // element id, instance tag
        if (id == 0 || id == 3) { // single channel, LFE
            return readBits(b, pos, 8);
        }
        if (id != 1) { // channel pair
            return -1;
        }
        int commonWindow = readBits(b, pos, 1);
        pos += 1;
        if (commonWindow == 1) {
            // ics_info, then the M/S mask
            int windowSequence = readBits(b, pos + 1, 2);
            pos += 4;
            int maxSfb;
            int groups = 1;
            if (windowSequence == 2) { // eight short windows
                maxSfb = readBits(b, pos, 4);
                int grouping = readBits(b, pos + 4, 7);
                for (int i = 0; i < 7; i++) {
                    if ((grouping & (0x40 >> i)) == 0) {
                        groups++;
                    }
                }
                pos += 11;
            } else {
                maxSfb = readBits(b, pos, 6);
                if (readBits(b, pos + 6, 1) != 0) { // predictor data: not in AAC-LC
                    return -1;
                }
                pos += 7;
            }
            int msMaskPresent = readBits(b, pos, 2);
            pos += 2;
            if (msMaskPresent == 1) {
                pos += groups * maxSfb;
            }
        }
        if (pos + 8 > bits) {
            return -1;
        }
        return readBits(b, pos, 8);
    }

    private boolean readMp4(Input in, CheapProgressListener listener) throws IOException {
        List<Mp4Track> tracks = new ArrayList<>();
        parseBoxes(in, 0, in.length, null, tracks);
        Mp4Track track = null;
        for (Mp4Track t : tracks) {
            if ("soun".equals(t.handler) && t.sampleDescription != null && t.sizes != null
                    && t.chunkOffsets != null && t.chunkFirst != null && t.timescale > 0) {
                track = t;
                break;
            }
        }
        if (track == null || mp4FileType == null) {
            return false;
        }
        boolean aac = "mp4a".equals(track.codec);
        boolean amr = "samr".equals(track.codec) || "sawb".equals(track.codec);
        if (!aac && !amr) {
            return false;
        }

        // Sample offsets from the chunk table; samples beyond the end of the file are dropped.
        int total = track.sizes.length;
        long[] offsets = new long[total];
        int count = 0;
        for (int i = 0; i < track.chunkFirst.length && count < total; i++) {
            int firstChunk = track.chunkFirst[i] - 1;
            int endChunk = i + 1 < track.chunkFirst.length ? track.chunkFirst[i + 1] - 1 : track.chunkOffsets.length;
            for (int c = Math.max(0, firstChunk); c < endChunk && c < track.chunkOffsets.length && count < total; c++) {
                long offset = track.chunkOffsets[c];
                for (int k = 0; k < track.chunkSamples[i] && count < total; k++) {
                    offsets[count] = offset;
                    offset += track.sizes[count];
                    count++;
                }
            }
        }
        while (count > 0 && offsets[count - 1] + track.sizes[count - 1] > in.length) {
            count--;
        }

        int[] durations = new int[count];
        int s = 0;
        for (int i = 0; track.timeCounts != null && i < track.timeCounts.length && s < count; i++) {
            for (int k = 0; k < track.timeCounts[i] && s < count; k++) {
                durations[s++] = track.timeDeltas[i];
            }
        }
        int lastDelta = s > 0 ? durations[s - 1] : (amr ? track.timescale / 50 : 1024);
        while (s < count) {
            durations[s++] = lastDelta;
        }

        mp4SampleDescription = track.sampleDescription;
        frameDurations = durations;
        sampleRate = track.timescale;
        channels = Math.max(1, track.channels);
        samplesPerFrame = count > 0 ? durations[0] : lastDelta;
        amrWideband = "sawb".equals(track.codec);

        int[] gains = new int[count];
        byte[] block = new byte[64];
        int i;
        for (i = 0; i < count; i++) {
            if (i % 256 == 0 && !progress(listener, (amr ? 0.5 : 1.0) * i / count)) {
                break;
            }
            if (aac) {
                int n = in.read(offsets[i], block, 0, Math.min(block.length, track.sizes[i]));
                gains[i] = Math.max(0, aacGlobalGain(block, n));
            } else {
                gains[i] = track.sizes[i] > 6 ? 1 : 0;
            }
        }
        setFrames(i, offsets, track.sizes, gains);
        frameDurations = Arrays.copyOf(durations, i);

        if (amr && !stopped) {
            MediaFormat format = MediaFormat.createAudioFormat(
                    amrWideband ? MediaFormat.MIMETYPE_AUDIO_AMR_WB : MediaFormat.MIMETYPE_AUDIO_AMR_NB,
                    amrWideband ? 16000 : 8000, 1);
            decodeGains(in, format, listener);
        }
        return true;
    }

    private static final class Mp4Track {
        String handler;
        int timescale;
        byte[] sampleDescription;
        String codec;
        int channels;
        int[] sizes;
        long[] chunkOffsets;
        int[] chunkFirst;
        int[] chunkSamples;
        int[] timeCounts;
        int[] timeDeltas;
    }

    private void parseBoxes(Input in, long start, long end, Mp4Track track, List<Mp4Track> tracks) throws IOException {
        byte[] h = new byte[16];
        long pos = start;
        while (pos + 8 <= end) {
            if (in.read(pos, h, 0, 8) < 8) {
                break;
            }
            long size = readUInt32(h, 0);
            String boxType = new String(h, 4, 4, "ISO-8859-1");
            int headerLength = 8;
            if (size == 1) {
                if (in.read(pos + 8, h, 8, 8) < 8) {
                    break;
                }
                size = (readUInt32(h, 8) << 32) | readUInt32(h, 12);
                headerLength = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < headerLength) {
                break;
            }
            long boxEnd = Math.min(end, pos + size);
            long body = pos + headerLength;
            long bodyLength = boxEnd - body;

            switch (boxType) {
                case "moov":
                case "mdia":
                case "minf":
                case "stbl":
                    parseBoxes(in, body, boxEnd, track, tracks);
                    break;
                case "trak":
                    Mp4Track t = new Mp4Track();
                    tracks.add(t);
                    parseBoxes(in, body, boxEnd, t, tracks);
                    break;
                case "ftyp":
                    if (mp4FileType == null && size <= 4096) {
                        mp4FileType = readBytes(in, pos, (int) size);
                    }
                    break;
                default:
                    if (track != null && bodyLength <= 64 * 1024 * 1024) {
                        readTrackBox(in, track, boxType, pos, (int) (body - pos), (int) bodyLength);
                    }
            }
            pos += size;
        }
    }

    private static void readTrackBox(Input in, Mp4Track track, String boxType, long pos, int headerLength,
                                     int bodyLength) throws IOException {
        byte[] b;
        switch (boxType) {
            case "mdhd":
                b = readBytes(in, pos + headerLength, Math.min(bodyLength, 32));
                track.timescale = (int) (b[0] == 1 ? readUInt32(b, 20) : readUInt32(b, 12));
                break;
            case "hdlr":
                b = readBytes(in, pos + headerLength, 12);
                track.handler = new String(b, 8, 4, "ISO-8859-1");
                break;
            case "stsd":
                // Kept whole to be written again; the first entry gives the codec and channels.
                b = readBytes(in, pos, headerLength + bodyLength);
                int entry = headerLength + 8;
                if (b.length >= entry + 26) {
                    track.codec = new String(b, entry + 4, 4, "ISO-8859-1");
                    track.channels = (int) readUInt16(b, entry + 24);
                    track.sampleDescription = b;
                }
                break;
            case "stts":
                b = readBytes(in, pos + headerLength, bodyLength);
                int n = Math.min((int) readUInt32(b, 4), (b.length - 8) / 8);
                track.timeCounts = new int[n];
                track.timeDeltas = new int[n];
                for (int i = 0; i < n; i++) {
                    track.timeCounts[i] = (int) readUInt32(b, 8 + 8 * i);
                    track.timeDeltas[i] = (int) readUInt32(b, 12 + 8 * i);
                }
                break;
            case "stsc":
                b = readBytes(in, pos + headerLength, bodyLength);
                n = Math.min((int) readUInt32(b, 4), (b.length - 8) / 12);
                track.chunkFirst = new int[n];
                track.chunkSamples = new int[n];
                for (int i = 0; i < n; i++) {
                    track.chunkFirst[i] = (int) readUInt32(b, 8 + 12 * i);
                    track.chunkSamples[i] = (int) readUInt32(b, 12 + 12 * i);
                }
                break;
            case "stsz":
                b = readBytes(in, pos + headerLength, bodyLength);
                int sampleSize = (int) readUInt32(b, 4);
                n = (int) readUInt32(b, 8);
                if (sampleSize == 0) {
                    n = Math.min(n, (b.length - 12) / 4);
                }
                track.sizes = new int[n];
                for (int i = 0; i < n; i++) {
                    track.sizes[i] = sampleSize != 0 ? sampleSize : (int) readUInt32(b, 12 + 4 * i);
                }
                break;
            case "stco":
            case "co64":
                b = readBytes(in, pos + headerLength, bodyLength);
                boolean wide = "co64".equals(boxType);
                n = Math.min((int) readUInt32(b, 4), (b.length - 8) / (wide ? 8 : 4));
                track.chunkOffsets = new long[n];
                for (int i = 0; i < n; i++) {
                    track.chunkOffsets[i] = wide
                            ? (readUInt32(b, 8 + 8 * i) << 32) | readUInt32(b, 12 + 8 * i)
                            : readUInt32(b, 8 + 4 * i);
                }
                break;
        }
    }

    /**
     * AMR frames carry no plain level, so their gains come from decoding them with the platform
     * decoder: the RMS of each frame's PCM. Frames it does not reach keep the gains they have.
     */
    private void decodeGains(Input in, MediaFormat format, CheapProgressListener listener) {
        MediaCodec codec = null;
        try {
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] frame = new byte[64];
            int next = 0;
            boolean inputDone = false;
            int idle = 0;
            int gainFrame = 0;
            int left = frameSamples(0);
            double sum = 0;
            int counted = 0;
            long timeUs = 0;
            // Ends at the end of the stream, or when the codec takes and gives nothing for a while.
            while (gainFrame < numFrames && idle < 100) {
                idle++;
                if (!inputDone) {
                    int index = codec.dequeueInputBuffer(10000);
                    if (index >= 0) {
                        idle = 0;
                        ByteBuffer buffer = codec.getInputBuffer(index);
                        buffer.clear();
                        if (next < numFrames && buffer.capacity() >= frameLengths[next]) {
                            if (frame.length < frameLengths[next]) {
                                frame = new byte[frameLengths[next]];
                            }
                            int n = in.read(frameOffsets[next], frame, 0, frameLengths[next]);
                            buffer.put(frame, 0, n);
                            codec.queueInputBuffer(index, 0, n, timeUs, 0);
                            timeUs += frameSamples(next) * 1000000L / sampleRate;
                            next++;
                            if (next % 256 == 0 && !progress(listener, 0.5 + 0.5 * next / numFrames)) {
                                break;
                            }
                        } else {
                            codec.queueInputBuffer(index, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        }
                    }
                }

                int index = codec.dequeueOutputBuffer(info, 10000);
                if (index >= 0) {
                    idle = 0;
                    ByteBuffer buffer = codec.getOutputBuffer(index);
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    ShortBuffer pcm = buffer.order(ByteOrder.nativeOrder()).asShortBuffer();
                    while (pcm.hasRemaining() && gainFrame < numFrames) {
                        int sample = pcm.get();
                        sum += sample * sample;
                        counted++;
                        if (--left <= 0) {
                            frameGains[gainFrame++] = (int) Math.sqrt(sum / counted);
                            left = frameSamples(gainFrame);
                            sum = 0;
                            counted = 0;
                        }
                    }
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception e) {
                    // not started
                }
                codec.release();
            }
        }
    }

    private int frameSamples(int frame) {
        if (frameDurations != null && frame < frameDurations.length) {
            return Math.max(1, frameDurations[frame]);
        }
        return samplesPerFrame;
    }

    // endregion

    // region Helpers shared with SoundFile

    /**
     * Reads a RIFF/WAVE header: {format tag, channels, sample rate, bits per sample, data offset,
     * data length}, or null for a file that is no WAVE. A data size of 0 or beyond the end of the
     * file (a recording cut short) counts as "to the end of the file".
     */
    static long[] readWavInfo(RandomAccessFile raf) throws IOException {
        long fileLength = raf.length();
        byte[] h = new byte[40];
        raf.seek(0);
        if (raf.read(h, 0, 12) < 12 || !startsWith(h, "RIFF", 0) || !startsWith(h, "WAVE", 8)) {
            return null;
        }
        long[] info = null;
        long pos = 12;
        while (pos + 8 <= fileLength) {
            raf.seek(pos);
            raf.readFully(h, 0, 8);
            long size = readUInt32Le(h, 4);
            if (startsWith(h, "fmt ", 0)) {
                int n = (int) Math.min(size, 40);
                raf.readFully(h, 0, n);
                info = new long[6];
                info[0] = readUInt16Le(h, 0);
                info[1] = readUInt16Le(h, 2);
                info[2] = readUInt32Le(h, 4);
                info[3] = readUInt16Le(h, 14);
                if (info[0] == 0xfffe && n >= 26) { // extensible: the sub format's tag
                    info[0] = readUInt16Le(h, 24);
                }
            } else if (startsWith(h, "data", 0)) {
                if (info == null) {
                    return null;
                }
                info[4] = pos + 8;
                info[5] = size == 0 || pos + 8 + size > fileLength ? fileLength - pos - 8 : size;
                return info;
            }
            pos += 8 + size + (size & 1);
        }
        return null;
    }

    static byte[] wavHeader(int sampleRate, int channels, long dataLength) {
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put(new byte[]{'R', 'I', 'F', 'F'});
        h.putInt((int) (dataLength + 36));
        h.put(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
        h.putInt(16);
        h.putShort((short) 1);
        h.putShort((short) channels);
        h.putInt(sampleRate);
        h.putInt(sampleRate * channels * 2);
        h.putShort((short) (channels * 2));
        h.putShort((short) 16);
        h.put(new byte[]{'d', 'a', 't', 'a'});
        h.putInt((int) dataLength);
        return h.array();
    }

    /**
     * The RMS of 16-bit little-endian PCM.
     */
    static int pcmGain(byte[] pcm, int length) {
        int n = length / 2;
        if (n == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < n; i++) {
            int sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += sample * sample;
        }
        return (int) Math.sqrt(sum / n);
    }

    static byte[] m4aFileType() {
        return box("ftyp", new byte[]{'M', '4', 'A', ' ', 0, 0, 0, 0, 'M', '4', 'A', ' ',
                'm', 'p', '4', '2', 'i', 's', 'o', 'm'});
    }

    /**
     * Writes the start of an MP4 file holding one audio track of samples first to first + count:
     * the file type box, the movie box with the given sample description, and the header of the
     * media data box. The caller then writes the samples, in order, as one chunk.
     */
    static void writeMp4Header(OutputStream out, byte[] fileType, byte[] sampleDescription, int timescale,
                               int[] sizes, int[] durations, int first, int count) throws IOException {
        long duration = 0;
        long dataLength = 0;
        for (int i = first; i < first + count; i++) {
            duration += durations[i];
            dataLength += sizes[i];
        }
        byte[] movie = mp4Movie(sampleDescription, timescale, sizes, durations, first, count, duration, 0);
        long chunkOffset = fileType.length + movie.length + 8;
        movie = mp4Movie(sampleDescription, timescale, sizes, durations, first, count, duration, chunkOffset);

        out.write(fileType);
        out.write(movie);
        out.write(ByteBuffer.allocate(8).putInt((int) (dataLength + 8)).put(new byte[]{'m', 'd', 'a', 't'}).array());
    }

    private static byte[] mp4Movie(byte[] sampleDescription, int timescale, int[] sizes, int[] durations,
                                   int first, int count, long duration, long chunkOffset) {
        int durationMs = (int) (duration * 1000 / timescale);
        int[] unity = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};

        ByteBuffer mvhd = ByteBuffer.allocate(100);
        mvhd.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(durationMs).putInt(0x00010000).putShort((short) 0x0100);
        mvhd.position(mvhd.position() + 10);
        for (int v : unity) {
            mvhd.putInt(v);
        }
        mvhd.position(mvhd.position() + 24);
        mvhd.putInt(2);

        ByteBuffer tkhd = ByteBuffer.allocate(84);
        tkhd.putInt(7).putInt(0).putInt(0).putInt(1).putInt(0).putInt(durationMs);
        tkhd.position(tkhd.position() + 8 + 4);
        tkhd.putShort((short) 0x0100).putShort((short) 0);
        for (int v : unity) {
            tkhd.putInt(v);
        }

        ByteBuffer mdhd = ByteBuffer.allocate(24);
        mdhd.putInt(0).putInt(0).putInt(0).putInt(timescale).putInt((int) duration).putShort((short) 0x55c4); // "und"

        ByteBuffer hdlr = ByteBuffer.allocate(37);
        hdlr.putInt(0).putInt(0).put(new byte[]{'s', 'o', 'u', 'n'});
        hdlr.position(hdlr.position() + 12);
        hdlr.put(new byte[]{'S', 'o', 'u', 'n', 'd', 'H', 'a', 'n', 'd', 'l', 'e', 'r', 0});

        // Decoding times: runs of equal durations.
        ByteArrayOutputStream runs = new ByteArrayOutputStream();
        int runCount = 0;
        for (int i = first; i < first + count; ) {
            int j = i;
            while (j < first + count && durations[j] == durations[i]) {
                j++;
            }
            runs.write(ByteBuffer.allocate(8).putInt(j - i).putInt(durations[i]).array(), 0, 8);
            runCount++;
            i = j;
        }
        ByteBuffer stts = ByteBuffer.allocate(8 + runs.size());
        stts.putInt(0).putInt(runCount).put(runs.toByteArray());

        ByteBuffer stsc = ByteBuffer.allocate(20);
        stsc.putInt(0).putInt(1).putInt(1).putInt(count).putInt(1);

        ByteBuffer stsz = ByteBuffer.allocate(12 + 4 * count);
        stsz.putInt(0).putInt(0).putInt(count);
        for (int i = first; i < first + count; i++) {
            stsz.putInt(sizes[i]);
        }

        ByteBuffer stco = ByteBuffer.allocate(12);
        stco.putInt(0).putInt(1).putInt((int) chunkOffset);

        byte[] stbl = box("stbl", sampleDescription, box("stts", stts.array()), box("stsc", stsc.array()),
                box("stsz", stsz.array()), box("stco", stco.array()));
        byte[] dinf = box("dinf", box("dref", new byte[]{0, 0, 0, 0, 0, 0, 0, 1},
                box("url ", new byte[]{0, 0, 0, 1})));
        byte[] minf = box("minf", box("smhd", new byte[8]), dinf, stbl);
        byte[] mdia = box("mdia", box("mdhd", mdhd.array()), box("hdlr", hdlr.array()), minf);
        byte[] trak = box("trak", box("tkhd", tkhd.array()), mdia);
        return box("moov", box("mvhd", mvhd.array()), trak);
    }

    static byte[] box(String boxType, byte[]... parts) {
        int length = 8;
        for (byte[] part : parts) {
            length += part.length;
        }
        ByteBuffer b = ByteBuffer.allocate(length);
        b.putInt(length);
        for (int i = 0; i < 4; i++) {
            b.put((byte) boxType.charAt(i));
        }
        for (byte[] part : parts) {
            b.put(part);
        }
        return b.array();
    }

    // endregion

    // region Bytes

    private static boolean startsWith(byte[] b, String text, int at) {
        if (at + text.length() > b.length) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (b[at + i] != (byte) text.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static int readBits(byte[] b, int bitPos, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            int p = bitPos + i;
            int bit = p / 8 < b.length ? (b[p / 8] >> (7 - p % 8)) & 1 : 0;
            value = (value << 1) | bit;
        }
        return value;
    }

    private static long readUInt32(byte[] b, int at) {
        return ((long) (b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    private static long readUInt16(byte[] b, int at) {
        return ((b[at] & 0xff) << 8) | (b[at + 1] & 0xff);
    }

    private static long readUInt32Le(byte[] b, int at) {
        return ((long) (b[at + 3] & 0xff) << 24) | ((b[at + 2] & 0xff) << 16) | ((b[at + 1] & 0xff) << 8) | (b[at] & 0xff);
    }

    private static long readUInt16Le(byte[] b, int at) {
        return ((b[at + 1] & 0xff) << 8) | (b[at] & 0xff);
    }

    private static byte[] readBytes(Input in, long pos, int length) throws IOException {
        byte[] b = new byte[length];
        if (in.read(pos, b, 0, length) < length) {
            throw new IOException("Unexpected end of file");
        }
        return b;
    }

    private static void copy(Input in, long pos, long length, OutputStream out) throws IOException {
        byte[] buf = new byte[65536];
        long done = 0;
        while (done < length) {
            int n = in.read(pos + done, buf, 0, (int) Math.min(buf.length, length - done));
            if (n <= 0) {
                throw new IOException("Unexpected end of file");
            }
            out.write(buf, 0, n);
            done += n;
        }
    }

    /**
     * Random reads through a 64 KB window of the file.
     */
    private static final class Input {
        final RandomAccessFile raf;
        final long length;
        private final byte[] buf = new byte[65536];
        private long bufStart;
        private int bufLength;

        Input(File file) throws IOException {
            raf = new RandomAccessFile(file, "r");
            length = raf.length();
        }

        /**
         * Reads up to length bytes at pos; fewer at the end of the file.
         */
        int read(long pos, byte[] b, int off, int length) throws IOException {
            int done = 0;
            while (done < length) {
                long p = pos + done;
                if (p >= this.length) {
                    break;
                }
                if (p < bufStart || p >= bufStart + bufLength) {
                    raf.seek(p);
                    bufStart = p;
                    bufLength = Math.max(0, raf.read(buf, 0, buf.length));
                    if (bufLength == 0) {
                        break;
                    }
                }
                int from = (int) (p - bufStart);
                int n = Math.min(length - done, bufLength - from);
                System.arraycopy(buf, from, b, off + done, n);
                done += n;
            }
            return done;
        }

        void close() throws IOException {
            raf.close();
        }
    }

    // endregion
}
