/*
 * Gathers a system backup for Gson: light groups, scenes, plans and alarms stored as Alarm objects
 * keyed by string, aircon settings keyed by string, order lists and system details. Only
 * scenesOrder and scenesBackup start as empty collections; every other field stays null until set
 * or read from JSON, so callers must check them.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.TreeMap;

public class SystemBackup {
    @SerializedName("groupsBackup")
    public ArrayList<LightGroup> groupsBackup;
    @SerializedName("scenesOrder")
    public ArrayList<String> scenesOrder = new ArrayList<>();
    @SerializedName("alarmsOrder")
    public ArrayList<String> alarmsOrder;
    @SerializedName("scenesBackup")
    public TreeMap<String, Alarm> scenesBackup = new TreeMap<>();
    @SerializedName("plansBackup")
    public TreeMap<String, Alarm> plansBackup;
    @SerializedName("alarmsBackup")
    public TreeMap<String, Alarm> alarmsBackup;
    @SerializedName("airconBackup")
    public TreeMap<String, AirconSettings> airconBackup;
    @SerializedName("systemName")
    public String systemName;
    @SerializedName("version")
    public Integer version;
    @SerializedName("logoPin")
    public String logoPin;
    @SerializedName("postCode")
    public String postCode;
    @SerializedName("phoneNumber")
    public String phoneNumber;
}
