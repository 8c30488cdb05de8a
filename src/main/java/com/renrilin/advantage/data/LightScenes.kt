/*
 * Adds only a listener interface for scene adds, removals and updates by position; all behaviour
 * comes from SceneStore.
 */
package com.renrilin.advantage.data

/** The scene list of the lights screens: the scene store under the name those screens use. */
class LightScenes : SceneStore() {
    interface OnSceneChangeListener {
        fun onSceneAdded(uid: String?, position: Int, totalScenes: Int)
        fun onSceneRemoved(uid: String?, position: Int, totalScenes: Int)
        fun onSceneUpdated(uid: String?, position: Int)
    }
}
