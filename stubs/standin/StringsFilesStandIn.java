/*
 * Paths map straight to files under root; a missing file gives 404 with no body, and every reply
 * is labelled application/json.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Plain stand-in for the static JSON host the app fetches its version and price files from
 * (aastringsv3.firebaseapp.com, oem-fg-strings.firebaseapp.com): serves the files under a directory
 * on 127.0.0.1 by name. {@link #pointAppHere()} sets the setting "strings.files.url" the app reads.
 */
public class StringsFilesStandIn implements AutoCloseable {
    private final HttpServer http;

    public StringsFilesStandIn(File root) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", ex -> {
            File file = new File(root, ex.getRequestURI().getPath());
            byte[] bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(file.isFile() ? 200 : 404, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.start();
    }

    public void pointAppHere() {
        System.setProperty("strings.files.url", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
