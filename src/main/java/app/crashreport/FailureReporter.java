/*
 * Stores each failure from the diagnostic boundary as a report through a crash-record update,
 * stamped with the time of the call. OutOfMemoryError is not recorded. Any error while storing is
 * swallowed, so the caller continues either way.
 */
package app.crashreport;

import com.dorvono.app.DorvoNoApplication;
import com.dorvono.lightengine.AutomaticDiagnosticBoundary;

/** Records failures reported by the automatic diagnostic boundary. */
public final class FailureReporter implements AutomaticDiagnosticBoundary.Sink {
	public final boolean startupFailure;
	public final DorvoNoApplication app;

	public FailureReporter(DorvoNoApplication application, boolean startupFailure) {
		this.app = application;
		this.startupFailure = startupFailure;
	}

	@Override public void failure(String kind, String reportType, String message, Throwable throwable) {
		long captureTime = System.currentTimeMillis();
		if (!(throwable instanceof OutOfMemoryError)) try {
			ReportStateStore.mutate(app, new CrashRecordUpdate(captureTime, throwable, reportType, app, kind, message));
		} catch (Throwable storeFailure) {
			// Storage failures are ignored.
		}
		// This runs even when storing failed or was skipped, but only for a reporter built for
		// startup.
		if (startupFailure && "startup_failure".equals(kind))
			ReportStateStore.handleStartupFailure(app);
	}
}
