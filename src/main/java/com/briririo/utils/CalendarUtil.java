/*
 * Converts between epoch milliseconds, date strings and time zones, and finds the bounds of today
 * in a given zone, using the default zone where null is accepted. Callers pass SimpleDateFormat
 * instances whose time zone these methods overwrite before use, so a shared format keeps the last
 * zone set on it.
 */
package com.briririo.utils;

import com.vise.log.ViseLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalendarUtil {
    /** 日期时间格式 **/
    public static final String DATE_TIME_yyyy_MM_dd = "yyyy-MM-dd";
    public static final String DATE_TIME_yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_MM_dd_yyyy_HH_mm_ss = "MM/dd/yyyy HH:mm:ss";
    public static final String DATE_FORMAT_yyyy_MMdd_H_mm_ss = "yyyy/MM/dd HH:mm:ss";
    public static final String DATE_FORMAT_yyyy年MM月dd日_HH_mm_ss = "yyyy年MM月dd日 HH:mm:ss";


    public static int getTimeZone(){

        // Gives the offset in whole hours, truncated toward zero: a +5:30 zone gives 19800000 /
        // 1000 / 3600 = 5.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis())/1000/3600;
    }



    /** 获取TimeZone偏移时间，time为偏移秒数 **/
    public static TimeZone getTimeZone(int time) {
        String buff;
        if (time > 0) {
            // For 19800 seconds, hours is 5 and minutes 30, giving "GMT+5:30"; minutes under 10
            // get a leading zero, so 3660 gives "GMT+1:01".
            int hours = time / 3600;
            int minutes = time % 3600 / 60;
            if (minutes < 10) {

                buff = "GMT+" + hours + ":" + "0" + minutes;
            } else {
                buff = "GMT+" + hours + ":" + minutes;
            }
        } else {
            // Zero and negative offsets are negated first, so -12600 gives "GMT-3:30" and 0 gives
            // "GMT-0:00".
            int hours = -time / 3600;
            int minutes = -time % 3600 / 60;
            if (minutes < 10) {

                buff = "GMT-" + hours + ":" + "0" + minutes;
            } else {
                buff = "GMT-" + hours + ":" + minutes;
            }
        }
        // TimeZone returns GMT, rather than throwing, for an ID it cannot parse.
        return TimeZone.getTimeZone(buff);
    }

    /** String转Date **/
    public static Date getDate(TimeZone zone, String time, SimpleDateFormat foramat) {
        foramat.setTimeZone(zone);
        try {

            return foramat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            // On a parse failure this returns null.
            return null;
        }
    }

    /** 通过时间戳获取日期时间 */
    public static String getDateByMillis(TimeZone zone, long millis, SimpleDateFormat format) {
        if (zone == null) {
            zone = TimeZone.getDefault();
        }
        final Calendar c = Calendar.getInstance(zone);
        c.setTimeInMillis(millis);
        format.setTimeZone(zone);
        return format.format(c.getTime());
    }

    /** 获取日历对象 */
    public static Calendar getInstance(TimeZone zone) {
        Calendar c = null;
        if (zone != null) {
            c = Calendar.getInstance(zone);
        } else {
            c = Calendar.getInstance(TimeZone.getDefault());
        }
        return c;
    }

    /** 时间戳的一天开始 UNIX时间戳（Unix Timestamp）
     * 格林尼治时间1970年01月01日00时00分00秒毫秒值(北京时间1970年01月01日08时00分00秒毫秒值)即是0，
     * 此时的时间戳为0。本地时间需要根据时区换算
     * */
    public static long getUTCStartOfDay(TimeZone zone) {
        Calendar c = Calendar.getInstance(zone!=null?zone:TimeZone.getDefault());
        //一天的开始
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        ViseLog.e("UTC Start Of Day TimeinMillis:"+c.getTimeInMillis());
        return c.getTimeInMillis(); // UTC时间戳
    }

    /** 时间戳的一天结束 */
    public static long getUTCEndOfDay(TimeZone zone) {
        Calendar c = Calendar.getInstance(zone!=null?zone:TimeZone.getDefault());
        //一天的结束
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        // The end is 23:59:59.000, so the last 999 ms of the day fall after it.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();//UTC时间戳
    }

    /**
     * 判断当前时间所在的天，是否包含millis
     * @param zone
     * @param millis
     * @return
     */
    public static boolean isNowDay(TimeZone zone, long millis) {
        if (zone == null) {
            zone = TimeZone.getDefault();
        }
        Calendar c = Calendar.getInstance(zone);
        Date date = c.getTime();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(zone);
        format2.setTimeZone(zone);
        try {
            // Formats now as a full date-time, then parses only its leading date part, so c lands
            // on midnight in the zone; if parsing fails, c stays at the current time.
            c.setTime(format2.parse(format.format(date)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long start = c.getTimeInMillis();
        // Adding to HOUR_OF_DAY moves elapsed time, so the window is 24 hours long and end is the
        // millisecond before the next day starts.
        c.add(Calendar.HOUR_OF_DAY, 24);
        long end = c.getTimeInMillis() - 1;
        return start <= millis && millis <= end;
    }


}
