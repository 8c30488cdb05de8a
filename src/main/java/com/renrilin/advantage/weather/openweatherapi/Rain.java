package com.renrilin.advantage.weather.openweatherapi;

/**
 * Holds no fields; the contents of the "rain" block are not read.
 */
public final class Rain {
}
