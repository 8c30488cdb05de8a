// Stand-in for the archived-media model class (not served by Maven Central): fragment selector type
// and time window.
package com.amazonaws.services.kinesisvideoarchivedmedia.model;

public class HLSFragmentSelector {
    private String fragmentSelectorType;
    private HLSTimestampRange timestampRange;

    public String getFragmentSelectorType() { return fragmentSelectorType; }
    public void setFragmentSelectorType(HLSFragmentSelectorType type) { fragmentSelectorType = type.toString(); }
    public HLSTimestampRange getTimestampRange() { return timestampRange; }
    public void setTimestampRange(HLSTimestampRange timestampRange) { this.timestampRange = timestampRange; }

    @Override
    public String toString() {
        return "{FragmentSelectorType: " + fragmentSelectorType + ", TimestampRange: " + timestampRange + "}";
    }
}
