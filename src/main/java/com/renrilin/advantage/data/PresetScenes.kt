/*
 * Lists the five scenes every system has under fixed ids; isPreset tells whether an id, null
 * included, is one of them.
 */
package com.renrilin.advantage.data

/** The scenes every system has, by their fixed ids. */
enum class PresetScenes(val id: String) {
    SCENE_MY_UNDO("s0"),
    SCENE_MY_WELCOME("s1"),
    SCENE_MY_GOODBYE("s2"),
    SCENE_MY_ECO("s3"),
    SCENE_MY_SUNSET("s4");

    companion object {
        @JvmStatic
        fun isPreset(id: String?) = values().any { it.id == id }
    }
}
