package com.renrilin.advantage.launcher.room.model

/**
 * One entry of assets/applist.json: an app the drawer may show, with its display name and category.
 */
class AppFilterItem(
    @JvmField var packageName: String? = null,
    @JvmField var displayName: String? = null,
    @JvmField var categoryName: String? = null
)
