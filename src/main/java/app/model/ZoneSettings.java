package app.model;

import com.renrilin.advantage.libraryairconlightjson.OpenCloseState;

/*
A model class of the data needed to store the state of a zone.
 */


public class ZoneSettings {
    /**
     * Boxed fields, so a zone with nothing set reads null throughout.
     */
    @b7.c_2("state")
    public OpenCloseState state;
    @b7.c_2("value")
    public Integer value;

    @b7.c_2("setTemp")
    public Float setTemp;

    @b7.c_2("name")
    public String name;
}
