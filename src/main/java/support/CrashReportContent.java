package support;

import android.os.Build;
import android.util.Log;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the JSON of one crash report; its report_id names the report's file. */
public final class CrashReportContent {
	private CrashReportContent() {}

	public static JSONObject createReport(String kind, String source, String detail, Throwable throwable,
			long capturedAt) throws JSONException {
		JSONObject report = new JSONObject().put("report_id", UUID.randomUUID().toString()).put("kind", kind)
				.put("source", source).put("captured_at", capturedAt).put("sdk", Build.VERSION.SDK_INT);
		if (detail != null) report.put("detail", detail);
		if (throwable != null) {
			// The stack trace is capped so that one report stays small.
			String stack = Log.getStackTraceString(throwable);
			report.put("exception", throwable.getClass().getName())
					.put("stack", stack.length() > 16384 ? stack.substring(0, 16384) : stack);
		}
		return report;
	}
}
