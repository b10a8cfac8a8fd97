/*
 * Applies the user's reporting-consent choice to the stored state and writes it back. Turning
 * reporting on from off clears all receipt lists and starts a new epoch with a fresh since time.
 * Turning it off rotates the epoch, drops Java receipts and deletes every listed local report
 * file.
 */
package app.crashreport;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConsentUpdate implements StateUpdate {
	public final boolean enabled;
	public final boolean unmetered;

	public ConsentUpdate(boolean enabled, boolean unmetered) {
		this.enabled = enabled;
		this.unmetered = unmetered;
	}

	@Override public Object update(File directory, JSONObject state) throws IOException, JSONException {
		// Re-enabling is refused while a server deletion is outstanding, and the exception leaves
		// the state unwritten.
		if (enabled && state.optBoolean("delete_pending")) throw new IOException("Deletion is pending");
		// This must be read before the next line overwrites the enabled flag, or an off-to-on
		// change could not be detected.
		boolean wasEnabled = ReportStateStore.isEnabled(state);
		state.put("enabled", enabled).put("consent", "2026-10-19").put("unmetered", unmetered);
		// Enabling starts a new epoch and clears earlier receipts.
		if (enabled && !wasEnabled) {
			state.remove("exits_seen");
			state.remove("seen");
			state.remove("java_receipts");
			state.put("since", System.currentTimeMillis()).put("epoch", UUID.randomUUID().toString())
					.put("status", "Enabled; waiting for a detected failure.");
		}
		if (!enabled) {
			state.remove("java_receipts");
			// A new epoch makes any session still holding the old epoch fail the epoch checks in
			// the other updates.
			state.put("epoch", UUID.randomUUID().toString()).put("status",
					"Off. Local pending reports cleared. Previously sent reports expire after 30 days; use Delete sent reports to request earlier deletion.");
			for (Object record : ReportStateStore.listReports(directory)) ((File) record).delete();
		}
		ReportStateStore.writeState(directory, state);
		return null;
	}
}
