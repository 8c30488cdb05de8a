/*
 * Gson model of a whole forecast reply: a status code kept as a string, a numeric message, a
 * count, the list of forecast entries and the city they belong to. Getters and setters give plain
 * access to each field, and each is null when its key is missing.
 */
package com.renrilin.advantage.weather.openweatherapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

import java.util.List;

public final class ForecastResponse {
  @SerializedName("cod")
  @Expose
  @Nullable
  private String cod;
  @SerializedName("message")
  @Expose
  @Nullable
  private Double message;
  @SerializedName("cnt")
  @Expose
  @Nullable
  private Integer cnt;
  /**
   * cnt is parsed separately from this list, so use the list's own size when iterating over it.
   */
  @SerializedName("list")
  @Expose
  @Nullable
  private List<ForecastItem> list;
  @SerializedName("city")
  @Expose
  @Nullable
  private City city;

  @Nullable
  public final String getCod() {
    return this.cod;
  }

  public final void setCod(@Nullable String cod) {
    this.cod = cod;
  }

  @Nullable
  public final Double getMessage() {
    return this.message;
  }

  public final void setMessage(@Nullable Double message) {
    this.message = message;
  }

  @Nullable
  public final Integer getCnt() {
    return this.cnt;
  }

  public final void setCnt(@Nullable Integer cnt) {
    this.cnt = cnt;
  }

  @Nullable
  public final List<ForecastItem> getList() {
    return this.list;
  }

  public final void setList(@Nullable List<ForecastItem> list) {
    this.list = list;
  }

  @Nullable
  public final City getCity() {
    return this.city;
  }

  public final void setCity(@Nullable City city) {
    this.city = city;
  }
}
