package app.model;

import java.util.ArrayList;
import java.util.TreeMap;

public class SystemBackup {
    @b7.c_2("groupsBackup")
    public ArrayList<LightGroup> groupsBackup;
    /**
     * Only scenesOrder and scenesBackup start empty; every other collection here stays null until
     * assigned.
     */
    @b7.c_2("scenesOrder")
    public ArrayList<String> scenesOrder = new ArrayList<>();
    @b7.c_2("alarmsOrder")
    public ArrayList<String> alarmsOrder;
    /**
     * Scenes, plans and alarms all share the Alarm type.
     */
    @b7.c_2("scenesBackup")
    public TreeMap<String, Alarm> scenesBackup = new TreeMap<>();
    @b7.c_2("plansBackup")
    public TreeMap<String, Alarm> plansBackup;
    @b7.c_2("alarmsBackup")
    public TreeMap<String, Alarm> alarmsBackup;
    @b7.c_2("airconBackup")
    public TreeMap<String, AirconSettings> airconBackup;
    @b7.c_2("systemName")
    public String systemName;
    @b7.c_2("version")
    public Integer version;
    @b7.c_2("logoPin")
    public String logoPin;
    @b7.c_2("postCode")
    public String postCode;
    @b7.c_2("phoneNumber")
    public String phoneNumber;
}
