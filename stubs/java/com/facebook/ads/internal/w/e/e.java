// Stand-in for the Audience Network tracking ping: one HTTP GET to a tracking URL, with the
// params as a query string, run off the main thread; the answer is ignored.
package com.facebook.ads.internal.w.e;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class e extends AsyncTask<String, Void, Void> {

    private static final String TAG = "TrackingPing";
    private static final int TIMEOUT_MS = 10000;

    private final Map<String, String> params;

    /** The context is not needed here. Null params mean no query parameters. */
    public e(Context context, Map<String, String> params) {
        this.params = new HashMap<>();
        if (params != null) {
            this.params.putAll(params);
        }
    }

    @Override
    protected Void doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(withQuery(urls[0])).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.getResponseCode();
        } catch (IOException | RuntimeException ex) {
            Log.w(TAG, "Tracking ping failed: " + urls[0], ex);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    private String withQuery(String url) throws IOException {
        if (params.isEmpty()) {
            return url;
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.append(query.length() == 0 ? "" : "&")
                    .append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }
}
