/*
 * Describes a named location and stores its coordinates as a two-element array in lat, lng order.
 */
package com.renrilin.advantage.weather.room.db

class WeatherLocation(
    var parent: String,
    var subParent: String,
    var name: String,
    lat: Double,
    lng: Double,

    ) {

    var latLng = doubleArrayOf(lat, lng)


}
