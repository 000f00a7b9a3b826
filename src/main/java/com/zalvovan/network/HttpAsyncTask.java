/*
 * Runs an HTTP request with HttpURLConnection on AsyncTask's serial executor, so requests from all
 * instances go one at a time in the order they were made, and posts the answer to the main looper.
 * The execute overloads differ only in how the query or body is built. Each ends in send, which
 * reports the HTTP status and body text, or -1 and "" on an IOException.
 */
package com.zalvovan.network;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.zalvovan.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One HTTP request, sent on a background thread after the requests made before it. The answer
 * reaches the listener on the main thread.
 */
public class HttpAsyncTask {

    public interface HttpAsyncTaskListener {
        /**
         * responseCode is the HTTP status, or -1 with an empty response when the request failed.
         */
        void onReceived(int responseCode, String response);
    }

    private static final String TAG = HttpAsyncTask.class.getName();
    /**
     * Shared by all instances; it posts every listener call to the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String url;
    private final String method;
    /**
     * Insertion order is kept, and adding a name again replaces its value. The map is read when
     * the task runs, not when execute is called.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    public HttpAsyncTask(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void execute(HttpAsyncTaskListener listener) {
        send(url, null, listener);
    }

    /**
     * GET sends the parameters in the query string, any other method as a JSON body.
     */
    public void execute(Map<String, ?> params, HttpAsyncTaskListener listener) {
        if ("GET".equals(method)) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Values become text through String.valueOf, e.g. {"page": 2} turns the URL into
                // url?page=2.
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
            send(builder.build().toString(), null, listener);
        } else {
            send(url, new JSONObject(params).toString(), listener);
        }
    }

    public void execute(JSONObject body, HttpAsyncTaskListener listener) {
        send(url, body.toString(), listener);
    }

    private void send(String target, String body, HttpAsyncTaskListener listener) {
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            int responseCode = -1;
            String response = "";
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                connection.setRequestMethod(method);
                // A connect or read taking over 10 seconds throws an IOException, which is
                // reported as -1.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (body != null) {
                    // The check is case-sensitive, so only a header named exactly "Content-Type"
                    // stops the JSON default.
                    if (!headers.containsKey("Content-Type")) {
                        connection.setRequestProperty("Content-Type", "application/json");
                    }
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                // A status of 400 or above reads the error stream, so e.g. a 500 with a body still
                // reaches the listener as 500. getErrorStream may give null, which becomes "".
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                response = in == null ? "" : read(in);
                // Set only after the body is read, so a failure while reading reports -1 and ""
                // even when the status was known.
                responseCode = status;
            } catch (IOException e) {
                Log.w(TAG, method + " " + target + " failed: " + e);
            }
            final int code = responseCode;
            final String answer = response;
            // With no listener the request is still sent, but nothing is posted.
            if (listener != null) {
                mainHandler.post(() -> listener.onReceived(code, answer));
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        // try-with-resources closes the stream even when reading fails; the bytes are decoded as
        // UTF-8.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
