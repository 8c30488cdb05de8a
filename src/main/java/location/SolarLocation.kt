package location

/** The place a sunset is worked out for: latitude and longitude in degrees. */
typealias SolarLocation = com.luckycatlabs.sunrisesunset.dto.Location
