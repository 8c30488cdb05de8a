/*
 * An alarm is a Scene with nothing added, kept as a type of its own for the alarm store.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName

class LightAlarm : Scene() {

}
