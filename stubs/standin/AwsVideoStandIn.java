// Stand-in for the AWS Kinesis Video archived-media endpoint (a server that can't be reached from
// tests): a plain local HTTP server on 127.0.0.1 that answers POST /getClip with the clip held for
// the stream named in the JSON body, and 403 to a request without a SigV4 Authorization header
// and session token.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AwsVideoStandIn implements AutoCloseable {
    private static final Pattern STREAM = Pattern.compile("\"StreamName\"\\s*:\\s*\"([^\"]*)\"");
    private final HttpServer server;
    private final Map<String, byte[]> clips = new ConcurrentHashMap<>();

    public AwsVideoStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/getClip", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = exchange.getRequestHeaders().getFirst("x-amz-security-token");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = STREAM.matcher(body);
            byte[] clip = m.find() ? clips.get(m.group(1)) : null;
            int code = auth == null || !auth.startsWith("AWS4-HMAC-SHA256 Credential=") || token == null ? 403
                    : clip == null ? 404 : 200;
            byte[] out = code == 200 ? clip : ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    /** Base URL to use as the data endpoint. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void putClip(String streamName, byte[] mp4) {
        clips.put(streamName, mp4);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
