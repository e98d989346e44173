package protocol;

import java.time.LocalDateTime;

/**
 * A server text message (PRTC_MSG): message type (2 popup, 3 error, 5 request result, 6 notice,
 * 7 request error, ...), code, detail, title and text, and the local time it arrived.
 */
public final class Packet {
    public int type;
    public int code;
    public int detail;
    public String title;
    public String text;
    public LocalDateTime time;
}
