/*
 * Test fixture: the constructor builds a TLS context from the bundled PKCS12 store, binds an HTTPS
 * server to the loopback address and starts it. url() gives the address to fetch, and close()
 * stops the server at once. keyStore() is public so that tests can take the server's certificate
 * straight from the store without any network.
 */
package com.reactlibrary;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * An HTTPS server on this machine whose self-signed certificate for localhost (localhost.p12) is
 * in no OS trust store. It answers every request with BODY as text/plain.
 */
public class LocalHttpsServer implements AutoCloseable {
    public static final String BODY = "hello over a pinned connection";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;

    public LocalHttpsServer() throws Exception {
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The same password opens the store and its private key.
        keyManagers.init(keyStore(), PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Only key managers are given, so the server presents its own certificate and leaves trust
        // settings at their defaults.
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        // Port 0 lets the system choose a free port, which url() reads back, and a backlog of 0
        // takes the system default.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", exchange -> {
            byte[] body = BODY.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            // Declaring the exact length makes the reply go out with a fixed Content-Length
            // instead of chunked.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public static KeyStore keyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = LocalHttpsServer.class.getResourceAsStream("/localhost.p12")) {
            keyStore.load(in, PASSWORD);
        }
        return keyStore;
    }

    public String url() {
        // The name localhost is used rather than the loopback address, so the host the client
        // checks matches the certificate made for localhost.
        return "https://localhost:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }
}
