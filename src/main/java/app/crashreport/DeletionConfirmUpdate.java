/*
 * Lets a session that talks to the server either finish a confirmed deletion or check whether it
 * is still valid against the current state.
 */
package app.crashreport;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mode 0 finishes a confirmed deletion; any other mode reports whether the session still matches
 * the stored state.
 */
public final class DeletionConfirmUpdate implements StateUpdate {
	public final ReportSession session;
	public final int mode;

	public DeletionConfirmUpdate(ReportSession session, int mode) {
		this.mode = mode;
		this.session = session;
	}

	@Override public Object update(File directory, JSONObject state) throws IOException, JSONException {
		switch (mode) {
			case 0:
				// Because this acts only when the epoch matches and a deletion is pending, a
				// repeated or stale confirmation writes nothing. The enabled flag is left
				// untouched.
				if (session.epoch.equals(state.optString("epoch")) && state.optBoolean("delete_pending")) {
					state.remove("credential");
					state.put("delete_pending", false).put("status", "Server confirmed deletion and revoked saved credentials. Automatic reports remain off.");
					ReportStateStore.writeState(directory, state);
				}
				return null;
			default:
				// This returns a Boolean. A deleting session stays valid while its deletion is
				// pending, and any other session stays valid while reporting is on.
				return session.epoch.equals(state.optString("epoch"))
						&& (session.deleting ? state.optBoolean("delete_pending") : ReportStateStore.isEnabled(state));
		}
	}
}
