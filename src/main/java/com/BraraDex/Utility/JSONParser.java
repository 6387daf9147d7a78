/*
 * Sends one form-encoded POST and returns the answer body as text. The steps run in a fixed order:
 * each pair is URL-encoded as UTF-8 and joined with '&', the body is written, and the status is
 * checked before anything is read. An exception or any status other than 200 gives null, so
 * callers must test the result before parsing it.
 */
package com.BraraDex.Utility;

import android.util.Log;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class JSONParser {

    /** Posts the pairs form-encoded to url and returns the answer's body, or null when the request fails. */
    public static String getJSONFromUrlByPost(String url, List<NameValuePair> pairs) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (NameValuePair pair : pairs) {
                if (form.length() > 0) form.append('&');
                // A pair whose value is null goes out as "key=" with nothing after the equals
                // sign.
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // Redirects and errors such as 404 stop here, so a body is read only for 200.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            Log.e("JSONParser", e.toString());
            return null;
        } finally {
            // Runs on every path, after success, after an exception and after the early return
            // above.
            if (connection != null) connection.disconnect();
        }
    }
}
