package com.milelia.call.recording;

import com.milelia.call.format.FileFormat;

import java.io.File;

/**
 * Where and how a recording is written. After the recording, the bit rate field holds the number of
 * PCM bytes that were recorded (CallAudioRecorder stores it there).
 */
public class OutputConfig {

	private String directory;
	private String fileName;
	private FileFormat format;
	private int sourceType;
	private int channels;
	private int sampleRate;
	private int bitsPerSample;
	private int bitRate;

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public String getDirectory() {
		return directory;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFormat(FileFormat format) {
		this.format = format;
	}

	public FileFormat getFormat() {
		return format;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public int getSourceType() {
		return sourceType;
	}

	public File getFile() {
		return new File(directory, fileName);
	}

	public void setRecordParams(FileFormat format, int channels, int sampleRate, int bitsPerSample) {
		this.format = format;
		this.channels = channels;
		this.sampleRate = sampleRate;
		this.bitsPerSample = bitsPerSample;
	}

	public int getChannels() {
		return channels;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public int getBitsPerSample() {
		return bitsPerSample;
	}

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	public int getBitRate() {
		return bitRate;
	}
}
