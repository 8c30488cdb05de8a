/*
 * Retrofit interface for the weather service: getWeatherForecast issues a GET to the "weather"
 * path relative to BASE_URL, with lat, lon and appid query parameters, and Gson maps the reply
 * into a WeatherCondition.
 */
package com.renrilin.advantage.weather.openweatherapi;

import org.jetbrains.annotations.NotNull;
import androidx.annotation.Nullable;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WeatherApi {
    final class Defaults {
        private Defaults() {
        }

        @NotNull
        public static final String BASE_URL = "https://api.openweathermap.org/data/2.5/";
    }
    @NotNull
    Defaults Companion = new Defaults();

    /**
     * Retrofit leaves a null appId out of the query string.
     */
    @NotNull
    @GET("weather")
    public Call<WeatherCondition>  getWeatherForecast(@Query("lat") double latitude, @Query("lon") double longitude, @Nullable @Query("appid") String appId);

    @NotNull
    public static final String BASE_URL = Defaults.BASE_URL;
}
