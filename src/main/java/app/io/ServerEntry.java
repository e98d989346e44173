package app.io;

import app.common.AppLog;

import java.util.ArrayList;

public final class ServerEntry {

    public static final ArrayList registry = new ArrayList(10);

    public String host;

    public int minValue;

    public int sessionPort;

    public int authPort;

    public int tradingPort;

    /**
     * Look up a ServerEntry by key.
     * The first character of the stored setting selects the registry index
     * ('A' = 0 ... 'Z' = 25); anything else falls back to 'A'.
     */
    public static ServerEntry lookup(String key) {
        String marker = AppLog.getSetting(
                "5IA02AQPSAA0B7L7A0FYL3A0FYB7L6B4A5A0_" + key, "");
        char firstChar = 'A';
        if (marker != null && marker.length() > 0) {
            char c = marker.charAt(0);
            if (c > 0x40 && c <= 0x5a) {
                firstChar = c;
            }
        }
        // Only 'A' to 'Z' pass the check above, so the index here is 0 to 25 and never negative.
        int index = (int) firstChar - 0x41;
        if (index < 0) {
            return null;
        }
        int size = registry.size();
        // A letter past the end of the registry gives null; for example 'C' (index 2) with only
        // two entries.
        if (index >= size) {
            return null;
        }
        return (ServerEntry) registry.get(index);
    }

}
