/*
 * Feature checks pass only when rawFeatures holds the matching feature string and, except for Hue,
 * TabletFeatures also reports the capability.
 */
package com.renrilin.advantage.membership.model

import app.di2.TabletFeatures

data class MembershipFeatures(
    val rawFeatures: List<String> = emptyList(),
    val appFeature: TabletFeatures,
) {
    /**
     * Built once when the object is created; the checks below scan rawFeatures, not this set.
     */
    val featuresSet: Set<String> = rawFeatures.toSet()

    fun isDoorBellPresent(): Boolean =
        rawFeatures.contains(AAFeature.BRIRIRIO_CAMERA.string) && appFeature.hasBriririoDoorbell()

    fun isSonosPresent(): Boolean =
        rawFeatures.contains(AAFeature.SONOS.string) && appFeature.isTabletAvailable()

    fun isLocksPresent(): Boolean =
        rawFeatures.contains(AAFeature.GAINSBOROUGH_LOCK.string) && appFeature.hasGainsboroughLock()

    /**
     * Hue needs only the raw feature string, with no tablet check.
     */
    fun isHuePresent(): Boolean =
        rawFeatures.contains(AAFeature.PHILIPS_HUE.string)
}
