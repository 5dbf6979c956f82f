package com.milelia.call.format;

/**
 * Output formats of the recorder. The app names them by id: 1 AMR, 2 WAV, 3 AAC, 4 MP3.
 */
public enum FileFormat {
	MP3(4, ".mp3"), AAC(3, ".aac"), AMR(1, ".amr"), WAV(2, ".wav");

	private final int id;
	private final String extension;

	FileFormat(int id, String extension) {
		this.id = id;
		this.extension = extension;
	}

	public int getId() {
		return id;
	}

	public String getExtension() {
		return extension;
	}

	/**
	 * An id outside 1 to 4 gives AMR, as the app's own extension lookup does.
	 */
	public static FileFormat fromId(int id) {
		for (FileFormat format : values()) {
			if (format.id == id)
				return format;
		}
		return AMR;
	}
}
