/*
 * Exposes weather observation items to the UI and forwards inserts to a WeatherRepository owned by
 * this ViewModel. weatherItems is fetched once at construction, and inserts complete
 * asynchronously, so observers see new rows only when the LiveData updates.
 */
package com.renrilin.advantage.weather.livedata

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.renrilin.advantage.weather.room.model.observations.WeatherData
import com.renrilin.advantage.weather.room.model.observations.WeatherDataItem

class WeatherViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: WeatherRepository = WeatherRepository(application)
    val weatherItems: LiveData<MutableList<WeatherDataItem>>? = repository.getAllWeatherItems()

    fun insertItem(item: WeatherDataItem?) {
        repository.insertItem(item)
    }
    fun insertData(data: WeatherData?) {
        repository.insertData(data)
    }
}
