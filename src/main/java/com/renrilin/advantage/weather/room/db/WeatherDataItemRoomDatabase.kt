/*
 * Provides one shared Room database of weather data items and refills it from observations each
 * time it is opened. getDatabase builds the instance once behind a lock. The open callback then
 * gets the repository from Koin, fetches an observation for every station, and inserts each
 * result's data items on an IO thread. The callback writes through INSTANCE, so an insert is
 * skipped if INSTANCE is still null when its result arrives.
 */
package com.renrilin.advantage.weather.room.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.renrilin.advantage.weather.LocationData
import com.renrilin.advantage.weather.livedata.BomWeatherRepository
import com.renrilin.advantage.weather.room.dao.WeatherDataItemDao
import com.renrilin.advantage.weather.room.model.observations.BomObservation
import com.renrilin.advantage.weather.room.model.observations.WeatherDataItem
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.koin.java.KoinJavaComponent.get
import timber.log.Timber

/**
 * With fallbackToDestructiveMigration below, a version change drops the existing rows instead of
 * migrating them. The table is refilled on open anyway.
 */
@Database(entities = [WeatherDataItem::class], version = 1, exportSchema = false)

abstract class WeatherDataItemRoomDatabase : RoomDatabase() {

    abstract fun weatherDataItemDao(): WeatherDataItemDao

    companion object {

        private var INSTANCE: WeatherDataItemRoomDatabase? = null
        private var disposable = CompositeDisposable()
        fun getDatabase(context: Context): WeatherDataItemRoomDatabase {
            // The outer check skips the lock once the database is built. The inner check stops a
            // thread that waited on the lock from building a second instance.
            if (INSTANCE == null) {
                synchronized(WeatherDataItemRoomDatabase::class.java) {
                    if (INSTANCE == null) {
                        INSTANCE = Room.databaseBuilder(
                            context.applicationContext,
                            WeatherDataItemRoomDatabase::class.java, "WeatherDataItem_database"
                        )
                            .fallbackToDestructiveMigration()
                            .addCallback(sRoomDatabaseCallback)

                            .build()
                    }
                }
            }
            return INSTANCE!!
        }

        /**
         * Override the onOpen method to populate the database.
         */
        private val sRoomDatabaseCallback: RoomDatabase.Callback = object : RoomDatabase.Callback() {
            override fun onOpen(db: SupportSQLiteDatabase) {
                super.onOpen(db)
                val bomRepo: BomWeatherRepository = get(BomWeatherRepository::class.java)

                // fetch weather data for all stations
                disposable.clear()
                // The clear on the line above disposes subscriptions left from an earlier open
                // before new fetches start, so they all share one CompositeDisposable.
                LocationData.getStations2().forEach { location ->

                    val s = bomRepo.fetchObservation(
                        location.parent,
                        location.subParent
                    )
                    disposable.add(
                        s.subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribe(
                                { obs: BomObservation ->
                                    obs.weatherData?.data?.let {
                                        // An observation with null weatherData or data inserts
                                        // nothing. A failed fetch is only logged, and other
                                        // stations' items are still inserted.
                                        INSTANCE?.weatherDataItemDao()?.insertAll(it)
                                    }
                                },
                                { e: Throwable? -> Timber.e(e) }
                            )
                    )


                }
            }
        }
    }
}
