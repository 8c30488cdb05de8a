package app.cloud.modle.bean

import com.google.gson.annotations.SerializedName

/** JSON body of the Kinesis Video getClip call for the event's stream and window. */
class PlaybackRequestBody {
    @SerializedName("StreamName")
    var streamName: String? = null

    @SerializedName("ClipFragmentSelector")
    var fragmentSelector: FragmentSelector? = null

    override fun toString() = "PlaybackRequestBody(streamName=$streamName, fragmentSelector=$fragmentSelector)"
}
