package com.briririo.storage

import android.app.Application
import com.tencent.mmkv.MMKV

/** Builds a BriririoStorage (MMKV) per crypt key. */
class BriririoStorageFactor private constructor() : StorageFactor {
    override fun init(application: Application) {
        MMKV.initialize(application)
    }

    override fun create(cryptKey: String): IStorage = BriririoStorage(cryptKey)

    companion object {
        private val instance = BriririoStorageFactor()

        @JvmStatic
        fun getInstance(): BriririoStorageFactor = instance
    }
}
