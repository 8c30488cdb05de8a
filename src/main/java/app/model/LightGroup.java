package app.model;

import com.renrilin.advantage.libraryairconlightjson.ToggleState;

import java.util.ArrayList;

public class LightGroup {
    /*
     * Light or light group; the annotations give the JSON field names.
     */

    @b7.c_2("id")
    public String id;
    @b7.c_2("groupId")
    public String groupId;

    @b7.c_2("name")
    public String name;

    /**
     * Children reuse this type, so groups can nest; the list stays null until assigned.
     */
    @b7.c_2("lights")
    public ArrayList<LightGroup> lights;

    @b7.c_2("state")
    public ToggleState state;
    @b7.c_2("value")
    public Integer value;
}
