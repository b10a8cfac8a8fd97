package app.crashreport;

import org.json.JSONObject;

/** The status and JSON body of one diagnostics endpoint response. */
public final class ApiResponse {
	public final int status;
	public final JSONObject json;

	public ApiResponse(int status, JSONObject json) {
		this.status = status;
		this.json = json;
	}
}
