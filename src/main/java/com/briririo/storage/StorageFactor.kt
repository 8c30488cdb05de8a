package com.briririo.storage

import android.app.Application

/** Makes the key-value stores ModuleMMKv hands out. */
interface StorageFactor {
    fun init(application: Application)
    fun create(cryptKey: String): IStorage
}
