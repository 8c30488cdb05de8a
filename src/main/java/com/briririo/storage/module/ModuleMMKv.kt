/*
 * Gives the app one shared entry point to storage. getInstance builds a single ModuleMMKv on first
 * use. That instance hands init and mmkv calls on to the StorageFactor it took from
 * BriririoStorageFactor.getInstance().
 */
package com.briririo.storage.module

import android.app.Application
import com.briririo.storage.BriririoStorageFactor
import com.briririo.storage.IStorage
import com.briririo.storage.StorageFactor

/**
 * Description  ：MMKV 工具模块
 */
class ModuleMMKv private constructor() {

    /**
     * Every ModuleMMKv delegates to the one shared BriririoStorageFactor instance.
     */
    private val storageFactor: StorageFactor
    init {
        storageFactor = BriririoStorageFactor.getInstance()
    }

    fun init(application: Application){
        // The Application is passed straight on to the factory, and nothing is kept here.
        storageFactor.init(application)
    }

    fun mmkv(cryptKey: String): IStorage {
        // Each call asks the factory to create storage for cryptKey again, because this class
        // caches no IStorage.
        return storageFactor.create(cryptKey)
    }

    companion object{

        private lateinit var instance: ModuleMMKv

        @JvmStatic
        fun getInstance(): ModuleMMKv{
            // The unlocked check skips the lock once an instance exists, and the second check
            // inside the lock stops two racing threads from each building one.
            if (!this::instance.isInitialized){
                synchronized(ModuleMMKv::class.java){
                    if (!this::instance.isInitialized){
                        instance = ModuleMMKv()
                    }
                }
            }
            return instance
        }
    }
}
