/*
 * Sends GET requests and JSON POST requests over HttpURLConnection and reports each outcome to an
 * HttpCallback. Both public methods go through request, which builds the connection on a new
 * thread, reads a 200 body as UTF-8, and otherwise turns the status code or the IOException text
 * into an error string. The callback then runs on the main looper, so callers may touch views from
 * it. Calls share no state, so requests can overlap.
 */
package com.drabedex.android.childDanceClassic.adszm;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Runs each request on a thread of its own and hands the answer to the main thread. */
public class HttpUtils {

    public void postJson(String url, String json, HttpCallback callback) {
        request("POST", url, json, callback);
    }

    public void get(String url, HttpCallback callback) {
        request("GET", url, null, callback);
    }

    private void request(final String method, final String url, final String body, final HttpCallback callback) {
        // Bound to the main looper explicitly, so callbacks reach the main thread even when
        // request is called from another thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                boolean ok = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod(method);
                    // Only postJson passes a body; a GET opens no output stream and sends no
                    // content type.
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(body.getBytes("UTF-8"));
                        }
                    }
                    int code = conn.getResponseCode();
                    // Only exactly 200 counts as success; any other code, such as 404, reaches
                    // onError as the text "HTTP 404".
                    if (code == HttpURLConnection.HTTP_OK) {
                        try (InputStream in = conn.getInputStream()) {
                            ByteArrayOutputStream buf = new ByteArrayOutputStream();
                            byte[] b = new byte[4096];
                            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                            result = buf.toString("UTF-8");
                        }
                        ok = true;
                    } else {
                        result = "HTTP " + code;
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    result = e.toString();
                }
                // Copied into final locals so the main-thread Runnable can capture them.
                final String r = result;
                final boolean success = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) callback.onSuccess(r);
                        else callback.onError(r);
                    }
                });
            }
        }).start();
    }

    public static abstract class HttpCallback {
        public abstract void onSuccess(String result);

        /**
         * The default body is empty, so a caller that overrides only onSuccess drops failures
         * without notice.
         */
        public void onError(String error) {
        }
    }
}
