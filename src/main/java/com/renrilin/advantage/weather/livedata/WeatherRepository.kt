/*
 * Wraps the Room DAO for weather observation items. Reads come back as one shared LiveData list,
 * and writes run off the main thread through AsyncTask. WeatherViewModel forwards its reads and
 * inserts here.
 */
package com.renrilin.advantage.weather.livedata

import android.app.Application
import android.os.AsyncTask
import androidx.lifecycle.LiveData
import com.renrilin.advantage.weather.room.dao.WeatherDataItemDao
import com.renrilin.advantage.weather.room.db.WeatherDataItemRoomDatabase
import com.renrilin.advantage.weather.room.model.observations.WeatherData
import com.renrilin.advantage.weather.room.model.observations.WeatherDataItem

class WeatherRepository(application: Application) {

    private val weatherDao: WeatherDataItemDao? = WeatherDataItemRoomDatabase.getDatabase(application)?.weatherDataItemDao()
    /**
     * Queried once when the repository is built and handed out unchanged, so every caller observes
     * the same LiveData; it is null when the DAO is null.
     */
    private val allWeatherItems: LiveData<MutableList<WeatherDataItem>>? = weatherDao?.getAllWeatherItems()

    // Room opens a database on first use only; opening it here runs its onOpen, which caches the
    // stations' observations.
    init { WeatherDataItemRoomDatabase.getDatabase(application).openHelper.writableDatabase }

    fun getAllWeatherItems(): LiveData<MutableList<WeatherDataItem>>? {
        return  allWeatherItems
    }

    fun insertItem(item: WeatherDataItem?) {
        // Each insert runs the DAO on an AsyncTask worker thread and returns immediately; only the
        // first argument passed to execute is used.
        InsertItemTask(weatherDao).execute(item)
    }
    fun insertData(data: WeatherData?) {
        InsertDataTask(weatherDao).execute(data)
    }

    private class InsertItemTask internal constructor(private val dao: WeatherDataItemDao?) :
        AsyncTask<WeatherDataItem, Void, Void>() {
        override fun doInBackground(vararg params: WeatherDataItem): Void? {
            dao!!.insert(params[0])
            return null
        }
    }

    private class InsertDataTask internal constructor(private val dao: WeatherDataItemDao?) :
        AsyncTask<WeatherData, Void, Void>() {
        override fun doInBackground(vararg params: WeatherData): Void? {
            // Inserts the whole data list of one WeatherData in a single insertAll call.
            dao!!.insertAll(params[0].data)
            return null
        }
    }
}
