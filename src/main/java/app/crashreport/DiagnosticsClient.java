/*
 * Sends one JSON request to a fixed diagnostics service over a network that the caller has bound
 * to its own thread, and returns the HTTP status with the parsed body. The caller must set
 * jobNetwork on the same thread before calling request. The cancellation flag is checked before
 * the connection is used and again for each chunk read. The connection in flight is published in
 * activeConnection and cleared afterwards.
 */
package app.crashreport;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Minimal HTTPS client for the diagnostics endpoints.
 *
 * <p>Requests only go out over the network bound to the calling thread via {@link #jobNetwork}.
 */
public abstract class DiagnosticsClient {
    private static final String BASE_URL = "https://diagnostics.example/wp-json/dorvono-diagnostics/v1/";
    private static final int MAX_RESPONSE_BYTES = 256 * 1024;
    private static final int TIMEOUT_MS = 15_000;
    public static final ThreadLocal<Network> jobNetwork = new ThreadLocal<>();
    public static volatile HttpsURLConnection activeConnection;

    public static ApiResponse request(Context context, AtomicBoolean cancelled, String path, String bodyText,
                                      String token) throws IOException {
        // matches requires the whole path to equal one of the five names, so no other URL can be
        // built from BASE_URL.
        if (!path.matches("config|challenge|manual-enroll|manual-reports|revoke")) {
            throw new IOException("Invalid path");
        }
        // A null token sends no Authorization header; otherwise the token must be exactly 64
        // lowercase hex characters.
        if (token != null && !token.matches("[0-9a-f]{64}")) {
            throw new IOException("Invalid credential");
        }
        if (cancelled.get()) throw new IOException("Upload stopped");
        Network network = jobNetwork.get();
        // A ThreadLocal value set on a different thread is not visible here, so this fails unless
        // the calling thread bound a network.
        if (network == null) throw new IOException("Job network unavailable");
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm.getNetworkCapabilities(network);
        if (caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            throw new IOException("Network unavailable");
        }

        URL url = new URL(BASE_URL + path);
        HttpsURLConnection connection = (HttpsURLConnection) network.openConnection(url);
        // Redirects are not followed; any 3xx status is returned below with an empty JSON object.
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("User-Agent", "DorvoNo-Diagnostics/1");
        connection.setUseCaches(false);
        connection.setRequestMethod(bodyText == null ? "GET" : "POST");
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        byte[] body = bodyText == null ? null : bodyText.getBytes(StandardCharsets.UTF_8);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // The length is the UTF-8 byte count, not the character count; for example "é" counts
            // as 2 bytes.
            connection.setFixedLengthStreamingMode(body.length);
        }
        activeConnection = connection;
        try {
            if (cancelled.get()) throw new IOException("Upload stopped");
            if (body != null) {
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            if (status >= 300 && status < 400) return new ApiResponse(status, new JSONObject());
            ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
            // Statuses of 400 and above read the error stream, which may be null and then leaves
            // the body empty.
            InputStream stream = status >= 400 ? connection.getErrorStream()
                    : connection.getInputStream();
            if (stream != null) {
                try (InputStream input = stream) {
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        // The size is checked before each chunk is written. At 260000 bytes, a
                        // further 4096-byte read gives 264096, which exceeds 262144, so the
                        // request fails.
                        if (cancelled.get() || responseBytes.size() + read > MAX_RESPONSE_BYTES) {
                            throw new IOException("Response unavailable");
                        }
                        responseBytes.write(buffer, 0, read);
                    }
                }
            }
            JSONObject json;
            try {
                // A body that is not valid JSON, including no body at all, yields an empty object
                // rather than an error.
                json = new JSONObject(responseBytes.toString("UTF-8"));
            } catch (Exception malformed) {
                json = new JSONObject();
            }
            return new ApiResponse(status, json);
        } finally {
            // Clears the field only when it still points at this connection, so a newer request's
            // connection is left in place.
            if (activeConnection == connection) activeConnection = null;
            connection.disconnect();
        }
    }
}
