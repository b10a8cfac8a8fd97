/*
 * Accepts only names made of 36 hex-or-dash characters followed by .json, the same ID pattern the
 * exit-record update checks. Every kind value uses that one pattern.
 */
package app.crashreport;

import java.io.File;
import java.io.FilenameFilter;

public final class ReportFileFilter implements FilenameFilter {
	public final int kind;

	public ReportFileFilter(int kind) {
		this.kind = kind;
	}

	@Override public boolean accept(File directory, String name) {
		switch (kind) {
			case 0:
				return name.matches("[0-9a-f-]{36}\\.json");
			default:
				return name.matches("[0-9a-f-]{36}\\.json");
		}
	}
}
