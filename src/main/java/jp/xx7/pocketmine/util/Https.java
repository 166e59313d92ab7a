/*
 * Sends a form-encoded POST and turns any reply other than 200 into an IOException; callers get no
 * response body back.
 */
package jp.xx7.pocketmine.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public final class Https {

    /**
     * Posts the params form-encoded to url.
     *
     * @throws IOException when the connection fails or the server answers with an error
     */
    public static void post(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        // Example: {a=1, b=x y} gives "a=1&b=x+y", because URLEncoder turns a space into '+';
        // pairs follow the map's iteration order, and an empty map gives an empty body.
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        byte[] bytes = body.toString().getBytes("UTF-8");

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // The Content-Length is sent up front, so exactly bytes.length bytes must be written,
            // no more and no less.
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            int status = conn.getResponseCode();
            // Only 200 counts as success; 201 or 204 also throw.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            // Runs on success and on the thrown error alike, so the connection is always released.
            conn.disconnect();
        }
    }
}
