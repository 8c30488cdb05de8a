/*
 * Wraps a fragment and one request code, so every request and every result check uses the same
 * code.
 */
package permissions

import androidx.fragment.app.Fragment
import timber.log.Timber

/** Asks a fragment's permissions again once the user has read why they are needed. */
class PermissionFragmentHelper(private val fragment: Fragment, private val requestCode: Int) {

    fun requestPermissionAfterExplanation(permission: String) = requestPermissionsAfterExplanation(arrayOf(permission))

    /**
     * Fragment.requestPermissions returns the answer to the fragment's onRequestPermissionsResult
     * with this request code.
     */
    @Suppress("DEPRECATION")
    fun requestPermissionsAfterExplanation(permissions: Array<String>) = fragment.requestPermissions(permissions, requestCode)

    /** Back from the settings screen this helper opened: logs it when the code is its own. */
    fun handleActivityResult(requestCode: Int) {
        // Only logs, and other codes are ignored.
        if (requestCode == this.requestCode) Timber.d("Returned from permission settings")
    }
}
