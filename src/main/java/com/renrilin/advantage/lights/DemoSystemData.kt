/*
 * Builds a demo controller state as one JSON text and loads it into the shared MasterStore
 * singleton in place of live data. applyConfig either takes one prebuilt document or joins private
 * text fragments chosen by its flags, while applyZone10e joins a fixed single-unit set. The
 * section fragments start at a key inside the top-level object and end with a comma, so the order
 * of joining matters: an aircon piece opens the brace, the optional sections follow, systemHeader
 * opens the system object, flag lines are added, and a footer closes both objects. Each method
 * then, holding a lock on the MasterStore class, resets store fields, calls updateMasterData with
 * the text and ends with AirconFunctions.refreshAfterDataLoad.
 */
package com.renrilin.advantage.lights

import android.content.Context
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.jsondata.MasterStore

/**
 * Every field is immutable text, so nothing carries over between calls inside this class, and an
 * instance can be made per call. The lasting effects of either method are on the MasterStore
 * singleton and on whatever AirconFunctions.refreshAfterDataLoad updates. Each fragment expects a
 * particular neighbour on each side, so a fragment can be reused only where the brace it needs is
 * already open and a later piece will close it; moving one to a different position breaks the JSON
 * even though every piece looks well formed on its own.
 */
class DemoSystemData {
    /**
     * Lights section that applyConfig appends when hasLights is set, kept on one line so it can
     * follow an aircon piece directly. Its four groups' lightsOrder arrays together name each of
     * the sixteen lights exactly once, so every light belongs to one group. Four lights carry
     * relay true and no value key, while the dimmable ones carry a value. The light ids used by
     * scene s4 here and by scenesSample1 all come from this set. The comma after the closing brace
     * lets the next section follow without a separator being added.
     */
    private val lightsSample1 = """  "myLights": {    "alarms": {},    "alarmsOrder": [],    "groups": {      "g0": {        "id": "g0",        "lightsOrder": ["b700001", "b700002", "b700003", "1d01001", "2001001", "2001002", "2001003"],        "name": "Living",        "state": "on"      },      "g4ea84": {        "id": "g4ea84",        "lightsOrder": ["b700006"],        "name": "Garage",        "state": "off"      },      "g8cd93": {        "id": "g8cd93",        "lightsOrder": ["1e01004"],        "name": "Outdoor",        "state": "off"      },      "g8faf1": {        "id": "g8faf1",        "lightsOrder": ["2501005", "1e01003", "1d01002", "2501006", "2501003", "1e01002", "1e01001"],        "name": "Bedrooms",        "state": "on"      }    },    "groupsOrder": ["g0", "g4ea84", "g8cd93", "g8faf1"],    "lights": {      "1d01001": {        "id": "1d01001",        "name": "Open Area",        "state": "off",        "value": 50      },      "1d01002": {        "id": "1d01002",        "name": "Master",        "state": "off",        "value": 60      },      "1e01001": {        "id": "1e01001",        "name": "Study",        "state": "off",        "value": 70      },      "1e01002": {        "id": "1e01002",        "name": "Utility",        "state": "off",        "value": 100      },      "1e01003": {        "id": "1e01003",        "name": "Corridor",        "state": "on",        "value": 50      },      "1e01004": {        "id": "1e01004",        "name": "Patio",        "state": "off",        "value": 40      },      "2001001": {        "id": "2001001",        "name": "Dining",        "relay": true,        "state": "off"      },      "2001002": {        "id": "2001002",        "name": "Pantry",        "relay": true,        "state": "off"      },      "2001003": {        "id": "2001003",        "name": "Kitchen",        "state": "off",        "value": 100      },      "2501003": {        "id": "2501003",        "name": "Toilet",        "state": "off",        "value": 100      },      "2501005": {        "id": "2501005",        "name": "Bath Fan",        "relay": true,        "state": "off"      },      "2501006": {        "id": "2501006",        "name": "Bathroom",        "state": "off",        "value": 90      },      "b700001": {        "id": "b700001",        "name": "Lounge",        "state": "off",        "value": 60      },      "b700002": {        "id": "b700002",        "name": "Entryway",        "state": "on",        "value": 60      },      "b700003": {        "id": "b700003",        "name": "Lounge",        "relay": true,        "state": "off"      },      "b700006": {        "id": "b700006",        "name": "Garage",        "state": "off",        "value": 100      }    },    "scenes": {      "s4": {        "activeDays": 127,        "id": "s4",        "lights": {          "1e01003": {            "id": "1e01003",            "state": "on",            "value": 10          }        },        "name": "Sunset",        "startTime": 1127,        "timerEnabled": true      }    },    "scenesOrder": [],    "system": {      "lastUsedLightId": "",      "numberClicks": 0,      "sunsetTime": "06:47 PM"    }  },"""

    private val lightsSample2 = """  "myLights": {
    "alarms": {
      "t10001": {
        "activeDays": 127,
        "id": "t10001",
        "lights": {
          "d900003": {
            "id": "d900003",
            "state": "on",
            "value": 100
          }
        },
        "name": "Light 3",
        "startTime": 1005,
        "timerEnabled": false
      }
    },
    "alarmsOrder": ["t10001"],
    "groups": {
      "g0": {
        "id": "g0",
        "lightsOrder": ["2c1ba04"],
        "name": "Living",
        "state": "off"
      },
      "g8dcab": {
        "id": "g8dcab",
        "lightsOrder": ["8700004", "8700002", "8700001", "d900004", "d900003", "8700005", "d900002", "8700003", "8700006", "e300003", "e300002", "e300001", "d900006", "d900001", "e300004", "e300005"],
        "name": "Group 2",
        "state": "off"
      },
      "g91f23": {
        "id": "g91f23",
        "lightsOrder": ["d900005", "e300006"],
        "name": "Group 3",
        "state": "off"
      }
    },
    "groupsOrder": ["g0", "g8dcab", "g91f23"],
    "lights": {
      "2c1ba04": {
        "id": "2c1ba04",
        "name": "Light 22",
        "relay": true,
        "state": "off"
      },
      "8700001": {
        "id": "8700001",
        "name": "Light 7",
        "state": "off",
        "value": 100
      },
      "8700002": {
        "id": "8700002",
        "name": "Light 8",
        "state": "off",
        "value": 100
      },
      "8700003": {
        "id": "8700003",
        "name": "Light 9",
        "state": "off",
        "value": 100
      },
      "8700004": {
        "id": "8700004",
        "name": "Light 10",
        "state": "off",
        "value": 100
      },
      "8700005": {
        "id": "8700005",
        "name": "Light 11",
        "state": "off",
        "value": 90
      },
      "8700006": {
        "id": "8700006",
        "name": "Light 12",
        "relay": true,
        "state": "off"
      },
      "d900001": {
        "id": "d900001",
        "name": "Light 1",
        "state": "off",
        "value": 100
      },
      "d900002": {
        "id": "d900002",
        "name": "Light 2",
        "state": "off",
        "value": 80
      },
      "d900003": {
        "id": "d900003",
        "name": "Light 3",
        "state": "off",
        "value": 100
      },
      "d900004": {
        "id": "d900004",
        "name": "Light 4",
        "state": "off",
        "value": 100
      },
      "d900005": {
        "id": "d900005",
        "name": "Light 5",
        "state": "off",
        "value": 100
      },
      "d900006": {
        "id": "d900006",
        "name": "Light 6",
        "relay": true,
        "state": "off"
      },
      "e300001": {
        "id": "e300001",
        "name": "Light 13",
        "state": "off",
        "value": 100
      },
      "e300002": {
        "id": "e300002",
        "name": "Light 14",
        "state": "off",
        "value": 100
      },
      "e300003": {
        "id": "e300003",
        "name": "Light 15",
        "state": "off",
        "value": 100
      },
      "e300004": {
        "id": "e300004",
        "name": "Light 16",
        "state": "off",
        "value": 100
      },
      "e300005": {
        "id": "e300005",
        "name": "Light 17",
        "state": "off",
        "value": 100
      },
      "e300006": {
        "id": "e300006",
        "name": "Light 18",
        "state": "off",
        "value": 100
      }
    },
    "system": {
      "lastUsedLightId": "e300002",
      "numberClicks": 4452,
      "sunsetTime": "05:21 PM"
    }
  },
"""
    /**
     * Things section that applyConfig appends when hasThings is set, snapshotMode is clear and
     * altThings is false. Its three groups list eleven thing ids, and each of the eleven things
     * appears in exactly one group. groupsOrder puts m92399 before m7ccce, so any ordering taken
     * from that array differs from the key order of the groups object. Each thing's buttonType
     * matches the buttonType of the group that lists it, and every value is either 0 or 100. The
     * ids here are the thing ids that scenesSample1 refers to.
     */
    private val thingsSample1 = """  "myThings": {
    "groups": {
      "m0": {
        "buttonType": "upDown",
        "id": "m0",
        "name": "Blinds",
        "state": "mixed",
        "thingsOrder": ["8600001", "8600002", "8600003", "8600004", "8600005", "8600006", "8500001"]
      },
      "m7ccce": {
        "buttonType": "onOff",
        "id": "m7ccce",
        "name": "Outside",
        "state": "mixed",
        "thingsOrder": ["8500005", "8500006", "8500003"]
      },
      "m92399": {
        "buttonType": "upDown",
        "id": "m92399",
        "name": "Garage",
        "state": "off",
        "thingsOrder": ["8500002"]
      }
    },
    "groupsOrder": ["m0", "m92399", "m7ccce"],
    "system": {
      "lastUsedThingId": "8500002",
      "numberClicks": 1835
    },
    "things": {
      "8500001": {
        "buttonType": "upDown",
        "channelDipState": 1,
        "id": "8500001",
        "name": "Kids Room",
        "value": 100
      },
      "8500002": {
        "buttonType": "upDown",
        "channelDipState": 3,
        "id": "8500002",
        "name": "Garage",
        "value": 0
      },
      "8500003": {
        "buttonType": "onOff",
        "channelDipState": 8,
        "id": "8500003",
        "name": "Fan",
        "value": 100
      },
      "8500005": {
        "buttonType": "onOff",
        "channelDipState": 8,
        "id": "8500005",
        "name": "Heater",
        "value": 0
      },
      "8500006": {
        "buttonType": "onOff",
        "channelDipState": 8,
        "id": "8500006",
        "name": "Mozzie light",
        "value": 0
      },
      "8600001": {
        "buttonType": "upDown",
        "channelDipState": 1,
        "id": "8600001",
        "name": "Living",
        "value": 100
      },
      "8600002": {
        "buttonType": "upDown",
        "channelDipState": 1,
        "id": "8600002",
        "name": "Theatre",
        "value": 0
      },
      "8600003": {
        "buttonType": "upDown",
        "channelDipState": 1,
        "id": "8600003",
        "name": "Study",
        "value": 0
      },
      "8600004": {
        "buttonType": "upDown",
        "channelDipState": 1,
        "id": "8600004",
        "name": "Kitchen",
        "value": 0
      },
      "8600005": {
        "buttonType": "upDown",
        "channelDipState": 1,
        "id": "8600005",
        "name": "Hall",
        "value": 100
      },
      "8600006": {
        "buttonType": "upDown",
        "channelDipState": 1,
        "id": "8600006",
        "name": "Master Bed",
        "value": 0
      }
    }
  },
"""


    /**
     * Variant picked when altThings is true. The text is the same as thingsSample1 except that
     * thing 8500002 has channelDipState 10 instead of 3, so switching altThings changes only that
     * one field of the loaded data; groups, ids, names, order and values stay the same. A change
     * meant for both variants has to be made in both fields.
     */
    private val thingsSample2 = """  "myThings": {
    "groups": {
      "m0": {
        "buttonType": "upDown",
        "id": "m0",
        "name": "Blinds",
        "state": "mixed",
        "thingsOrder": ["8600001", "8600002", "8600003", "8600004", "8600005", "8600006", "8500001"]
      },
      "m7ccce": {
        "buttonType": "onOff",
        "id": "m7ccce",
        "name": "Outside",
        "state": "mixed",
        "thingsOrder": ["8500005", "8500006", "8500003"]
      },
      "m92399": {
        "buttonType": "upDown",
        "id": "m92399",
        "name": "Garage",
        "state": "off",
        "thingsOrder": ["8500002"]
      }
    },
    "groupsOrder": ["m0", "m92399", "m7ccce"],
    "system": {
      "lastUsedThingId": "8500002",
      "numberClicks": 1835
    },
    "things": {
      "8500001": {
        "buttonType": "upDown",
        "channelDipState": 1,
        "id": "8500001",
        "name": "Kids Room",
        "value": 100
      },
      "8500002": {
        "buttonType": "upDown",
        "channelDipState": 10,
        "id": "8500002",
        "name": "Garage",
        "value": 0
      },
      "8500003": {
        "buttonType": "onOff",
        "channelDipState": 8,
        "id": "8500003",
        "name": "Fan",
        "value": 100
      },
      "8500005": {
        "buttonType": "onOff",
        "channelDipState": 8,
        "id": "8500005",
        "name": "Heater",
        "value": 0
      },
      "8500006": {
        "buttonType": "onOff",
        "channelDipState": 8,
        "id": "8500006",
        "name": "Mozzie light",
        "value": 0
      },
      "8600001": {
        "buttonType": "upDown",
        "channelDipState": 1,
        "id": "8600001",
        "name": "Living",
        "value": 100
      },
      "8600002": {
        "buttonType": "upDown",
        "channelDipState": 1,
        "id": "8600002",
        "name": "Theatre",
        "value": 0
      },
      "8600003": {
        "buttonType": "upDown",
        "channelDipState": 1,
        "id": "8600003",
        "name": "Study",
        "value": 0
      },
      "8600004": {
        "buttonType": "upDown",
        "channelDipState": 1,
        "id": "8600004",
        "name": "Kitchen",
        "value": 0
      },
      "8600005": {
        "buttonType": "upDown",
        "channelDipState": 1,
        "id": "8600005",
        "name": "Hall",
        "value": 100
      },
      "8600006": {
        "buttonType": "upDown",
        "channelDipState": 1,
        "id": "8600006",
        "name": "Master Bed",
        "value": 0
      }
    }
  },
"""

    /**
     * Scenes section used when lights or things are present and snapshotMode is clear. Every id
     * under a scene's lights comes from lightsSample1 and every id under things from
     * thingsSample1, so with both sections loaded each reference resolves; when only one of the
     * two is appended, the other half of each scene names ids absent from the text. scenesOrder
     * lists the five s1000x scenes only, leaving out s0, which has just an id and name, and s4,
     * whose lights and things are empty. Entries for relay lights carry a state but no value.
     */
    private val scenesSample1 = """  "myScenes": {
    "scenes": {
      "s0": {
        "id": "s0",
        "name": "MyUndo"
      },
      "s10001": {
        "activeDays": 6,
        "id": "s10001",
       "lights":{         "2501005":{"id":"2501005","state":"off"},         "1d01002":{"id":"1d01002","state":"off","value":60},         "b700001":{"id":"b700001","state":"on","value":60},         "1e01003":{"id":"1e01003","state":"on","value":50},         "2001001":{"id":"2001001","state":"off"},         "1d01001":{"id":"1d01001","state":"on","value":50},         "b700003":{"id":"b700003","state":"on"},         "1e01004":{"id":"1e01004","state":"off","value":40},         "2001002":{"id":"2001002","state":"off"},         "b700002":{"id":"b700002","state":"on","value":60},         "b700006":{"id":"b700006","state":"off","value":100},         "2001003":{"id":"2001003","state":"on","value":100},         "1e01001":{"id":"1e01001","state":"on","value":70}},        "name": "Outdoor",
        "startTime": 690,
        "things":{          "8500005":{            "id":"8500005",            "value":0},          "8600001":{            "id":"8600001","value":100},          "8600006":{            "id":"8600006","value":100},          "8600003":{            "id":"8600003","value":0},          "8500002":{            "id":"8500002","value":0},          "8600002":{            "id":"8600002","value":0},          "8600004":{            "id":"8600004","value":0},          "8500001":{            "id":"8500001","value":100},          "8600005":{            "id":"8600005","value":100}},        "timerEnabled": true
      },
      "s10002": {
        "activeDays": 56,
        "id": "s10002",
        "lights":{          "1d01002":{"id":"1d01002","state":"on","value":100},          "b700001":{"id":"b700001","state":"on","value":60},          "1e01003":{"id":"1e01003","state":"on","value":50},          "2501006":{"id":"2501006","state":"off","value":90},          "1d01001":{"id":"1d01001","state":"on","value":50},          "b700003":{"id":"b700003","state":"off"},          "1e01004":{"id":"1e01004","state":"on","value":40},          "2501003":{"id":"2501003","state":"off","value":100},          "2501005":{"id":"2501005","state":"off"},          "2001001":{"id":"2001001","state":"on"},          "2001002":{"id":"2001002","state":"on"},          "b700002":{"id":"b700002","state":"on","value":60},          "b700006":{"id":"b700006","state":"on","value":100},          "1e01002":{"id":"1e01002","state":"off","value":100},          "2001003":{"id":"2001003","state":"on","value":100},          "1e01001":{"id":"1e01001","state":"on","value":70}},        "name": "Party",
        "startTime": 690,
        "things":{          "8500005":{            "id":"8500005",            "value":0},          "8600001":{            "id":"8600001","value":100},          "8600006":{            "id":"8600006","value":100},          "8600003":{            "id":"8600003","value":0},          "8500002":{            "id":"8500002","value":0},          "8600002":{            "id":"8600002","value":0},          "8600004":{            "id":"8600004","value":0},          "8500001":{            "id":"8500001","value":100},          "8600005":{            "id":"8600005","value":100}},        "timerEnabled": true
      },
      "s10003": {
        "activeDays": 65,
        "id": "s10003",
        "lights":{          "1d01002":{"id":"1d01002","state":"off","value":60},          "b700001":{"id":"b700001","state":"on","value":60},          "1e01003":{"id":"1e01003","state":"on","value":50},          "2501006":{"id":"2501006","state":"off","value":90},          "1d01001":{"id":"1d01001","state":"on","value":50},          "b700003":{"id":"b700003","state":"on"},          "1e01004":{"id":"1e01004","state":"on","value":40},          "2501003":{"id":"2501003","state":"off","value":100},          "2501005":{"id":"2501005","state":"off"},          "2001001":{"id":"2001001","state":"off"},          "2001002":{"id":"2001002","state":"off"},          "b700002":{"id":"b700002","state":"on","value":60},          "b700006":{"id":"b700006","state":"on","value":100},          "1e01002":{"id":"1e01002","state":"off","value":100},          "2001003":{"id":"2001003","state":"on","value":100},          "1e01001":{"id":"1e01001","state":"on","value":70}},        "name": "Movie",
        "startTime": 690,
        "things":{          "8500005":{            "id":"8500005",            "value":0},          "8600001":{            "id":"8600001","value":100},          "8600006":{            "id":"8600006","value":100},          "8600003":{            "id":"8600003","value":0},          "8500002":{            "id":"8500002","value":0},          "8600002":{            "id":"8600002","value":0},          "8600004":{            "id":"8600004","value":0},          "8500001":{            "id":"8500001","value":100},          "8600005":{            "id":"8600005","value":100}},        "timerEnabled": true
      },
      "s10004": {
        "activeDays": 62,
        "id": "s10004",
        "lights":{          "1d01002":{"id":"1d01002","state":"on","value":60},          "b700001":{"id":"b700001","state":"off","value":60},          "2501006":{"id":"2501006","state":"off","value":90},          "1d01001":{"id":"1d01001","state":"on","value":50},          "1e01004":{"id":"1e01004","state":"on","value":40},          "2501003":{"id":"2501003","state":"off","value":100},          "2501005":{"id":"2501005","state":"off"},          "2001001":{"id":"2001001","state":"off"},          "b700002":{"id":"b700002","state":"on","value":60},          "b700006":{"id":"b700006","state":"on","value":100},          "2001003":{"id":"2001003","state":"on","value":100},          "1e01001":{"id":"1e01001","state":"on","value":70}},        "myTimeEnabled": false,
        "name": "Morning",
        "startTime": 480,
        "things":{          "8500005":{            "id":"8500005",            "value":0},          "8600001":{            "id":"8600001","value":100}},        "timerEnabled": true
      },
      "s10005": {
        "activeDays": 62,
        "id": "s10005",
        "lights":{          "1d01002":{"id":"1d01002","state":"on","value":60},          "b700001":{"id":"b700001","state":"off","value":60}},        "myTimeEnabled": false,
        "name": "Evening",
        "startTime": 1080,
        "things":{          "8500005":{            "id":"8500005",            "value":0}},        "timerEnabled": true
      },
      "s4": {
        "activeDays": 127,
        "id": "s4",
        "lights": {},
        "name": "MySunset",
        "startTime": 1155,
        "things": {},
        "timerEnabled": false
      }
    },
    "scenesOrder": ["s10001", "s10002", "s10003", "s10004", "s10005"]
  },
"""

    /**
     * Aircon-only scenes section, appended when hasAircons is set and neither lights nor things
     * are, whatever snapshotMode is. Each scene's ac1 info carries the same uid as ac1 in
     * airconsSnapshot and airconsCompact, and zone keys run z01 to z08 as in those pieces; with
     * fullSystem set the unit is ac1 of airconsFull, which has a different uid. s1 and s2 carry
     * the names that applyConfig may rewrite, s2 switches the unit off with an empty zones object,
     * and scenesOrder holds only s10001 and s10002, so s0, s1 and s2 have no place in that list.
     */
    private val scenesSample2 = """  "myScenes": {
    "scenes": {
      "s0": {
        "id": "s0",
        "name": "MyUndo"
      },
      "s1": {
        "activeDays": 0,
        "airconStopTime": 0,
        "airconStopTimeEnabled": true,
        "aircons": {
          "ac1": {
            "info": {
              "fan": "high",
              "freshAirStatus": "none",
              "mode": "cool",
              "myZone": 3,
              "name": "Aircon",
              "setTemp": 24.0,
              "state": "on",
              "uid": "001ec0d38259"
            },
            "zones": {
              "z01": {
                "motionConfig": 0,
                "number": 1,
                "setTemp": 25.0,
                "state": "open",
                "tempSensorClash": false,
                "value": 20
              },
              "z02": {
                "motionConfig": 0,
                "number": 2,
                "setTemp": 24.0,
                "state": "open",
                "tempSensorClash": false,
                "value": 100
              },
              "z03": {
                "motionConfig": 0,
                "number": 3,
                "setTemp": 20.0,
                "state": "open",
                "tempSensorClash": false,
                "value": 5
              },
              "z04": {
                "motionConfig": 0,
                "number": 4,
                "setTemp": 20.0,
                "state": "close",
                "tempSensorClash": false,
                "value": 100
              },
              "z05": {
                "motionConfig": 2,
                "number": 5,
                "setTemp": 22.0,
                "state": "open",
                "tempSensorClash": false,
                "value": 40
              },
              "z06": {
                "motionConfig": 0,
                "number": 6,
                "setTemp": 18.0,
                "state": "open",
                "tempSensorClash": false,
                "value": 100
              },
              "z07": {
                "motionConfig": 0,
                "number": 7,
                "setTemp": 24.0,
                "state": "open",
                "tempSensorClash": false,
                "value": 100
              },
              "z08": {
                "motionConfig": 0,
                "number": 8,
                "setTemp": 23.0,
                "state": "open",
                "tempSensorClash": false,
                "value": 40
              }
            }
          }
        },
        "id": "s1",
        "lights": {},
        "monitors": {},
        "myTimeEnabled": false,
        "name": "MyWelcome",
        "startTime": 0,
        "things": {},
        "timerEnabled": false
      },
      "s10001": {
        "activeDays": 127,
        "airconStopTime": 570,
        "airconStopTimeEnabled": true,
        "aircons": {
          "ac1": {
            "info": {
              "fan": "medium",
              "freshAirStatus": "none",
              "mode": "heat",
              "myZone": 5,
              "name": "Aircon",
              "setTemp": 24.0,
              "state": "on",
              "uid": "001ec0d38259"
            },
            "zones": {
              "z01": {
                "motionConfig": 0,
                "number": 1,
                "setTemp": 22.0,
                "state": "open",
                "value": 20
              },
              "z02": {
                "motionConfig": 0,
                "number": 2,
                "setTemp": 22.0,
                "state": "close",
                "value": 100
              },
              "z03": {
                "motionConfig": 0,
                "number": 3,
                "setTemp": 22.0,
                "state": "close",
                "value": 5
              },
              "z04": {
                "motionConfig": 0,
                "number": 4,
                "setTemp": 22.0,
                "state": "open",
                "value": 100
              },
              "z05": {
                "motionConfig": 2,
                "number": 5,
                "setTemp": 22.0,
                "state": "open",
                "value": 40
              },
              "z06": {
                "motionConfig": 0,
                "number": 6,
                "setTemp": 22.0,
                "state": "open",
                "value": 100
              },
              "z07": {
                "motionConfig": 0,
                "number": 7,
                "setTemp": 22.0,
                "state": "open",
                "value": 100
              },
              "z08": {
                "motionConfig": 0,
                "number": 8,
                "setTemp": 23.0,
                "state": "close",
                "value": 40
              }
            }
          }
        },
        "id": "s10001",
        "lights": {},
        "myTimeEnabled": false,
        "name": "Morning Heat",
        "startTime": 360,
        "summary": "Days this scene will run:
Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday

Aircon: on, mode: heat, fan speed: med, 22°C
open zones:
Lounge, Master Bed*, Bed 1, Bed 2, Bed 3",        "things": {},
        "timerEnabled": true
      },
      "s10002": {
        "activeDays": 127,
        "airconStopTime": 1020,
        "airconStopTimeEnabled": true,
        "aircons": {
          "ac1": {
            "info": {
              "fan": "medium",
              "freshAirStatus": "none",
              "mode": "cool",
              "myZone": 6,
              "name": "Aircon",
              "setTemp": 24.0,
              "state": "on",
              "uid": "001ec0d38259"
            },
            "zones": {
              "z01": {
                "motionConfig": 0,
                "number": 1,
                "setTemp": 24.0,
                "state": "open",
                "value": 20
              },
              "z02": {
                "motionConfig": 0,
                "number": 2,
                "setTemp": 24.0,
                "state": "open",
                "value": 100
              },
              "z03": {
                "motionConfig": 0,
                "number": 3,
                "setTemp": 24.0,
                "state": "open",
                "value": 5
              },
              "z04": {
                "motionConfig": 0,
                "number": 4,
                "setTemp": 24.0,
                "state": "open",
                "value": 100
              },
              "z05": {
                "motionConfig": 2,
                "number": 5,
                "setTemp": 22.0,
                "state": "close",
                "value": 40
              },
              "z06": {
                "motionConfig": 0,
                "number": 6,
                "setTemp": 18.0,
                "state": "close",
                "value": 100
              },
              "z07": {
                "motionConfig": 0,
                "number": 7,
                "setTemp": 24.0,
                "state": "close",
                "value": 100
              },
              "z08": {
                "motionConfig": 0,
                "number": 8,
                "setTemp": 24.0,
                "state": "open",
                "value": 40
              }
            }
          }
        },
        "id": "s10002",
        "lights": {},
        "myTimeEnabled": false,
        "name": "Arvo Cool",
        "startTime": 720,
        "summary": "Days this scene will run:
Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday

Aircon: on, mode: cool, fan speed: med, 24°C
open zones:
Lounge, Kitchen, Theatre*, Master Bed, Study",        "things": {},
        "timerEnabled": true
      },
      "s2": {
        "activeDays": 0,
        "airconStopTime": 0,
        "airconStopTimeEnabled": true,
        "aircons": {
          "ac1": {
            "info": {
              "name": "Aircon",
              "state": "off",
              "uid": "001ec0d38259"
            },
            "zones": {}
          }
        },
        "id": "s2",
        "lights": {},
        "monitors": {},
        "myTimeEnabled": false,
        "name": "MyGoodbye",
        "startTime": 0,
        "things": {},
        "timerEnabled": false
      }
    },
    "scenesOrder": ["s10001", "s10002"]
  },
"""

    /**
     * Scenes section used only by applyZone10e when useAltModel is false. It has an s0 entry with
     * a full aircon state plus two timed scenes, s10001 and s10002, each setting ac1 with all
     * eight zones. In s10001 zones z02 and z03 are closed and the rest open, while s10002 opens
     * z01 to z04 and closes z05 to z08. The summary values use escaped line breaks inside
     * single-line strings. Zone keys match the eight zones of airconsSnapshot, the unit that
     * applyZone10e loads with it.
     */
    private val scenesSample3 = """  "myScenes": {
    "scenes": {
      "s0": {
        "aircons": {
          "ac1": {
            "info": {
              "fan": "high",
              "freshAirStatus": "none",
              "mode": "cool",
              "myZone": 0,
              "name": "AC",
              "setTemp": 24.0,
              "state": "on",
              "uid": "d880394e4d69"
            },
            "zones": {
              "z01": {
                "motionConfig": 0,
                "number": 1,
                "setTemp": 24.0,
                "state": "close",
                "value": 100,
                "tempSensorClash": false
              },
              "z02": {
                "motionConfig": 0,
                "number": 2,
                "setTemp": 24.0,
                "state": "close",
                "value": 100,
                "tempSensorClash": false
              },
              "z03": {
                "motionConfig": 0,
                "number": 3,
                "setTemp": 24.0,
                "state": "open",
                "value": 100,
                "tempSensorClash": false
              },
              "z04": {
                "motionConfig": 0,
                "number": 4,
                "setTemp": 24.0,
                "state": "close",
                "value": 100,
                "tempSensorClash": false
              },
              "z05": {
                "motionConfig": 0,
                "number": 5,
                "setTemp": 24.0,
                "state": "open",
                "value": 100,
                "tempSensorClash": false
              },
              "z06": {
                "motionConfig": 0,
                "number": 6,
                "setTemp": 24.0,
                "state": "open",
                "value": 95,
                "tempSensorClash": false
              },
              "z07": {
                "motionConfig": 0,
                "number": 7,
                "setTemp": 24.0,
                "state": "open",
                "value": 100,
                "tempSensorClash": false
              },
              "z08": {
                "motionConfig": 0,
                "number": 8,
                "setTemp": 24.0,
                "state": "open",
                "value": 100,
                "tempSensorClash": false
              }
            }
          }
        },
        "id": "s0",
        "lights": {},
        "monitors": {},
        "name": "MyUndo",
        "things": {}
      },
      "s10001": {
        "activeDays": 127,
        "airconStopTime": 1140,
        "airconStopTimeEnabled": true,
        "aircons": {
          "ac1": {
            "info": {
              "fan": "high",
              "freshAirStatus": "none",
              "mode": "cool",
              "myZone": 0,
              "name": "Aircon",
              "setTemp": 24.0,
              "state": "on",
              "uid": "d880394e4d69"
            },
            "zones": {
              "z01": {
                "motionConfig": 0,
                "number": 1,
                "setTemp": 24.0,
                "state": "open",
                "value": 100,
                "tempSensorClash": false
              },
              "z02": {
                "motionConfig": 0,
                "number": 2,
                "setTemp": 24.0,
                "state": "close",
                "value": 100,
                "tempSensorClash": false
              },
              "z03": {
                "motionConfig": 0,
                "number": 3,
                "setTemp": 24.0,
                "state": "close",
                "value": 100,
                "tempSensorClash": false
              },
              "z04": {
                "motionConfig": 0,
                "number": 4,
                "setTemp": 24.0,
                "state": "open",
                "value": 100,
                "tempSensorClash": false
              },
              "z05": {
                "motionConfig": 0,
                "number": 5,
                "setTemp": 24.0,
                "state": "open",
                "value": 100,
                "tempSensorClash": false
              },
              "z06": {
                "motionConfig": 0,
                "number": 6,
                "setTemp": 24.0,
                "state": "open",
                "value": 95,
                "tempSensorClash": false
              },
              "z07": {
                "motionConfig": 0,
                "number": 7,
                "setTemp": 24.0,
                "state": "open",
                "value": 100,
                "tempSensorClash": false
              },
              "z08": {
                "motionConfig": 0,
                "number": 8,
                "setTemp": 24.0,
                "state": "open",
                "value": 100,
                "tempSensorClash": false
              }
            }
          }
        },
        "id": "s10001",
        "lights": {},
        "monitors": {},
        "myTimeEnabled": false,
        "name": "Morning",
        "startTime": 360,
        "summary": "Days this scene will run:\nMonday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday\n\nopen zones:\nLounge, Master Bed, Bed 1, Bed 2, Bed 3, Study",
        "things": {},
        "timerEnabled": true
      },
      "s10002": {
        "activeDays": 127,
        "airconStopTime": 1155,
        "airconStopTimeEnabled": true,
        "aircons": {
          "ac1": {
            "info": {
              "fan": "high",
              "freshAirStatus": "none",
              "mode": "cool",
              "myZone": 0,
              "name": "Aircon",
              "setTemp": 24.0,
              "state": "on",
              "uid": "d880394e4d69"
            },
            "zones": {
              "z01": {
                "motionConfig": 0,
                "number": 1,
                "setTemp": 24.0,
                "state": "open",
                "value": 100,
                "tempSensorClash": false
              },
              "z02": {
                "motionConfig": 0,
                "number": 2,
                "setTemp": 24.0,
                "state": "open",
                "value": 100,
                "tempSensorClash": false
              },
              "z03": {
                "motionConfig": 0,
                "number": 3,
                "setTemp": 24.0,
                "state": "open",
                "value": 100,
                "tempSensorClash": false
              },
              "z04": {
                "motionConfig": 0,
                "number": 4,
                "setTemp": 24.0,
                "state": "open",
                "value": 100,
                "tempSensorClash": false
              },
              "z05": {
                "motionConfig": 0,
                "number": 5,
                "setTemp": 24.0,
                "state": "close",
                "value": 100,
                "tempSensorClash": false
              },
              "z06": {
                "motionConfig": 0,
                "number": 6,
                "setTemp": 24.0,
                "state": "close",
                "value": 95,
                "tempSensorClash": false
              },
              "z07": {
                "motionConfig": 0,
                "number": 7,
                "setTemp": 24.0,
                "state": "close",
                "value": 100,
                "tempSensorClash": false
              },
              "z08": {
                "motionConfig": 0,
                "number": 8,
                "setTemp": 24.0,
                "state": "close",
                "value": 100,
                "tempSensorClash": false
              }
            }
          }
        },
        "id": "s10002",
        "lights": {},
        "monitors": {},
        "myTimeEnabled": false,
        "name": "Arvo",
        "startTime": 735,
        "summary": "Days this scene will run:\nMonday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday\n\nopen zones:\nLounge, Kitchen, Theatre, Master Bed",
        "things": {},
        "timerEnabled": true
      }
    },
    "scenesOrder": ["s10001", "s10002"]
  },
"""

    /**
     * Scenes section used by applyZone10e when useAltModel is true. Its layout matches
     * scenesSample3 scene for scene, with a different ac1 uid, every s0 zone at motionConfig 1 and
     * different s0 zone states, an s0 summary, summary text that adds a separate aircon status
     * line, and different start and stop times for the timed scenes. Because applyZone10e picks
     * exactly one of the two, switching useAltModel swaps these scene details together with the
     * unitType written after the parse.
     */
    private val scenesSample4 = """  "myScenes": {
    "scenes": {
      "s0": {
        "aircons": {
          "ac1": {
            "info": {
              "fan": "high",
              "freshAirStatus": "none",
              "mode": "cool",
              "myZone": 0,
              "name": "AC",
              "setTemp": 24.0,
              "state": "on",
              "uid": "fffff"
            },
            "zones": {
              "z01": {
                "motionConfig": 1,
                "number": 1,
                "setTemp": 24.0,
                "state": "open",
                "value": 100,
                "tempSensorClash": false
              },
              "z02": {
                "motionConfig": 1,
                "number": 2,
                "setTemp": 24.0,
                "state": "open",
                "value": 100,
                "tempSensorClash": false
              },
              "z03": {
                "motionConfig": 1,
                "number": 3,
                "setTemp": 24.0,
                "state": "close",
                "value": 100,
                "tempSensorClash": false
              },
              "z04": {
                "motionConfig": 1,
                "number": 4,
                "setTemp": 24.0,
                "state": "close",
                "value": 100,
                "tempSensorClash": false
              },
              "z05": {
                "motionConfig": 1,
                "number": 5,
                "setTemp": 24.0,
                "state": "open",
                "value": 100,
                "tempSensorClash": false
              },
              "z06": {
                "motionConfig": 1,
                "number": 6,
                "setTemp": 24.0,
                "state": "open",
                "value": 100,
                "tempSensorClash": false
              },
              "z07": {
                "motionConfig": 1,
                "number": 7,
                "setTemp": 24.0,
                "state": "close",
                "value": 100,
                "tempSensorClash": false
              },
              "z08": {
                "motionConfig": 1,
                "number": 8,
                "setTemp": 24.0,
                "state": "open",
                "value": 100,
                "tempSensorClash": false
              }
            }
          }
        },
        "id": "s0",
        "lights": {},
        "monitors": {},
        "name": "MyUndo",
        "summary": "Days this scene will run:\nnone\n\nAircon - on\nopen zones:\nZone3, Zone5, Zone6, Zone7, Zone8",
        "things": {}
      },
      "s10001": {
        "activeDays": 127,
        "airconStopTime": 570,
        "airconStopTimeEnabled": true,
        "aircons": {
          "ac1": {
            "info": {
              "fan": "high",
              "freshAirStatus": "none",
              "mode": "cool",
              "myZone": 0,
              "name": "Aircon",
              "setTemp": 24.0,
              "state": "on",
              "uid": "fffff"
            },
            "zones": {
              "z01": {
                "motionConfig": 0,
                "number": 1,
                "setTemp": 24.0,
                "state": "open",
                "value": 100,
                "tempSensorClash": false
              },
              "z02": {
                "motionConfig": 0,
                "number": 2,
                "setTemp": 24.0,
                "state": "close",
                "value": 100,
                "tempSensorClash": false
              },
              "z03": {
                "motionConfig": 0,
                "number": 3,
                "setTemp": 24.0,
                "state": "close",
                "value": 100,
                "tempSensorClash": false
              },
              "z04": {
                "motionConfig": 0,
                "number": 4,
                "setTemp": 24.0,
                "state": "open",
                "value": 100,
                "tempSensorClash": false
              },
              "z05": {
                "motionConfig": 0,
                "number": 5,
                "setTemp": 24.0,
                "state": "open",
                "value": 100,
                "tempSensorClash": false
              },
              "z06": {
                "motionConfig": 0,
                "number": 6,
                "setTemp": 24.0,
                "state": "open",
                "value": 95,
                "tempSensorClash": false
              },
              "z07": {
                "motionConfig": 0,
                "number": 7,
                "setTemp": 24.0,
                "state": "open",
                "value": 100,
                "tempSensorClash": false
              },
              "z08": {
                "motionConfig": 0,
                "number": 8,
                "setTemp": 24.0,
                "state": "open",
                "value": 100,
                "tempSensorClash": false
              }
            }
          }
        },
        "id": "s10001",
        "lights": {},
        "monitors": {},
        "myTimeEnabled": false,
        "name": "Morning",
        "startTime": 360,
        "summary": "Days this scene will run:\nMonday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday\n\nAircon - on\nopen zones:\nLounge, Master Bed, Bed 1, Bed 2, Bed 3, Study",
        "things": {},
        "timerEnabled": true
      },
      "s10002": {
        "activeDays": 127,
        "airconStopTime": 1020,
        "airconStopTimeEnabled": true,
        "aircons": {
          "ac1": {
            "info": {
              "fan": "high",
              "freshAirStatus": "none",
              "mode": "cool",
              "myZone": 0,
              "name": "Aircon",
              "setTemp": 24.0,
              "state": "on",
              "uid": "fffff"
            },
            "zones": {
              "z01": {
                "motionConfig": 0,
                "number": 1,
                "setTemp": 24.0,
                "state": "open",
                "value": 100,
                "tempSensorClash": false
              },
              "z02": {
                "motionConfig": 0,
                "number": 2,
                "setTemp": 24.0,
                "state": "open",
                "value": 100,
                "tempSensorClash": false
              },
              "z03": {
                "motionConfig": 0,
                "number": 3,
                "setTemp": 24.0,
                "state": "open",
                "value": 100,
                "tempSensorClash": false
              },
              "z04": {
                "motionConfig": 0,
                "number": 4,
                "setTemp": 24.0,
                "state": "open",
                "value": 100,
                "tempSensorClash": false
              },
              "z05": {
                "motionConfig": 0,
                "number": 5,
                "setTemp": 24.0,
                "state": "close",
                "value": 100,
                "tempSensorClash": false
              },
              "z06": {
                "motionConfig": 0,
                "number": 6,
                "setTemp": 24.0,
                "state": "close",
                "value": 95,
                "tempSensorClash": false
              },
              "z07": {
                "motionConfig": 0,
                "number": 7,
                "setTemp": 24.0,
                "state": "close",
                "value": 100,
                "tempSensorClash": false
              },
              "z08": {
                "motionConfig": 0,
                "number": 8,
                "setTemp": 24.0,
                "state": "close",
                "value": 100,
                "tempSensorClash": false
              }
            }
          }
        },
        "id": "s10002",
        "lights": {},
        "monitors": {},
        "myTimeEnabled": false,
        "name": "Arvo",
        "startTime": 720,
        "summary": "Days this scene will run:\nMonday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday\n\nAircon - on\nopen zones:\nLounge, Kitchen, Theatre, Master Bed",
        "things": {},
        "timerEnabled": true
      }
    },
    "scenesOrder": ["s10001", "s10002"]
  },
"""

    /**
     * Monitors section appended on every applyConfig path that builds from fragments, and never by
     * applyZone10e. n10001 pairs a suburb-temperature event with an auto action that carries a
     * full ac1 state and enables only the aircon branch, with lights and things disabled; n10002
     * pairs a weather event with a notification only and an empty autoActionSummary. The
     * autoActionSummary of n10001 starts with a heading, then a label line ending in a colon
     * before the aircon line; that label is what the package-name branch in applyConfig strips
     * out.
     */
    private val monitorsSample = """  "myMonitors": {
    "monitors": {
      "n10001": {
        "actions": {
          "aircons": {
            "ac1": {
              "info": {
                "fan": "medium",
                "freshAirStatus": "none",
                "mode": "cool",
                "myZone": 5,
                "name": "AC",
                "setTemp": 16.0,
                "state": "on",
                "uid": "47001"
              },
              "zones": {
                "z01": {
                  "motionConfig": 1,
                  "number": 1,
                  "setTemp": 26.0,
                  "state": "open",
                  "value": 100
                },
                "z02": {
                  "motionConfig": 1,
                  "number": 2,
                  "setTemp": 21.0,
                  "state": "open",
                  "value": 100
                },
                "z03": {
                  "motionConfig": 1,
                  "number": 3,
                  "setTemp": 24.0,
                  "state": "open",
                  "value": 50
                },
                "z04": {
                  "motionConfig": 1,
                  "number": 4,
                  "setTemp": 24.0,
                  "state": "open",
                  "value": 90
                },
                "z05": {
                  "motionConfig": 1,
                  "number": 5,
                  "setTemp": 24.0,
                  "state": "open",
                  "value": 50
                },
                "z06": {
                  "motionConfig": 1,
                  "number": 6,
                  "setTemp": 24.0,
                  "state": "open",
                  "value": 50
                },
                "z07": {
                  "motionConfig": 1,
                  "number": 7,
                  "setTemp": 25.0,
                  "state": "open",
                  "value": 50
                },
                "z08": {
                  "motionConfig": 1,
                  "number": 8,
                  "setTemp": 21.0,
                  "state": "open",
                  "value": 50
                }
              }
            }
          },
          "airconsEnabled": true,
          "autoActionEnabled": true,
          "autoActionSummary": "Auto action configuration:
MyAir:
Aircon: on, mode: cool, fan speed: med, 26°C
open zones:
Lounge*, Kitchen, Theatre, Master Bed, Bed 1, Bed 2, Bed 3, Study",
          "lights": {},
          "lightsEnabled": false,
          "notificationEnabled": true,
          "things": {},
          "thingsEnabled": false
        },
        "activeDays": 62,
        "endTime": 900,
        "events": {
          "suburbTempThresholdValue": 28,
          "suburbTempBelowThresholdSelected": false,
          "suburbTempEnabled": true
        },
        "id": "n10001",
        "monitorEnabled": true,
        "monitorSummary": "This event is active between:\n9:00 AM and 3:00 PM\non these days:\nMonday, Tuesday, Wednesday, Thursday, Friday\n\nconditions:\n- suburb temp is above 28°C\n\ntasks:\n- send notification\n- auto action\n\n",
        "name": "It\u0027s hot",
        "startTime": 540
      },
      "n10002": {
        "actions": {
          "autoActionSummary": "",
          "notificationEnabled": true
        },
        "activeDays": 62,
        "endTime": 900,
        "events": {
          "weatherConditionForPvEnabled": true
        },
        "id": "n10002",
        "monitorEnabled": true,
        "monitorSummary": "This event is active between:\n9:00 AM and 3:00 PM\non these days:\nMonday, Tuesday, Wednesday, Thursday, Friday\n\nconditions:\n- clear and sunny weather\n\ntasks:\n- send notification\n\n",
        "name": "Use solar",
        "startTime": 540
      }
    },
    "monitorsOrder": ["n10001", "n10002"]
  },
"""

    /**
     * Opening piece when hasAircons is false. It supplies the top-level opening brace and an empty
     * aircons object, so the sections appended after it still sit inside one JSON object and the
     * text defines no aircon units. Unlike the other three aircon pieces it adds no snapshots key,
     * so a build without aircons carries no snapshots section at all.
     */
    private val airconsHeader =
        """{
  "aircons": {},
"""

    /**
     * Opening piece when hasAircons and fullSystem are both set; fullSystem is tested before
     * snapshotMode, so it wins over it. It defines four units, ac1 to ac4, and each unit's
     * noOfZones equals its count of zone entries: 8, 6, 6 and 8. Several zones omit measuredTemp,
     * so the loaded zones contain both present and absent temperatures. It ends after an empty
     * snapshots object and a comma, and pairs with systemFooterA, whose noOfAircons is 4 and whose
     * mid equals ac1's uid here.
     */
    private val airconsFull =
        """{
  "aircons": {
    "ac1": {
      "info": {
        "activationCodeStatus": "noCode",
        "airconErrorCode": "",
        "cbFWRevMajor": 8,
        "cbFWRevMinor": 20,
        "cbType": 1,
        "constant1": 1,
        "constant2": 2,
        "constant3": 0,
        "countDownToOff": 0,
        "countDownToOn": 0,
        "fan": "high",
        "filterCleanStatus": 0,
        "freshAirStatus": "none",
        "mode": "cool",
        "myZone": 3,
        "name": "Downstairs",
        "noOfConstants": 2,
        "noOfZones": 8,
        "rfSysID": 16,
        "setTemp": 24.0,
        "state": "on",
        "uid": "52001",
        "unitType": 20,
        "order": 0
      },
      "zones": {
        "z01": {
          "error": 0,
          "maxDamper": 100,
          "measuredTemp": 20.0,
          "minDamper": 0,
          "motion": 0,
          "motionConfig": 1,
          "name": "Lounge",
          "number": 1,
          "rssi": 0,
          "setTemp": 25.0,
          "state": "open",
          "type": 1,
          "value": 20
        },
        "z02": {
          "error": 0,
          "maxDamper": 100,
          "measuredTemp": 22.0,          "minDamper": 0,
          "motion": 0,
          "motionConfig": 1,
          "name": "Kitchen",
          "number": 2,
          "rssi": 0,
          "setTemp": 24.0,
          "state": "close",
          "type": 1,
          "value": 100
        },
        "z03": {
          "error": 0,
          "maxDamper": 100,
          "measuredTemp": 22.0,
          "minDamper": 0,
          "motion": 1,
          "motionConfig": 1,
          "name": "Theatre",
          "number": 3,
          "rssi": 0,
          "setTemp": 20.0,
          "state": "open",
          "type": 2,
          "value": 5
        },
        "z04": {
          "error": 0,
          "maxDamper": 100,
          "measuredTemp": 20.0,          "minDamper": 0,
          "motion": 0,
          "motionConfig": 1,
          "name": "Master Bed",
          "number": 4,
          "rssi": 0,
          "setTemp": 20.0,
          "state": "close",
          "type": 1,
          "value": 100
        },
        "z05": {
          "error": 0,
          "maxDamper": 100,
          "measuredTemp": 21.0,
          "minDamper": 0,
          "motion": 2,
          "motionConfig": 1,
          "name": "Bed 1",
          "number": 5,
          "rssi": 0,
          "setTemp": 22.0,
          "state": "open",
          "type": 2,
          "value": 40
        },
        "z06": {
          "error": 0,
          "maxDamper": 100,
          "measuredTemp": 20.0,          "minDamper": 0,
          "motion": 0,
          "motionConfig": 1,
          "name": "Bed 2",
          "number": 6,
          "rssi": 0,
          "setTemp": 18.0,
          "state": "open",
          "type": 1,
          "value": 100
        },
        "z07": {          "error": 0,          "maxDamper": 100,          "measuredTemp": 22.0,          "minDamper": 0,          "motion": 0,          "motionConfig": 0,          "name": "Bed 3",          "number": 7,          "rssi": 0,          "setTemp": 24.0,          "state": "open",          "type": 1,          "value": 100        },        "z08": {          "error": 0,          "maxDamper": 100,          "measuredTemp": 22.0,          "minDamper": 0,          "motion": 0,          "motionConfig": 0,          "name": "Study",          "number": 8,          "rssi": 0,          "setTemp": 23.0,          "state": "open",          "type": 1,          "value": 40        }      }
    },
    "ac2": {
      "info": {
        "activationCodeStatus": "noCode",
        "airconErrorCode": "",
        "cbFWRevMajor": 8,
        "cbFWRevMinor": 20,
        "cbType": 1,
        "constant1": 1,
        "constant2": 2,
        "constant3": 0,
        "countDownToOff": 0,
        "countDownToOn": 0,
        "fan": "high",
        "filterCleanStatus": 0,
        "freshAirStatus": "none",
        "mode": "vent",
        "myZone": 0,
        "name": "Upstairs",
        "noOfConstants": 2,
        "noOfZones": 6,
        "rfSysID": 16,
        "setTemp": 24.0,
        "state": "on",
        "uid": "55001",
        "unitType": 25,
        "order": 0
      },
      "zones": {
        "z01": {
          "error": 0,
          "maxDamper": 100,
          "measuredTemp": 23.0,
          "minDamper": 0,
          "motion": 0,
          "motionConfig": 1,
          "name": "Open Area",
          "number": 1,
          "rssi": 102,
          "setTemp": 24.0,
          "state": "open",
          "type": 1,
          "value": 100
        },
        "z02": {
          "error": 0,
          "maxDamper": 100,
          "measuredTemp": 20.0,
          "minDamper": 0,
          "motion": 0,
          "motionConfig": 1,
          "name": "Master Bed",
          "number": 2,
          "rssi": 103,
          "setTemp": 24.0,
          "state": "open",
          "type": 1,
          "value": 100
        },
        "z03": {
          "error": 0,
          "maxDamper": 100,
          "minDamper": 0,
          "motion": 0,
          "motionConfig": 1,
          "name": "Bed 1",
          "number": 3,
          "rssi": 106,
          "setTemp": 24.0,
          "state": "open",
          "type": 0,
          "value": 75
        },
        "z04": {
          "error": 0,
          "maxDamper": 100,
          "minDamper": 0,
          "motion": 0,
          "motionConfig": 1,
          "name": "Bed 2",
          "number": 4,
          "rssi": 0,
          "setTemp": 24.0,
          "state": "open",
          "type": 0,
          "value": 75
        },
        "z05": {
          "error": 0,
          "maxDamper": 100,
          "minDamper": 0,
          "motion": 0,
          "motionConfig": 1,
          "name": "Bed 4",
          "number": 5,
          "rssi": 107,
          "setTemp": 24.0,
          "state": "open",
          "type": 0,
          "value": 65
        },
        "z06": {
          "error": 0,
          "maxDamper": 100,
          "minDamper": 0,
          "motion": 0,
          "motionConfig": 1,
          "name": "Study",
          "number": 6,
          "rssi": 0,
          "setTemp": 24.0,
          "state": "open",
          "type": 0,
          "value": 70
        }
      }
    },
    "ac3": {
      "info": {
        "activationCodeStatus": "noCode",
        "airconErrorCode": "",
        "cbFWRevMajor": 8,
        "cbFWRevMinor": 20,
        "cbType": 1,
        "constant1": 1,
        "constant2": 2,
        "constant3": 0,
        "countDownToOff": 0,
        "countDownToOn": 0,
        "fan": "high",
        "filterCleanStatus": 0,
        "freshAirStatus": "none",
        "mode": "cool",
        "myZone": 2,
        "name": "Granny Flat",
        "noOfConstants": 2,
        "noOfZones": 6,
        "rfSysID": 16,
        "setTemp": 24.0,
        "state": "on",
        "uid": "57001",
        "unitType": 27,
        "order": 0
      },
      "zones": {
        "z01": {
          "error": 0,
          "maxDamper": 100,
          "minDamper": 0,
          "motion": 0,
          "motionConfig": 1,
          "name": "Kitchen",
          "number": 1,
          "rssi": 0,
          "setTemp": 24.0,
          "state": "close",
          "type": 0,
          "value": 100
        },
        "z02": {
          "error": 0,
          "maxDamper": 100,
          "measuredTemp": 20.0,
          "minDamper": 0,
          "motion": 0,
          "motionConfig": 1,
          "name": "Lounge",
          "number": 2,
          "rssi": 97,
          "setTemp": 22.0,
          "state": "open",
          "type": 1,
          "value": 100
        },
        "z03": {
          "error": 0,
          "maxDamper": 100,
          "minDamper": 0,
          "motion": 0,
          "motionConfig": 1,
          "name": "Bathroom",
          "number": 3,
          "rssi": 102,
          "setTemp": 24.0,
          "state": "open",
          "type": 0,
          "value": 75
        },
        "z04": {
          "error": 0,
          "maxDamper": 100,
          "minDamper": 0,
          "motion": 0,
          "motionConfig": 1,
          "name": "Bed 1",
          "number": 4,
          "rssi": 0,
          "setTemp": 24.0,
          "state": "open",
          "type": 0,
          "value": 100
        },
        "z05": {
          "error": 0,
          "maxDamper": 100,
          "minDamper": 0,
          "motion": 0,
          "motionConfig": 1,
          "name": "Bed 2",
          "number": 5,
          "rssi": 104,
          "setTemp": 24.0,
          "state": "open",
          "type": 0,
          "value": 75
        },
        "z06": {
          "error": 0,
          "maxDamper": 100,
          "minDamper": 0,
          "motion": 0,
          "motionConfig": 1,
          "name": "Bed 3",
          "number": 6,
          "rssi": 101,
          "setTemp": 24.0,
          "state": "open",
          "type": 0,
          "value": 85
        }
      }
    },
    "ac4": {
      "info": {
        "activationCodeStatus": "noCode",
        "airconErrorCode": "",
        "cbFWRevMajor": 8,
        "cbFWRevMinor": 20,
        "cbType": 1,
        "constant1": 1,
        "constant2": 2,
        "constant3": 0,
        "countDownToOff": 0,
        "countDownToOn": 0,
        "fan": "high",
        "filterCleanStatus": 0,
        "freshAirStatus": "on",
        "mode": "vent",
        "myZone": 0,
        "name": "West Wing",
        "noOfConstants": 2,
        "noOfZones": 8,
        "rfSysID": 16,
        "setTemp": 24.0,
        "state": "on",
        "uid": "5e001",
        "unitType": 19,
        "order": 0
      },
      "zones": {
        "z01": {
          "error": 0,
          "maxDamper": 100,
          "minDamper": 0,
          "motion": 0,
          "motionConfig": 1,
          "name": "Living",
          "number": 1,
          "rssi": 0,
          "setTemp": 24.0,
          "state": "open",
          "type": 0,
          "value": 100
        },
        "z02": {
          "error": 0,
          "maxDamper": 100,
          "measuredTemp": 20.0,
          "minDamper": 0,
          "motion": 0,
          "motionConfig": 1,
          "name": "Kitchen",
          "number": 2,
          "rssi": 97,
          "setTemp": 24.0,
          "state": "open",
          "type": 1,
          "value": 75
        },
        "z03": {
          "error": 0,
          "maxDamper": 100,
          "minDamper": 0,
          "motion": 0,
          "motionConfig": 1,
          "name": "Master Bed",
          "number": 3,
          "rssi": 102,
          "setTemp": 24.0,
          "state": "open",
          "type": 0,
          "value": 75
        },
        "z04": {
          "error": 0,
          "maxDamper": 100,
          "minDamper": 0,
          "motion": 0,
          "motionConfig": 1,
          "name": "Bedroom 1",
          "number": 4,
          "rssi": 104,
          "setTemp": 24.0,
          "state": "open",
          "type": 0,
          "value": 75
        },
        "z05": {
          "error": 0,
          "maxDamper": 100,
          "minDamper": 0,
          "motion": 0,
          "motionConfig": 1,
          "name": "Workshop",
          "number": 5,
          "rssi": 103,
          "setTemp": 24.0,
          "state": "open",
          "type": 0,
          "value": 100
        },
        "z06": {
          "error": 0,
          "maxDamper": 100,
          "minDamper": 0,
          "motion": 0,
          "motionConfig": 1,
          "name": "Games",
          "number": 6,
          "rssi": 101,
          "setTemp": 24.0,
          "state": "open",
          "type": 0,
          "value": 50
        },
        "z07": {
          "error": 0,
          "maxDamper": 100,
          "minDamper": 0,
          "motion": 0,
          "motionConfig": 1,
          "name": "Movie",
          "number": 7,
          "rssi": 100,
          "setTemp": 24.0,
          "state": "open",
          "type": 0,
          "value": 100
        },
        "z08": {
          "error": 0,
          "maxDamper": 100,
          "measuredTemp": 22.0,
          "minDamper": 0,
          "motion": 0,
          "motionConfig": 1,
          "name": "Study",
          "number": 8,
          "rssi": 97,
          "setTemp": 24.0,
          "state": "open",
          "type": 1,
          "value": 80
        }
      }
    }
  },
  "snapshots": {},
"""

    /**
     * Single-unit opening piece chosen when hasAircons is set, fullSystem is clear and
     * snapshotMode is set; applyZone10e uses it on every call. ac1 has eight zones, all with
     * motionConfig 0 and type 0, and its uid equals the mid in systemFooterB, the footer both
     * callers pair with it. Like airconsFull it ends with an empty snapshots object and a comma,
     * ready for the next section.
     */
    private val airconsSnapshot =
        """{
  "aircons": {
    "ac1": {
      "info": {
        "activationCodeStatus": "noCode",
        "airconErrorCode": "",
        "cbFWRevMajor": 7,
        "cbFWRevMinor": 8,
        "constant1": 1,
        "constant2": 2,
        "constant3": 0,
        "countDownToOff": 0,
        "countDownToOn": 0,
        "fan": "high",
        "filterCleanStatus": 0,
        "freshAirStatus": "none",
        "mode": "cool",
        "myZone": 0,
        "name": "Aircon",
        "noOfConstants": 2,
        "noOfZones": 8,
        "rfSysID": 16,
        "setTemp": 24.0,
        "state": "on",
        "uid": "001ec0d38259",
        "unitType": 20,
        "order": 0
      },
      "zones": {
        "z01": {
          "error": 0,
          "maxDamper": 100,
          "measuredTemp": 20.0,
          "minDamper": 0,
          "motion": 0,
          "motionConfig": 0,
          "name": "Lounge",
          "number": 1,
          "rssi": 0,
          "setTemp": 25.0,
          "state": "open",
          "type": 0,
          "value": 20
        },
        "z02": {
          "error": 0,
          "maxDamper": 100,
          "measuredTemp": 22.0,
          "minDamper": 0,
          "motion": 0,
          "motionConfig": 0,
          "name": "Kitchen",
          "number": 2,
          "rssi": 0,
          "setTemp": 24.0,
          "state": "open",
          "type": 0,
          "value": 100
        },
        "z03": {
          "error": 0,
          "maxDamper": 100,
          "measuredTemp": 22.0,
          "minDamper": 0,
          "motion": 1,
          "motionConfig": 0,
          "name": "Theatre",
          "number": 3,
          "rssi": 0,
          "setTemp": 20.0,
          "state": "open",
          "type": 0,
          "value": 5
        },
        "z04": {
          "error": 0,
          "maxDamper": 100,
          "measuredTemp": 20.0,
          "minDamper": 0,
          "motion": 0,
          "motionConfig": 0,
          "name": "Master Bed",
          "number": 4,
          "rssi": 0,
          "setTemp": 20.0,
          "state": "close",
          "type": 0,
          "value": 100
        },
        "z05": {
          "error": 0,
          "maxDamper": 100,
          "measuredTemp": 21.0,
          "minDamper": 0,
          "motion": 5,
          "motionConfig": 0,
          "name": "Bed 1",
          "number": 5,
          "rssi": 0,
          "setTemp": 22.0,
          "state": "open",
          "type": 0,
          "value": 40
        },
        "z06": {
          "error": 0,
          "maxDamper": 100,
          "measuredTemp": 20.0,
          "minDamper": 0,
          "motion": 0,
          "motionConfig": 0,
          "name": "Bed 2",
          "number": 6,
          "rssi": 0,
          "setTemp": 18.0,
          "state": "open",
          "type": 0,
          "value": 100
        },
        "z07": {
          "error": 0,
          "maxDamper": 100,
          "measuredTemp": 22.0,
          "minDamper": 0,
          "motion": 0,
          "motionConfig": 0,
          "name": "Bed 3",
          "number": 7,
          "rssi": 0,
          "setTemp": 26.0,
          "state": "open",
          "type": 0,
          "value": 100
        },
        "z08": {
          "error": 0,
          "maxDamper": 100,
          "measuredTemp": 22.0,
          "minDamper": 0,
          "motion": 0,
          "motionConfig": 0,
          "name": "Study",
          "number": 8,
          "rssi": 0,
          "setTemp": 23.0,
          "state": "open",
          "type": 0,
          "value": 40
        }
      }
    }
  },
  "snapshots": {},
"""

    /**
     * Default single-unit piece when hasAircons is set and neither fullSystem nor snapshotMode is.
     * It is built from two literals joined with +, the first giving the opening brace and the
     * second the whole aircons object and snapshots key on one line. It describes the same unit as
     * airconsSnapshot, with the same uid, except for a few fields: myZone is 5 instead of 0, zones
     * z05 to z08 have type 1, z03 and z07 swap their motion values, and z07 has a lower setTemp.
     */
    private val airconsCompact =
        """{""" +
                """  "aircons": {    "ac1": {      "info": {        "activationCodeStatus": "noCode",        "airconErrorCode": "",        "cbFWRevMajor": 7,        "cbFWRevMinor": 8,        "constant1": 1,        "constant2": 2,        "constant3": 0,        "countDownToOff": 0,        "countDownToOn": 0,        "fan": "high",        "filterCleanStatus": 0,        "freshAirStatus": "none",        "mode": "cool",        "myZone": 5,        "name": "Aircon",        "noOfConstants": 2,        "noOfZones": 8,        "rfSysID": 16,        "setTemp": 24.0,        "state": "on",        "uid": "001ec0d38259",        "unitType": 20,        "order": 0      },      "zones": {        "z01": {          "error": 0,          "maxDamper": 100,          "measuredTemp": 20.0,          "minDamper": 0,          "motion": 0,          "motionConfig": 0,          "name": "Lounge",          "number": 1,          "rssi": 0,          "setTemp": 25.0,          "state": "open",          "type": 0,          "value": 20        },        "z02": {          "error": 0,          "maxDamper": 100,          "measuredTemp": 22.0,          "minDamper": 0,          "motion": 0,          "motionConfig": 0,          "name": "Kitchen",          "number": 2,          "rssi": 0,          "setTemp": 24.0,          "state": "open",          "type": 0,          "value": 100        },        "z03": {          "error": 0,          "maxDamper": 100,          "measuredTemp": 22.0,          "minDamper": 0,          "motion": 0,          "motionConfig": 0,          "name": "Theatre",          "number": 3,          "rssi": 0,          "setTemp": 20.0,          "state": "open",          "type": 0,          "value": 5        },        "z04": {          "error": 0,          "maxDamper": 100,          "measuredTemp": 20.0,          "minDamper": 0,          "motion": 0,          "motionConfig": 0,          "name": "Master Bed",          "number": 4,          "rssi": 0,          "setTemp": 20.0,          "state": "close",          "type": 0,          "value": 100        },        "z05": {          "error": 0,          "maxDamper": 100,          "measuredTemp": 21.0,          "minDamper": 0,          "motion": 5,          "motionConfig": 0,          "name": "Bed 1",          "number": 5,          "rssi": 0,          "setTemp": 22.0,          "state": "open",          "type": 1,          "value": 40        },        "z06": {          "error": 0,          "maxDamper": 100,          "measuredTemp": 20.0,          "minDamper": 0,          "motion": 0,          "motionConfig": 0,          "name": "Bed 2",          "number": 6,          "rssi": 0,          "setTemp": 18.0,          "state": "open",          "type": 1,          "value": 100        },        "z07": {          "error": 0,          "maxDamper": 100,          "measuredTemp": 22.0,          "minDamper": 0,          "motion": 1,          "motionConfig": 0,          "name": "Bed 3",          "number": 7,          "rssi": 0,          "setTemp": 24.0,          "state": "open",          "type": 1,          "value": 100        },        "z08": {          "error": 0,          "maxDamper": 100,          "measuredTemp": 22.0,          "minDamper": 0,          "motion": 0,          "motionConfig": 0,          "name": "Study",          "number": 8,          "rssi": 0,          "setTemp": 23.0,          "state": "open",          "type": 1,          "value": 40        }      }    }  },  "snapshots": {},"""

    /**
     * Start of the system object, placed after every other section on both build paths. It ends
     * with a comma and leaves the object open: applyConfig appends its flag lines here and then a
     * footer closes both this object and the top-level one, while applyZone10e appends a footer
     * straight after it. It also carries the site's name, location, dealer and PIN fields that end
     * up in the loaded system data.
     */
    private val systemHeader =
        """  "system": {
    "dealerPhoneNumber": "1300000000",
    "myLightsDealerPhoneNumber": "",
    "myPlaceDealerPhoneNumber": "",
    "logoPIN": "1234",
    "myLightsLogoPIN": "",
    "myPlaceLogoPIN": "9876",
    "myAppRev": "15.1530",
    "name": "DemoSystem",
    "needsUpdate": false,
    "latitude": -31.9525739,
    "longitude": 115.86104879999999,
    "postCode": "6000",
    "country": "Australia",
"""

    /**
     * Footer used when fullSystem is set, whether or not aircons are present. It closes the system
     * object and then the top-level object, declares four aircons to match airconsFull, and its
     * mid equals the uid of ac1 in that piece. Because the closing brace of the whole document is
     * here, nothing may be appended after it.
     */
    private val systemFooterA =
        """    "mid": "52001",
    "noOfAircons": 4,
    "noOfSnapshots": 0,
    "rid": "DEMO",
    "showMeasuredTemp": false, 
    "sysType": "MyAir5", 
    "tspIp": "192.168.1.3", 
    "tspModel": "TSP Demo"
  }
}"""

    /**
     * Footer for every applyConfig build with fullSystem false, and for every applyZone10e call.
     * It declares one aircon and a mid equal to the single unit's uid in airconsSnapshot and
     * airconsCompact, then closes the system object and the top-level object. Its trailing newline
     * follows the final brace, outside the JSON value.
     */
    private val systemFooterB =
        """    "mid": "001ec0d38259",
    "sysType": "MyAir5",
    "noOfAircons": 1,
    "noOfSnapshots": 0,
    "rid": "DEMO",
    "showMeasuredTemp": false, 
    "tspIp": "192.168.1.3", 
    "tspModel": "TSP Demo"
  }
}
"""

    /**
     * Two sections in one piece, appended whenever hasThings is set, including in snapshotMode,
     * where the things section itself is left out. The first lists one bridge, keyed and ordered
     * by the same id. The second lists four sensors, each keyed by its own id field, with
     * sensorsOrder naming all four in an order different from the key order, so any ordered
     * display follows that array. It begins with a space and ends with a comma, like the other
     * section fragments.
     */
    private val addOnsAndSensors =
        """ "myAddOns": {
    "hueBridges": {
      "001788b19af1": {
        "ipAddress": "192.168.1.100",
        "modelNumber": "BSB002"
      }
    },
    "hueBridgesOrder": [
      "001788b19af1"
    ]
  },"mySensors": {
    "sensors": {
      "00:17:88:01:08:63:76:8e-02": {
        "battery": 100,
        "dark": false,
        "daylight": true,
        "enabled": true,
        "id": "00:17:88:01:08:63:76:8e-02",
        "lightLevel": 24769,
        "lightLevelString": "bright",
        "minutesFromLastPresence": 0,
        "name": "Backyard",
        "presence": false,
        "reachable": true,
        "temperature": 23.08,
        "type": "HueSensor"
      },
      "00:17:88:01:08:63:6e:e8-02": {
        "battery": 100,
        "dark": true,
        "daylight": false,
        "enabled": true,
        "id": "00:17:88:01:08:63:6e:e8-02",
        "lightLevel": 0,
        "lightLevelString": "dark",
        "minutesFromLastPresence": 48,
        "name": "Home office",
        "presence": false,
        "reachable": true,
        "temperature": 24.65,
        "type": "HueSensor"
      },
      "00:17:88:01:06:f6:0d:a0-02": {
        "battery": 100,
        "dark": true,
        "daylight": false,
        "enabled": true,
        "id": "00:17:88:01:06:f6:0d:a0-02",
        "lightLevel": 9508,
        "lightLevelString": "dim",
        "minutesFromLastPresence": 24,
        "name": "Front door",
        "presence": false,
        "reachable": true,
        "temperature": 26.05,
        "type": "HueSensor"
      },
      "00:17:88:01:06:f6:17:d7-02": {
        "battery": 100,
        "dark": true,
        "daylight": false,
        "enabled": true,
        "id": "00:17:88:01:06:f6:17:d7-02",
        "lightLevel": 8276,
        "lightLevelString": "dim",
        "minutesFromLastPresence": 2,
        "name": "Hallway",
        "presence": false,
        "reachable": true,
        "temperature": 22.75,
        "type": "HueSensor"
      }
    },
    "sensorsOrder": [
      "00:17:88:01:08:63:76:8e-02",
      "00:17:88:01:06:f6:17:d7-02",
      "00:17:88:01:06:f6:0d:a0-02",
      "00:17:88:01:08:63:6e:e8-02"
    ]
  },"""

    /**
     * Builds the demo text from the flags and loads it into the store. For the aircon piece
     * hasAircons is tested first, then fullSystem, then snapshotMode; snapshotMode also drops the
     * mixed scenes and things sections. Worked example: fullSystem false, snapshotMode true,
     * hasAircons true, hasLights false, hasThings false gives airconsSnapshot + scenesSample2 +
     * monitorsSample + systemHeader + hasAircons true + lights-off lines + drawThingsTab false
     * lines + systemFooterB. When AppUtils.isAnywair() returns true all seven flags are ignored
     * for the text, though context is still passed to updateMasterData.
     */
    fun applyConfig(
        context: Context,
        fullSystem: Boolean,
        snapshotMode: Boolean,
        hasAircons: Boolean,
        hasLights: Boolean,
        hasThings: Boolean,
        altThings: Boolean
    ) {
        // Declared without a value and assigned exactly once in each branch of the following if,
        // so Kotlin's definite-assignment check rejects any edit that leaves a branch without an
        // assignment or assigns it a second time.
        val demoDataString: String
        // Chooses only the text: the store reset, parse, sysType override and refresh below run
        // after either branch.
        if (AppUtils.isAnywair()) {
            // One complete document on a single line. It opens and closes its own top-level
            // object, has one eight-zone unit, empty lights, things and monitors sections, four
            // timed scenes plus s0, and its own system block with hasAircons true and hasLights
            // and hasThings false, so none of the fragments or flag lines apply. Quotes are
            // escaped for the Kotlin literal, and line breaks inside summary values are written
            // with a doubled backslash so the text carries the JSON escape rather than a raw line
            // break; edits must keep both levels of escaping.
            demoDataString =
            "{\"aircons\":{\"ac1\":{\"info\":{\"activationCodeStatus\":\"noCode\",\"airconErrorCode\":\"\",\"cbFWRevMajor\":8,\"cbFWRevMinor\":64,\"cbType\":50,\"climateControlModeIsRunning\":false,\"constant1\":1,\"constant2\":0,\"constant3\":0,\"countDownToOff\":0,\"countDownToOn\":0,\"fan\":\"auto\",\"filterCleanStatus\":0,\"freshAirStatus\":\"none\",\"mode\":\"cool\",\"myAutoModeCurrentSetMode\":\"cool\",\"myAutoModeIsRunning\":false,\"myZone\":2,\"name\":\"AC\",\"noOfConstants\":1,\"noOfZones\":8,\"quietNightModeIsRunning\":false,\"rfSysID\":7,\"setTemp\":24.0,\"state\":\"off\",\"uid\":\"01000\",\"unitType\":19},\"zones\":{\"z01\":{\"error\":0,\"maxDamper\":100,\"measuredTemp\":21.9,\"minDamper\":0,\"motion\":0,\"motionConfig\":1,\"name\":\"Lounge\",\"number\":1,\"rssi\":76,\"setTemp\":26.0,\"state\":\"open\",\"tempSensorClash\":false,\"type\":1,\"value\":5},\"z02\":{\"error\":1,\"maxDamper\":100,\"measuredTemp\":21.1,\"minDamper\":0,\"motion\":0,\"motionConfig\":1,\"name\":\"Living\",\"number\":2,\"rssi\":59,\"setTemp\":24.0,\"state\":\"open\",\"tempSensorClash\":false,\"type\":1,\"value\":100},\"z03\":{\"error\":0,\"maxDamper\":100,\"measuredTemp\":17.2,\"minDamper\":0,\"motion\":0,\"motionConfig\":1,\"name\":\"Theatre\",\"number\":3,\"rssi\":81,\"setTemp\":24.0,\"state\":\"open\",\"tempSensorClash\":false,\"type\":1,\"value\":5},\"z04\":{\"error\":0,\"maxDamper\":100,\"measuredTemp\":0.0,\"minDamper\":0,\"motion\":0,\"motionConfig\":1,\"name\":\"Master bed\",\"number\":4,\"rssi\":0,\"setTemp\":24.0,\"state\":\"open\",\"tempSensorClash\":false,\"type\":0,\"value\":50},\"z05\":{\"error\":0,\"maxDamper\":100,\"measuredTemp\":22.5,\"minDamper\":0,\"motion\":0,\"motionConfig\":1,\"name\":\"Study room\",\"number\":5,\"rssi\":76,\"setTemp\":24.0,\"state\":\"open\",\"tempSensorClash\":false,\"type\":1,\"value\":5},\"z06\":{\"error\":0,\"maxDamper\":100,\"measuredTemp\":22.9,\"minDamper\":0,\"motion\":0,\"motionConfig\":1,\"name\":\"Bed 2\",\"number\":6,\"rssi\":48,\"setTemp\":22.0,\"state\":\"open\",\"tempSensorClash\":false,\"type\":1,\"value\":90},\"z07\":{\"error\":0,\"maxDamper\":100,\"measuredTemp\":21.2,\"minDamper\":0,\"motion\":0,\"motionConfig\":1,\"name\":\"Bed 3\",\"number\":7,\"rssi\":91,\"setTemp\":22.0,\"state\":\"open\",\"tempSensorClash\":false,\"type\":1,\"value\":5},\"z08\":{\"error\":0,\"maxDamper\":100,\"measuredTemp\":21.2,\"minDamper\":0,\"motion\":0,\"motionConfig\":1,\"name\":\"Bed 3\",\"number\":8,\"rssi\":69,\"setTemp\":22.0,\"state\":\"open\",\"tempSensorClash\":false,\"type\":1,\"value\":5}}}},\"myLights\":{\"alarms\":{},\"alarmsOrder\":[],\"groups\":{},\"groupsOrder\":[],\"lights\":{},\"system\":{}},\"myMonitors\":{\"monitors\":{},\"monitorsOrder\":[]},\"myScenes\":{\"scenes\":{\"s0\":{\"aircons\":{\"ac1\":{\"info\":{\"fan\":\"auto\",\"freshAirStatus\":\"none\",\"mode\":\"cool\",\"myZone\":2,\"name\":\"AC\",\"setTemp\":24.0,\"state\":\"on\",\"uid\":\"01000\"},\"zones\":{\"z01\":{\"motionConfig\":1,\"number\":1,\"setTemp\":26.0,\"state\":\"open\",\"tempSensorClash\":false,\"value\":5},\"z02\":{\"motionConfig\":1,\"number\":2,\"setTemp\":24.0,\"state\":\"open\",\"tempSensorClash\":false,\"value\":100},\"z03\":{\"motionConfig\":1,\"number\":3,\"setTemp\":24.0,\"state\":\"open\",\"tempSensorClash\":false,\"value\":5},\"z04\":{\"motionConfig\":1,\"number\":4,\"setTemp\":24.0,\"state\":\"open\",\"tempSensorClash\":false,\"value\":50},\"z05\":{\"motionConfig\":1,\"number\":5,\"setTemp\":24.0,\"state\":\"open\",\"tempSensorClash\":false,\"value\":5},\"z06\":{\"motionConfig\":1,\"number\":6,\"setTemp\":22.0,\"state\":\"open\",\"tempSensorClash\":false,\"value\":5},\"z07\":{\"motionConfig\":1,\"number\":7,\"setTemp\":22.0,\"state\":\"open\",\"tempSensorClash\":false,\"value\":5},\"z08\":{\"motionConfig\":1,\"number\":8,\"setTemp\":22.0,\"state\":\"open\",\"tempSensorClash\":false,\"value\":5}}}},\"id\":\"s0\",\"name\":\"MyUndo\"},\"s10001\":{\"activeDays\":65,\"airconStopTime\":780,\"airconStopTimeEnabled\":true,\"aircons\":{\"ac1\":{\"info\":{\"fan\":\"auto\",\"freshAirStatus\":\"none\",\"mode\":\"cool\",\"myZone\":2,\"name\":\"Aircon\",\"setTemp\":24.0,\"state\":\"on\",\"uid\":\"01000\"},\"zones\":{\"z01\":{\"motionConfig\":1,\"number\":1,\"setTemp\":26.0,\"state\":\"close\",\"tempSensorClash\":false,\"value\":5},\"z02\":{\"motionConfig\":1,\"number\":2,\"setTemp\":24.0,\"state\":\"open\",\"tempSensorClash\":false,\"value\":100},\"z03\":{\"motionConfig\":1,\"number\":3,\"setTemp\":24.0,\"state\":\"close\",\"tempSensorClash\":false,\"value\":5},\"z04\":{\"motionConfig\":1,\"number\":4,\"setTemp\":24.0,\"state\":\"open\",\"tempSensorClash\":false,\"value\":50},\"z05\":{\"motionConfig\":1,\"number\":5,\"setTemp\":24.0,\"state\":\"close\",\"tempSensorClash\":false,\"value\":5},\"z06\":{\"motionConfig\":1,\"number\":6,\"setTemp\":22.0,\"state\":\"open\",\"tempSensorClash\":false,\"value\":5},\"z07\":{\"motionConfig\":1,\"number\":7,\"setTemp\":22.0,\"state\":\"open\",\"tempSensorClash\":false,\"value\":5},\"z08\":{\"motionConfig\":1,\"number\":8,\"setTemp\":22.0,\"state\":\"open\",\"tempSensorClash\":false,\"value\":5}}}},\"id\":\"s10001\",\"lights\":{},\"myTimeEnabled\":false,\"name\":\"Summer AM\",\"startTime\":480,\"summary\":\"Days this scene will run:\\nSaturday, Sunday\\n\\nAircon: on, mode: cool, fan speed: auto, 24°C\\nopen zones:\\nLiving*, Master bed, Bed 2, Bed 3, Bed 3\",\"things\":{},\"timerEnabled\":true},\"s10002\":{\"activeDays\":65,\"airconStopTime\":690,\"airconStopTimeEnabled\":true,\"aircons\":{\"ac1\":{\"info\":{\"fan\":\"auto\",\"freshAirStatus\":\"none\",\"mode\":\"cool\",\"myZone\":7,\"name\":\"Aircon\",\"setTemp\":24.0,\"state\":\"on\",\"uid\":\"01000\"},\"zones\":{\"z01\":{\"motionConfig\":1,\"number\":1,\"setTemp\":26.0,\"state\":\"close\",\"tempSensorClash\":false,\"value\":5},\"z02\":{\"motionConfig\":1,\"number\":2,\"setTemp\":24.0,\"state\":\"close\",\"tempSensorClash\":false,\"value\":100},\"z03\":{\"motionConfig\":1,\"number\":3,\"setTemp\":24.0,\"state\":\"close\",\"tempSensorClash\":false,\"value\":5},\"z04\":{\"motionConfig\":1,\"number\":4,\"setTemp\":24.0,\"state\":\"open\",\"tempSensorClash\":false,\"value\":50},\"z05\":{\"motionConfig\":1,\"number\":5,\"setTemp\":24.0,\"state\":\"close\",\"tempSensorClash\":false,\"value\":5},\"z06\":{\"motionConfig\":1,\"number\":6,\"setTemp\":22.0,\"state\":\"open\",\"tempSensorClash\":false,\"value\":5},\"z07\":{\"motionConfig\":1,\"number\":7,\"setTemp\":22.0,\"state\":\"open\",\"tempSensorClash\":false,\"value\":5},\"z08\":{\"motionConfig\":1,\"number\":8,\"setTemp\":22.0,\"state\":\"open\",\"tempSensorClash\":false,\"value\":5}}}},\"id\":\"s10002\",\"lights\":{},\"myTimeEnabled\":false,\"name\":\"Winter morn\",\"startTime\":465,\"summary\":\"Days this scene will run:\\nSaturday, Sunday\\n\\nAircon: on, mode: cool, fan speed: auto, 22°C\\nopen zones:\\nMaster bed, Bed 2, Bed 3*, Bed 3\",\"things\":{},\"timerEnabled\":true},\"s10003\":{\"activeDays\":127,\"airconStopTime\":1215,\"airconStopTimeEnabled\":true,\"aircons\":{\"ac1\":{\"info\":{\"name\":\"AC\",\"state\":\"off\",\"uid\":\"01000\"},\"zones\":{}}},\"id\":\"s10003\",\"lights\":{},\"myTimeEnabled\":false,\"name\":\"Aircon off\",\"startTime\":1200,\"summary\":\"Days this scene will run:\\nMonday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday\\n\\nAircon: off\",\"things\":{},\"timerEnabled\":true},\"s10005\":{\"activeDays\":97,\"airconStopTime\":1140,\"airconStopTimeEnabled\":true,\"aircons\":{\"ac1\":{\"info\":{\"fan\":\"auto\",\"freshAirStatus\":\"none\",\"mode\":\"cool\",\"myZone\":2,\"name\":\"Aircon\",\"setTemp\":24.0,\"state\":\"on\",\"uid\":\"01000\"},\"zones\":{\"z01\":{\"motionConfig\":1,\"number\":1,\"setTemp\":26.0,\"state\":\"open\",\"tempSensorClash\":false,\"value\":5},\"z02\":{\"motionConfig\":1,\"number\":2,\"setTemp\":24.0,\"state\":\"open\",\"tempSensorClash\":false,\"value\":100},\"z03\":{\"motionConfig\":1,\"number\":3,\"setTemp\":24.0,\"state\":\"open\",\"tempSensorClash\":false,\"value\":5},\"z04\":{\"motionConfig\":1,\"number\":4,\"setTemp\":24.0,\"state\":\"close\",\"tempSensorClash\":false,\"value\":50},\"z05\":{\"motionConfig\":1,\"number\":5,\"setTemp\":24.0,\"state\":\"close\",\"tempSensorClash\":false,\"value\":5},\"z06\":{\"motionConfig\":1,\"number\":6,\"setTemp\":22.0,\"state\":\"close\",\"tempSensorClash\":false,\"value\":5},\"z07\":{\"motionConfig\":1,\"number\":7,\"setTemp\":22.0,\"state\":\"close\",\"tempSensorClash\":false,\"value\":5},\"z08\":{\"motionConfig\":1,\"number\":8,\"setTemp\":22.0,\"state\":\"close\",\"tempSensorClash\":false,\"value\":5}}}},\"id\":\"s10005\",\"lights\":{},\"myTimeEnabled\":false,\"name\":\"Summer PM\",\"startTime\":780,\"summary\":\"Days this scene will run:\\nFriday, Saturday, Sunday\\n\\nAircon: on, mode: cool, fan speed: auto, 24°C\\nopen zones:\\nLounge, Living*, Theatre\",\"things\":{},\"timerEnabled\":true}},\"scenesOrder\":[\"s10001\",\"s10005\",\"s10002\",\"s10003\"]},\"myThings\":{\"groups\":{},\"groupsOrder\":[],\"system\":{},\"things\":{}},\"snapshots\":{},\"system\":{\"aaServiceRev\":\"3.108\",\"allTspErrorCodes\":{},\"dealerPhoneNumber\":\"\",\"deviceIds\":[\"DEVICE_ID_1\",\"DEVICE_ID_2\",\"DEVICE_ID_3\"],\"deviceIdsV2\":{\"DEVICE_ID_1\":\"PUSH_TOKEN_PLACEHOLDER_1\",\"DEVICE_ID_3\":\"PUSH_TOKEN_PLACEHOLDER_3\",\"DEVICE_ID_2\":\"PUSH_TOKEN_PLACEHOLDER_2\"},\"drawLightsTab\":false,\"drawThingsTab\":false,\"hasAircons\":true,\"hasLights\":false,\"hasThings\":false,\"hasThingsBOG\":false,\"hasThingsLight\":false,\"logoPIN\":\"\",\"mid\":\"01000\",\"myAppRev\":\"2.772\",\"name\":\"Aircon\",\"needsUpdate\":false,\"noOfAircons\":1,\"noOfSnapshots\":0,\"rid\":\"RID_PLACEHOLDER\",\"showMeasuredTemp\":true,\"sysType\":\"anywAiR\",\"tspErrorCode\":\"noError\",\"tspIp\":\"192.168.0.107\",\"tspModel\":\"PIC7GS8\",\"versions\":{}}}"
        } else {
        // combined1 collects every section that comes before the system object. It is a var
        // because each optional section is appended with +=, and the aircon piece chosen here
        // supplies the opening brace that every later fragment relies on.
        var combined1 = if (hasAircons) {
            // fullSystem is tested first, so fullSystem true with snapshotMode true still gives
            // airconsFull; snapshotMode picks airconsSnapshot over airconsCompact only when
            // fullSystem is false.
            if (fullSystem) airconsFull else if (snapshotMode) airconsSnapshot else airconsCompact
        } else {
            // Without aircons the brace and an empty aircons object still have to come first, or
            // the sections appended next would have no enclosing object.
            airconsHeader
        }
        // Lights are appended directly after the aircon piece whenever hasLights is set; unlike
        // scenes and things, snapshotMode does not remove them.
        if (hasLights) combined1 += lightsSample1
        // Scene choice: aircon-only systems get scenesSample2, systems with lights or things get
        // scenesSample1 unless snapshotMode is set, and a system with none of the three gets no
        // scenes section. Example: hasAircons true, hasLights true, snapshotMode false takes the
        // else branch and appends scenesSample1, not the aircon scenes; hasAircons false,
        // hasLights false, hasThings false appends nothing here and goes on to monitors.
        if (!hasLights && !hasThings) {
            // Inside the no-lights, no-things branch only hasAircons decides; snapshotMode plays
            // no part, so a snapshot build with aircons alone still gets the aircon scenes.
            if (hasAircons) {
                // packageNameRef is nullable; ?.contains gives null when it is null, and null ==
                // true is false, so a missing package name falls through to the unchanged scenes.
                if (ActivityMain.packageNameRef?.contains("ezone") == true) {
                    // Renames the two named scenes by plain text replacement over the whole
                    // fragment, so any other place in scenesSample2 containing those exact words
                    // would change as well; ids, zone data and scenesOrder are untouched.
                    combined1 += scenesSample2
                        .replace("MyWelcome", "ezWelcome")
                        .replace("MyGoodbye", "ezGoodbye")
                } else {
                    // Same fragment with the scene names kept as written, for any other package
                    // name or a null one.
                    combined1 += scenesSample2
                }
            } // no aircons, no things, no myLights
        } else {
            // myLights or things
            if (!snapshotMode) {
                // snapshotMode suppresses this section, so a snapshot build with lights or things
                // carries no myScenes key at all.
                combined1 += scenesSample1
            } // else no myScenes
        }
        // Both operands are plain Booleans, so the infix and simply gives their conjunction.
        // Things are skipped in snapshotMode even when hasThings is set, while the bridge and
        // sensor sections below are not.
        if (hasThings and !snapshotMode) {
            // altThings matters only here; the two fragments differ in one field of one thing, so
            // with hasThings false or snapshotMode true the flag has no effect on the text.
            combined1 += if (altThings) thingsSample2 else thingsSample1
        }
        // myMonitors
        if (ActivityMain.packageNameRef?.contains("ezone") == true) {
            // Every fragment-built text includes monitors. This branch deletes the label text,
            // colon included, from n10001's autoActionSummary; replace matches that exact text, so
            // the rest of the summary and the rest of the section stay unchanged.
            combined1 += monitorsSample.replace("MyAir:", "")
        } else {
            // Monitors text appended unchanged for any other package name, including a null one.
            combined1 += monitorsSample
        }
        // Bridge and sensor sections follow hasThings alone, so in snapshotMode they are present
        // while the things section is not.
        if (hasThings) combined1 += addOnsAndSensors
        // From here the text is inside the open system object. combined2 starts from the finished
        // sections plus systemHeader, and every line appended after this must end in a comma so
        // that the footer's first key can follow.
        var combined2 = combined1 + systemHeader
        // Writes hasAircons into the system block so the flag in the loaded data agrees with
        // whether an aircon piece with units was chosen.
        combined2 += if (hasAircons) "    \"hasAircons\": true,\n" else "    \"hasAircons\": false,\n"
        // Lights flags: with lights both the tab and the capability are true; without them the tab
        // is false and hasThingsLight is written false as well as hasLights.
        combined2 += if (hasLights) {
            "    \"drawLightsTab\": true,\n" +
                "    \"hasLights\": true,\n"
        } else {
            "    \"drawLightsTab\": false,\n" +
                "    \"hasThingsLight\": false,\n" +
                "    \"hasLights\": false,\n"
        }
        // Things flags. drawThingsTab is true whenever hasThings is set, and also when there are
        // no things but both aircons and lights are present. Example: hasAircons true, hasLights
        // true, hasThings false gives drawThingsTab true with hasThings, hasThingsBOG and
        // hasThingsLight false; hasAircons true alone gives drawThingsTab false. Only the
        // hasThings branch sets hasThingsBOG true.
        combined2 += if (hasThings) {
            "    \"drawThingsTab\": true,\n" +
                "    \"hasThings\": true,\n" +
                "    \"hasThingsBOG\": true,\n" +
                "    \"hasThingsLight\": false,\n"
        } else {
            (if (hasAircons and hasLights) {
                "    \"drawThingsTab\": true,\n"
            } else {
                "    \"drawThingsTab\": false,\n"
            }) +
                "    \"hasThings\": false,\n" +
                "    \"hasThingsBOG\": false,\n" +
                "    \"hasThingsLight\": false,\n"
        }
        // The final assignment closes the document. The footer depends only on fullSystem, not on
        // hasAircons, and after this line demoDataString has been assigned on both outer branches.
        demoDataString = combined2 + if (fullSystem) {
            // Footer declaring four aircons, matching airconsFull.
            systemFooterA
        } else {
            // Footer declaring one aircon, matching airconsSnapshot or airconsCompact.
            systemFooterB
        }
    }
        // One value feeds both ipAddress and updateMasterData, so the two always agree. The setting
        // "demo.system.address" stands for the demo system's address (tests: 127.0.0.1).
        val myIp = System.getProperty("demo.system.address", "192.168.0.2")
        // All store changes and the final refresh run while holding the monitor of the MasterStore
        // class object, so they cannot interleave with any other block that synchronizes on that
        // same object, applyZone10e included. The steps run in a fixed order: comms state,
        // address, cleared aircons, sunset values, delay flag, parse, sysType override, refresh.
        synchronized(MasterStore::class.java) {
            // Singleton instance; each field written below belongs to this one object and stays
            // set after the call returns.
            val masterStore = MasterStore.getInstance()
            // Sets the shared commsState to 1 before any other store field is written, inside the
            // lock; applyZone10e does the same.
            MasterStore.commsState.set(1)
            // Stores the same address value that is passed to updateMasterData below.
            masterStore.ipAddress = myIp
            // Empties the aircon map before the parse, so units from an earlier load, such as the
            // four of airconsFull, are removed here instead of depending on what the new text
            // contains.
            masterStore.masterData.aircons.clear()
            // Sets the store's sunset string to the same value that lightsSample1 carries; it is
            // written on every call, even when no lights section is appended, and before the
            // parse.
            masterStore.mySunsetTime = "06:47 PM"
            // Writes the same sunset string into the lights system object already in the store;
            // the !! throws if that object is null, and this happens before updateMasterData runs.
            masterStore.masterData.myLights.system!!.sunsetTime = "06:47 PM"
            // delayUpdate is cleared immediately before updateMasterData inside the same locked
            // block, so no other block synchronized on this class can set it in between.
            MasterStore.delayUpdate.set(false)
            // Parses the assembled text into the store, passing the same address as ipAddress and
            // false for both trailing flags; each line after this edits the parsed result.
            masterStore.updateMasterData(context, demoDataString, myIp, false, false)
            // sysType is written after the parse, so these values take the place of whatever the
            // parse stored from the text's system block. The first check wins when a package name
            // contains both substrings, and with neither the parsed value stays.
            if (ActivityMain.packageNameRef?.contains("ezone") == true) {
                masterStore.masterData.system.sysType = "e-zone"
            } else if (ActivityMain.packageNameRef?.contains("anywair") == true) {
                // Set only when the second substring is present; AppUtils.isAnywair() chose the
                // text earlier, but this line depends on the package name alone.
                masterStore.masterData.system.sysType = "anywAiR"
            }
            // Finish
            AirconFunctions.refreshAfterDataLoad()
        }
    }

    /**
     * Loads a fixed single-unit demo with one of two scene sets and a forced sysType and unitType.
     * It follows the same locked reset, parse and refresh sequence as applyConfig but skips the
     * sunset writes, appends no lights, things or monitors, and writes no capability flags into
     * the system block. useAltModel selects both the scene fragment and the unitType, so the two
     * always change together.
     */
    fun applyZone10e(context: Context, useAltModel: Boolean) {
        // airconsSnapshot opens the object, the scenes follow, and systemHeader plus systemFooterB
        // close it with nothing between them, so none of the has or draw flags appear in this
        // text.
        val tempString: String =
            airconsSnapshot + (if (useAltModel) scenesSample4 else scenesSample3) + systemHeader + systemFooterB
        // Same property and default as applyConfig, so both loaders point the store at the same
        // address for a given system property setting.
        val myIp = System.getProperty("demo.system.address", "192.168.0.2")
        // Locks the same class object as applyConfig, so a run of this method and a run of
        // applyConfig never overlap.
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            // Same commsState value as applyConfig, set first inside the lock.
            MasterStore.commsState.set(1)
            masterStore.ipAddress = myIp
            // Clears units left by an earlier applyConfig run, which could have loaded four units,
            // so that only ac1 from this text remains expected.
            masterStore.masterData.aircons.clear()
            // Cleared right before the parse, as in applyConfig.
            MasterStore.delayUpdate.set(false)
            // Same call shape as applyConfig with both trailing flags false; only the text
            // differs.
            masterStore.updateMasterData(context, tempString, myIp, false, false)
            // Local reference to the parsed data; the writes below go through it.
            val myMasterData: MasterData = masterStore.masterData
            // Written after the parse on every call, so it replaces whatever sysType the parse
            // stored from systemFooterB's text.
            myMasterData.system.sysType = "zone10e"
            // Both branches write unitType on the ac1 entry, the only unit the text defines
            // through airconsSnapshot; the !! throws if the parse produced no ac1.
            if (useAltModel) {
                // Value paired with scenesSample4.
                myMasterData.aircons["ac1"]!!.info.unitType = 50
            } else {
                // Value paired with scenesSample3.
                myMasterData.aircons["ac1"]!!.info.unitType = 26
            }
            // Finish
            AirconFunctions.refreshAfterDataLoad()
        }
    }
}
