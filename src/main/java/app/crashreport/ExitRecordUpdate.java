/*
 * Turns one ApplicationExitInfo into a stored report at most once. An exit is skipped when
 * reporting is off, when it started before the caller's cutoff or the enable time, or when it is
 * over a week old. Each handled exit adds a hashed key to a rolling list of seen exits. A crash
 * exit that matches a receipt left by the crash-record update is marked seen without being
 * reported a second time.
 */
package app.crashreport;

import android.content.Context;
import android.text.format.DateUtils;

import support.CrashReportContent;
import support.Digests;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExitRecordUpdate implements StateUpdate {
	public final long startTime;
	public final long sinceTime;
	public final android.app.ApplicationExitInfo exitInfo;
	public final int reason;
	public final String reportType;
	public final String message;

	public ExitRecordUpdate(long startTime, long sinceTime, android.app.ApplicationExitInfo exitInfo, int reason,
			Context context, String reportType, String message) {
		this.startTime = startTime;
		this.sinceTime = sinceTime;
		this.exitInfo = exitInfo;
		this.reason = reason;
		this.reportType = reportType;
		this.message = message;
	}

	@Override public Object update(File directory, JSONObject state) throws IOException, JSONException {
		if (!ReportStateStore.isEnabled(state)) return null;
		long since = state.optLong("since", Long.MAX_VALUE);
		// A missing since value becomes Long.MAX_VALUE, so every exit is skipped until reporting
		// has been enabled.
		if (startTime < sinceTime || startTime < since
				|| startTime < System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS)
			return null;
		int pid = exitInfo.getPid();
		// Identifies this exit by its time, PID and reason.
		String receiptKey = Digests.hexDigest(startTime + "|" + pid + "|" + reason);
		JSONArray seen = state.optJSONArray("exits_seen");
		if (seen == null) seen = new JSONArray();
		// A key already in the list means this exit was handled before, so it returns without
		// writing.
		for (int i = 0; i < seen.length(); i++) if (receiptKey.equals(seen.optString(i))) return null;
		boolean alreadyReported = false;
		if (reason == android.app.ApplicationExitInfo.REASON_CRASH) {
			// A Java crash already recorded for the same process and time is not reported again.
			JSONArray receipts = state.optJSONArray("java_receipts");
			String currentHash = exitInfo.getProcessName() != null && !exitInfo.getProcessName().isEmpty()
					? Digests.hexDigest(exitInfo.getProcessName()) : "";
			long currentBoot = System.currentTimeMillis() - android.os.SystemClock.elapsedRealtime();
			for (int receipt = 0; receipts != null && receipt < receipts.length(); receipt++) {
				JSONObject candidate = receipts.getJSONObject(receipt);
				String reportId = candidate.optString("report_id");
				// Receipts whose ID is not 36 hex-or-dash characters are ignored.
				if (!reportId.matches("[0-9a-f-]{36}")) continue;
				// A receipt counts only if it was accepted or its report file still exists in the
				// directory.
				if (!candidate.optBoolean("accepted", false)
						&& !new File(directory, reportId + ".json").isFile())
					continue;
				// Every condition must hold: the same positive PID, and the same 64-hex process
				// hash. The receipt must fall within the current enable period and be under a week
				// old. The exit must be at the receipt time or up to 10 seconds after it, and no
				// more than 5 seconds in the future. Boot times must also agree within 2 seconds,
				// so a PID reused after a reboot does not match. Example: a receipt at 1000
				// matches an exit at 9000 but not one at 12000.
				alreadyReported = candidate.optInt("pid") > 0
						&& candidate.optInt("pid") == exitInfo.getPid()
						&& currentHash.matches("[a-f0-9]{64}")
						&& currentHash.equals(candidate.optString("process"))
						&& candidate.optLong("at") >= since
						&& startTime >= candidate.optLong("at")
						&& Math.abs(startTime - candidate.optLong("at")) <= 10000L
						&& startTime <= System.currentTimeMillis() + 5000L
						&& System.currentTimeMillis() - candidate.optLong("at") <= DateUtils.WEEK_IN_MILLIS
						&& candidate.optLong("boot") > 0 && currentBoot > 0
						&& Math.abs(candidate.optLong("boot") - currentBoot) <= 2000L;
				if (alreadyReported) break;
			}
		}
		if (!alreadyReported) {
			JSONObject record = CrashReportContent.createReport(reportType, message, null, null, startTime);
			ReportStateStore.storeReport(directory, state, record, receiptKey, System.currentTimeMillis());
		}
		// Keep only the most recent exit keys.
		JSONArray bounded = new JSONArray();
		// Copying keeps the last 63 old keys, and with the new key the list holds at most 64.
		// Example: with 70 keys, copying starts at index 7.
		for (int i = Math.max(0, seen.length() - 63);
				i < seen.length(); i++) bounded.put(seen.get(i));
		bounded.put(receiptKey);
		state.put("exits_seen", bounded);
		// The state is written even when no report was stored, so a matched crash exit is also
		// marked as seen.
		ReportStateStore.writeState(directory, state);
		return null;
	}
}
