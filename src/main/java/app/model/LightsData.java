/*
 * Holds groups and single lights in maps keyed by string, plus groupsOrder as a list of keys; all
 * three start empty rather than null.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.TreeMap;

public class LightsData {
    @SerializedName("groups")
    public TreeMap<String, LightGroup> groups = new TreeMap<>();
    @SerializedName("groupsOrder")
    public ArrayList<String> groupsOrder = new ArrayList<>();
    /**
     * final, so code cannot assign a new map here, only change the entries.
     */
    @SerializedName("lights")
    public final TreeMap<String, LightGroup> lights = new TreeMap<>();
}
