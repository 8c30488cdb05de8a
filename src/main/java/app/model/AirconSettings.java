package app.model;

import com.renrilin.advantage.libraryairconlightjson.OnOffState;

import java.util.TreeMap;

/*
A model class of the data needed to store the state of an aircon.
 */


public class AirconSettings {

    /* State */
    @b7.c_2("setTemp")
    public Float setTemp;
    /**
     * All fields are boxed or object types, so an unset field stays null instead of defaulting to
     * 0 or false.
     */
    @b7.c_2("state")
    public OnOffState state;

    /* Airconditioner */
    @b7.c_2("airconName")
    public String airconName;
    @b7.c_2("mode")
    public com.renrilin.advantage.libraryairconlightjson.AirconMode mode;
    @b7.c_2("fan")
    public com.renrilin.advantage.libraryairconlightjson.FanSpeed fan;
    @b7.c_2("myZone")
    public Integer myZone;

    /* Zones */
    @b7.c_2("zonesBackup")
    public TreeMap<String,ZoneSettings> zonesBackup;

    /* Fresh Air */
    @b7.c_2("freshAir")
    public Integer freshAir;
}
