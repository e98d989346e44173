package app.code;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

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

    /** Market time zone (Asia/Seoul). */
    public static final ZoneId seoulZone = ZoneId.of("Asia/Seoul");

    /** Date text of the query screens; dateFormat, FORMAT0 and dateFormatter use one pattern. */
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final DateFormat FORMAT0 = dateFormat;
    public static final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /** Largest number of days a history query may span. */
    public static int limit = 31;

    /** Money unit text shown after amounts (set from R.string.date_prefix). */
    public static String prefix = "";
}
