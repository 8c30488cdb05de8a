/*
 * HTTP replies come straight from files under root with the query dropped, so keys or coordinates
 * that the public weather services require change nothing, and every file is sent as
 * application/json.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Plain stand-in for the weather servers (replaces www.bom.gov.au over HTTP, ftp.bom.gov.au over
 * FTP and api.openweathermap.org): serves the files under a directory on 127.0.0.1, the HTTP path
 * (query ignored) or the FTP path naming the file. {@link #pointAppHere()} sets the system
 * properties bom.url, bom.ftp.url and openweather.url the app reads.
 */
public class WeatherServersStandIn implements AutoCloseable {
    private final File root;
    private final HttpServer http;
    private final ServerSocket ftp;

    public WeatherServersStandIn(File root) throws IOException {
        this.root = root;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", ex -> {
            File file = new File(root, ex.getRequestURI().getPath());
            byte[] bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(file.isFile() ? 200 : 404, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
        });
        http.start();
        ftp = new ServerSocket(0, 50, loopback);
        Thread accept = new Thread(() -> {
            while (!ftp.isClosed()) {
                try {
                    Socket control = ftp.accept();
                    new Thread(() -> ftpSession(control)).start();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public void pointAppHere() {
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        System.setProperty("bom.url", base + "/fwo/");
        System.setProperty("openweather.url", base + "/data/2.5/");
        System.setProperty("bom.ftp.url", "ftp://127.0.0.1:" + ftp.getLocalPort() + "/anon/gen/fwo/");
    }

    private void ftpSession(Socket control) {
        try (Socket c = control;
             BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.US_ASCII));
             PrintWriter out = new PrintWriter(c.getOutputStream(), true)) {
            String cwd = "";
            ServerSocket data = null;
            out.print("220 stand-in ready\r\n");
            out.flush();
            for (String line; (line = in.readLine()) != null; ) {
                String cmd = line.split(" ", 2)[0].toUpperCase();
                String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
                String reply;
                switch (cmd) {
                    case "USER": reply = "331 password please"; break;
                    case "PASS": reply = "230 logged in"; break;
                    case "CWD":
                        String to = arg.startsWith("/") ? arg : cwd + "/" + arg;
                        if (!new File(root, to).isDirectory()) { reply = "550 no such directory"; break; }
                        cwd = to;
                        reply = "250 ok";
                        break;
                    case "EPSV":
                    case "PASV":
                        if (arg.equals("ALL")) { reply = "200 ok"; break; }
                        data = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
                        int p = data.getLocalPort();
                        reply = cmd.equals("EPSV") ? "229 Entering Extended Passive Mode (|||" + p + "|)"
                                : "227 Entering Passive Mode (127,0,0,1," + (p >> 8) + "," + (p & 255) + ")";
                        break;
                    case "SIZE":
                    case "RETR":
                        File file = new File(root, cwd + "/" + arg);
                        if (!file.isFile()) { reply = "550 not found"; break; }
                        if (cmd.equals("SIZE")) { reply = "213 " + file.length(); break; }
                        out.print("150 sending\r\n");
                        out.flush();
                        try (Socket d = data.accept()) {
                            d.getOutputStream().write(Files.readAllBytes(file.toPath()));
                        }
                        data.close();
                        reply = "226 done";
                        break;
                    case "QUIT": out.print("221 bye\r\n"); out.flush(); return;
                    // Commands not handled here, such as LIST, TYPE or PORT, get 200 ok with no
                    // effect, so no listing or active-mode transfer ever happens; an FTP server
                    // answers unknown commands with an error.
                    default: reply = "200 ok";
                }
                out.print(reply + "\r\n");
                out.flush();
            }
        } catch (IOException ignored) {
            // the client hung up
        }
    }

    @Override
    public void close() throws IOException {
        http.stop(0);
        ftp.close();
    }
}
