/*
 * Turns one captured Java failure into a stored report, but only while reporting is on and only if
 * the failure came at or after the enable time. A second report of the same Throwable object from
 * the same source is skipped, using a weak reference kept on the store. For an uncaught Java crash
 * it also appends a receipt that the exit-record update later matches against. It returns whether
 * a report was stored.
 */
package app.crashreport;

import android.text.format.DateUtils;

import support.CrashReportContent;

import com.dorvono.app.DorvoNoApplication;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CrashRecordUpdate implements StateUpdate {
	public final long timestamp;
	public final Throwable throwable;
	public final String source;
	public final String detail;
	public final String kind;

	public CrashRecordUpdate(long timestamp, Throwable throwable, String source, DorvoNoApplication application,
			String kind, String detail) {
		this.timestamp = timestamp;
		this.throwable = throwable;
		this.source = source;
		this.kind = kind;
		this.detail = detail;
	}

	@Override public Object update(File directory, JSONObject state) throws IOException, JSONException {
		// A missing since value defaults to Long.MAX_VALUE, so no timestamp passes until reporting
		// has been enabled.
		if (!ReportStateStore.isEnabled(state) || timestamp < state.optLong("since", Long.MAX_VALUE)) return Boolean.FALSE;
		// The comparison is by identity. A cleared weak reference yields null, so it never matches
		// a non-null throwable.
		if (throwable != null && throwable == ReportStateStore.lastFailure.get()
				&& source.equals(ReportStateStore.lastFailureSource))
			return Boolean.FALSE;
		JSONObject record = CrashReportContent.createReport(
				kind, source, detail, throwable, timestamp);
		boolean stored = ReportStateStore.storeReport(directory, state, record, null, System.currentTimeMillis());
		// Remember this Java crash so the matching ApplicationExitInfo record is not reported again.
		if (stored && "java_crash".equals(kind)
				&& "UNCAUGHT_JAVA".equals(source)
				&& !ReportStateStore.processHash.isEmpty()) {
			JSONArray old = state.optJSONArray("java_receipts"), receipts = new JSONArray();
			// Copying starts at length minus 31, so at most 31 old receipts are kept before the
			// new one is added. Of those, only receipts within a week of this crash survive.
			// Example: with 40 old receipts, copying starts at index 9.
			for (int i = Math.max(0, old == null ? 0 : old.length() - 31);
					old != null && i < old.length(); i++) {
				JSONObject item = old.getJSONObject(i);
				if (timestamp - item.optLong("at") <= DateUtils.WEEK_IN_MILLIS) receipts.put(item);
			}
			receipts.put(new JSONObject().put("pid", android.os.Process.myPid()).put("process", ReportStateStore.processHash)
					.put("at", timestamp).put("report_id", record.getString("report_id"))
					.put("boot", System.currentTimeMillis() - android.os.SystemClock.elapsedRealtime()));
			state.put("java_receipts", receipts);
			ReportStateStore.writeState(directory, state);
		}
		// This is remembered even when nothing was stored, so a later report of the same object
		// from the same source is still skipped.
		if (throwable != null) {
			ReportStateStore.lastFailure = new WeakReference<>(throwable);
			ReportStateStore.lastFailureSource = source;
		}
		return Boolean.valueOf(stored);
	}
}
