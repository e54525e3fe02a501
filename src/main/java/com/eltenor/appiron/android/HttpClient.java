/*
 * Sends one UTF-8 text body per call by HTTP POST to a fixed URL and returns the reply as UTF-8
 * text. The factory parses the URL once, and each post opens a new connection. Each post then
 * applies the optional trust managers on HTTPS links, sets the timeouts, writes the body, requires
 * status 200, reads the answer to its end and disconnects in a finally block.
 */
package com.eltenor.appiron.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

// The connection to the inspect server that AppIronClient hands to its native library, which posts through it.
public class HttpClient {

    private final URL url;
    private final int connectTimeout;
    private final int readTimeout;
    private final TrustManager[] trustManagers;

    private HttpClient(URL url, int connectTimeout, int readTimeout, TrustManager[] trustManagers) {
        this.url = url;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.trustManagers = trustManagers;
    }

    /**
     * new URL throws MalformedURLException, which is an IOException, so a bad address fails here
     * rather than at post.
     */
    public static HttpClient createHttpClient(String url, int connectTimeout, int readTimeout, TrustManager[] trustManagers)
            throws IOException {
        return new HttpClient(new URL(url), connectTimeout, readTimeout, trustManagers);
    }

    // Posts the body and returns the server's answer; called from the native library.
    public String post(String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // With null trust managers, or a plain HTTP URL, the platform's default TLS setup is
            // kept.
            if (trustManagers != null && connection instanceof HttpsURLConnection) {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // A new TLS context on every call, with default key managers and the default
                // random source.
                sslContext.init(null, trustManagers, null);
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
            }
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod("POST");
            // Must be set before getOutputStream, which opens the request body.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 throws with the code in the message, and the error body is
            // not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[1024];
                // Reads in 1 KB chunks until read reports the end with -1.
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buffer.write(chunk, 0, n);
                }
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (GeneralSecurityException e) {
            // TLS setup failures are rethrown as IOException, so callers handle a single exception
            // type.
            throw new IOException(e);
        } finally {
            // Runs on every exit path, errors included, and releases the connection.
            connection.disconnect();
        }
    }
}
