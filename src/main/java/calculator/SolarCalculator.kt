package calculator

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator
import location.SolarLocation
import java.util.Calendar
import java.util.TimeZone

/** Sunset at a location, in the given time zone. */
class SolarCalculator(location: SolarLocation, timeZone: TimeZone) {
    private val calculator = SunriseSunsetCalculator(location, timeZone)

    /** The official sunset on the given date. */
    fun calculate(date: Calendar): Calendar = calculator.getOfficialSunsetCalendarForDate(date)
}
