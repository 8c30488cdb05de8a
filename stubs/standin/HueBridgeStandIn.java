/*
 * Reachable only by unicast on its own loopback port, not on the SSDP multicast group, and it
 * answers every M-SEARCH whatever its search target.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Plain stand-in for a Philips Hue bridge (replaces the bridge on the LAN): answers SSDP M-SEARCH on a
 * UDP port of 127.0.0.1, serves its description.xml and the pairing call POST /api, which hands out a
 * user name only after {@link #pressLinkButton()}. Point the app at it with {@link #pointAppHere()}
 * (system properties hue.ssdp.host and hue.ssdp.port).
 */
public class HueBridgeStandIn implements AutoCloseable {
    public final String serial;
    public volatile boolean linkButtonPressed;
    private final DatagramSocket ssdp;
    private final HttpServer http;

    public HueBridgeStandIn(String serial) throws IOException {
        this.serial = serial;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/description.xml", ex -> reply(ex, "<?xml version=\"1.0\"?><root><device>"
                + "<friendlyName>Hue Bridge</friendlyName><modelName>Philips hue bridge 2015</modelName>"
                + "<modelNumber>BSB002</modelNumber><serialNumber>" + serial + "</serialNumber></device></root>"));
        // Any method or path under /api gets this pairing reply, with the body ignored; once
        // pressed, the button never releases, where a real bridge allows pairing for only about
        // thirty seconds.
        http.createContext("/api", ex -> reply(ex, linkButtonPressed
                ? "[{\"success\":{\"username\":\"standin-user-" + serial + "\"}}]"
                : "[{\"error\":{\"type\":101,\"address\":\"\",\"description\":\"link button not pressed\"}}]"));
        http.start();
        ssdp = new DatagramSocket(0, loopback);
        Thread answer = new Thread(() -> {
            byte[] buf = new byte[1024];
            while (!ssdp.isClosed()) {
                try {
                    DatagramPacket in = new DatagramPacket(buf, buf.length);
                    ssdp.receive(in);
                    if (!new String(in.getData(), 0, in.getLength(), StandardCharsets.US_ASCII).startsWith("M-SEARCH")) continue;
                    byte[] out = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=100\r\nEXT:\r\n"
                            + "LOCATION: http://127.0.0.1:" + http.getAddress().getPort() + "/description.xml\r\n"
                            + "SERVER: Linux/3.14.0 UPnP/1.0 IpBridge/1.50.0\r\nhue-bridgeid: " + serial + "\r\n"
                            + "ST: upnp:rootdevice\r\nUSN: uuid:2f402f80-da50-11e1-9b23-" + serial + "::upnp:rootdevice\r\n\r\n")
                            .getBytes(StandardCharsets.US_ASCII);
                    ssdp.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                } catch (IOException closed) {
                    return;
                }
            }
        });
        answer.setDaemon(true);
        answer.start();
    }

    public void pressLinkButton() {
        linkButtonPressed = true;
    }

    public void pointAppHere() {
        System.setProperty("hue.ssdp.host", "127.0.0.1");
        System.setProperty("hue.ssdp.port", String.valueOf(ssdp.getLocalPort()));
    }

    private static void reply(HttpExchange ex, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        ssdp.close();
        http.stop(0);
    }
}
