/*
 * Wraps the JSON object under the key "observations" as a nullable `WeatherData` that Gson fills
 * through the field annotations.
 */
package com.renrilin.advantage.weather.room.model.observations;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

public final class BomObservation {
   @Expose
    @SerializedName("observations")
    @Nullable
    private WeatherData weatherData;

  @Nullable
  public final WeatherData getWeatherData() {
    return weatherData;
  }

  public final void setWeatherData(@Nullable WeatherData weatherData) {
    this.weatherData = weatherData;
  }
}
