package app.di2

import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.HardwareDetector

/**
 * Combines AppUtils feature flags with whether HardwareDetector reports the Aa service installed.
 * Energy monitoring and Google Home integration need both conditions; the doorbell, lock and
 * membership checks need only their flag.
 */
class TabletFeatures(
    private val getTabletInfo: HardwareDetector
) {
    fun hasBriririoDoorbell() = AppUtils.isFeatureEnabled(AppUtils.Feature.BRIRIRIO_DOORBELL)

    fun hasEnergyMonitoring() = isTabletAvailable() && AppUtils.isFeatureEnabled(AppUtils.Feature.ENERGY_MONITORING)

    fun hasGoogleHomeIntegration() = isTabletAvailable() && AppUtils.isFeatureEnabled(AppUtils.Feature.GOOGLE_HOME_INTEGRATION)

    fun hasGainsboroughLock() = AppUtils.isFeatureEnabled(AppUtils.Feature.GAINSBOROUGH_LOCK)

    fun hasMyMembership() = AppUtils.isFeatureEnabled(AppUtils.Feature.MY_MEMBERSHIP)

    fun isTabletAvailable() = getTabletInfo.isAaServiceInstalled

    /**
     * Hard-coded to false.
     */
    fun isDisabled() = false
}
