/*
 * Opens a connection to the request URL and sets the method and headers. For any method but GET it
 * writes the payload. It then reads the body from the input stream, or from the error stream when
 * the status is 400 or above. The connection is disconnected in finally, whether the call returns
 * or throws.
 */
package io.jalvato.internal.networking;

import io.jalvato.JalvaTo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes one blocking HTTP call for an ABRequest. Connection failures are thrown to the caller.
 */
public class ABHttpClient {

    public ABResponse call(ABRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setRequestMethod(request.getMethod());
            // Uses the token given to JalvaTo.init, so init must run before any call.
            connection.setRequestProperty("Authorization", "Token " + JalvaTo.appToken);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            if (!"GET".equals(request.getMethod())) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(request.getParam().getBytes("UTF-8"));
                out.close();
            }

            int status = connection.getResponseCode();
            // getInputStream throws on error statuses, so those bodies are read from the error
            // stream. A null error stream gives an empty body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new ABResponse(status, read(in));
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies 4096-byte chunks until the end of the stream. The whole buffer is then decoded as
        // UTF-8 at once, so a character split across two chunks stays whole.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
