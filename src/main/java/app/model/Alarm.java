/*
 * Holds one timed entry that Gson maps to and from JSON by the annotated names, with its light
 * groups and backed-up aircon settings each kept in a map keyed by string.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.TreeMap;

public class Alarm {
    @SerializedName("startTime")
    public Integer startTime;
    @SerializedName("stopTime")
    public Integer stopTime;
    @SerializedName("name")
    public String name;
    @SerializedName("activeDays")
    public Integer activeDays;
    @SerializedName("enabled")
    public Boolean enabled;
    @SerializedName("lights")
    public TreeMap<String,LightGroup> lights;
    @SerializedName("backupAircons")
    public TreeMap<String,AirconSettings> backupAircons;
}
