/*
 * Passes Gson the full generic type TreeMap<String, Aircon>, which erasure would otherwise lose.
 */
package com.renrilin.advantage.uart

import com.renrilin.advantage.data.Aircon
import com.google.gson.reflect.TypeToken
import java.util.TreeMap

internal class AirconListType : TypeToken<TreeMap<String, Aircon>>()
