/*
 * Formats, parses, shifts and compares dates and times with SimpleDateFormat and Calendar, mostly
 * in the device's default time zone. Pattern strings and shared formatter fields back many
 * methods, while others build a formatter on each call. Every parse is wrapped in a try, and a
 * failure falls back to a fixed value instead of throwing: the current moment, an empty string,
 * false or 0, depending on the method. Several helpers cut fixed-position substrings from
 * yyyy-MM-dd HH:mm:ss text. Day and month shifts use Calendar.add, while several day spans use
 * fixed millisecond counts.
 */
package com.briririo.utils

import android.text.TextUtils
import android.util.Log
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.jvm.JvmStatic

object DateUtil {

    private val TAG = DateUtil::class.java.simpleName
    /**
     * These durations are in seconds: MINUTE is 60, HOUR 3600 and DAY 86400. MONTH counts 30 days
     * and YEAR 365. isTimeInMinute compares second counts against them.
     */
    private val MINUTE = (60).toLong()
    private val HOUR = MINUTE * 60
    private val DAY = HOUR * 24
    private val MONTH = DAY * 30
    private val YEAR = DAY * 365

    val DATE_TIME_yyyy_M_d_H_mm: String = "yyyy-M-d H:mm"
    val DATE_TIME_yyyy_M_d_H_mm_ss: String = "yyyy-M-d H:mm:ss"
    val DATE_TIME_yyyy_MM_dd_HH_mm_ss: String = "yyyy-MM-dd HH:mm:ss"
    val DATE_TIME_HH_mm: String = "HH:mm"
    val DATE_TIME_HH_mm_ss: String = "HH:mm:ss"
    val DATE_TIME_yyyy_MM_dd: String = "yyyy-MM-dd"
    val DATE_FORMAT_YEAR_MONTH: String = "yyyy-MM"
    val DATE_FORMAT_yyyyMMdd: String = "yyyyMMdd"
    val DATE_FORMAT_yyyy_MMdd_H_mm_ss: String = "yyyy/MM/dd HH:mm:ss"
    val DATE_FORMAT_MM_yyyy: String = "MM/dd/yyyy"
    val DATE_FORMAT_yyyy_MMdd: String = "yyyy/MM/dd"
    val DATE_FORMAT_yyyy年M月d日: String = "yyyy年M月d日"

    /**
     * Shared formatter instances used by several methods below, so a change to one of them, such
     * as its time zone, affects every caller.
     */
    val FORMAT_DATE = SimpleDateFormat("yyyy-MM-dd")
    val FORMAT_DATE_INT = SimpleDateFormat("yyyyMMdd")
    val FORMAT_TIME = SimpleDateFormat("HH:mm:ss")
    val FORMAT_DATE_TIME = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    val FORMAT_YYYYMMDDHHMMSS = SimpleDateFormat("yyyyMMddHHmmss")
    private val ymdhms = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    /**
     * Each access formats the current moment afresh.
     */
    val currentDate: String?
        get() = FORMAT_DATE.format(Date())


    val currentDate2: String?
        get() = FORMAT_DATE_INT.format(Date())

    val currentTime: String
        get() = FORMAT_DATE_TIME.format(Date())

    /**

     * 获取格式化的当前日期或日期时间，并设置日期显示格式

     * @param format 日期显示格式
     */
    @JvmStatic
    fun getCurrent(format: String?): String {
        // An invalid pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException.
        val sdf = SimpleDateFormat(format)
        return sdf.format(Date())
    }

    /**

     * 返回当前日期

     * @return String 日期
     */

    fun getCurrent(format: SimpleDateFormat): String? {
        return format.format(Date())
    }


    /**

     * 获取日期格式化显示，默认日期格式 yyyy-MM-dd

     * @return String
     */
    fun getDateString(date: Date?): String? {
        return FORMAT_DATE.format(date)
    }

    fun getDateByTimemills(timemills: Long, dateFormat: SimpleDateFormat): String? {
        // The millis are an epoch instant, and the formatter's own time zone decides the
        // wall-clock text.
        val cal = Calendar.getInstance()
        cal.setTimeInMillis(timemills)

        return dateFormat.format(cal.time)
    }

    /**

     * 获取日期格式化显示

     * @param format 自定义显示格式

     * @return String

     * @see .parseString
     */
    fun getDateString(date: Date?, format: SimpleDateFormat): String? {
        return format.format(date)
    }


    /**

     * 获取今天是星期几
     */
    val weekDay: String?
        get() {
            val c = Calendar.getInstance()
            // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), and getWeekDay turns it into a
            // three-letter English name.
            return getWeekDay(c.get(Calendar.DAY_OF_WEEK))
        }

    /**

     * @param week

     * *            星期
     */
    fun getWeekDay(week: Int): String? {
        // Any value outside Calendar's day constants falls through to the empty string.
        when (week) {
            Calendar.MONDAY -> return "Mon"
            Calendar.TUESDAY -> return "Tue"
            Calendar.WEDNESDAY -> return "Wed"
            Calendar.THURSDAY -> return "Thu"
            Calendar.FRIDAY -> return "Fri"
            Calendar.SATURDAY -> return "Sat"
            Calendar.SUNDAY -> return "Sun"
        }
        return ""
    }

    /**
     * 将字符串转成时间，解析失败时返回当前时间

     * @param date          时间字符串，格式：yyyy-MM-dd HH:mm:ss
     * *
     * @param format 转换时的格式 例如：yyyy-MM-dd HH:mm:ss
     */
    @JvmStatic
    fun parseString(date: String?, format: SimpleDateFormat): Date? {
        try {
            // On a ParseException the caller gets the current moment rather than null, so a bad
            // string cannot be told apart from now by the result alone.
            return format.parse(date)
        } catch (e: ParseException) {
            Log.e(TAG, e.toString())
            return Date()
        }

    }

    /**
     * 转时间，解析失败时返回空字符串
     */
    @JvmStatic
    fun convertDateString(date: String?, srcformat: SimpleDateFormat, destformat: SimpleDateFormat): String? {
        try {
            // Parses with srcformat, then formats with destformat. For example, src yyyy-MM-dd
            // HH:mm:ss and dest HH:mm reduce a full timestamp to its hour and minute. Unparseable
            // text yields an empty string.
            return destformat.format(srcformat.parse(date))
        } catch (e: ParseException) {
            Log.e(TAG, e.toString())
            return ""
        }

    }

    /**

     * 根据出生的年月日获取岁数

     * @param birthDay

     * *            出生年月日

     * *

     * @return int
     */
    @Throws(Exception::class)
    fun getAge(birthDay: Date?): Int {
        val cal = Calendar.getInstance()
        // A birthday later than now throws IllegalArgumentException.
        if (cal.time.before(birthDay)) {
            throw IllegalArgumentException("The birthDay is before Now.It's unbelievable!")
        }
        val yearNow = cal.get(Calendar.YEAR)
        val monthNow = cal.get(Calendar.MONTH)
        val dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH)
        cal.time = birthDay
        val yearBirth = cal.get(Calendar.YEAR)
        val monthBirth = cal.get(Calendar.MONTH)
        val dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH)
        // Starts from the difference in years and subtracts one if this year's birthday has not
        // come yet. With now at month 5 day 10, a birth at month 5 day 12 loses one year, while a
        // birth at month 5 day 10 keeps the full difference.
        var age = yearNow - yearBirth
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth)
                    age--
            } else {
                age--
            }
        }
        return age
    }

    /**

     * 时间序列天数加count

     * @param date

     * *

     * @return
     */
    @JvmStatic
    fun getTimePassedDay(date: Date?, count: Int, formatPattern: SimpleDateFormat?): String? {
        val ca = Calendar.getInstance()    //得到一个Calendar的实例
        ca.time = date  //设置时间为给出的日期
        // Calendar.add carries across month and year ends, and a negative count goes back. For
        // example, adding 2 to the 30th of a 31-day month gives the 1st of the next month.
        ca.add(Calendar.DATE, count)  //日期天加n
        var format = formatPattern
        // A null pattern falls back to the shared yyyy-MM-dd formatter.
        if (format == null) {
            format = FORMAT_DATE
        }
        return format.format(ca.time)
    }

    /**

     * 获取count个月后的日期

     * @return String
     */
    @JvmStatic
    fun getTimePassedMonth(date: Date?, count: Int, formatPattern: SimpleDateFormat?): String? {
        val c = Calendar.getInstance()
        c.time = date
        // Adding months keeps the day but clamps it to the target month's length, so the 31st plus
        // one month into a 30-day month becomes the 30th.
        c.add(Calendar.MONTH, count)
        var format = formatPattern
        if (format == null) {
            format = FORMAT_DATE
        }
        return format.format(c.time)
    }

    /**

     * 获得起至日期集合

     * @param stratyear
     * *
     * @param stratmonth
     * *
     * @param stratday
     * *
     * @param endyear
     * *
     * @param endmonth
     * *
     * @param endday
     */
    @JvmStatic
    fun getStartDateToEndDate(stratyear: Int, stratmonth: Int, stratday: Int, endyear: Int, endmonth: Int,
                              endday: Int): List<String>? {
        // Month arguments are Calendar's 0-based months. Both calendars keep the current time of
        // day, with the end read a moment later, so the end day is included. For example, start
        // day 30 and end day 1, with a 31-day month between, gives three yyyy-MM-dd strings. An
        // end before the start gives an empty list.
        val alllist = ArrayList<String>()

        val ca = Calendar.getInstance()
        ca.set(stratyear, stratmonth, stratday)
        var stratlong: Long = ca.timeInMillis

        val cb = Calendar.getInstance()
        cb.set(endyear, endmonth, endday)
        val endlong = cb.timeInMillis

        while (stratlong <= endlong) {
            val strdate = Date(stratlong)
            val ymdDateStr = SimpleDateFormat("yyyy-MM-dd")
            alllist.add(ymdDateStr.format(strdate))
            // Steps by a fixed 86,400,000 ms per day.
            stratlong += (1000 * 60 * 60 * 24).toLong()
        }
        return alllist

    }

    /**

     * 2015-11-06 10:10:14 到2015年11月06日
     */
    @JvmStatic
    fun getStringDate(date: Date?): String? {
        // M and d are not padded, so month 3 day 6 prints as yyyy年3月6日.
        val dateformat1 = SimpleDateFormat(DATE_FORMAT_yyyy年M月d日)
        return dateformat1.format(date)
    }


    fun getStringDate2(date: Date?): String? {
        val dateformat1 = SimpleDateFormat(DATE_TIME_yyyy_M_d_H_mm_ss)
        return dateformat1.format(date)
    }

    /**
     * 截取日期部分 yyyy-MM-dd
     */
    @JvmStatic
    fun getDate(time: String?): String? {
        // Takes the first ten characters, which is the yyyy-MM-dd part of a yyyy-MM-dd HH:mm:ss
        // string. Null or shorter text gives an empty string.
        return if (time != null && time.length >= 10) {
            time.substring(0, 10)
        } else {
            ""
        }
    }

    /**
     * 截取时间部分 HH:mm
     */
    @JvmStatic
    fun getTime(time: String?): String? {
        // In that layout, characters 11 to 15 hold HH:mm, and index 10 is the separating space.
        return if (time != null && time.length >= 16) {
            time.substring(11, 16)
        } else {
            ""
        }
    }

    /**
     * 截取日期之后的时间部分
     */
    @JvmStatic
    fun getTimeSecond(time: String?): String? {
        // Returns everything from index 11 on, such as HH:mm:ss. Text of exactly 11 characters
        // gives an empty string.
        return if (time != null && time.length >= 11) {
            time.substring(11, time.length)
        } else {
            ""
        }
    }

    /**

     * 日期2次时点比较

     * @param dateString0
     * *
     * @param dateString1
     * *
     * @return 如果dateString1大于dateString0 --> true 否则 --> false
     */
    @JvmStatic
    fun isBefore(dateString0: String?, dateString1: String?): Boolean {
        var ret: Boolean
        try {
            // Both strings must match yyyy-MM-dd HH:mm:ss. A parse failure, or two equal times,
            // gives false.
            val time0: Date = FORMAT_DATE_TIME.parse(dateString0)
            val time1: Date = FORMAT_DATE_TIME.parse(dateString1)
            ret = time0.before(time1)
        } catch (e: ParseException) {
            Log.e(TAG, e.toString())
            ret = false
        }

        return ret
    }

    @JvmStatic
    fun getDaysBetween(date1: String?, date2: String?): Int {
        var betweenDays: Int
        // Null or empty text gives 0, and so does text whose start does not parse as yyyy-MM-dd.
        if (!TextUtils.isEmpty(date1) && !TextUtils.isEmpty(date2)) {
            val sdf = java.text.SimpleDateFormat("yyyy-MM-dd")
            val c = Calendar.getInstance()
            try {
                c.time = sdf.parse(date1)
                val startDay = c.timeInMillis
                c.time = sdf.parse(date2)
                val endDay = c.timeInMillis
                // Integer division truncates toward zero, and the result is negative when date2
                // precedes date1. The Long passes through a string to become an Int, so a count
                // outside Int range throws NumberFormatException.
                betweenDays = ((endDay - startDay) / (86400 * 1000)).toString().toInt()
            } catch (e: ParseException) {
                e.printStackTrace()
                betweenDays = 0
            }

        } else {
            betweenDays = 0
        }
        return betweenDays
    }


    @JvmStatic
    fun getDaysBetween(date1: java.util.Date?, date2: java.util.Date?): Int {
        val format = java.text.SimpleDateFormat("yyyy-MM-dd")
        var betweenDays: Long = 0
        try {
            // Formatting and re-parsing as yyyy-MM-dd drops the time of day, so 23:00 on one day
            // and 01:00 on the next count as 1 day apart.
            val date01 = format.parse(format.format(date1))
            val date02 = format.parse(format.format(date2))
            val c = Calendar.getInstance()
            c.time = date01
            val st = c.timeInMillis
            c.time = date02
            val et = c.timeInMillis
            betweenDays = (et - st) / (24 * 60 * 60 * 1000)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // A ParseException leaves the count at 0.
        return betweenDays.toString().toInt()
    }

    /**

     * @param date
     * *            some date
     * *
     * @return 传递的date的 dayOfMonth
     */
    fun getEventDate(date: Long): Int {
        val cls = Calendar.getInstance()
        cls.timeInMillis = date
        val dateFormat = SimpleDateFormat(DATE_FORMAT_yyyy_MMdd)
        // Returns the 1-based day of the month in the default time zone.
        return cls.get(Calendar.DAY_OF_MONTH)
    }

    fun getEventMonth(date: Long): Int {
        val cls = Calendar.getInstance()
        cls.timeInMillis = date
        val dateFormat = SimpleDateFormat(DATE_FORMAT_yyyy_MMdd)
        // Calendar.MONTH is 0-based, so 1 is added and January gives 1.
        return cls.get(Calendar.MONTH) + 1
    }

    @JvmStatic
    fun getDateFormat(date: Date?): String? {
        val calendar = Calendar.getInstance()
        calendar.time = date
        val sb = StringBuilder()
        sb.append(calendar.get(Calendar.YEAR))
        sb.append('-')
        // Month and day are zero-padded to two digits, so month index 2 gives 03 and day 6 gives
        // 06. The result ends with two spaces.
        sb.append(if (calendar.get(Calendar.MONTH) + 1 > 9) "" + (calendar.get(Calendar.MONTH) + 1) else "0" + (calendar.get(Calendar.MONTH) + 1))
        sb.append('-')
        sb.append(if (calendar.get(Calendar.DAY_OF_MONTH) > 9) "" + calendar.get(Calendar.DAY_OF_MONTH) else "0" + calendar.get(Calendar.DAY_OF_MONTH))
        sb.append("  ")
        return sb.toString()
    }

    /**
     * 返回给出时间当天零点的毫秒数
     */
    @JvmStatic
    fun getDayTime(time: Long): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = time
        // Zeroes every field below the day, which gives local midnight of the day that holds time.
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.timeInMillis
    }

    /**

     * 获取年份 yyyy，date为空时取当前年份
     */
    fun getYearString(date: Date?): String? {
        val calendar = Calendar.getInstance()
        // A null date leaves the calendar at now, so the current year is returned.
        if (date != null) {
            calendar.time = date
        }
        val year = calendar.get(Calendar.YEAR)
        return year.toString()
    }

    /**
     * 以GMT时区格式化时间 yyyy/MM/dd HH:mm:ss
     */
    fun getGMTTimes(time: Long): String? {
        val format = SimpleDateFormat(DATE_FORMAT_yyyy_MMdd_H_mm_ss)
        format.timeZone = TimeZone.getTimeZone("gmt")
        // The Long goes to DateFormat.format(Object), which accepts a Number as epoch millis. The
        // formatter's zone makes the output independent of the device's zone.
        return format.format(time)
    }

    /**

     * 月份(从0开始)的英文缩写
     * @param month
     */
    fun getMonthStr(month: Int): String? {
        // month is 0-based as in Calendar.MONTH, so 0 gives Jan and 11 gives Dec. Anything else
        // gives an empty string.
        when (month + 1) {
            1 -> return "Jan"
            2 -> return "Feb"
            3 -> return "Mar"
            4 -> return "Apr"
            5 -> return "May"
            6 -> return "Jun"
            7 -> return "Jul"
            8 -> return "Aug"
            9 -> return "Sep"
            10 -> return "Oct"
            11 -> return "Nov"
            12 -> return "Dec"
        }
        return ""
    }

    /**

     * 获取当前小时，返回int 如现在时间10：00，输出值为10
     */
    val dateOfHour: Int
        get() {
            val calendar = Calendar.getInstance()
            // HOUR_OF_DAY uses the 24-hour clock, so 15:00 gives 15.
            return calendar.get(Calendar.HOUR_OF_DAY)
        }

    /**

     * 获取当前分钟，返回int 如现在时间10：10，输出值为10
     */
    val dateOfMinute: Int
        get() {
            val calendar = Calendar.getInstance()
            return calendar.get(Calendar.MINUTE)
        }

    /**

     * 时间加上n秒

     * @param time
     * *            yyyy-MM-dd HH:mm:ss
     * *
     * @param second
     * *            second
     * *
     * @return format的日期
     */
    @JvmStatic
    fun getPlusSecond(time: String?, second: Int): String? {
        // Zero returns the input unchanged, even text that would not parse.
        if (second == 0) {
            return time
        }
        try {
            val format = FORMAT_DATE_TIME
            val date = format.parse(time)
            val dtatTime = date.time
            // Shifts the epoch millis and formats again in the same pattern. For example, 10:59:50
            // plus 15 gives 11:00:05, and a negative second moves back.
            return format.format(Date(dtatTime + second * 1000))
        } catch (e: ParseException) {
            Log.e(TAG, e.toString())
            return ""
        }

    }

    /**
     * 两个时间相差超过一天、一小时，或除去整天和整小时后的分钟数超过minutes时返回true
     */
    @JvmStatic
    fun getTimeSpace(startTime: String?, endTime: String?, minutes: Long): Boolean {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var diff: Long
        try {
            val start = format.parse(startTime)
            // Any exception, not only ParseException, leaves diff at 0, which then gives false for
            // a non-negative minutes.
            diff = format.parse(endTime).time - start.time
        } catch (e: Exception) {
            e.printStackTrace()
            diff = 0L
        }
        // Splits diff into whole days, leftover hours and leftover minutes. 1 h 20 min gives days
        // 0, hours 1 and mins 20, so the result is true whatever minutes is. A 45 min gap gives
        // true against minutes 30 and false against 60. An end before the start gives negative
        // parts, hence false for a non-negative minutes.
        val days = diff / 86400000
        val hours = diff / 3600000 - days * 24
        val mins = diff / 60000 - days * 24 * 60 - hours * 60
        return days > 0L || hours > 0L || mins > minutes
    }

    /**

     * Return today's 00:00 in milliseconds
     */
    val today: Long
        @JvmStatic get() {
            val cal = Calendar.getInstance()
            // Takes now and clears the time-of-day fields, giving local midnight, the same steps
            // getDayTime applies to any instant.
            cal.timeInMillis = System.currentTimeMillis()
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            return cal.timeInMillis
        }

    /**

     * Return yesterday's 00:00 in milliseconds
     */
    val yesToday: Long
        @JvmStatic get() {
            val cal = Calendar.getInstance()
            // add rolls across month and year, so on the 1st this lands on the last day of the
            // previous month before the time is cleared.
            cal.add(Calendar.DAY_OF_MONTH, -1)
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            return cal.timeInMillis
        }

    @JvmStatic
    fun getYmdhms(timeStamp: Long): String? {
        // Uses its own private formatter with the yyyy-MM-dd HH:mm:ss pattern.
        return ymdhms.format(Date(timeStamp))
    }

    @JvmStatic
    fun getMonthsOfAge(birthday: Date?, now: Date?): Int {
        val calNow = Calendar.getInstance()
        calNow.time = now
        val calBirth = Calendar.getInstance()
        calBirth.time = birthday
        // Counts calendar months only and ignores the day. Birth at month index 11 of one year and
        // now at month index 1 of the next gives 12 + 1 - 11 = 2.
        val diffYear = calNow.get(Calendar.YEAR) - calBirth.get(Calendar.YEAR)
        return diffYear * 12 + calNow.get(Calendar.MONTH) - calBirth.get(Calendar.MONTH)
    }

    /**

     * 判断两个时间 yyyy-MM-dd HH:mm:ss 是否相差不超过一分钟
     */
    @JvmStatic
    fun isTimeInMinute(time: String?, currentTime: String?): Boolean {
        var timestamp: Long = 0
        var currentTimestamp: Long = 0

        try {
            val format = FORMAT_DATE_TIME
            timestamp = format.parse(time).time
            currentTimestamp = format.parse(currentTime).time
        } catch (e: ParseException) {
            return false
        }

        // Seconds from time to currentTime, truncated. The smallest bound, MINUTE (60), alone
        // decides the result, so 60.9 s passes and 61 s fails. A currentTime earlier than time
        // gives a negative count, which also passes.
        val charTime = (currentTimestamp - timestamp) / 1000
        return charTime <= YEAR && charTime <= MONTH && charTime <= DAY && charTime <= MINUTE
    }

    /**

     * 获取当天零点时间戳
     */
    val weeHoursTimeStamp: Long
        @JvmStatic get() {
            val cal = CalendarUtil.getInstance(null)
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.clear(Calendar.MINUTE)
            cal.clear(Calendar.SECOND)
            cal.clear(Calendar.MILLISECOND)
            return cal.timeInMillis
        }

    /**

     * 判断指定时间是否在今天之内

     * @param time
     */
    @JvmStatic
    fun isNowDate(time: String?): Boolean {
        var flag = false
        val format = SimpleDateFormat(DATE_TIME_yyyy_MM_dd_HH_mm_ss)
        // Null or empty text gives false before any parsing.
        if (time == null || time == "") {
            return flag
        }
        var start: Date? = null
        try {
            start = format.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
            return flag
        }

        var cal = Calendar.getInstance()
        // Formatting today as yyyy-MM-dd and parsing it back gives local midnight. Adding 24 hours
        // then marks the start of the next day.
        cal.time = DateUtil.parseString(DateUtil.currentDate, SimpleDateFormat(DateUtil.DATE_TIME_yyyy_MM_dd))
        val startL = cal.timeInMillis
        cal.add(Calendar.HOUR_OF_DAY, 24)
        val endL = cal.timeInMillis - 1
        // An unparseable time has already returned false, so start is set here.
        // The window covers every millisecond of today, from local midnight to one millisecond
        // before the next.
        if (startL <= start!!.time && start.time <= endL) {
            flag = true
        } else {
            flag = false
        }
        return flag
    }

    /**

     * 判断参数时间戳是否是今天

     * @param time 时间戳
     */
    fun isToday(time: Long?): Boolean {
        val calendar = Calendar.getInstance()
        val c1 = Calendar.getInstance()
        // A null time throws NullPointerException at the !!.
        c1.timeInMillis = time!!
        // Counts as today only when both year and day-of-year match now.
        block@ if (c1.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            if (calendar.get(Calendar.DAY_OF_YEAR) - c1.get(Calendar.DAY_OF_YEAR) == 0) {

            } else {
                return false
            }
        } else {
            return false
        }
        return true
    }

    /**

     * 判断参数时间戳是否是昨天

     * @param time 时间戳
     */
    fun isYesterday(time: Long?): Boolean {
        val calendar = Calendar.getInstance()
        val c1 = Calendar.getInstance()
        c1.timeInMillis = time!!
        block@ if (c1.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            // Requires the same year and a current day-of-year exactly one higher, so the
            // difference is taken within one calendar year only.
            if (calendar.get(Calendar.DAY_OF_YEAR) - c1.get(Calendar.DAY_OF_YEAR) == 1) {

            } else {
                return false
            }
        } else {
            return false
        }
        return true
    }
}
