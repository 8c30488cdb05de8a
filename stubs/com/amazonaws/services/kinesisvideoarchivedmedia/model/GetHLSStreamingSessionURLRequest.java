// Stand-in for the archived-media model class (not served by Maven Central): the request fields the
// app sets, written as the service's JSON body.
package com.amazonaws.services.kinesisvideoarchivedmedia.model;

import com.amazonaws.AmazonWebServiceRequest;
import com.google.gson.JsonObject;

/**
 * Holds four of the request's fields; the SDK's class also carries StreamARN, ContainerFormat,
 * DisplayFragmentTimestamp, Expires and MaxMediaPlaylistFragmentResults, with getters and
 * with-methods.
 */
public class GetHLSStreamingSessionURLRequest extends AmazonWebServiceRequest {
    private String streamName;
    private String playbackMode;
    private HLSFragmentSelector hlsFragmentSelector;
    private String discontinuityMode;

    public String getStreamName() { return streamName; }
    public void setStreamName(String streamName) { this.streamName = streamName; }
    public void setPlaybackMode(String playbackMode) { this.playbackMode = playbackMode; }
    public void setHLSFragmentSelector(HLSFragmentSelector selector) { hlsFragmentSelector = selector; }
    public void setDiscontinuityMode(DiscontinuityMode mode) { discontinuityMode = mode.toString(); }

    /** The JSON body of the call; timestamps in epoch seconds. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("StreamName", streamName);
        if (playbackMode != null) json.addProperty("PlaybackMode", playbackMode);
        if (discontinuityMode != null) json.addProperty("DiscontinuityMode", discontinuityMode);
        if (hlsFragmentSelector != null) {
            JsonObject selector = new JsonObject();
            selector.addProperty("FragmentSelectorType", hlsFragmentSelector.getFragmentSelectorType());
            HLSTimestampRange range = hlsFragmentSelector.getTimestampRange();
            if (range != null) {
                JsonObject r = new JsonObject();
                if (range.getStartTimestamp() != null) r.addProperty("StartTimestamp", range.getStartTimestamp().getTime() / 1000.0);
                if (range.getEndTimestamp() != null) r.addProperty("EndTimestamp", range.getEndTimestamp().getTime() / 1000.0);
                selector.add("TimestampRange", r);
            }
            json.add("HLSFragmentSelector", selector);
        }
        return json;
    }
}
