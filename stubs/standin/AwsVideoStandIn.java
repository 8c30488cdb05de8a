// Stand-in for AWS Kinesis Video Streams and its archived-media API (servers that tests can't
// reach): a plain local HTTP server on 127.0.0.1 holding clips per stream. It answers
//   POST /getDataEndpoint            -> {"DataEndpoint": this server}
//   POST /getHLSStreamingSessionURL  -> {"HLSStreamingSessionURL": this server's /hls/<stream>.m3u8}
//   POST /getClip                    -> the clip held for the stream named in the JSON body
//   PUT  /<bucket>/<key>             -> S3 PutObject (path style): keeps the object in `objects`,
//                                       answers its MD5 as the ETag
// and refuses (403 AccessDeniedException) a request without a session token or whose SigV4
// signature, worked out again with the AWS SDK's AWS4Signer over the headers it names, is not the
// accepted key pair's.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.net.URI;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AwsVideoStandIn implements AutoCloseable {
    private static final Pattern STREAM = Pattern.compile("\"StreamName\"\\s*:\\s*\"([^\"]*)\"");
    private final HttpServer server;
    private final String accessKeyId;
    private final String secretKey;
    private final Map<String, byte[]> clips = new ConcurrentHashMap<>();
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    public AwsVideoStandIn(String accessKeyId, String secretKey) throws IOException {
        this.accessKeyId = accessKeyId;
        this.secretKey = secretKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Base URL: the service endpoint and the data endpoint it hands out. */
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

    private void handle(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = ex.getRequestHeaders().getFirst("x-amz-security-token");
        byte[] raw = ex.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        Matcher m = STREAM.matcher(body);
        String stream = m.find() ? m.group(1) : null;
        String path = ex.getRequestURI().getPath();
        // Unlike AWS, a session token is always required, so long-term keys alone are refused. The
        // x-amz-date value is never checked against the clock, so an old signed request still
        // passes.
        if (auth == null || !auth.startsWith("AWS4-HMAC-SHA256 Credential=" + accessKeyId + "/") || token == null
                || !auth.split("Signature=")[1].trim().equals(signature(ex, auth, raw))) {
            // S3 would answer a bad signature with 403 SignatureDoesNotMatch in XML. This stub
            // gives the same JSON error to PUTs as to the video calls.
            reply(ex, 403, "{\"__type\":\"AccessDeniedException\",\"message\":\"not signed by an accepted key\"}");
        } else if (ex.getRequestMethod().equals("PUT")) {
            byte[] data = "STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(ex.getRequestHeaders().getFirst("x-amz-content-sha256")) ? unchunk(raw) : raw;
            objects.put(path.substring(1), data);
            try {
                ex.getResponseHeaders().add("ETag", String.format("\"%032x\"", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(data))));
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            ex.sendResponseHeaders(200, -1);
            ex.close();
        } else if (path.equals("/getDataEndpoint")) {
            reply(ex, 200, "{\"DataEndpoint\":\"" + baseUrl() + "\"}");
        } else if (path.equals("/getHLSStreamingSessionURL") && clips.containsKey(stream)) {
            // Nothing serves the URL handed out here. A player's plain GET to it carries no SigV4
            // header and gets the 403 above, unlike a real HLS session URL, which needs no
            // signing.
            reply(ex, 200, "{\"HLSStreamingSessionURL\":\"" + baseUrl() + "/hls/" + stream + ".m3u8\"}");
        } else if (path.equals("/getClip") && clips.containsKey(stream)) {
            byte[] clip = clips.get(stream);
            ex.getResponseHeaders().add("Content-Type", "video/mp4");
            ex.sendResponseHeaders(200, clip.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(clip);
            }
        } else {
            reply(ex, 404, "{\"__type\":\"ResourceNotFoundException\",\"message\":\"no such stream\"}");
        }
    }

    /** The signature the accepted key pair gives this request: AWS4Signer over the headers auth names. */
    private String signature(HttpExchange ex, String auth, byte[] body) throws IOException {
        String[] scope = auth.split("Credential=")[1].split(",")[0].split("/"); // key/day/region/service/aws4_request
        String signedHeaders = auth.split("SignedHeaders=")[1].split(",")[0];
        com.amazonaws.DefaultRequest<Void> request = new com.amazonaws.DefaultRequest<>(scope[3]);
        request.setHttpMethod(com.amazonaws.http.HttpMethodName.valueOf(ex.getRequestMethod()));
        request.setEndpoint(URI.create("http://" + ex.getRequestHeaders().getFirst("Host")));
        request.setResourcePath(ex.getRequestURI().getRawPath());
        for (String h : signedHeaders.split(";")) request.addHeader(h, ex.getRequestHeaders().getFirst(h));
        String payloadHash = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
        try {
            if (payloadHash == null) payloadHash = com.amazonaws.util.BinaryUtils.toHex(MessageDigest.getInstance("SHA-256").digest(body));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        String amzDate = ex.getRequestHeaders().getFirst("x-amz-date");
        byte[] signature = new com.amazonaws.auth.AWS4Signer(!"s3".equals(scope[3])) {
            byte[] sign(String day, String hash) {
                setRegionName(scope[2]);
                setServiceName(scope[3]);
                return computeSignature(request, day, amzDate, ALGORITHM, hash,
                        new com.amazonaws.auth.BasicAWSCredentials(accessKeyId, secretKey)).getSignature();
            }
        }.sign(scope[1], payloadHash);
        return com.amazonaws.util.BinaryUtils.toHex(signature);
    }

    /** The data of an aws-chunked body: chunks of "hex-size;chunk-signature=...\r\n" + data + "\r\n". */
    private static byte[] unchunk(byte[] in) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int i = 0;
        while (i < in.length) {
            int eol = new String(in, i, in.length - i, StandardCharsets.ISO_8859_1).indexOf("\r\n");
            int size = Integer.parseInt(new String(in, i, eol, StandardCharsets.ISO_8859_1).split(";")[0], 16);
            if (size == 0) break;
            out.write(in, i + eol + 2, size);
            i += eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
