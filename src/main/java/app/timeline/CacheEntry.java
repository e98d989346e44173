/*
 * Stores one slot's status, offset and duration alongside the values seen at the last hasChanged
 * call.
 */
package app.timeline;

public final class CacheEntry {
    public String price;
    public String priceText;

    public int status;
    public int offset;
    public int duration;

    public int prevStatus;
    public int prevOffset;
    public int prevDuration;

    public final boolean hasChanged() {
        boolean changed = false;
        if (offset != prevOffset) changed = true;
        if (duration != prevDuration) changed = true;
        if (status != prevStatus) changed = true;

        // Copying current into prev means a second call with no edits in between returns false.
        prevStatus = status;
        prevOffset = offset;
        prevDuration = duration;
        return changed;
    }
}
