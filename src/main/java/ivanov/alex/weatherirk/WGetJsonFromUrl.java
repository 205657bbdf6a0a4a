/*
 * Runs one GET on a background thread and collects the response text line by line. It then hands
 * that text, with the status code, to the activity given at construction. This task and
 * ReklamaBannerLoad both build their URLs through serverUrl, so one system property points every
 * request at another host.
 */
package ivanov.alex.weatherirk;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the station's JSON payload in the background and hands it to
 * MainActivity.parseJsonResponse on the main thread. A failed request is logged and leaves the
 * screen as it is.
 */
public class WGetJsonFromUrl extends AsyncTask<String, Void, String> {

    private final MainActivity activity;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs these two in order, so
     * the main thread sees the stored code.
     */
    private int responseCode;

    public WGetJsonFromUrl(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The setting weatherirk.server (a system property such as http://127.0.0.1:8080), when set,
     * replaces the scheme and host of the url; path and query stay.
     */
    static String serverUrl(String url) {
        String server = System.getProperty("weatherirk.server");
        return server == null ? url : server + url.replaceFirst("^[a-zA-Z]+://[^/]*", "");
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(urls[0])).openConnection();
            try {
                responseCode = connection.getResponseCode();
                // For a 4xx or 5xx status getInputStream throws, so such replies end in the catch
                // block and are never parsed.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder body = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line endings, so each line gets a newline back.
                    body.append(line).append('\n');
                }
                return body.toString();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.e("WGetJsonFromUrl", "request failed: " + urls[0], e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String body) {
        if (body != null) {
            activity.parseJsonResponse(body, responseCode);
        }
    }
}
