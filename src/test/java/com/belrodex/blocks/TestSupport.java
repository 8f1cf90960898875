/*
 * Starts the server once per JVM and records each requested path in REQUESTS, which tests read
 * from their own thread. waitFor gives background downloads time to finish while running what they
 * post to the main looper.
 */
package com.belrodex.blocks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The content server of the README on this machine's port 8000: it serves stubs/content, and under
 * /made/ the files that a test writes. The https hosts that the skins screen names are routed to it.
 */
final class TestSupport {

    static final File MADE = new File("target/made-content");
    /**
     * The server thread adds to this list while tests read it, hence a copy-on-write list. It is
     * never cleared, so it holds paths from every earlier test, and checks should use paths that
     * only one test asks for.
     */
    static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    private static boolean serving;

    static synchronized void serveContent() throws IOException {
        // A second server on port 8000 would fail to bind, and the URL handler factory may be set
        // only once per JVM.
        if (serving) return;
        MADE.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8000), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            REQUESTS.add(path);
            // substring(6) strips "/made/", so "/made/flat.zip" reads MADE/flat.zip.
            // "/packs/gone.mcpack" reads stubs/content/packs/gone.mcpack, which is missing and
            // answers 404.
            File file = path.startsWith("/made/") ? new File(MADE, path.substring(6)) : new File("stubs/content", path);
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                // A length of -1 tells the server there is no body.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        // Returning null for other protocols leaves their built-in handlers. An https URL keeps
        // its path and query but goes over http to localhost:8000.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return new URL("http", "localhost", 8000, url.getFile()).openConnection();
            }
        });
        serving = true;
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 200 rounds of 25 ms, about five seconds, before the final assertion fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
