/*
 * Turns lights, things, thing groups and sensors, through its constructors, into one flat row type
 * shared by the lists and the scene editor. Aircon, monitor and Sonos rows are filled field by
 * field by their callers. type picks the row's view and itemType its kind, both as the class doc
 * lists. getItemAsDataLight and getItemAsDataThing turn an edited row back into models to send.
 * doUpdate pushes a row's change into the thing store and announces it by local broadcast.
 */
package com.renrilin.advantage.data;

import android.content.Context;
import android.content.Intent;

import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.libraryairconlightjson.BroadcastActions;
import com.renrilin.advantage.libraryairconlightjson.ToggleState;
import com.renrilin.advantage.sonos.Sonos;

import app.di2.LocalBroadcaster;

import org.koin.java.KoinJavaComponent;

/**
 * One row of the things, lights and scene-edit lists: a light, thing, thing group, sensor, aircon,
 * monitor or Sonos speaker with the view type its list shows it with.
 * itemType: 1 light, 2 thing, 3 aircon, 4 sensor, 5 monitor, 7 Sonos.
 * type (view type): 1 light group, 2 light, 3 relay light, 7 thing group, 8 up/down, 9 up/down
 * with stop, 10 on/off, 11 open, 19 dimming, 26 garage v2 (favourite rows: 13-16, 20, 27),
 * 18 aircon, 21 sensor, 22 monitor, 23 monitor group, 24 Sonos, 25 Sonos group.
 */
public class ThingItem {
    public String id;
    public String name;
    public Integer type;
    public Integer itemType;
    public Integer favouriteType;
    public Boolean enableInScene;
    public ToggleState state;
    public ZoneMode groupState;
    public String moduleType;
    public String buttonType;
    public Integer channelDipState;
    public Integer dimPercent;
    public Integer dimOffset;
    public Boolean relay;
    public Boolean RFLinkTimeout;
    public Boolean batteryLow;
    public Boolean isCalibrated;
    public AirconData aircon;
    public MonitorData monitor;
    public SensorData sensor;
    public Sonos sonos;
    /**
     * Kept private behind getItemValue and setItemValue. The constructors copy the model's value
     * into it, and SceneStore writes scene values through the setter.
     */
    private Integer itemValue;

    public ThingItem() {
    }

    public ThingItem(Light light) {
        // A null light leaves every field null, itemType and type included.
        if (light == null) return;
        itemType = 1;
        id = light.id;
        name = light.name;
        state = light.state;
        itemValue = light.value;
        moduleType = light.moduleType;
        relay = light.relay;
        dimOffset = light.dimOffset;
        // Relay lights get view 3 and all other lights view 2.
        type = Boolean.TRUE.equals(light.relay) ? 3 : 2;
    }

    public ThingItem(ThingData thing) {
        itemType = 2;
        id = thing.id;
        name = thing.name;
        itemValue = thing.value;
        dimPercent = thing.dimPercent;
        dimOffset = thing.dimOffset;
        buttonType = thing.buttonType;
        channelDipState = thing.channelDipState;
        RFLinkTimeout = thing.RFLinkTimeout;
        batteryLow = thing.batteryLow;
        isCalibrated = thing.isCalibrated;
        // A type the system sends is used as is; only a missing one is worked out by thingType.
        type = thing.type != null ? thing.type : thingType(thing);
        // Example: 8 gives 13, 11 gives 16, 19 gives 20 and 26 gives 27.
        favouriteType = type == 19 ? 20 : type == 26 ? 27 : type + 5;
    }

    /** A group of things, shown as its list's header row. */
    public ThingItem(GroupData group) {
        // Groups share itemType 2 with things, so only type 7 tells them apart.
        itemType = 2;
        type = 7;
        id = group.id;
        name = group.name;
        buttonType = group.buttonType;
        groupState = group.state;
        itemValue = group.value;
    }

    public ThingItem(SensorData sensor) {
        itemType = 4;
        type = 21;
        id = sensor.id;
        name = sensor.name;
        this.sensor = sensor;
    }

    /** The view type of a thing the system sends without one: garage v2 (dip state 10), dimming, or its button look. */
    private static int thingType(ThingData thing) {
        // The checks run in this order, so a garage v2 thing with a dim percent still gets 26. A
        // button look other than onOff or openClose gets 8.
        if (thing.channelDipState != null && thing.channelDipState == 10) return 26;
        if (thing.dimPercent != null) return 19;
        if ("onOff".equals(thing.buttonType)) return 10;
        if ("openClose".equals(thing.buttonType)) return 11;
        return 8;
    }

    public Integer getItemValue() {
        return itemValue;
    }

    public void setItemValue(Integer itemValue) {
        this.itemValue = itemValue;
    }

    public Light getItemAsDataLight() {
        // A new Light is made on each call, so editing it leaves this row unchanged.
        Light light = new Light(id, name, state);
        light.value = itemValue;
        light.moduleType = moduleType;
        light.relay = relay;
        light.dimOffset = dimOffset;
        return light;
    }

    /** The thing to send: id, name, value, dim level and look; null for rows that are no thing. */
    public ThingData getItemAsDataThing() {
        // Group rows (type 7) also have itemType 2, so they get a ThingData too.
        if (itemType == null || itemType != 2) return null;
        ThingData thing = new ThingData();
        thing.id = id;
        thing.name = name;
        thing.value = itemValue;
        thing.dimPercent = dimPercent;
        thing.buttonType = buttonType;
        thing.channelDipState = channelDipState;
        thing.type = type;
        return thing;
    }

    public boolean checkForRFLinkTimeout() {
        // A null flag counts as no timeout, just as a null batteryLow counts as no low battery.
        return Boolean.TRUE.equals(RFLinkTimeout);
    }

    public boolean checkForLowBattery() {
        return Boolean.TRUE.equals(batteryLow);
    }

    public boolean thisItemHasWarning() {
        return checkForRFLinkTimeout() || checkForLowBattery();
    }

    public boolean isGarageVersion2() {
        // The same test as thingType's first check: dip state 10.
        return channelDipState != null && channelDipState == 10;
    }

    /** Shows a change the app made to this row on the screens before the system confirms it. */
    public void doUpdate(Context context) {
        // The store is told first, then the broadcast is sent. Group rows (type 7) send
        // THING_GROUP_UPDATE with groupId, sensors send SENSOR_DATA_UPDATE, and all other rows
        // send THING_DATA_UPDATE; the last two carry this id as roomId.
        MasterStore.getInstance().dataStorage.thingStore.itemUpdated(this);
        Intent intent = type != null && type == 7
                ? new Intent(BroadcastActions.THING_GROUP_UPDATE).putExtra("groupId", id)
                : new Intent(itemType != null && itemType == 4 ? BroadcastActions.SENSOR_DATA_UPDATE
                        : BroadcastActions.THING_DATA_UPDATE).putExtra("roomId", id);
        KoinJavaComponent.<LocalBroadcaster>get(LocalBroadcaster.class).broadcast(intent);
    }
}
