/*
 * Keeps one shared timeline of CacheEntry slots and refreshes them from price updates. Slots are
 * added with addEntry, and indexAt turns a long value into a slot index. applyUpdate runs only
 * while loaded is true: it first clears the slots it marked last time, then marks each bid level
 * with status 3 and each ask level with status 2, storing its count and quantity. When
 * ServerConfig.cancelOnChange is set, a changed slot passes its index to cancelPending, which
 * drops queued Handler messages for the orders held in slotViews. reset returns the per-update
 * state to its starting values.
 */
package app.timeline;

import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;

import app.code.LevelEntry;
import app.code.Quote;
import app.config.ServerConfig;

import quote.PriceData;

import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

import trade.order.Position;
import trade.order.OrderOutstanding;

public final class ScheduleTimeline {

    // 타임테이블 관련 정보
    public ArrayList entries;

    /**
     * endTime, timeScale and slotDuration drive indexAt for values at or after wrapStart, or for
     * all values when wrapped is false.
     */
    public long baseTime, endTime, slotDuration;
    public float timeScale;

    public long currentTime;

    public int currentIndex;
    public int playState;

    /**
     * Copies of currentIndex and playState taken during each applyUpdate, before those two are
     * overwritten.
     */
    public int prevIndex, prevPlayState;

    /**
     * Slot indexes of the quote's previous close, open, high and low, in that order; -1 when a
     * value falls outside the entries.
     */
    public int firstIndex, nextIndex, lastIndex, liveIndex;

    public boolean wrapped;
    /**
     * When wrapped, values below wrapStart are measured back from wrapStart in steps of wrapPeriod
     * and shifted by wrapBase.
     */
    public long wrapStart;
    public int wrapPeriod;
    public float wrapScale;
    public int wrapOffset, wrapBase;

    // 호가 관련 정보
    public int minVisible, maxVisible;
    /**
     * minPending holds the largest ask slot index of the last update and maxVisible the largest
     * bid slot index; reset leaves minVisible unchanged.
     */
    public int minPending;

    /**
     * firstSlot is the smallest bid slot index and lastSlot the smallest ask slot index; all four
     * bounds are -1 when no level maps to a slot.
     */
    public int firstSlot, lastSlot;
    /**
     * Per level, the entry index that bid (slotIndexes) or ask (pendingIndexes) level marked, so
     * the next update can set those entries back to status 1; -1 means the level hit no slot.
     */
    public int[] slotIndexes, pendingIndexes;

    /**
     * Maps an entry index to the ActiveCounter whose orders cancelPending walks.
     */
    public SparseArray slotViews;

    public boolean loaded;
    public int pendingIndex;

    public Position currentPosition;

    /**
     * Order number to Handler message id; cancelPending removes both the mapping and the queued
     * message.
     */
    public SparseIntArray pendingMessages;
    public Random random;

    public volatile static ScheduleTimeline uniqueInstance;

    /**
     * The first call builds the instance with every index at -1 and play state 1, then publishes
     * it; later calls return that same object.
     */
    public static ScheduleTimeline getInstance() {
        if (uniqueInstance == null) {
            ScheduleTimeline instance = new ScheduleTimeline();
            instance.entries = new ArrayList(3000);

            instance.baseTime = 0;
            instance.endTime = 0;
            instance.slotDuration = 0;
            instance.timeScale = 0;

            instance.currentTime = 0;
            instance.currentIndex = -1;
            instance.playState = 1;

            instance.prevIndex = -1;
            instance.prevPlayState = 1;

            instance.firstIndex = -1;
            instance.nextIndex = -1;
            instance.liveIndex = -1;
            instance.lastIndex = -1;

            instance.wrapped = false;
            instance.wrapStart = 0;
            instance.wrapPeriod = 0;
            instance.wrapScale = 0;
            instance.wrapOffset = 0;
            instance.wrapBase = 0;

            instance.minVisible = -1;
            instance.maxVisible = -1;

            instance.minPending = -1;

            instance.firstSlot = -1;
            instance.lastSlot = -1;

            instance.slotIndexes = null;
            instance.pendingIndexes = null;

            new HashMap();
            instance.slotViews = new SparseArray();

            instance.loaded = false;

            instance.pendingIndex = -1;

            instance.currentPosition = null;
            instance.pendingMessages = new SparseIntArray();
            instance.random = new Random();
            uniqueInstance = instance;
        }
        return uniqueInstance;
    }

    // 초기화
    public final void reset() {

        // Clears entries and per-update state, while endTime, slotDuration, the wrap settings,
        // minVisible and currentPosition keep their values. With loaded false, applyUpdate ignores
        // data until loaded is set again, and the null index arrays are reallocated on the next
        // update.
        loaded = false;

        prevIndex = -1;
        currentIndex = -1;

        prevPlayState = 1;
        playState = 1;

        liveIndex = -1;
        lastIndex = -1;
        nextIndex = -1;
        firstIndex = -1;

        maxVisible = -1;

        minPending = -1;

        firstSlot = -1;
        lastSlot = -1;

        slotIndexes = null;
        pendingIndexes = null;

        entries.clear();

        pendingMessages.clear();

        slotViews.clear();
    }

    // 항목 추가
    public final void addEntry(String price, String priceText) {
        // A new slot starts hidden (status 1) with prev values equal to current, so its first
        // hasChanged call returns false unless an update alters it.
        CacheEntry entry = new CacheEntry();

        entry.status = 1;
        entry.offset = 0;
        entry.duration = 0;

        entry.prevStatus = 1;
        entry.prevOffset = 0;
        entry.prevDuration = 0;

        entry.price = price;
        entry.priceText = priceText;

        entries.add(entry);
    }


    /**
     * Direct positional access; an index outside entries throws from ArrayList.get.
     */
    public final CacheEntry getEntry(int index) {
        return (CacheEntry) entries.get(index);
    }

    /**
     * Fills target with up to length entries starting at index, clamping both ends: with 10
     * entries, index -3 and length 5 copy entries 0 to 4. The same CacheEntry objects are shared,
     * and an index past the end still throws from subList.
     */
    public final void copyRange(ArrayList target, int index, int length) {
        target.clear();
        if (index < 0) index = 0;
        int end = index + length;
        if (end > entries.size()) end = entries.size();

        target.addAll(entries.subList(index, end));
    }


    // 값에 해당하는 슬랏 인덱스, 범위 밖이면 -1
    public final int indexAt(long time) {
        // The float sum makes the division float, and the int cast truncates toward zero: with
        // endTime 1000, timeScale 0 and slotDuration 10, a value of 955 gives 4.5 and slot 4,
        // while 1005 gives -0.5 and still slot 0.
        int pos = -1;
        if (wrapped) {
            if (time < wrapStart) {
                pos = (int) ((wrapStart - time + wrapScale) / wrapPeriod) + wrapBase;
            } else {
                pos = (int) ((endTime - time + timeScale) / slotDuration);
            }
        } else {
            pos = (int) ((endTime - time + timeScale) / slotDuration);
        }

        // Anything past the last entry, or below zero, is reported as -1 so callers can skip it.
        if (pos < 0 || pos >= entries.size()) {
            pos = -1;
        }
        return pos;
    }

    public final void applyUpdate(PriceData newData, Handler msgHandler) {
        // No work happens before the timeline is marked loaded, so updates arriving earlier are
        // dropped.
        if (! loaded) {
            return;
        }

        CacheEntry entry;

        // Sizes the level arrays only when they are first allocated; later updates reuse them.
        int effectiveSlots = newData.orderBook.size;

        int[] indexes = slotIndexes;

        Quote data = newData.quote;

        // Hide All Slots
        if (indexes != null) {
            // Clears the slots shown by the previous update so that levels missing from this
            // ladder go back to status 1. Levels that landed on no slot (-1) are skipped.
            for (int idx : indexes) {
                if (idx == -1) continue;
                entry = (CacheEntry) entries.get(idx);
                entry.status = 1;
                entry.offset = 0;
                entry.duration = 0;
            }

            // Same clearing for the ask levels of the previous update.
            for (int idx : pendingIndexes) {
                if (idx == -1) continue;
                entry = (CacheEntry) entries.get(idx);
                entry.status = 1;
                entry.offset = 0;
                entry.duration = 0;
            }
        } else {
            // First update after construction or reset: no slot has been marked yet, so nothing
            // needs clearing.
            slotIndexes = new int[effectiveSlots];
            pendingIndexes = new int[effectiveSlots];

            Arrays.fill(slotIndexes, -1);
            Arrays.fill(pendingIndexes, -1);
        }

        // 표시할 슬랏들 결정
        firstIndex = indexAt(TimeUtils.toLong(data.prevClose));
        nextIndex = indexAt(TimeUtils.toLong(data.open));
        liveIndex = indexAt(TimeUtils.toLong(data.high));
        lastIndex = indexAt(TimeUtils.toLong(data.low));

        // Saved before currentIndex and playState change, so the previous slot and state stay
        // available after the update.
        prevIndex = currentIndex;
        prevPlayState = playState;
        currentTime = TimeUtils.toLong(data.price);
        currentIndex = indexAt(currentTime);

        // 호가 틱 정보로 전부 업데이트한다
        firstSlot = -1;
        maxVisible = -1;

        lastSlot = -1;
        minPending = -1;

        // A level whose price converts to 0 ends the walk, so later levels are never read; levels
        // outside the timeline are skipped without marking anything.
        m: for (int level = 0; level < newData.orderBook.size; level++) {
            LevelEntry host = (LevelEntry) newData.orderBook.bids.get(level);
            long tm = TimeUtils.toLong(host.price);
            if (tm == 0) {
                break m;
            }

            // playState becomes 3 when a bid sits at the current price and 2 when an ask does. The
            // ask loop runs second, so an ask match wins, and with no match the previous state
            // stays.
            if (tm == currentTime) {
                playState = 3;
            }

            int index = indexAt(tm);
            if (index == -1) {
                continue;
            }

            entry = (CacheEntry) entries.get(index);
            slotIndexes[level] = index;
            entry.status = 3;
            // count goes to offset and quantity to duration; a non-numeric value throws
            // NumberFormatException and stops the update partway.
            entry.offset = Integer.parseInt(host.count);
            entry.duration = Integer.parseInt(host.quantity);

            // hasChanged is only called under this flag, so the prev values are refreshed only
            // while cancelOnChange is on.
            if (ServerConfig.cancelOnChange) {
                if (entry.hasChanged()) {
                    cancelPending(index, msgHandler);
                }
            }
            // Tracks the smallest and largest bid slot: bids at indexes 7, 5 and 9 leave firstSlot
            // 5 and maxVisible 9.
            if (firstSlot == -1) firstSlot = index;
            else if (firstSlot > index) firstSlot = index;
            if (maxVisible < index) maxVisible = index;
        }

        m: for (int level = 0; level < newData.orderBook.size; level++) {
            LevelEntry host = (LevelEntry) newData.orderBook.asks.get(level);
            long tm = TimeUtils.toLong(host.price);
            if (tm == 0) {
                break m;
            }

            if (tm == currentTime) {
                playState = 2;
            }

            int index = indexAt(tm);
            if (index == -1) {
                continue;
            }

            entry = (CacheEntry) entries.get(index);

            int offset = Integer.parseInt(host.count);
            int duration = Integer.parseInt(host.quantity);

            // Ask levels are marked with status 2 and remembered in pendingIndexes for clearing on
            // the next update.
            pendingIndexes[level] = index;
            entry.status = 2;
            entry.offset = offset;
            entry.duration = duration;

            if (ServerConfig.cancelOnChange) {
                if (entry.hasChanged()) {
                    cancelPending(index, msgHandler);
                }
            }

            // lastSlot ends at the smallest ask slot index and minPending at the largest.
            if (lastSlot == -1) lastSlot = index;
            else if (lastSlot > index) lastSlot = index;
            if (minPending < index) minPending = index;
        }

        int val;

        val = Integer.parseInt(newData.orderBook.name);
        val = Integer.parseInt(newData.orderBook.code);
        val = Integer.parseInt(newData.orderBook.korName);
        val = Integer.parseInt(newData.orderBook.korCode);
    }

    /**
     * Looks up the ActiveCounter stored for slot idx. For each of its orders with a queued
     * message, it removes that message from handler and forgets the mapping; a slot with no
     * counter is ignored.
     */
    public final void cancelPending(int idx, Handler handler) {
        ActiveCounter counter = (ActiveCounter) slotViews.get(idx);
        if (counter == null) return;

        OrderOutstanding oo;
        if (counter.items.size() > 0) {
            for (int i = 0; i < counter.items.size(); i++) {
                if (i >= 0 && i < counter.items.size()) oo = (OrderOutstanding) counter.items.get(i);
                else oo = null;

                int msgId = pendingMessages.get(oo.orderNum);
                // SparseIntArray.get returns 0 for an absent key, so 0 means the order has no
                // queued message.
                if (msgId != 0) {
                    pendingMessages.delete(oo.orderNum);
                    handler.removeMessages(msgId);
                }
            }
        }
    }
}
