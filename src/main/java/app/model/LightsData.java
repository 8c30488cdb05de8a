package app.model;

import java.util.ArrayList;
import java.util.TreeMap;

public class LightsData {
    @b7.c_2("groups")
    public TreeMap<String, LightGroup> groups = new TreeMap<>();
    @b7.c_2("groupsOrder")
    public ArrayList<String> groupsOrder = new ArrayList<>();
    /**
     * Final, so this map can be filled but never replaced.
     */
    @b7.c_2("lights")
    public final TreeMap<String, LightGroup> lights = new TreeMap<>();
}
