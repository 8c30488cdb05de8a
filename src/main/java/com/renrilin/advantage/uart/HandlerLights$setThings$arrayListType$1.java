/*
 * Same idea for HashMap<String, ThingData>, so Gson knows the value type at runtime.
 */
package com.renrilin.advantage.uart;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class HandlerLights$setThings$arrayListType$1 extends TypeToken<HashMap<String, com.renrilin.advantage.data.ThingData>> {
    HandlerLights$setThings$arrayListType$1() {
    }
}
