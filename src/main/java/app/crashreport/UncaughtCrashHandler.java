/*
 * Handles a thread's uncaught exception by first storing it as a report, unless it is an
 * OutOfMemoryError. Any error while storing is swallowed, so the hand-off to the previous handler
 * or the process shutdown always runs.
 */
package app.crashreport;

import com.dorvono.app.DorvoNoApplication;

/**
 * Records uncaught Java exceptions, then passes them to the previous handler or ends the process.
 */
public final class UncaughtCrashHandler implements Thread.UncaughtExceptionHandler {
	public final DorvoNoApplication app;
	public final Thread.UncaughtExceptionHandler previousHandler;

	public UncaughtCrashHandler(DorvoNoApplication application, Thread.UncaughtExceptionHandler previousHandler) {
		this.app = application;
		this.previousHandler = previousHandler;
	}

	@Override public void uncaughtException(Thread thread, Throwable throwable) {
		try {
			long capturedAt = System.currentTimeMillis();
			// The source and kind must be exactly these strings, because the crash-record update
			// writes an exit receipt only for this pair.
			if (!(throwable instanceof OutOfMemoryError)) ReportStateStore.mutate(app, new CrashRecordUpdate(capturedAt, throwable, "UNCAUGHT_JAVA",
					app, "java_crash", null));
		} catch (Throwable ignored) {
		}
		if (previousHandler != null) previousHandler.uncaughtException(thread, throwable);
		else {
			android.os.Process.killProcess(android.os.Process.myPid());
			// This follows killProcess as a second way to stop the process.
			System.exit(10);
		}
	}
}
