/*
 * Turns a millisecond timestamp into a chat-style label relative to the current clock. The label
 * is a bare 24-hour time for today, a yesterday prefix, or a weekday name within the same week. It
 * falls back to a month-day date within the current year and a full dated string for other years.
 * formatRelativeTime compares calendar fields of now and the timestamp to pick the case, then
 * hands the rendering to the SimpleDateFormat helpers, which build a new formatter on each call in
 * the default locale and time zone.
 */
package app.com.kk_patient.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtil {

    /**
     * Indexed by DAY_OF_WEEK - 1: Calendar.SUNDAY is 1 and SATURDAY is 7, so index 0 is Sunday.
     */
    static String[] weekNames = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * 将传入的时间戳转化为适当显示的时间格式
     *
     * @param timestamp 毫秒为单位的时间戳
     */
    public static String formatRelativeTime(long timestamp) {
        String strTime = "";
        Calendar c = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timestamp);
        String currentQuantum = "";
        // The period label is picked from the 0-23 hour and placed in both patterns below as
        // literal text, since non-ASCII characters are not pattern letters; for example, 15:30
        // falls in 13-17 and gets the afternoon label.
        int hh = date.get(Calendar.HOUR_OF_DAY);
        if (hh >= 0 && hh < 6) {
            currentQuantum = "凌晨";
        } else if (hh >= 6 && hh < 12) {
            currentQuantum = "上午";
        } else if (hh == 12) {
            currentQuantum = "中午";
        } else if (hh > 12 && hh < 18) {
            currentQuantum = "下午";
        } else if (hh >= 18) {
            currentQuantum = "晚上";
        }
        // In these patterns hh is the 1-12 hour, so 15:30 shows as 03:30 after the period label,
        // while formatDefault uses the 24-hour HH.
        String timeFormatThisYear = "M月d日 " + currentQuantum + " hh:mm";
        String timeFormatOtherYear = "yyyy年M月d日 " + currentQuantum + " hh:mm";

        // 判断是否是当年
        if (c.get(Calendar.YEAR) == date.get(Calendar.YEAR)) {
            // 判断是否是当月
            if (c.get(Calendar.MONTH) == date.get(Calendar.MONTH)) {
                // 按相差的天数区分
                switch (c.get(Calendar.DAY_OF_MONTH) - date.get(Calendar.DAY_OF_MONTH)) {
                    case 0:
                        strTime = formatDefault(timestamp);
                        break;
                    case 1:
                        strTime = "昨天 " + formatDefault(timestamp);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        //判断是否是同一周
                        if (date.get(Calendar.WEEK_OF_MONTH) == c.get(Calendar.WEEK_OF_MONTH)) {
                            strTime = date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? formatWithPattern(timestamp, timeFormatThisYear) : weekNames[date.get(Calendar.DAY_OF_WEEK) - 1] + " " + formatDefault(timestamp);
                        } else {
                            strTime = formatWithPattern(timestamp, timeFormatThisYear);
                        }
                        break;
                    default:
                        strTime = formatWithPattern(timestamp, timeFormatThisYear);
                        break;
                }
            } else {
                strTime = formatWithPattern(timestamp, timeFormatThisYear);
            }
        } else {
            // Timestamps from another year use the pattern that also carries the year.
            strTime = formatCustom(timestamp, timeFormatOtherYear);
        }
        return strTime;
    }

    /**
     * Hour and minute in 24-hour form, used alone for today and as the suffix of the yesterday and
     * weekday labels.
     */
    public static String formatDefault(long timestamp) {
        return new SimpleDateFormat("HH:mm").format(new Date(timestamp));
    }

    public static String formatWithPattern(long timestamp, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(timestamp));
    }

    public static String formatCustom(long timestamp, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(timestamp));
    }
}
