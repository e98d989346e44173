package app.core;

import java.time.ZoneId;

/** The market's time zone (Asia/Seoul). */
public abstract class TimeZones {
    public static final ZoneId marketZone = ZoneId.of("Asia/Seoul");
}
