package com.util.errorHandling;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.util.UtilFunctions;

import net.prirolix.Constants;

/**
 * Saves the stack trace of a crash to a file of the app, and offers to mail it to the publisher
 * the next time the first screen opens.
 */
public class Reporter {

	private static final String TAG = "Reporter";

	/** The name of the saved trace in the app's files directory. */
	public static final String TRACE_FILE = "stack.trace";

	/** Where the handler writes; updated on each call so it follows the latest application. */
	private static volatile File _traceFile;
	private static volatile String _appInfo = "";

	/**
	 * Sends and deletes a trace saved by an earlier crash, then makes sure that uncaught
	 * exceptions are saved (the handler is installed once per process).
	 */
	public static synchronized void setErrorReporting(Activity activity) {
		File traceFile = new File(activity.getFilesDir(), TRACE_FILE);
		String version = UtilFunctions.getVersionName(activity);
		_traceFile = traceFile;
		_appInfo = activity.getPackageName() + " " + version;

		if (traceFile.exists()) {
			String trace = readFile(traceFile);
			if (trace != null && trace.length() > 0) {
				UtilFunctions.sendEmail(activity, Constants.email, "Error report " + _appInfo, trace);
			}
			if (!traceFile.delete())
				Log.d(TAG, "Cannot delete " + traceFile);
		}

		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof TraceSaver)) {
			Thread.setDefaultUncaughtExceptionHandler(new TraceSaver(current));
		}
	}

	private static String readFile(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.d(TAG, "Cannot read " + file, e);
			return null;
		}
	}

	/** Writes the trace to the file, then hands on to the handler that was there before. */
	private static class TraceSaver implements Thread.UncaughtExceptionHandler {

		private final Thread.UncaughtExceptionHandler _previous;

		TraceSaver(Thread.UncaughtExceptionHandler previous) {
			_previous = previous;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			try {
				saveTrace(thread, ex);
			} catch (Throwable t) {
				// Never let the report hide the original crash.
			}
			if (_previous != null)
				_previous.uncaughtException(thread, ex);
		}

		private void saveTrace(Thread thread, Throwable ex) throws IOException {
			File file = _traceFile;
			if (file == null)
				return;

			StringWriter text = new StringWriter();
			PrintWriter writer = new PrintWriter(text);
			writer.println("App: " + _appInfo);
			writer.println("Android: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")");
			writer.println("Device: " + Build.MANUFACTURER + " " + Build.MODEL);
			writer.println("Thread: " + thread.getName());
			writer.println();
			ex.printStackTrace(writer);
			writer.flush();

			File dir = file.getParentFile();
			if (dir != null && !dir.exists())
				dir.mkdirs();
			Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		}
	}
}
