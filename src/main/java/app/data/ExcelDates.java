package app.data;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

/** Excel/OLE serial dates: days since 1899-12-30 00:00, the fraction being the time of day. */
public abstract class ExcelDates {
    public static final LocalDateTime epoch = LocalDateTime.of(1899, 12, 30, 0, 0);
    public static final BigDecimal millisPerDay = BigDecimal.valueOf(86400000L);

    /** The serial of a date-time (the inverse of BinaryReader.readDateTime()). */
    public static BigDecimal toSerial(LocalDateTime time) {
        long millis = ChronoUnit.MILLIS.between(epoch, time);
        return BigDecimal.valueOf(millis).divide(millisPerDay, 10, RoundingMode.HALF_UP);
    }
}
