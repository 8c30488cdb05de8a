/*
 * Serves as both the Gson model for one observation record and the Room entity for a row of
 * `WeatherDataItem_table`. Public `@JvmField` fields are persisted columns, keyed together by
 * `name` and `local_date_time_full`. The private `@Ignore` fields are read from JSON but never
 * stored. Those ignored fields are typed as `Object`, so they hold whatever JSON value arrived.
 */
package com.renrilin.advantage.weather.room.model.observations;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import androidx.annotation.Nullable;

import kotlin.jvm.JvmField;

/**
 * Two records with the same `name` and `local_date_time_full` map to the same row, so the key
 * fields default to "" to satisfy their NOT NULL columns.
 */
@Entity(
   tableName = "WeatherDataItem_table",
   primaryKeys = {"name", "local_date_time_full"}
)
public final class WeatherDataItem {
   // `@Expose` with `@Ignore` means Gson reads this value but Room does not persist it; as an
   // `Object`, a JSON number typically arrives as a `Double` and a string as a `String`.
   @Expose
   @Ignore
   @SerializedName(
      "air_temp"
   )
   @Nullable
   private Object airTemp;
   @Expose
   @Ignore
   @SerializedName(
      "cloud_base_m"
   )
   @Nullable
   private Object cloudBaseM;
   @Expose
   @Ignore
   @SerializedName(
      "cloud_oktas"
   )
   @Nullable
   private Object cloudOktas;
   @Expose
   @Ignore
   @SerializedName(
      "cloud_type_id"
   )
   @Nullable
   private Object cloudTypeId;
   @Expose
   @Ignore
   @SerializedName(
      "press"
   )
   @Nullable
   private Object press;
   @Expose
   @Ignore
   @SerializedName(
      "swell_height"
   )
   @Nullable
   private Object swellHeight;
   @Expose
   @Ignore
   @SerializedName(
      "swell_period"
   )
   @Nullable
   private Object swellPeriod;
   // Boxed and nullable, so a key absent from the JSON stays null and is stored as NULL in the
   // INTEGER column.
   @Expose
   @ColumnInfo(
      name = "sort_order"
   )
   @JvmField
   @Nullable
   @SerializedName(
      "sort_order"
   )
   public Integer sortOrder;
   @Expose
   @ColumnInfo(
      name = "wmo"
   )
   @JvmField
   @Nullable
   @SerializedName(
      "wmo"
   )
   public Integer wmo;
   @Expose
   @ColumnInfo(
      name = "history_product"
   )
   @JvmField
   @Nullable
   @SerializedName(
      "history_product"
   )
   public String historyProduct;
   @Expose
   @ColumnInfo(
      name = "local_date_time"
   )
   @JvmField
   @Nullable
   @SerializedName(
      "local_date_time"
   )
   public String localDateTime;
   // Second primary-key column; the class has an implicit no-arg constructor, so this initialiser
   // runs and a key missing from the JSON leaves "" rather than null.
   @Expose
   @ColumnInfo(
      name = "local_date_time_full"
   )
   @JvmField
   @NotNull
   @SerializedName(
      "local_date_time_full"
   )
   public String localDateTimeFull = "";
   @Expose
   @ColumnInfo(
      name = "aifstime_utc"
   )
   @JvmField
   @Nullable
   @SerializedName(
      "aifstime_utc"
   )
   public String aifstimeUtc;
   // `Double` maps to the REAL column; null is kept when the JSON lacks a coordinate.
   @Expose
   @ColumnInfo(
      name = "lat"
   )
   @JvmField
   @Nullable
   @SerializedName(
      "lat"
   )
   public Double lat;
   @Expose
   @ColumnInfo(
      name = "lon"
   )
   @JvmField
   @Nullable
   @SerializedName(
      "lon"
   )
   public Double lon;
   @Expose
   @ColumnInfo(
      name = "cloud"
   )
   @JvmField
   @Nullable
   @SerializedName(
      "cloud"
   )
   public String cloud;
   @Expose
   @ColumnInfo(
      name = "cloud_type"
   )
   @JvmField
   @Nullable
   @SerializedName(
      "cloud_type"
   )
   public String cloudType;
   // Boxed `Integer` so a missing gust value is stored as NULL, not zero.
   @Expose
   @ColumnInfo(
      name = "gust_kt"
   )
   @JvmField
   @Nullable
   @SerializedName(
      "gust_kt"
   )
   public Integer gustKt;
   @Expose
   @ColumnInfo(
      name = "press_tend"
   )
   @JvmField
   @Nullable
   @SerializedName(
      "press_tend"
   )
   public String pressTend;
   @Expose
   @ColumnInfo(
      name = "rain_trace"
   )
   @JvmField
   @Nullable
   @SerializedName(
      "rain_trace"
   )
   public String rainTrace;
   @Expose
   @ColumnInfo(
      name = "sea_state"
   )
   @JvmField
   @Nullable
   @SerializedName(
      "sea_state"
   )
   public String seaState;
   @Expose
   @ColumnInfo(
      name = "swell_dir_worded"
   )
   @JvmField
   @Nullable
   @SerializedName(
      "swell_dir_worded"
   )
   public String swellDirWorded;
   // Kept as text, so whatever string form the JSON gives is stored unchanged in the TEXT column.
   @Expose
   @ColumnInfo(
      name = "vis_km"
   )
   @JvmField
   @Nullable
   @SerializedName(
      "vis_km"
   )
   public String visKm;
   @Expose
   @ColumnInfo(
      name = "weather"
   )
   @JvmField
   @Nullable
   @SerializedName(
      "weather"
   )
   public String weather;
   @Expose
   @ColumnInfo(
      name = "wind_dir"
   )
   @JvmField
   @Nullable
   @SerializedName(
      "wind_dir"
   )
   public String windDir;
   @Expose
   @ColumnInfo(
      name = "wind_spd_kt"
   )
   @JvmField
   @Nullable
   @SerializedName(
      "wind_spd_kt"
   )
   public Integer windSpdKt;
   // First primary-key column; like `localDateTimeFull` it defaults to "" so the NOT NULL
   // constraint holds when the JSON omits it.
   @Expose
   @ColumnInfo(
      name = "name"
   )
   @JvmField
   @NotNull
   @SerializedName(
      "name"
   )
   public String name = "";

   // Only the ignored fields get accessors; persisted fields are public and read directly, so Room
   // and Gson both reach them without getters.
   @Nullable
   public final Object getAirTemp() {
      return this.airTemp;
   }

   public final void setAirTemp(@Nullable Object airTemp) {
      this.airTemp = airTemp;
   }

   @Nullable
   public final Object getCloudBaseM() {
      return this.cloudBaseM;
   }

   public final void setCloudBaseM(@Nullable Object cloudBaseM) {
      this.cloudBaseM = cloudBaseM;
   }

   @Nullable
   public final Object getCloudOktas() {
      return this.cloudOktas;
   }

   public final void setCloudOktas(@Nullable Object cloudOktas) {
      this.cloudOktas = cloudOktas;
   }

   @Nullable
   public final Object getCloudTypeId() {
      return this.cloudTypeId;
   }

   public final void setCloudTypeId(@Nullable Object cloudTypeId) {
      this.cloudTypeId = cloudTypeId;
   }

   @Nullable
   public final Object getPress() {
      return this.press;
   }

   public final void setPress(@Nullable Object press) {
      this.press = press;
   }

   @Nullable
   public final Object getSwellHeight() {
      return this.swellHeight;
   }

   public final void setSwellHeight(@Nullable Object swellHeight) {
      this.swellHeight = swellHeight;
   }

   // Like the other ignored values, this comes only from JSON; an item read back from the table
   // always has it null.
   @Nullable
   public final Object getSwellPeriod() {
      return this.swellPeriod;
   }

   public final void setSwellPeriod(@Nullable Object swellPeriod) {
      this.swellPeriod = swellPeriod;
   }
}
