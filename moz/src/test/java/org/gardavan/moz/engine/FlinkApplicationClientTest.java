/*
 * Checks that a FlinkApplicationClient whose first open fails, because nothing listens on its
 * address, can be opened again once a server appears. The JDK HttpServer answers the job list with
 * one job and any deeper job path with an empty vertex list, so the tracker list must be empty.
 */
package org.gardavan.moz.engine;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.gardavan.moz.exception.MozRuntimeException;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class FlinkApplicationClientTest {
    @Test
    void openThatFailedToBindBindsWhenCalledAgain() throws Exception {
        int port;
        // Reserves a free loopback port and closes it again, so nothing is listening there when
        // open is first called.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        FlinkApplicationClient client = new FlinkApplicationClient("127.0.0.1:" + port);
        // The first open must fail with MozRuntimeException.
        assertThrows(MozRuntimeException.class, client::open);

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/jobs", exchange -> {
            // /v1/jobs returns one job, j1; any deeper path under it, such as that job's detail,
            // returns no vertices.
            byte[] body = (exchange.getRequestURI().getPath().equals("/v1/jobs") ? "{\"jobs\":[{\"id\":\"j1\"}]}"
                    : "{\"vertices\":[]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            client.open();
            assertTrue(client.getVerticleTrackers().isEmpty());
        } finally {
            // Closed in finally so the server is stopped even when an assertion fails.
            client.close();
            server.stop(0);
        }
    }
}
