// Stand-in for the archived-media model class (not served by Maven Central).
package com.amazonaws.services.kinesisvideoarchivedmedia.model;

public class GetHLSStreamingSessionURLResult {
    private String hlsStreamingSessionURL;

    public String getHLSStreamingSessionURL() { return hlsStreamingSessionURL; }

    public GetHLSStreamingSessionURLResult withHLSStreamingSessionURL(String url) {
        hlsStreamingSessionURL = url;
        return this;
    }
}
