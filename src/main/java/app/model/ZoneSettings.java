package app.model;

import com.google.gson.annotations.SerializedName;

import com.renrilin.advantage.libraryairconlightjson.OpenCloseState;

/*
A model class of the data needed to store the state of a zone.
 */


public class ZoneSettings {
    /**
     * Boxed fields, so a zone with nothing set reads null throughout.
     */
    @SerializedName("state")
    public OpenCloseState state;
    @SerializedName("value")
    public Integer value;

    @SerializedName("setTemp")
    public Float setTemp;

    @SerializedName("name")
    public String name;
}
