package app.code;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** 날짜 포맷 상수 */
public abstract class DateFormats {

    public static final DateTimeFormatter yyyymmddFormat;
    public static final DateTimeFormatter dashedFormat;

    static {
        yyyymmddFormat  = DateTimeFormatter.ofPattern("yyyyMMdd");
        dashedFormat    = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    }

    /** LocalDateTime → yyyyMMdd 정수 변환 */
    public static int toDateInt(LocalDateTime time) {
        int yr  = time.getYear();
        int mon = time.getMonthValue();
        int day = time.getDayOfMonth();

        // year * 10000 + month * 100 + day, so the digits read as yyyyMMdd and four-digit years
        // sort in date order.
        return yr * 10000 + mon * 100 + day;
    }
}
