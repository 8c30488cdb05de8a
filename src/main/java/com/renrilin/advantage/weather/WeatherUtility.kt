/*
 * Downloads and parses area forecasts, and picks the nearest weather station. downloadAreaData
 * starts a thread that runs downloadAndParse, which maps the observatory's parent code to a
 * StateInfo and streams that state's XML from an FTP URL into local storage as <stateId>.xml. It
 * then hands off to parseAreaForecast, which rereads the file, converts it to JSON and passes
 * matching areas to the AreaCallback, so every callback runs on that worker thread.
 * findNearestObservatory works on its own, scanning a station list with the haversine distance.
 */
package com.renrilin.advantage.weather

import android.content.Context
import android.net.TrafficStats
import com.renrilin.advantage.uart.StorageHelper
import com.renrilin.advantage.weather.room.db.WeatherLocation
import com.renrilin.advantage.weather.room.model.forecast.Area
import com.google.gson.Gson
import fr.arnaudguyon.xmltojsonlib.XmlToJson
import org.json.JSONException
import timber.log.Timber
import java.io.BufferedReader
import java.io.DataInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.MalformedURLException
import java.net.URL
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object WeatherUtility {

    /*********** LOCAL FUNCTIONS ***********/
    private fun readStreamAsText(inputStream: InputStream): String {
        // Each line gets a trailing newline, including the last, so CRLF line endings come back as
        // LF.
        val reader = BufferedReader(InputStreamReader(inputStream))
        val sb = StringBuilder()
        var line: String?
        while (reader.readLine().also { line = it } != null) {
            sb.append(line).append("\n")
        }
        reader.close()
        return sb.toString()
    }

    /**
     * Gives the great-circle distance by the haversine formula, with inputs in degrees. Example:
     * (0,0) to (1,0) gives latDistance 0.017453 rad, a ≈ 7.6e-5 and c ≈ 0.017453, so about 111.2
     * km.
     */
    private fun distanceKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val R = 6371 // Radius of the earth km
        val latDistance = Math.toRadians(lat2 - lat1)
        val lonDistance = Math.toRadians(lon2 - lon1)

        val a = sin(
            latDistance / 2
        ) *
                sin(
                    latDistance / 2
                ) +
                cos(
                    Math.toRadians(lat1)
                ) *
                cos(
                    Math.toRadians(lat2)
                ) *
                sin(
                    lonDistance / 2
                ) *
                sin(
                    lonDistance / 2
                )
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        return R * c // convert to km
    }

    /**
     * Returns the last legacy state whose stateCode equals the code, so a duplicated code resolves
     * to the later entry; with no match it returns a default-constructed StateInfo.
     */
    private fun findStateByCode(stateCode: String): StateInfo? {
        var currentLocation: StateInfo = StateInfo()
        for (state in LocationData.getLegacyStates()) {
            if (state.stateCode == stateCode) {
                currentLocation = state
            }
        }
        return currentLocation
    }

    interface AreaCallback {
        // callback to state the functionality within completed, returns weather object ready for UI update
        fun onAreaLoaded(data: Area?)

        // callback to state the functionality within completed, returns error message
        fun onError(message: String?)
    }

    /**
     * Rereads the XML that downloadAndParse wrote, with the path rebuilt the same way from
     * getStorageDir and stateId, so it must run after that file is closed. onAreaLoaded fires once
     * per matching area, which may be several times or not at all.
     */
    private fun parseAreaForecast(
        context: Context,
        observatory: WeatherLocation,
        listener: AreaCallback
    ) {
        val subParent = observatory.subParent

        val stateObj = findStateByCode(observatory.parent) ?: return
        val fileSource = File(
            StorageHelper.getStorageDir(context),
            stateObj.stateId + ".xml"
        )

        Timber.i("requestAreaData fileSource: ${fileSource.absolutePath}")

        try {
            val fileOutput = fileSource.absolutePath
            val xml = readFileText(fileOutput)
            val xmlToJson = XmlToJson.Builder(xml).build()
            val jsonObject = xmlToJson.toJson()
            // Expects product > forecast > area in the converted JSON; a missing level throws
            // JSONException from getJSONObject or getJSONArray, and the catch below reports it
            // through onError.
            val districtAreas = jsonObject?.getJSONObject("product")?.getJSONObject("forecast")
                ?.getJSONArray("area")
            if (districtAreas != null) {
                for (index in 0 until districtAreas.length()) {
                    // Skips areas without a forecast-period entry, then keeps only those whose aac
                    // equals the observatory's subParent before Gson maps them to Area.
                    if (!districtAreas.getJSONObject(index).isNull("forecast-period")) {
                        if (districtAreas.getJSONObject(index).getString("aac") == subParent) {
                            val data = Gson().fromJson(
                                districtAreas.getJSONObject(index).toString(), Area::class.java
                            )
                            listener.onAreaLoaded(data)
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            listener.onError(e.localizedMessage)
            e.printStackTrace()
        } catch (e: Exception) {
            listener.onError(e.localizedMessage)
            e.printStackTrace()
        }
    }

    @Throws(IOException::class)
    private fun readFileText(fileName: String): String {
        val inputStream: InputStream = File(fileName).inputStream()
        val text = readStreamAsText(inputStream)
        inputStream.close()
        return text
    }

    @Throws(IOException::class)
    private fun writeTextFile(fileName: String, response: String?): Boolean {
        val file = File(fileName)
        file.createNewFile()
        val stream = FileOutputStream(file)
        val writer = OutputStreamWriter(stream)
        writer.append(response)
        writer.close()
        stream.close()
        return true
    }

    /*********** PUBLIC FUNCTION ***********/
    fun findNearestObservatory(lat: Double, lng: Double, observatoryType: Int): WeatherLocation? {
        // The 9999 km start value acts as a cutoff: a station wins only if it is strictly nearer.
        // An empty list, or one with every station 9999 km or more away, returns null, and on a
        // tie the first station found is kept.
        var closeDist = 9999.0
        var curObservatory: WeatherLocation? = null

        // 1000 and 1001 select a station list, any other type has no stations
        val stations: List<WeatherLocation> = when (observatoryType) {
            LocationData.LIST_TYPE_PRIMARY -> SystemListener.INSTANCE.stations
            LocationData.LIST_TYPE_SECONDARY -> LocationData.getStations2()
            else -> ArrayList()
        }

        // Iterates over a new list built from the chosen stations; latLng is read as [latitude,
        // longitude].
        val locations = ArrayList<WeatherLocation>(stations)
        for (location in locations) {
            // find the station with the closest distance
            val curDistance = distanceKm(
                location.latLng[0],
                location.latLng[1], lat, lng
            )
            if (curDistance < closeDist) {
                closeDist = curDistance
                curObservatory = location
            }
        }

        return curObservatory
    }

    fun downloadAreaData(
        context: Context,
        observatory: WeatherLocation,
        downloadStatus: AreaCallback
    ) {
        // Each call starts a new thread and returns at once; results reach downloadStatus on that
        // thread, not on the main thread.
        val threadDownload: Thread = object : Thread() {
            override fun run() {
                downloadAndParse(observatory, context, downloadStatus)
            }
        }
        threadDownload.start() // Starting the thread
    }

    private fun downloadAndParse(
        observatory: WeatherLocation,
        context: Context,
        listener: AreaCallback
    ) {
        // Tags the sockets this thread opens for TrafficStats accounting, so it is set before
        // openStream.
        TrafficStats.setThreadStatsTag(10000)
        try {
            val stateObj = findStateByCode(observatory.parent) ?: return
            // The same <storage dir>/<stateId>.xml path is rebuilt in parseAreaForecast; a new
            // download overwrites any earlier copy.
            val fileSourcePath = StorageHelper.getStorageDir(context)
                .toString() + "/" + stateObj.stateId + ".xml"
            val fileSource = File(fileSourcePath)
            Timber.i("requestAreaData using new data.")

            // request from BOM.gov
            val theURL =
                URL(System.getProperty("bom.ftp.url", "ftp://ftp.bom.gov.au/anon/gen/fwo/") + stateObj.stateId + ".xml")
            Timber.i("requestAreaData URL: " + theURL.path)
            // The URL is the bom.ftp.url system property, or the default FTP base, followed by
            // stateId and .xml; a malformed property value throws MalformedURLException from the
            // URL constructor.
            val connection = theURL.openStream()
            val stream = DataInputStream(connection)
            val buffer = ByteArray(1024)
            var bytesReceived: Int
            val fileOutputStream = FileOutputStream(fileSource)
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while (stream.read(buffer).also { bytesReceived = it } > 0) {
                fileOutputStream.write(buffer, 0, bytesReceived)
            }
            fileOutputStream.close()
            stream.close()
            connection.close()
            Timber.i("requestAreaData fileOutput: " + fileSource.absolutePath)
            // Parsing starts only after the output stream is closed, so parseAreaForecast reads
            // the complete file.
            parseAreaForecast(context, observatory, listener)
        } catch (e: MalformedURLException) {
            // Every failure is reported through onError with the exception's localized message,
            // which can be null.
            listener.onError(e.localizedMessage)
        } catch (e: IOException) {
            Timber.d("SYNC getUpdate", "io error", e)
            listener.onError(e.localizedMessage)
        } catch (e: SecurityException) {
            listener.onError(e.localizedMessage)
        } catch (e: Exception) {
            Timber.d("SYNC getUpdate", "security error", e)
            listener.onError(e.localizedMessage)
        }
    }
}
