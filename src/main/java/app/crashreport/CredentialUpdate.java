/*
 * Keeps upload credentials in the encrypted credential field of the report state. Mode 0 comes
 * from the JSONObject-first constructor: it decrypts the existing history, prunes old tokens and
 * appends the newest incoming token unless that token is already present. It marks the token
 * active only for the current epoch while reporting is on. Mode 1 comes from the session-first
 * constructor and replaces the whole credential, but only for the current epoch.
 */
package app.crashreport;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CredentialUpdate implements StateUpdate {
	public final int mode;
	public final JSONObject credential;
	public final ReportSession session;

	@Override public Object update(File directory, JSONObject state) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		switch (mode) {
			case 0:
				// Merge the newest issued upload token into the stored token history.
				JSONObject credentialHistory = state.optString("credential", "").isEmpty() ? new JSONObject() : new JSONObject(ReportStateStore.decrypt(state.optString("credential", "")));
				JSONArray existing = credentialHistory.optJSONArray("history"), merged = new JSONArray();
				for (int i = 0; existing != null && i < existing.length(); i++) {
					JSONObject item = existing.getJSONObject(i);
					// Drop tokens that expired more than 31 days ago.
					if (item.optLong("expires_at") + 2678400L > System.currentTimeMillis() / 1000) merged.put(item);
				}
				JSONArray incoming = credential.getJSONArray("history");
				// Only the last incoming entry is merged. A credential with no history array
				// throws JSONException, and an empty array makes index -1 throw.
				JSONObject current = incoming.getJSONObject(incoming.length() - 1);
				boolean duplicate = false;
				for (int i = 0; i < merged.length(); i++) if (current.getString("upload_token").equals(merged.getJSONObject(i).optString("upload_token"))) duplicate = true;
				if (!duplicate) {
					// History is capped at 16 entries. A new token on a full history fails the
					// whole update and nothing is written.
					if (merged.length() >= 16) throw new IOException("Credential history full");
					merged.put(current);
				}
				credentialHistory.put("history", merged);
				// For a stale epoch, or while reporting is off, the token still joins the history,
				// but the active token and expiry keep their old values.
				if (session.epoch.equals(state.optString("epoch")) && ReportStateStore.isEnabled(state))
					credentialHistory.put("active", current.getString("upload_token")).put("expires", current.getLong("expires_at"));
				state.put("credential", ReportStateStore.encrypt(credentialHistory.toString()));
				break;
			default:
				// The credential is only stored while the session's epoch is current.
				if (session.epoch.equals(state.optString("epoch"))) {
					state.put("credential", ReportStateStore.encrypt(credential.toString()));
				} else throw new InterruptedIOException();
				break;
		}
		ReportStateStore.writeState(directory, state);
		return null;
	}

	public CredentialUpdate(JSONObject credential, ReportSession session) {
		this.mode = 0;
		this.credential = credential;
		this.session = session;
	}

	public CredentialUpdate(ReportSession session, JSONObject credential) {
		this.mode = 1;
		this.session = session;
		this.credential = credential;
	}
}
