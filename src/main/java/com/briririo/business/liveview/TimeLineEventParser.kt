/*
 * Parses timeline event buffers received from a device into a list of TimeLinePositionInfo entries
 * for one requested time range. startParse stores the range and a fallback time zone. It then
 * calls parse, which cancels any running job, installs a fresh queue and launches a coroutine on
 * the IO dispatcher that polls buffers pushed in by add. Each buffer carries an index, an end
 * flag, an entry count and a zone offset, followed by 12-byte entries, and buffers whose index was
 * already seen are skipped. When a buffer with the end flag arrives, the collected list goes to
 * the callback; if none arrives within 60 seconds, the callback gets null with isTimeout true.
 */
package com.briririo.business.liveview

import android.os.Parcel
import android.os.Parcelable
import com.briririo.utils.CalendarUtil
import com.briririo.utils.Packet
import com.vise.log.ViseLog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The class is the coroutine scope for its parser job and is backed by a MainScope, but the job
 * runs on the IO dispatcher, so the callback is invoked on an IO thread.
 */
class TimeLineEventParser : CoroutineScope {

    /**
     * One parsed event: raw start and end in epoch seconds, the same instants as seconds since
     * midnight in the event's zone, the property byte, and the zone offset in seconds.
     */
    class TimeLinePositionInfo() : Comparable<TimeLinePositionInfo>, Parcelable {
        var ststarttime: Long = 0
        var stendtime: Long = 0
        var eventproperty: Byte = 0
        var startTimeInSecond = 0
        var endTimeInSecond = 0 //秒数
        var mEventOffest: Int = 0
        var reserved: ByteArray? = ByteArray(3)

        companion object CREATOR : Parcelable.Creator<TimeLinePositionInfo> {
            override fun createFromParcel(parcel: Parcel): TimeLinePositionInfo {
                return TimeLinePositionInfo(parcel)
            }

            override fun newArray(size: Int): Array<TimeLinePositionInfo?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Orders by time of day only, so events on different days that start at the same second
         * compare as equal.
         */
        override fun compareTo(other: TimeLinePositionInfo): Int {
            val otherTime = other.startTimeInSecond
            return when {
                startTimeInSecond == otherTime -> 0
                startTimeInSecond > other.startTimeInSecond -> 1
                else -> -1
            }
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one order without
         * the other shifts every field after the change.
         */
        constructor(parcel: Parcel) : this() {
            ststarttime = parcel.readLong()
            stendtime = parcel.readLong()
            eventproperty = parcel.readByte()
            startTimeInSecond = parcel.readInt()
            endTimeInSecond = parcel.readInt()
            mEventOffest = parcel.readInt()
            reserved = parcel.createByteArray()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(ststarttime)
            parcel.writeLong(stendtime)
            parcel.writeByte(eventproperty)
            parcel.writeInt(startTimeInSecond)
            parcel.writeInt(endTimeInSecond)
            parcel.writeInt(mEventOffest)
            parcel.writeByteArray(reserved)
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    /**
     * Zone passed to startParse; used when a buffer's offset is not a whole number of hours, and
     * for the dates in the end-of-list log.
     */
    private var devTimeZone: TimeZone? = null

    /**
     * Requested range in epoch seconds; entries outside it are dropped, except that an end of
     * eventEndTime + 1 is accepted.
     */
    private var eventStartTime = 0L
    private var eventEndTime = 0L
    /**
     * Total time allowed for one request in milliseconds, counted from launch and not reset when
     * buffers arrive.
     */
    private val eventParseTimeOut = 60 * 1000L
    /**
     * Short poll wait in milliseconds, so the blocking poll returns often enough for the loop to
     * see cancellation and the timeout.
     */
    private val eventBufferQueueReadTimeout = 100L

    /**
     * Replaced on each parse; Volatile so that add, called from another thread, writes into the
     * latest request's queue.
     */
    @Volatile
    private var timeLineEventBufferQueue = LinkedBlockingDeque<ByteArray>()
    private val timelineEventEndFlag = 1

    private val scopeDelegate = MainScope()
    private var eventParserJob: Job? = null

    override val coroutineContext: CoroutineContext
        get() = scopeDelegate.coroutineContext

    /**
     * Appends to whichever queue is current; a buffer added before startParse is cleared and never
     * parsed.
     */
    fun add(eventBuffer: ByteArray) {
        timeLineEventBufferQueue.add(eventBuffer)
    }

    private suspend fun parse(block: (MutableList<TimeLinePositionInfo>?, isTimeout: Boolean, position: Long) -> Unit,
                              scrollPosition: Long) {
        // Resolves to this class's cancel, which clears the old queue and cancels the previous job
        // before a new one starts.
        cancel()
        // Each request gets a queue and an index list of its own, so a cancelled parser still in
        // its poll takes no buffer of this request and leaves its indices alone.
        val timeLineEventBufferQueue = LinkedBlockingDeque<ByteArray>().also { this.timeLineEventBufferQueue = it }
        val eventIndexList = mutableListOf<Int>()
        val timeLineEventList = mutableListOf<TimeLinePositionInfo>()

        eventParserJob = launch(Dispatchers.IO) {
            // Yields null only when the 60 s budget runs out, which leads to the timeout callback
            // below.
            val result = withTimeoutOrNull(eventParseTimeOut) {
                while (isActive) {
                    // Null means no buffer arrived within 100 ms, so the loop checks isActive and
                    // polls again.
                    val timeLineEventBuffer = timeLineEventBufferQueue.poll(eventBufferQueueReadTimeout, TimeUnit.MILLISECONDS)
                            ?: continue

                    // Bytes 0 to 5 form the read header, and entries start at offset 8, so
                    // anything shorter cannot be parsed.
                    if (timeLineEventBuffer.size < 8) {
                        ViseLog.e("timeline event buffer too short: ${timeLineEventBuffer.size}")
                        continue
                    }

                    //去除重复接收的buffer
                    val eventIndex = timeLineEventBuffer[0].toInt()
                    // The index list lives for the whole request, so a buffer resent with an
                    // already seen index is ignored even if its content differs.
                    if (eventIndexList.contains(eventIndex)) {
                        ViseLog.i("repeat receive index is $eventIndex timeline event buffer data")
                        continue
                    } else {
                        eventIndexList.add(eventIndex)
                    }

                    ViseLog.i("receiving the index is $eventIndex timeline event buffer data")

                    val endFlag = timeLineEventBuffer[1]
                    val count = timeLineEventBuffer[2]
                    val eventType = timeLineEventBuffer[3]
                    // Offset in minutes, read little-endian from bytes 4 and 5.
                    val timeZoneOffset = (Packet.byteArrayToShort_Little(timeLineEventBuffer, 4)).toInt()

                    val timeZone: TimeZone?
                    val timeZoneOffsetInSecond = if (timeZoneOffset % 60 == 0) {
                        val offsetInSecond = timeZoneOffset * 60
                        timeZone = CalendarUtil.getTimeZone(offsetInSecond)
                        offsetInSecond
                    } else {
                        ViseLog.e("Parse TimeLine Event List EventOffset Error: [$timeZoneOffset], Use Device TimeZone instead: [${devTimeZone?.rawOffset!! / 1000}]")
                        timeZone = devTimeZone
                        devTimeZone?.rawOffset!! / 1000
                    }
                    // Factor from the buffer's seconds to the milliseconds Calendar expects.
                    val eventStart = 1000L
                    if (count > 0) {
                        var index = 0
                        loop@ while (true) {
                            // Entry i holds its start at 8+12i, its end at 12+12i and its property
                            // at 16+12i. Parsing stops once the property byte would lie past the
                            // buffer, so a 28-byte buffer yields only entry 0 (the next property
                            // offset, 28, is not below 28), whatever count says.
                            if (16 + 12 * index >= timeLineEventBuffer.size) {
                                ViseLog.e("timeline event buffer size ${timeLineEventBuffer.size} does not hold event count $count")
                                break@loop
                            }
                            val timeLineEvent = TimeLinePositionInfo()
                            var startTime = Packet.byteArrayToInt_Little(timeLineEventBuffer, 8 + 12 * index).toLong()
                            var endTime = Packet.byteArrayToInt_Little(timeLineEventBuffer, 12 + 12 * index).toLong()

                            // Both times must lie within eventStartTime..eventEndTime + 1
                            // inclusive, with the start before the end and both positive; a
                            // failing entry is only logged, and the index still advances.
                            if (startTime in eventStartTime..(eventEndTime + 1)) {
                                if (endTime in eventStartTime..(eventEndTime + 1)) {
                                    if (startTime < endTime && startTime > 0 && endTime > 0) {
                                        val eventProperty = timeLineEventBuffer[16 + 12 * index]
                                        val sCalendar = CalendarUtil.getInstance(timeZone)
                                        sCalendar.timeInMillis = startTime * eventStart
                                        val sh = sCalendar[Calendar.HOUR_OF_DAY]
                                        val sm = sCalendar[Calendar.MINUTE]
                                        val ss = sCalendar[Calendar.SECOND]
                                        // Seconds since midnight in the chosen zone, e.g. 13:05:30
                                        // gives (13*60+5)*60+30 = 47130.
                                        val sTimeInSecond = (sh * 60 + sm) * 60 + ss

                                        // An end one second past the range is pulled back, so if
                                        // eventEndTime is 23:59:59 an end at the next midnight
                                        // gives 86399 seconds of day instead of 0.
                                        endTime = if (endTime == eventEndTime + 1) {
                                            endTime - 1
                                        } else {
                                            endTime
                                        }

                                        sCalendar.timeInMillis = endTime * eventStart
                                        val eh = sCalendar[Calendar.HOUR_OF_DAY]
                                        val em = sCalendar[Calendar.MINUTE]
                                        val es = sCalendar[Calendar.SECOND]
                                        val eTimeInSecond = (eh * 60 + em) * 60 + es

                                        timeLineEvent.ststarttime = startTime
                                        timeLineEvent.stendtime = endTime
                                        timeLineEvent.endTimeInSecond = eTimeInSecond
                                        timeLineEvent.startTimeInSecond = sTimeInSecond
                                        timeLineEvent.eventproperty = eventProperty
                                        timeLineEvent.mEventOffest = timeZoneOffsetInSecond
                                        // Entries keep arrival order; the list is not sorted here.
                                        timeLineEventList.add(timeLineEvent)
                                    } else {
                                        val startDate = CalendarUtil.getDateByMillis(timeZone, endTime * eventStart, SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
                                        ViseLog.e("illegal start time : $startDate")
                                    }
                                } else {
                                    val endDate = CalendarUtil.getDateByMillis(timeZone, endTime * eventStart, SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
                                    ViseLog.e("illegal endTime time : $endDate")
                                }
                            } else {
                                val startDate = CalendarUtil.getDateByMillis(timeZone, startTime * eventStart, SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
                                ViseLog.e("illegal event start time : $startDate")
                            }

                            index++
                            if (index >= count) break@loop
                        }
                    }

                    // Only a buffer whose end-flag byte is 1 completes the request, and its own
                    // entries are already in the list by this point.
                    if (endFlag.toInt() == timelineEventEndFlag) {
                        ViseLog.i("receive timeline event count: ${timeLineEventList.size}")
                        if (timeLineEventList.isNotEmpty()) {
                            val listStartTime = CalendarUtil.getDateByMillis(devTimeZone, timeLineEventList[0].ststarttime * eventStart,
                                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
                            ViseLog.i("receive timeline event list start time: $listStartTime")

                            val listEndTime = CalendarUtil.getDateByMillis(devTimeZone, timeLineEventList[timeLineEventList.size - 1].stendtime * eventStart,
                                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
                            ViseLog.i("receive timeline event list end time: $listEndTime")
                        }
                        ViseLog.i("receive timeline event success")
                        block(timeLineEventList, false, scrollPosition)
                        // Cancels the timeout scope, ending the loop so no further buffers are
                        // parsed and the timeout callback is not reached.
                        this.cancel()
                    }
                }
                true
            }
            // On timeout, any entries already collected are discarded and null is passed instead.
            if (result == null) {
                ViseLog.i("receive timeline event timeout")
                block(null, true, scrollPosition)
            }
        }
    }

    /**
     * Returns once the job is launched, not when parsing ends; the device's buffers must be added
     * after this call, because it clears the queue.
     */
    suspend fun startParse(eventStartTime: Long, eventEndTime: Long, timezone: TimeZone,
                           block: (MutableList<TimeLinePositionInfo>?, isTimeout: Boolean, position: Long) -> Unit,
                           scrollPosition: Long) {
        // Drops buffers left over from a previous request before its range and zone are replaced.
        timeLineEventBufferQueue.clear()
        this.devTimeZone = timezone
        this.eventStartTime = eventStartTime
        this.eventEndTime = eventEndTime
        parse(block, scrollPosition)
    }

    /**
     * Clearing the queue drops buffers still waiting for the cancelled request; cancellation is
     * cooperative, so the job stops only after its current poll returns.
     */
    suspend fun cancel() {
        timeLineEventBufferQueue.clear()
        eventParserJob?.cancel()
        ViseLog.i("Event Parser Cancel")
    }
}
