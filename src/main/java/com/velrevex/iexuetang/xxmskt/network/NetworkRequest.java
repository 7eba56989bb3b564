/*
 * Sends form-encoded POST requests and returns the body as UTF-8 text. newAsyncRequest starts a
 * new thread for each call: an IOException goes to onNetworkTimeout, a body goes to onResponse on
 * that same thread, and its result or exception is posted to the main looper as onRequestCompleted
 * or onDataError. newSyncRequest blocks the caller and turns any IOException into null. Both paths
 * share send, which can move the request to another host through a system property.
 */
package com.velrevex.iexuetang.xxmskt.network;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts the args as a form to the URL. newAsyncRequest runs handler.onResponse off the main thread
 * and the other three callbacks on it, always with the url the caller passed.
 */
public class NetworkRequest {

    public interface RequestDataHandler {
        /** Runs off the main thread; its result goes to onRequestCompleted. */
        Object onResponse(@NonNull String url, @NonNull String response) throws Exception;

        /**
         * Runs on the main thread with whatever onResponse returned, which may be null.
         */
        void onRequestCompleted(@NonNull String url, @Nullable Object object);

        /** No connection, a time-out or a non-success HTTP status. */
        void onNetworkTimeout(@NonNull String url);

        /** onResponse threw. */
        void onDataError(@NonNull String url, @NonNull Exception exception);
    }

    /**
     * Setting (a system property) such as "http://127.0.0.1:8080": when set, every request goes
     * to that server with the URL's path and args unchanged.
     */
    public static final String API_HOST_PROPERTY = "xxmskt.api.host";

    /**
     * In milliseconds, applied separately: connecting may take up to 10 s, and each read may wait
     * up to 10 s.
     */
    private static final int TIMEOUT = 10000;

    /**
     * May be null: the request is still sent, but no callback runs.
     */
    private final RequestDataHandler handler;
    /**
     * Bound to the main looper, so callbacks reach the UI thread whichever thread called
     * newAsyncRequest.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public NetworkRequest(@Nullable RequestDataHandler handler) {
        this.handler = handler;
    }

    public void newAsyncRequest(final String url, final Map<String, String> args) {
        // One new thread per call, with no pool and no way to cancel it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String response;
                try {
                    response = send(url, args);
                } catch (IOException e) {
                    if (handler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onNetworkTimeout(url);
                            }
                        });
                    }
                    // Returns so that onResponse is not called without a body.
                    return;
                }
                // With no handler, the body is fetched and then dropped.
                if (handler == null) {
                    return;
                }
                try {
                    // Runs on the worker thread, so onResponse may parse but must not touch views.
                    final Object result = handler.onResponse(url, response);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onRequestCompleted(url, result);
                        }
                    });
                } catch (final Exception e) {
                    // Any Exception thrown by onResponse, checked or runtime, is reported here; an
                    // Error is not caught.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onDataError(url, e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Blocks; returns the body, or null on failure.
     */
    public String newSyncRequest(String url, Map<String, String> args) {
        try {
            return send(url, args);
        } catch (IOException e) {
            return null;
        }
    }

    private static String send(String url, Map<String, String> args) throws IOException {
        URL target = new URL(url);
        // Read on every call, so a change to the property applies from the next request.
        String host = System.getProperty(API_HOST_PROPERTY);
        if (!TextUtils.isEmpty(host)) {
            target = new URL(host + target.getFile());
        }
        StringBuilder form = new StringBuilder();
        // Fields follow the map's iteration order; a TreeMap of product_id=18 and terminal_id=4
        // gives "product_id=18&terminal_id=4". A null value is sent as "key=", and URLEncoder
        // turns spaces into "+".
        for (Map.Entry<String, String> arg : args.entrySet()) {
            form.append(form.length() == 0 ? "" : "&")
                    .append(URLEncoder.encode(arg.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(arg.getValue() == null ? "" : arg.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Getting the output stream opens the connection and sends the headers before the form
            // body is written.
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Only 200 counts as success; any other status, even 204, becomes an IOException and
            // so reaches onNetworkTimeout or returns null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + target);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1 at the end of the body.
            for (int read; (read = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            in.close();
            // Always decoded as UTF-8, whatever charset the server declares.
            return body.toString("UTF-8");
        } finally {
            // Runs on success and on every exception, so the connection is always released.
            connection.disconnect();
        }
    }
}
