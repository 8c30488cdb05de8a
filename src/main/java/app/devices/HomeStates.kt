package app.devices

import b7.c_2

/**
 * A wrapper that contains the list of states
 */
data class HomeStates(
   @field:c_2("appFlavour") val appFlavour: String = "myairplusPlayStore",
   @field:c_2("appVersion") val appVersion: Int = 8530,
   @field:c_2("version") val version: Int = 2,
   @field:c_2("states") val states: List<HomeState>
)
