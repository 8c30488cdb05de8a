/*
 * Room entity for AppItem_table, one row per package name, holding the icon as a BLOB and the
 * name, category and isShown flag; JvmField exposes each field directly to Java.
 */
package com.renrilin.advantage.launcher.room.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "AppItem_table")
class AppItem(
    packageName: String,
    @ColumnInfo(typeAffinity = ColumnInfo.BLOB) @JvmField var icon: ByteArray,
    name: String,
    category: String,
    @ColumnInfo(name = "isShown") @JvmField var isShown: Boolean
) {

    /**
     * Primary key, so two items with the same package name address the same row.
     */
    @PrimaryKey
    @ColumnInfo(name = "packageName")
    @JvmField
    var packageName: String = packageName

    /**
     * The column is nullable although the constructor takes a non-null name.
     */
    @ColumnInfo(name = "name")
    @JvmField
    var name: String? = name

    @ColumnInfo(name = "category")
    @JvmField
    var category: String? = category
}
