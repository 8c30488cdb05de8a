/*
 * Turns the package manager's installed-application list into AppItem records, ordered by display
 * label, with each icon compressed to WebP bytes through Utility.drawableToWebp. The context is
 * held only weakly, so once it has been collected, loading returns an empty list instead of
 * failing.
 */
package com.renrilin.advantage.launcher.tools

import android.content.Context
import android.content.pm.ApplicationInfo
import com.renrilin.advantage.launcher.room.model.AppItem
import java.lang.ref.WeakReference
import java.util.Collections

class InstalledAppLoader(context: Context?) {
    private val contextRef: WeakReference<Context?> = WeakReference(context)

    fun loadInstalledApps(includeSystemApps: Boolean): List<AppItem> {
        // A null context, or one already collected, yields an empty list.
        val context = contextRef.get() ?: return mutableListOf()
        val appsList = mutableListOf<AppItem>()
        val pm = context.packageManager
        val ap = pm.getInstalledApplications(0)
        // The list is sorted before filtering, so the returned items keep alphabetical label
        // order.
        Collections.sort(ap, ApplicationInfo.DisplayNameComparator(pm))

        for (i in ap.indices) {
            // A failure for one app, such as a missing drawable or label, is printed, and only
            // that app is skipped.
            try {
                val ai = ap[i]

                // Skip apps whose flags are exactly FLAG_SYSTEM
                if (ai.flags == ApplicationInfo.FLAG_SYSTEM) continue
                // Skip disabled apps
                if (!ai.enabled) continue
                // Skip apps with no icon
                if (ai.icon == 0) continue

                val packageName = ai.packageName
                    val icon: ByteArray = Utility.drawableToWebp(context.packageManager.getDrawable(ai.packageName, ai.icon, ai))
                    val appName = context.packageManager.getApplicationLabel(ai).toString()

                    val item = AppItem(
                        packageName,
                        icon,
                        appName,
                        "",
                        true
                    )

                    if (includeSystemApps) {
                        appsList.add(item)
                    } else {
                        // Skip system apps if false
                        if ((ai.flags and ApplicationInfo.FLAG_SYSTEM) == 0) {
                            appsList.add(item)
                        }
                    }



            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return appsList
    }
}
