/*
 * Only string is matched against the stored feature list; the constant names are for code alone.
 */
package com.renrilin.advantage.membership.model

/** Features a membership can include; [string] is the name in the stored feature list. */
enum class AAFeature(val string: String) {
    BRIRIRIO_CAMERA("briririoCamera"),
    SONOS("sonos"),
    GAINSBOROUGH_LOCK("gainsboroughLock"),
    PHILIPS_HUE("philipsHue")
}
