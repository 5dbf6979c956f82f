package com.milelia.call.recording;

import android.content.Context;

import com.milelia.call.control.RecorderController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The native strategy (source type 100): a helper program shipped in the app's assets switches the
 * call audio so that the voice call source carries both sides. The helper is copied out of the
 * assets and run with "start" before and "stop" after a recording. An app that ships no helper
 * cannot use this strategy: ensureInstalled answers false and the recording fails.
 */
public class AssetInstaller {

	private static final String HELPER = "callrecorder_helper";
	private static final String TAG = "AssetInstaller";

	/**
	 * @return true when the helper is in the app's files, copied there now if needed
	 */
	public static boolean ensureInstalled(Context context) {
		File helper = new File(context.getFilesDir(), HELPER);
		if (helper.exists() && helper.canExecute())
			return true;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = context.getAssets().open(HELPER);
			out = new FileOutputStream(helper);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			out.close();
			out = null;
			return helper.setExecutable(true);
		} catch (IOException e) {
			RecorderController.logEvent(TAG, "helper not installed: " + e.getMessage());
			helper.delete();
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Runs the helper: merge true before recording, false after.
	 *
	 * @return true when the helper ran and succeeded
	 */
	public static boolean mergeRecordings(boolean merge, Context context) {
		File helper = new File(context.getFilesDir(), HELPER);
		if (!helper.canExecute())
			return false;
		try {
			Process process = new ProcessBuilder(helper.getAbsolutePath(), merge ? "start" : "stop")
					.redirectErrorStream(true).start();
			InputStream output = process.getInputStream();
			try {
				process.getOutputStream().close();
				byte[] buffer = new byte[8192];
				while (output.read(buffer) != -1) {
				}
				return process.waitFor() == 0;
			} finally {
				output.close();
				process.destroy();
			}
		} catch (Exception e) {
			RecorderController.logEvent(TAG, "helper failed: " + e.getMessage());
			return false;
		}
	}
}
