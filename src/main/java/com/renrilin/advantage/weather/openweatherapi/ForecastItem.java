/*
 * Gson model of one entry in a forecast list: a timestamp as a number ("dt") and as text
 * ("dt_txt"), plus the main readings, a list of conditions, clouds, wind, system info and rain,
 * each parsed into its own model class. The entry is a plain holder with a getter and setter per
 * field; any nested block missing from the JSON stays null rather than becoming an empty object.
 */
package com.renrilin.advantage.weather.openweatherapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

import java.util.List;

public final class ForecastItem {
  @SerializedName("dt")
  @Expose
  @Nullable
  private Integer dt;
  @SerializedName("main")
  @Expose
  @Nullable
  private MainWeather main;
  /**
   * Null when the key is absent and possibly empty when present, so check both before reading an
   * element.
   */
  @SerializedName("weather")
  @Expose
  @Nullable
  private List<WeatherCondition> weather;
  @SerializedName("clouds")
  @Expose
  @Nullable
  private Clouds clouds;
  @SerializedName("wind")
  @Expose
  @Nullable
  private Wind wind;
  @SerializedName("sys")
  @Expose
  @Nullable
  private SystemInfo sys;
  @SerializedName("dt_txt")
  @Expose
  @Nullable
  private String dtTxt;
  /**
   * Rain declares no fields, so the block's contents are dropped and only its presence or absence
   * survives, as a non-null or null reference.
   */
  @SerializedName("rain")
  @Expose
  @Nullable
  private Rain rain;

  @Nullable
  public final Integer getDt() {
    return this.dt;
  }

  public final void setDt(@Nullable Integer dt) {
    this.dt = dt;
  }

  @Nullable
  public final MainWeather getMain() {
    return this.main;
  }

  public final void setMain(@Nullable MainWeather main) {
    this.main = main;
  }

  @Nullable
  public final List<WeatherCondition> getWeather() {
    return this.weather;
  }

  public final void setWeather(@Nullable List<WeatherCondition> weather) {
    this.weather = weather;
  }

  @Nullable
  public final Clouds getClouds() {
    return this.clouds;
  }

  public final void setClouds(@Nullable Clouds clouds) {
    this.clouds = clouds;
  }

  @Nullable
  public final Wind getWind() {
    return this.wind;
  }

  public final void setWind(@Nullable Wind wind) {
    this.wind = wind;
  }

  @Nullable
  public final SystemInfo getSys() {
    return this.sys;
  }

  public final void setSys(@Nullable SystemInfo sys) {
    this.sys = sys;
  }

  @Nullable
  public final String getDtTxt() {
    return this.dtTxt;
  }

  public final void setDtTxt(@Nullable String dtTxt) {
    this.dtTxt = dtTxt;
  }

  @Nullable
  public final Rain getRain() {
    return this.rain;
  }

  public final void setRain(@Nullable Rain rain) {
    this.rain = rain;
  }
}
