package app.crashreport;

import java.io.File;

/** One upload or deletion job, tied to the epoch of the state it started from. */
public final class ReportSession {
	public final String epoch;
	public final boolean deleting;
	public final File reportFile;

	public ReportSession(String epoch, boolean deleting, File reportFile) {
		this.epoch = epoch;
		this.deleting = deleting;
		this.reportFile = reportFile;
	}
}
