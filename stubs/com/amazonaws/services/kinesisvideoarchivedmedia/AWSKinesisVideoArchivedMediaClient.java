// Stand-in for AWSKinesisVideoArchivedMediaClient (aws-android-sdk-kinesisvideo-archivedmedia, not
// served by Maven Central): the one call the app makes, GetHLSStreamingSessionURL, as a SigV4-signed
// JSON POST to the endpoint set with setEndpoint (the stream's data endpoint).
package com.amazonaws.services.kinesisvideoarchivedmedia;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.AmazonWebServiceClient;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.services.kinesisvideoarchivedmedia.model.GetHLSStreamingSessionURLRequest;
import com.amazonaws.services.kinesisvideoarchivedmedia.model.GetHLSStreamingSessionURLResult;
import com.amazonaws.util.AwsHostNameUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class AWSKinesisVideoArchivedMediaClient extends AmazonWebServiceClient {
    private final AWSCredentials credentials;

    public AWSKinesisVideoArchivedMediaClient(AWSCredentials credentials) {
        super(new ClientConfiguration());
        this.credentials = credentials;
    }

    public GetHLSStreamingSessionURLResult getHLSStreamingSessionURL(GetHLSStreamingSessionURLRequest request) {
        JsonObject body = request.toJson();
        byte[] content = body.toString().getBytes(StandardCharsets.UTF_8);
        DefaultRequest<GetHLSStreamingSessionURLRequest> signed =
                new DefaultRequest<>(request, "AWSKinesisVideoArchivedMedia");
        signed.setHttpMethod(HttpMethodName.POST);
        signed.setEndpoint(endpoint);
        signed.setResourcePath("/getHLSStreamingSessionURL");
        signed.setContent(new ByteArrayInputStream(content));
        signed.addHeader("Content-Type", "application/json");
        signed.addHeader("Content-Length", String.valueOf(content.length));
        AWS4Signer signer = new AWS4Signer();
        signer.setServiceName("kinesisvideo");
        signer.setRegionName(AwsHostNameUtils.parseRegionName(endpoint.getHost(), "kinesisvideo"));
        signer.sign(signed, credentials);
        try {
            // Makes one attempt only; the SDK's HTTP client retries throttling and server errors
            // under its retry policy.
            HttpURLConnection c = (HttpURLConnection) new URL(endpoint + "/getHLSStreamingSessionURL").openConnection();
            try {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                for (Map.Entry<String, String> h : signed.getHeaders().entrySet()) {
                    if (!h.getKey().equalsIgnoreCase("Content-Length")) c.setRequestProperty(h.getKey(), h.getValue());
                }
                try (OutputStream os = c.getOutputStream()) {
                    os.write(content);
                }
                int code = c.getResponseCode();
                InputStream in = code < 300 ? c.getInputStream() : c.getErrorStream();
                JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                if (code >= 300) {
                    AmazonServiceException e = new AmazonServiceException(reply.has("message") ? reply.get("message").getAsString() : "HTTP " + code);
                    e.setStatusCode(code);
                    e.setErrorCode(reply.has("__type") ? reply.get("__type").getAsString() : null);
                    e.setServiceName("AWSKinesisVideoArchivedMedia");
                    throw e;
                }
                return new GetHLSStreamingSessionURLResult().withHLSStreamingSessionURL(reply.get("HLSStreamingSessionURL").getAsString());
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            throw new com.amazonaws.AmazonClientException("Unable to execute HTTP request: " + e.getMessage(), e);
        }
    }
}
