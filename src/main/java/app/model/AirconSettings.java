package app.model;

import com.google.gson.annotations.SerializedName;

import com.renrilin.advantage.libraryairconlightjson.OnOffState;

import java.util.TreeMap;

/*
A model class of the data needed to store the state of an aircon.
 */


public class AirconSettings {

    /* State */
    @SerializedName("setTemp")
    public Float setTemp;
    /**
     * All fields are boxed or object types, so an unset field stays null instead of defaulting to
     * 0 or false.
     */
    @SerializedName("state")
    public OnOffState state;

    /* Airconditioner */
    @SerializedName("airconName")
    public String airconName;
    @SerializedName("mode")
    public com.renrilin.advantage.libraryairconlightjson.AirconMode mode;
    @SerializedName("fan")
    public com.renrilin.advantage.libraryairconlightjson.FanSpeed fan;
    @SerializedName("myZone")
    public Integer myZone;

    /* Zones */
    @SerializedName("zonesBackup")
    public TreeMap<String,ZoneSettings> zonesBackup;

    /* Fresh Air */
    @SerializedName("freshAir")
    public Integer freshAir;
}
