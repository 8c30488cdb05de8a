package app.cloud.modle.bean

import com.amazonaws.services.kinesisvideoarchivedmedia.model.HLSFragmentSelectorType
import com.google.gson.annotations.SerializedName

/** Which timestamps select the clip's fragments, and the window. */
class FragmentSelector {
    @SerializedName("FragmentSelectorType")
    var fragmentSelectorType: HLSFragmentSelectorType? = null

    @SerializedName("TimestampRange")
    var timeRange: TimeRange? = null

    override fun toString() = "FragmentSelector(fragmentSelectorType=$fragmentSelectorType, timeRange=$timeRange)"
}
