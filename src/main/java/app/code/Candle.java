package app.code;

import app.core.TimeZones;
import app.io.BinaryReader;

import java.nio.ByteBuffer;
import java.time.Instant;
import java.time.LocalDateTime;

public final class Candle {

    public long epochSeconds;
    public LocalDateTime time;
    public int flag;
    public String open;
    public String high;
    public String low;
    public String close;
    public long volume;

    /**
     * Fixed layout: an epoch long, an int flag, a skipped int, four prices, a volume long and a
     * trailing int.
     */
    public final void readFrom(BinaryReader rd) throws java.io.UnsupportedEncodingException {
        // 초 단위 Unix timestamp 읽기
        LocalDateTime dt = LocalDateTime.ofInstant(
                Instant.ofEpochSecond(epochSeconds = rd.buffer.getLong()),
                TimeZones.marketZone);
        time = dt;
        DateFormats.toDateInt(dt);

        // HHmmss 포맷으로 변환
        int hh = dt.getHour();
        int mm = dt.getMinute();
        int ss = dt.getSecond();
        // For example, 9:05:07 gives 90507.
        int timestamp = hh * 10000 + mm * 100 + ss;

        ByteBuffer buf = rd.buffer;
        flag = buf.getInt();
        buf.getInt();  // 건너뜀
        int unused2 = flag;

        open = rd.readString();
        high = rd.readString();
        low = rd.readString();
        close = rd.readString();
        volume = buf.getLong();
        buf.getInt();  // 건너뜀
    }
}
