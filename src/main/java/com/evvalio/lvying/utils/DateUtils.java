/*
 * Static helpers that reformat, compare and produce date strings with SimpleDateFormat, plus a
 * milliseconds-to-"mm:ss" formatter.
 */
package com.evvalio.lvying.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {


    /**
     * 按照输入格式解析给定的日期时间字符串,并返回指定格式的日期时间字符串
     *
     * @param dateString 原始日期时间字符串
     * @param inDateType 原始日期时间字符串的格式
     * @param outDateType 返回日期时间字符串的格式
     * @return 返回指定格式的日期时间字符串
     */
    public static String formatDateString(String dateString, String inDateType, String outDateType) {

        // The same formatter is parsed with, then switched to the output pattern, so its locale
        // and time zone carry over to the output.
        SimpleDateFormat sdf = new SimpleDateFormat(inDateType);
        Date date = null;
        try {
            date = sdf.parse(dateString);
            sdf.applyPattern(outDateType);
            return sdf.format(date);

        } catch (ParseException pe) {
            pe.printStackTrace();
            // Unparseable input yields null, not an exception, so callers must check for null.
            return null;
        }

    }

    /**
     * 将毫秒时间转换为 分:秒
     *
     * @param time
     * @return
     */
    public static String mill2MinSec(long time) {
        // Whole seconds only: the remainder below 1000 ms is dropped before splitting into minutes
        // and seconds.
        int seconds = (int) (time / 1000);
        // Each part is zero-padded below 10, and minutes are not wrapped at 60; 65000 gives
        // "01:05" and 3600000 gives "60:00".
        return (new StringBuilder().append(seconds / 60 < 10 ? "0" + seconds / 60 : seconds / 60).append(":").append(seconds % 60 < 10 ? "0" + seconds % 60 : seconds % 60)).toString();

    }

    /**
     * 比较两个日期longTime1和longTime2。
     * 返回结果是个布尔型值，true表示 longTime1 < longTime2（同一天为 false），否则返回false。
     * 日期格式为yyyy-MM-dd
     *
     * @param longTime1 第一个日期
     * @param longTime2 第二个日期
     * @return 返回结果是个布尔型值，true表示 longTime1 < longTime2（同一天为 false），否则返回false
     */
    public static boolean isFirstDayBeforeSecondDay(String longTime1, String longTime2) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // One Calendar is reused; each parsed date overwrites it before its millis are read.
        Calendar c = Calendar.getInstance();
        long time1, time2;
        try {
            c.setTime(format.parse(longTime1));
            time1 = c.getTimeInMillis();
            c.setTime(format.parse(longTime2));
            time2 = c.getTimeInMillis();

        } catch (ParseException e) {
            // A parse failure in either string reports false, the same as "not before".
            return false;
        }
        // Strictly greater, so equal days give false.
        return time2 > time1;
    }

    public static String generalBeginDate(){
        // Current time formatted to minute precision.
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);

    }

    public static String generalEarliestDate(){
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, so 0 is the first month; hour and minute are not reset
        // and keep the current time of day.
        c.set(2018, 0, 1);
        Date date = c.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);

    }
}
