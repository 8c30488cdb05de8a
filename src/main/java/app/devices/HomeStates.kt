package app.devices

import com.google.gson.annotations.SerializedName

/**
 * A wrapper that contains the list of states
 */
data class HomeStates(
   @field:SerializedName("appFlavour") val appFlavour: String = "myairplusPlayStore",
   @field:SerializedName("appVersion") val appVersion: Int = 8530,
   @field:SerializedName("version") val version: Int = 2,
   @field:SerializedName("states") val states: List<HomeState>
)
