/*
 * Records that the server refused a report with an HTTP code. If the session's epoch is still
 * current, it deletes the session's report file and sets a status naming the code. A stale session
 * changes nothing.
 */
package app.crashreport;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportStoppedUpdate implements StateUpdate {
	public final ReportSession session;
	public final int httpCode;

	public ReportStoppedUpdate(ReportSession session, int httpCode) {
		this.session = session;
		this.httpCode = httpCode;
	}

	@Override public Object update(File directory, JSONObject state) throws IOException, JSONException {
		if (session.epoch.equals(state.optString("epoch"))) {
			if (session.reportFile != null) session.reportFile.delete();
			state.put("status", "Report stopped (HTTP " + httpCode + "). No game data was sent; check server setup.");
			ReportStateStore.writeState(directory, state);
		}
		return null;
	}
}
