package app.model;

import java.util.TreeMap;

public class Alarm {
    /**
     * Times and flags are boxed, so each stays null when absent.
     */
    @b7.c_2("startTime")
    public Integer startTime;
    @b7.c_2("stopTime")
    public Integer stopTime;
    @b7.c_2("name")
    public String name;
    @b7.c_2("activeDays")
    public Integer activeDays;
    @b7.c_2("enabled")
    public Boolean enabled;
    @b7.c_2("lights")
    public TreeMap<String,LightGroup> lights;
    @b7.c_2("backupAircons")
    public TreeMap<String,AirconSettings> backupAircons;
}
