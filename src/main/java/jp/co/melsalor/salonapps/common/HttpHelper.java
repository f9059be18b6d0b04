package jp.co.melsalor.salonapps.common;

import android.util.Log;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Blocking HTTP(S) access for the salon API. Every failure (no connection, error status, timeout)
 * gives null, which callers treat as a network error.
 */
public class HttpHelper {

    private static final String TAG = "HttpHelper";

    private static final String CHARSET = "UTF-8";

    /**
     * In milliseconds. It is applied separately to connecting and to reading, so one call can
     * block longer than 30 s in total.
     */
    private static final int TIMEOUT = 30000;

    /**
     * GET (the query is already in the URL)
     */
    public static String getData(String url) {
        // With null params no method is set, so the connection stays GET and no body is sent.
        return getData(url, null);
    }

    /**
     * POST the pairs as a UTF-8 form. A pair with a null value is sent as its name alone.
     */
    public static String getData(String url, List<NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (params != null) {
                StringBuilder form = new StringBuilder();
                for (NameValuePair pair : params) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    // Names and values are each URL-encoded in UTF-8, so "&" and "=" inside them
                    // stay literal. For example, the value a&b is sent as a%26b.
                    form.append(URLEncoder.encode(pair.getName(), CHARSET));
                    if (pair.getValue() != null) {
                        form.append('=').append(URLEncoder.encode(pair.getValue(), CHARSET));
                    }
                }
                // The method and doOutput must be set before getOutputStream, which starts the
                // request.
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=" + CHARSET);
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes(CHARSET));
                out.close();
            }
            // For status 400 and above this throws, and the catch turns it into null.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                body.write(buffer, 0, length);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the server declares.
            return body.toString(CHARSET);
        } catch (Exception e) {
            Log.e(TAG, "getData failed: " + url, e);
            return null;
        } finally {
            // Runs on both success and failure, so the connection is released even when null is
            // returned.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
