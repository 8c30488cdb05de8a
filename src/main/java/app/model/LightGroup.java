/*
 * Models a light or a group of lights as a Gson-mapped tree: lights holds member entries that are
 * themselves LightGroup objects, so nesting can go to any depth.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import com.renrilin.advantage.libraryairconlightjson.ToggleState;

import java.util.ArrayList;

public class LightGroup {
    /*
     * Light or light group; the annotations give the JSON field names.
     */

    @SerializedName("id")
    public String id;
    @SerializedName("groupId")
    public String groupId;

    @SerializedName("name")
    public String name;

    @SerializedName("lights")
    public ArrayList<LightGroup> lights;

    @SerializedName("state")
    public ToggleState state;
    @SerializedName("value")
    public Integer value;

    /**
     * Leaves every field null; Gson can use this constructor when building objects from JSON.
     */
    public LightGroup() {
    }

    /**
     * Sets only id; every other field stays null.
     */
    public LightGroup(String id) {
        this.id = id;
    }
}
