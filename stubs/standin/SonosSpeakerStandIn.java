/*
 * Reachable only by unicast on a loopback port, not on the SSDP multicast group, and every
 * M-SEARCH gets the AVTransport search target in reply, whatever was asked.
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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain stand-in for a Sonos speaker (replaces a real speaker on the LAN): answers SSDP M-SEARCH on a
 * UDP port of 127.0.0.1, serves its device description, the AVTransport and RenderingControl SOAP
 * actions and album art on one HTTP port. Point the app at it with the system properties
 * sonos.ssdp.host, sonos.ssdp.port and sonos.port (see {@link #pointAppHere()}).
 */
public class SonosSpeakerStandIn implements AutoCloseable {
    public final List<String> actions = new CopyOnWriteArrayList<>();
    public volatile String state = "STOPPED";
    public volatile int volume = 20;
    public volatile int track = 1;
    private final DatagramSocket ssdp;
    private final HttpServer http;

    public SonosSpeakerStandIn(String roomName) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/xml/device_description.xml", ex -> reply(ex, "<?xml version=\"1.0\"?><root><device>"
                + "<friendlyName>127.0.0.1 - Sonos One</friendlyName><modelNumber>S18</modelNumber><modelName>Sonos One</modelName>"
                + "<displayName>One</displayName><roomName>" + roomName + "</roomName><UDN>uuid:RINCON_STANDIN01400</UDN></device></root>"));
        // Any path under /MediaRenderer is accepted, and the service is picked from the SOAPAction
        // header alone, not from the control URL that a real speaker routes on.
        http.createContext("/MediaRenderer", this::soap);
        http.createContext("/getaa", ex -> {
            // The album art bytes are the same whatever the query asks for.
            actions.add("getaa");
            byte[] png = java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(png); }
        });
        http.start();
        ssdp = new DatagramSocket(0, loopback);
        Thread answer = new Thread(() -> {
            byte[] buf = new byte[1024];
            while (!ssdp.isClosed()) {
                try {
                    DatagramPacket in = new DatagramPacket(buf, buf.length);
                    ssdp.receive(in);
                    if (!new String(in.getData(), 0, in.getLength(), StandardCharsets.US_ASCII).startsWith("M-SEARCH")) continue;
                    byte[] out = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age = 1800\r\nEXT:\r\n"
                            + "LOCATION: http://127.0.0.1:" + httpPort() + "/xml/device_description.xml\r\n"
                            + "SERVER: Linux UPnP/1.0 Sonos/70.3-88200 (ZPS18)\r\nST: urn:schemas-upnp-org:service:AVTransport:1\r\n"
                            + "USN: uuid:RINCON_STANDIN01400::urn:schemas-upnp-org:service:AVTransport:1\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
                    ssdp.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                } catch (IOException closed) {
                    return;
                }
            }
        });
        answer.setDaemon(true);
        answer.start();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public void pointAppHere() {
        System.setProperty("sonos.ssdp.host", "127.0.0.1");
        System.setProperty("sonos.ssdp.port", String.valueOf(ssdp.getLocalPort()));
        System.setProperty("sonos.port", String.valueOf(httpPort()));
    }

    private void soap(HttpExchange ex) throws IOException {
        String action = ex.getRequestHeaders().getFirst("SOAPAction").replace("\"", "");
        String service = action.contains("RenderingControl") ? "RenderingControl" : "AVTransport";
        action = action.substring(action.indexOf('#') + 1);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        actions.add(action);
        String out = "";
        switch (action) {
            case "Play": state = "PLAYING"; break;
            case "Pause": state = "PAUSED_PLAYBACK"; break;
            case "Stop": state = "STOPPED"; break;
            case "Next": track++; break;
            case "Previous": track = Math.max(1, track - 1); break;
            case "SetVolume":
                Matcher m = Pattern.compile("DesiredVolume>(\\d+)<").matcher(body);
                if (m.find()) volume = Integer.parseInt(m.group(1));
                break;
            case "GetVolume": out = "<CurrentVolume>" + volume + "</CurrentVolume>"; break;
            case "GetTransportInfo":
                out = "<CurrentTransportState>" + state + "</CurrentTransportState><CurrentTransportStatus>OK</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>";
                break;
            case "GetPositionInfo":
                String didl = "<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" "
                        + "xmlns:r=\"urn:schemas-rinconnetworks-com:metadata-1-0/\" xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\">"
                        + "<item id=\"-1\" parentID=\"-1\" restricted=\"true\"><dc:title>Track " + track + "</dc:title>"
                        + "<upnp:class>object.item.audioItem.musicTrack</upnp:class><dc:creator>Stand-in Band</dc:creator>"
                        + "<upnp:albumArtURI>/getaa?s=1&amp;u=track" + track + "</upnp:albumArtURI></item></DIDL-Lite>";
                // Apart from the track, the position values are fixed: duration, RelTime and the
                // counts never change as playback goes on.
                out = "<Track>" + track + "</Track><TrackDuration>0:03:30</TrackDuration><TrackMetaData>"
                        + didl.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                        + "</TrackMetaData><TrackURI>x-file-cifs://track" + track + ".mp3</TrackURI><RelTime>0:01:00</RelTime>"
                        + "<AbsTime>NOT_IMPLEMENTED</AbsTime><RelCount>2147483647</RelCount><AbsCount>2147483647</AbsCount>";
                break;
            // Unknown actions get an empty success response, where a UPnP device answers with a
            // SOAP fault.
            default:
        }
        reply(ex, "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + "<u:" + action + "Response xmlns:u=\"urn:schemas-upnp-org:service:" + service + ":1\">" + out
                + "</u:" + action + "Response></s:Body></s:Envelope>");
    }

    private static void reply(HttpExchange ex, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/xml; charset=\"utf-8\"");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    @Override
    public void close() {
        ssdp.close();
        http.stop(0);
    }
}
