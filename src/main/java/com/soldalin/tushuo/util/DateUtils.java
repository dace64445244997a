/*
 * Formats Unix timestamps as yyyy/MM/dd dates and turns h:m:s duration strings into microseconds.
 */
package com.soldalin.tushuo.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static String formatTimestamp(long timestamp, String formatStr){
        long timestampFinal;
        // Values below 10000000000 count as seconds: 1500000000 becomes 1500000000000 ms, while a
        // 13-digit millisecond value passes through unchanged.
        if (timestamp < 10000000000L) {
            // 秒转为毫秒
            timestampFinal = timestamp * 1000;
        } else {
            timestampFinal = timestamp;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(formatStr,
                    Locale.getDefault());
            return sdf.format(new Date(timestampFinal));
        } catch (Exception e) {
            return "" + timestampFinal;
        }
    }

    public static String formatDate(long timeStamp){
        return formatTimestamp(timeStamp, "yyyy/MM/dd");
    }

    public static long parseDurationMicros(String duration){
        // Needs at least three colon-separated numbers: "01:02:03" gives 3723 s, which returns
        // 3723000000.
        String splits[] = duration.split(":");
        return (Long.valueOf(splits[0]) * 3600 + Long.valueOf(splits[1]) * 60 + Long.valueOf(splits[2])) * 1000000;
    }

}
