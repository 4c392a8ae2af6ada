/*
 * Starts a local HTTP server on a port the system picks, loads a URL containing spaces through
 * ImageLoader.loadGraphic, and checks two things: the returned bytes equal the body the server
 * sent, and the raw path and query the server received show how the client escaped them. The
 * handler stores what it saw in an AtomicReference, which the test thread reads after the call
 * returns.
 */
package com.dranetor.reports.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.reports.common.value.ByteArrayValue;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class ImageLoaderTest
{
    @Test
    void fetchesOverHttpWithPathAndQueryEscaped() throws Exception
    {
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        AtomicReference<String> requested = new AtomicReference<>();
        // Port 0 asks the system for any free port; the real port is read back through getAddress
        // when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The raw path and raw query are recorded, so the assertion sees the escaped form the
            // client sent rather than a decoded one.
            requested.set(exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery());
            // The body length is declared before writing, and the handler writes exactly that many
            // bytes.
            exchange.sendResponseHeaders(200, picture.length);
            try (OutputStream body = exchange.getResponseBody())
            {
                body.write(picture);
            }
        });
        server.start();
        try
        {
            String url = "http://localhost:" + server.getAddress().getPort() + "/pics/my logo.png?size=big one&v=2";
            ByteArrayValue bytes = ImageLoader.loadGraphic(url, null);

            assertArrayEquals(picture, bytes.getBytes());
            // A space must become %20 in the path but a plus sign in the query, while the & and =
            // separators stay as they are.
            assertEquals("/pics/my%20logo.png?size=big+one&v=2", requested.get());
        }
        finally
        {
            // Stopping with delay 0 inside finally shuts the server even when an assertion above
            // fails.
            server.stop(0);
        }
    }
}
