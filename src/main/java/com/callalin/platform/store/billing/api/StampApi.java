/*
 * Turns a string map into a JSON body, posts it to a stamp server path with HttpURLConnection on a
 * background thread, and reports the outcome through the callback. delivery sorts the outcome by
 * HTTP status. A negative status means the connection failed, and 2xx goes to onResponse. Any
 * other status is read as a JSON error with a code, a message and an optional description. Any
 * JSON that cannot be parsed ends in onError(null).
 */
package com.callalin.platform.store.billing.api;

import android.os.Handler;
import android.os.Looper;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the stamp server: posts a JSON request on {@link NexonStore#getExecutor()} and hands the
 * reply back on the main thread.
 */
public class StampApi {

    public interface Callback {
        /** A JSONException thrown here counts as an unreadable reply. */
        void onResponse(JSONObject reply) throws JSONException;

        /** @param error the server's error reply or a network failure; null for an unreadable reply */
        void onError(StampApiError error);
    }

    public static void post(final String path, Map<String, String> request, final Callback callback) {
        final String body = new JSONObject(request).toString();
        // The Handler is created on the calling thread but bound to the main looper, so replies
        // reach the callback on the main thread whichever thread called post.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        NexonStore.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The address is read on every request, so changes to the scheme or domain apply
                // to later posts.
                String url = NexonStore.getServerScheme() + "://" + NexonStore.getServerDomain() + path;
                // The value stays -1 when an IOException comes before a status, or when
                // getResponseCode finds no valid status. If reading the body fails after a status
                // arrived, the exception text below fails to parse, and the caller sees an
                // unreadable reply.
                int status = -1;
                String reply;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    status = connection.getResponseCode();
                    // For status 400 and above the body is on the error stream, which may be null.
                    // read treats null as an empty body, and that then fails to parse.
                    reply = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                } catch (IOException e) {
                    // Becomes the network error's description: the URL followed by the exception's
                    // toString.
                    reply = url + ": " + e;
                }
                mainHandler.post(delivery(status, reply, callback));
            }
        });
    }

    private static Runnable delivery(final int status, final String reply, final Callback callback) {
        return new Runnable() {
            @Override
            public void run() {
                if (status < 0) {
                    Constants.ErrorCode network = Constants.ErrorCode.StampApiNetworkError;
                    callback.onError(new StampApiError(network.getCode(), network.getMessage(), reply));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(reply);
                    // Accepts 200 through 299. Parsing runs first, though, so a 204 with an empty
                    // body ends in onError(null).
                    if (status / 100 == 2) {
                        callback.onResponse(json);
                    } else {
                        // code and message are required, and a missing one also ends in
                        // onError(null). A missing description becomes an empty string.
                        callback.onError(new StampApiError(json.getInt("code"), json.getString("message"), json.optString("description")));
                    }
                } catch (JSONException e) {
                    callback.onError(null);
                }
            }
        };
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The null check lets a missing error stream read as empty. The loop stops at end of
        // stream, where read returns -1.
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // The body is decoded as UTF-8, whatever charset the response declares.
        return out.toString("UTF-8");
    }
}
