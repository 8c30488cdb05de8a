/*
 * Keeps the full HashMap<String, Light> type at runtime so Gson can build that map.
 */
package com.renrilin.advantage.uart;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class HandlerLights$setLights$arrayListType$1 extends TypeToken<HashMap<String, com.renrilin.advantage.data.Light>> {
    HandlerLights$setLights$arrayListType$1() {
    }
}
