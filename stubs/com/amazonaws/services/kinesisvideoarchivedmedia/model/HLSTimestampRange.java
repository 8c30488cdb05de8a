// Stand-in for the archived-media model class (not served by Maven Central): the HLS time window.
package com.amazonaws.services.kinesisvideoarchivedmedia.model;

import java.util.Date;

public class HLSTimestampRange {
    private Date startTimestamp;
    private Date endTimestamp;

    public Date getStartTimestamp() { return startTimestamp; }
    public void setStartTimestamp(Date startTimestamp) { this.startTimestamp = startTimestamp; }
    public Date getEndTimestamp() { return endTimestamp; }
    public void setEndTimestamp(Date endTimestamp) { this.endTimestamp = endTimestamp; }

    @Override
    public String toString() {
        return "{StartTimestamp: " + startTimestamp + ", EndTimestamp: " + endTimestamp + "}";
    }
}
