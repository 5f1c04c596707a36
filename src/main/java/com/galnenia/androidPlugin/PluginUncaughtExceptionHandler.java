package com.galnenia.androidPlugin;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.Thread.UncaughtExceptionHandler;

/**
 * Writes each uncaught exception as a report (its stack trace) to a file in the given folder, then
 * hands it on to the handler that was the default before. saveState records a caught error the
 * same way into the last folder set, or to the log while none is set.
 */
public class PluginUncaughtExceptionHandler implements UncaughtExceptionHandler {

	private static final String TAG = "PluginUncaughtException";
	private static String reportDir;
	private final UncaughtExceptionHandler previousHandler;

	public PluginUncaughtExceptionHandler(String dir) {
		reportDir = dir;
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveState(ex);
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}

	// saveState
	public static void saveState(Throwable ex) {
		if (reportDir == null) {
			Log.e(TAG, "saveState", ex);
			return;
		}
		File file = new File(reportDir, "report_" + System.currentTimeMillis() + "_" + System.nanoTime() + ".txt");
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(file));
			try {
				ex.printStackTrace(writer);
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "saveState", ex);
		}
	}
}
