/*
 * Performs one blocking HTTP or HTTPS exchange for an HttpRequest and turns the reply into an
 * HttpResponse. sendHttpRequest opens the connection and, for HTTPS, installs a TLS context built
 * around CPTrustManager. It then copies the method, timeouts and headers, writes any body, and
 * reads the status, body and headers. readBody drains whichever stream was chosen into a UTF-8
 * string, and the connection is disconnected on every exit, including exceptions.
 */
package com.reactlibrary.utils;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.reactlibrary.fingerprint.CPTrustManager;
import com.reactlibrary.fingerprint.ConfigurationConsts;
import com.reactlibrary.models.HttpRequest;
import com.reactlibrary.models.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONException;

public class HttpUtil {

    private HttpUtil() {
    }

    /**
     * Sends the request; an HTTPS server is judged by CPTrustManager: the pinning rules, the OS
     * trust store and the certificates that the user trusted.
     */
    public static HttpResponse sendHttpRequest(HttpRequest request)
            throws IOException, JSONException, KeyManagementException, NoSuchAlgorithmException {
        URL url = new URL(request.endpoint);
        // openConnection does not connect yet, so the socket factory set below still governs the
        // handshake.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection instanceof HttpsURLConnection) {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key managers and a null random source leave those parts to the provider's
                // defaults; only the trust decision is replaced, and the host is passed so
                // CPTrustManager can judge the server against that name.
                sslContext.init(null, new TrustManager[]{new CPTrustManager(url.getHost())}, null);
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
            }
            connection.setRequestMethod(request.method);
            connection.setConnectTimeout(request.timeout);
            connection.setReadTimeout(request.timeout);
            // Headers are copied in the JSON object's key order; setRequestProperty replaces any
            // earlier value under the same name.
            Iterator<String> names = request.headers.keys();
            while (names.hasNext()) {
                String name = names.next();
                connection.setRequestProperty(name, request.headers.getString(name));
            }
            if (request.body != null) {
                // Output must be enabled before getOutputStream is called; the try-with-resources
                // closes the stream, finishing the body before the response is read.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body.getBytes(StandardCharsets.UTF_8));
                }
            }

            HttpResponse response = new HttpResponse();
            // getResponseCode sends the request if it has not gone yet and waits for the status
            // line.
            response.statusCode = connection.getResponseCode();
            response.statusText = connection.getResponseMessage();
            // For a status of 400 or more, getInputStream throws, so the error stream is read
            // instead; for example, a 404 yields the server's error page as bodyString, while a
            // 200 reads the normal stream.
            response.bodyString = readBody(response.statusCode >= 400
                    ? connection.getErrorStream() : connection.getInputStream());
            response.headers = Arguments.createMap();
            // Several values under one name are joined with ", "; for example, two Set-Cookie
            // values a=1 and b=2 become "a=1, b=2".
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // the status line is listed under a null name
                if (header.getKey() != null) {
                    response.headers.putString(header.getKey(), TextUtils.join(", ", header.getValue()));
                }
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private static String readBody(InputStream in) throws IOException {
        // getErrorStream gives null when the server sent no error body, which yields an empty body
        // string here rather than an exception.
        if (in == null) {
            return "";
        }
        try (InputStream body = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[ConfigurationConsts.DEFAULT_BUFFER_SIZE];
            // Reads chunk by chunk until read returns -1 at the end of the stream; the buffer size
            // affects only how many reads this takes.
            for (int read; (read = body.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            // The bytes are decoded as UTF-8 whatever charset the response declares.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
