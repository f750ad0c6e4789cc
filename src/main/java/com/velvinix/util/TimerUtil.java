/*
 * Formats and parses date-time strings, shifts alarm times between local time and UTC, and packs
 * weekday repeat sets into a flag byte. In that byte, bits 0 to 6 mark days 1 to 7 and bit 7 holds
 * ignorePowerOn; getFlagByte(boolean[], boolean) writes this layout, and getRepeatDays,
 * checkWeekSelected and getLocalTimeSwitcher read it through DataUtil.getBit. When a converted
 * time crosses midnight, getUTCTime(int, int) and getLocalTime report a day shift, which
 * getFlagByte(boolean[], int, boolean) and getLocalTimeSwitcher apply to every selected day so the
 * weekdays move with the time. All parsing and formatting uses the default time zone.
 */
package com.velvinix.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TimerUtil {

    public static String getTimeStr(int hour, int minute) {
        // Both parts are zero-padded, so (9, 5) gives "09:05".
        return padToDoubleFigures(hour) + ":" + padToDoubleFigures(minute);
    }

    private static String padToDoubleFigures(int number) {
        String result = String.valueOf(number);
        // Only values below 10 are padded, so 7 gives "07" and 0 gives "00", while 15 or a
        // four-digit year is left unchanged.
        if (number < 10) {
            result = "0" + result;
        }
        return result;
    }

    /**
     * date must be "yyyy-MM-dd", else IllegalArgumentException is thrown. Hour and minute are not
     * padded, and the parser accepts one-digit fields such as "9:5". The result is epoch
     * milliseconds, read in the default time zone.
     */
    public static long getUTCTime(String date, int hour, int minute) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateTimeStr = date + " " + hour + ":" + minute;
        Date d = null;
        try {
            d = dateFormat.parse(dateTimeStr);
        } catch (ParseException pe) {
            throw new IllegalArgumentException("bad date: " + dateTimeStr, pe);
        }
        return d.getTime();
    }

    /**
     * 重复天
     * @param flag 标志位
     * @return
     */
    public static String getRepeatDays(byte flag, String[] weekdays) {
        StringBuilder repeatDays = new StringBuilder();
        // Bit i selects weekdays[i] and bit 7 is ignored, so weekdays needs at least 7 entries. A
        // flag of 0x05 gives weekdays[0] + ", " + weekdays[2].
        for (int i = 0; i < 7; i++) {
            if (DataUtil.getBit(flag, i)) {
                repeatDays.append(weekdays[i]).append(", ");
            }
        }
        if (repeatDays.length() > 0) {
            // Removes the trailing ", " left after the last selected day.
            repeatDays.delete(repeatDays.length() - 2, repeatDays.length());
            return repeatDays.toString();
        }
        return "";
    }

    /**
     * 标志位
     * @param repeat 0~6共7位数组，代表周一 ~ 周日
     * @param ignorePowerOn 忽略断电
     * @return
     */
    public static byte getFlagByte(boolean[] repeat, boolean ignorePowerOn) {
        // Any array that does not have exactly 7 entries yields 0x00 and loses ignorePowerOn as
        // well.
        if (repeat.length != 7) {
            return (byte) 0x00;
        }
        StringBuilder sb = new StringBuilder();
        // ignorePowerOn becomes the leftmost character, bit 7, and repeat is appended from index 6
        // down to 0 so that repeat[0] lands in bit 0. Monday and Sunday with ignorePowerOn set
        // give "11000001", which is 0xC1.
        sb.append(ignorePowerOn ? '1' : '0');
        for (int i = repeat.length - 1; i >= 0; i--) {
            sb.append(repeat[i] ? '1' : '0');
        }
        return DataUtil.parseBinaryString(sb.toString());
    }

    public static byte getFlagByte(boolean[] repeat) {
        if (repeat.length != 8) {
            return (byte) 0x00;
        }
        StringBuilder sb = new StringBuilder();
        // Unlike the two-argument overload, repeat[0] becomes the most significant bit here, so
        // {true, false, false, false, false, false, false, false} gives 0x80.
        for (int i = 0; i < repeat.length; i++) {
            sb.append(repeat[i] ? '1' : '0');
        }
        return DataUtil.parseBinaryString(sb.toString());
    }

    public static String getUTCTimeToFormatString(long utcTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The argument is in seconds and is scaled to milliseconds. An input of 60 formats as
        // 00:01 on the epoch day when the default zone is UTC.
        return sdf.format(new Date(utcTime * 1000));
    }

    public static String getUTCTimeToFormatStringSS(long utcTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(utcTime * 1000));
    }

    public static String getDateTimeToFormatString(int year, int month, int day, int hour, int minute) {
        // Every part passes through padToDoubleFigures, and the month is written exactly as given.
        return padToDoubleFigures(year) + "-"
                + padToDoubleFigures(month) + "-"
                + padToDoubleFigures(day) + " "
                + padToDoubleFigures(hour) + ":"
                + padToDoubleFigures(minute);
    }

    public static long getUTCTime(String dateTime) {
        // Returns 0 for null, for text shorter than the 16-character pattern, or for text that
        // fails to parse. DateFormat.parse reads from the start, so trailing characters after the
        // minutes are ignored.
        if (dateTime == null || dateTime.length() < "yyyy-MM-dd HH:mm".length()) {
            return 0;
        }
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d = null;
        try {
            d = dateFormat.parse(dateTime);
        } catch (ParseException pe) {

        }
        if (d == null) {
            return 0;
        }
        return d.getTime();
    }

    public static long getTime(String dateTime) {
        // Follows the same steps and defaults as getUTCTime(String), returning epoch milliseconds
        // read in the default zone.
        if (dateTime == null || dateTime.length() < "yyyy-MM-dd HH:mm".length()) {
            return 0;
        }
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d = null;
        try {
            d = dateFormat.parse(dateTime);
        } catch (ParseException pe) {

        }
        if (d == null) {
            return 0;
        }
        return d.getTime();
    }

    public static boolean checkWeekSelected(byte flag) {
        // True when any day bit 0 to 6 is set. Bit 7 (ignorePowerOn) is not considered, so 0x80
        // alone gives false.
        return DataUtil.getBit(flag, 0)
                || DataUtil.getBit(flag, 1)
                || DataUtil.getBit(flag, 2)
                || DataUtil.getBit(flag, 3)
                || DataUtil.getBit(flag, 4)
                || DataUtil.getBit(flag, 5)
                || DataUtil.getBit(flag, 6);
    }

    /**
     * 根据当前本地时间，转换为目标服务器时间，同时计算两者天数间隔位移
     * @param hour
     * @param minute
     * @return
     */
    public static Map<String, Integer> getUTCTime(int hour, int minute) {
        Map<String, Integer> result = new HashMap<>();

        Calendar calendar = Calendar.getInstance();
        // The calendar keeps today's date and the current seconds and milliseconds; only the hour
        // and minute are replaced.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Calendar numbers days from Sunday = 1 to Saturday = 7. Subtracting 1 and mapping 0 to 7
        // renumbers them Monday = 1 to Sunday = 7, matching the flag's bit order.
        int currentBeforeWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (currentBeforeWeek == 0) {
            currentBeforeWeek = 7;
        }
        // 减去时区之差
        calendar.add(Calendar.MILLISECOND, -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)));
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (week == 0) {
            week = 7;
        }
        int distance = week - currentBeforeWeek;
        // A difference of 6 or -6 means the shift crossed the Sunday-Monday boundary. For example,
        // with a UTC+8 zone, Monday 03:00 becomes Sunday 19:00: the week goes from 1 to 7, giving
        // 6, which is mapped to -1.
        if (distance == 6) {
            distance = -1;
        } else if (distance == -6) {
            distance = 1;
        }
        int targetHour = calendar.get(Calendar.HOUR_OF_DAY);
        int targetMinute = calendar.get(Calendar.MINUTE);

        result.put("targetHour", targetHour);
        result.put("targetMinute", targetMinute);
        result.put("distance", distance);

        return result;
    }

    /**
     * Holds a repeat flag in the layout written by getFlagByte(boolean[], boolean), together with
     * the hour and minute it applies to.
     */
    public static class TimeSwitcher {
        public byte flag;
        public int targetHour;
        public int targetMinute;
    }

    /**
     * 根据服务器时间，转换为当前本地时间，同时计算出两者天数间隔位移
     * @param hour
     * @param minute
     * @return
     */
    public static Map<String, Integer> getLocalTime(int hour, int minute) {
        Map<String, Integer> result = new HashMap<>();

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        int currentBeforeWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (currentBeforeWeek == 0) {
            currentBeforeWeek = 7;
        }
        // 加上时区
        calendar.add(Calendar.MILLISECOND, calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (week == 0) {
            week = 7;
        }
        int distance = week - currentBeforeWeek;
        if (distance == 6) {
            distance = -1;
        } else if (distance == -6) {
            distance = 1;
        }
        int targetHour = calendar.get(Calendar.HOUR_OF_DAY);
        int targetMinute = calendar.get(Calendar.MINUTE);

        result.put("targetHour", targetHour);
        result.put("targetMinute", targetMinute);
        result.put("distance", distance);

        return result;
    }

    /**
     * 标志位
     * @param source 0~6共7位数组，代表周一 ~ 周日
     * @param distance 天数间隔位移
     * @param ignorePowerOn 忽略断电
     * @return
     */
    public static byte getFlagByte(boolean[] source, int distance, boolean ignorePowerOn) {
        boolean[] result = {false, false, false, false, false, false, false};

        for (int i = 0; i < source.length; i++) {
            if (source[i]) {
                int newDay = i + 1 + distance;

                // The wrap only moves one step, which covers the day shifts of -1, 0 and 1
                // produced by getUTCTime(int, int) and getLocalTime. Sunday (index 6) with
                // distance 1 gives 8, which wraps to Monday.
                if (newDay > 7) {
                    newDay = 1;
                } else if (newDay < 1) {
                    newDay = 7;
                }
                result[newDay - 1] = true;
            }
        }

        // Day newDay is stored at index newDay - 1, so the shifted array keeps the
        // index-0-is-day-1 layout expected by the two-argument encoder.
        return getFlagByte(result, ignorePowerOn);
    }

    public static TimeSwitcher getLocalTimeSwitcher(byte timerFlag, int eventHour, int eventMinute) {
        boolean[] repeat = {false, false, false, false, false, false, false};
        // The event time and the day shift both come from one local-time conversion, so the repeat
        // days move by the same day the time crossed.
        Map<String, Integer> result = getLocalTime(eventHour, eventMinute);
        int targetHour = result.get("targetHour");
        int targetMinute = result.get("targetMinute");
        int distance = result.get("distance");

        for (int i = 6; i >= 0; i--) {
            // Bits 0 to 6 are days 1 to 7 in UTC terms, and each selected day is shifted by
            // distance. With 0x81 and a distance of -1, Monday moves to Sunday.
            if (DataUtil.getBit(timerFlag, i)) {
                int newDay = i + 1 + distance;

                if (newDay < 1) {
                    newDay = 7;
                } else if (newDay > 7) {
                    newDay = 1;
                }
                repeat[newDay - 1] = true;
            }
        }
        // Bit 7 is carried over unchanged, so the example 0x81 re-encodes as 0xC0.
        boolean ignorePowerOn = DataUtil.getBit(timerFlag, 7);

        TimeSwitcher ts = new TimeSwitcher();
        ts.flag = getFlagByte(repeat, ignorePowerOn);
        ts.targetHour = targetHour;
        ts.targetMinute = targetMinute;

        return ts;
    }
}
