// Stand-in for the archived-media model enum (not served by Maven Central).
package com.amazonaws.services.kinesisvideoarchivedmedia.model;

public enum HLSFragmentSelectorType {
    SERVER_TIMESTAMP, PRODUCER_TIMESTAMP
}
