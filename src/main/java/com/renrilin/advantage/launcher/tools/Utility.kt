/*
 * Groups helpers used across the launcher. getFilteredAppList runs InstalledAppLoader, which calls
 * back into drawableToWebp (drawableToBitmap, then bitmapToWebp) for every icon, and then narrows
 * and relabels that result using an asset JSON file. getSavedPagerIndex and savePagerIndex read
 * and write the same preferences key. awaitLiveData pairs a latch with OneShotObserver so that the
 * caller blocks until a LiveData emits or two seconds pass.
 */
package com.renrilin.advantage.launcher.tools

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.StrictMode
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.launcher.fragments.AppDrawerFragment2
import com.renrilin.advantage.launcher.room.model.AppFilterItem
import com.renrilin.advantage.launcher.room.model.AppItem
import com.renrilin.advantage.myair5.R
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONException
import timber.log.Timber

object Utility {

    @JvmField
    val TAG = AppDrawerFragment2::class.java.simpleName

    /**
     * Each line gets "\n" appended, including the last one, so any non-empty result ends in a
     * newline and CRLF endings become LF. Closing the reader also closes the given stream.
     */
    private fun readStream(inputStream: InputStream): String {
        val sb = StringBuilder()
        val r = BufferedReader(InputStreamReader(inputStream))
        var line: String?
        while (r.readLine().also { line = it } != null) {
            sb.append(line).append("\n")
        }
        r.close()
        return sb.toString()
    }

    @JvmStatic
    fun normalizeText(noConnectionPhoneAaError: String): String {
        return if (AppUtils.isAnywair())
            noConnectionPhoneAaError.trim().replace("AA", "FG")
        else
            noConnectionPhoneAaError
    }

    @JvmStatic
    fun getSavedPagerIndex(context: Context, mEntryPrefs: String?): Int {
        // The preferences file is named by mEntryPrefs, and the key comes from a string resource.
        // The index is 0 when nothing has been saved yet.
        return context.getSharedPreferences(mEntryPrefs, Context.MODE_PRIVATE).getInt(context.getString(R.string.pager_prefs), 0)
    }

    @JvmStatic
    fun savePagerIndex(
        context: Context?,
        mEntryPrefs: String?,
        index: Int
    ) {

        // The disk-read check is relaxed for this thread while the preferences file is opened, and
        // the previous policy is restored even if a step throws. commit() writes synchronously
        // before returning.
        val threadPolicy = StrictMode.allowThreadDiskReads()
        try {
            val editor = context!!.getSharedPreferences(mEntryPrefs, Context.MODE_PRIVATE).edit()
            editor.putInt(context.getString(R.string.pager_prefs), index)
            editor.commit()
        }
        finally {
            // make sure the threadPolicy is restored
            StrictMode.setThreadPolicy(threadPolicy)
        }
    }

    /** Compute number of columns automatically */
    fun getColumnCount(context: Context?, columnWidth: Float): Int {
        val displayMetrics = context!!.resources.displayMetrics
        // The screen width is converted to dp, divided by the column width and rounded to the
        // nearest whole number. For example, 1080 px at density 2.625 is about 411.4 dp; divided
        // by 80 that is 5.14, and adding 0.5 and truncating gives 5, so 3 is returned.
        val count = (displayMetrics.widthPixels / displayMetrics.density / columnWidth + 0.5).toInt()
        // Drop two columns on wide screens, one otherwise
        return if (count >= 5) count - 2 else count - 1
    }

    /**
     * A BitmapDrawable's own bitmap is returned as is. Any other drawable is drawn into a new
     * ARGB_8888 bitmap at its intrinsic size. A null drawable throws at the !! below.
     */
    fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        if (drawable is BitmapDrawable && drawable.bitmap != null) {
            return drawable.bitmap
        }

        // Drawables with no intrinsic size, which report -1, are rendered into a 1x1 bitmap so
        // that createBitmap gets valid dimensions.
        val bitmap: Bitmap = if (drawable!!.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        } else {
            Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
        }

        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    fun bitmapToWebp(bitmap: Bitmap?): ByteArray {
        val stream = ByteArrayOutputStream()
        // The bitmap is encoded as WebP at quality 75, and a null bitmap throws here.
        bitmap!!.compress(Bitmap.CompressFormat.WEBP, 75, stream)
        return stream.toByteArray()
    }

    fun drawableToWebp(drawable: Drawable?): ByteArray {
        val bitmap = drawableToBitmap(drawable)
        return bitmapToWebp(bitmap)
    }



    /**
     * Only non-system apps whose package name appears in assets/applist.json are kept, compared
     * after trimming and ignoring case. Each kept item takes its name and category from the JSON
     * entry, and the result follows the JSON order rather than the loader's alphabetical order. If
     * a package is listed twice, the same AppItem is added twice. After any exception, the items
     * matched so far are returned; a null context ends at the !! below with an empty list.
     */
    fun getFilteredAppList(context: Context?): List<AppItem> {
        val appItems = InstalledAppLoader(context).loadInstalledApps(false)
        val result = mutableListOf<AppItem>()

        try {


            val inputStream: InputStream = context!!.assets.open("applist.json")
            val json = readStream(inputStream)
            val myListData = JSONArray(json)
            inputStream.close()

            for (i in 0 until myListData.length()) {
                val appitem: AppFilterItem = Gson().fromJson(myListData.getJSONObject(i).toString(), AppFilterItem::class.java)

                for(item in appItems)
                {
                    if(appitem.packageName?.trim().equals(item.packageName.trim(), true))
                    {
                        item.name  = appitem.displayName
                        item.category  = appitem.categoryName
                        result.add(item)

                    }
                }

            }


        } catch (e: JSONException) {
            Timber.d("JSON exception", e.message!!)
            e.printStackTrace()
        }catch (e: IOException) {
            e.printStackTrace()
        }
        catch (e: Exception) {
            e.printStackTrace()
        }

      return result
    }

    // One-shot observer that stores the first value, releases the latch and detaches itself
    class OneShotObserver<T>(
        private val os: Array<Any?>,
        private val latch: CountDownLatch,
        private val liveData: LiveData<T>
    ) : Observer<T> {
        /**
         * Storing the value before counting down ensures the waiting thread sees it when it wakes.
         */
        override fun onChanged(value: T) {
            os[0] = value
            latch.countDown()
            liveData.removeObserver(this)
        }
    }

    @Throws(InterruptedException::class)
    fun <T> awaitLiveData(liveData: LiveData<T>): T? {
        val os = arrayOfNulls<Any>(1)
        val latch = CountDownLatch(1)
        val observer = OneShotObserver(os, latch, liveData)

        liveData.observeForever(observer)
        latch.await(2, TimeUnit.SECONDS)  // Wait up to 2 seconds

        return os[0] as T?
    }
}
