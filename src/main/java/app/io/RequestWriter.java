/*
 * Builds outgoing little-endian request messages in a growable ByteBuffer. Each send method sets
 * the routing fields: protocol plus category or streamType, and then a request, notify, order or
 * sub type. It then usually calls beginMessage to compute the header id, resets the buffer to
 * BufferConstants.prefix, and appends int, double, long and string fields. It ends with
 * finishMessage, which flips the buffer and patches in the payload length. The routing fields are
 * only ever assigned here, never reset, so values set by an earlier message remain; beginMessage
 * and describe test category first, then streamType. After finishMessage, the bytes from 0 up to
 * the limit are the finished message.
 */
package app.io;

import app.account.AccountInfo;

import app.buffer.BufferConstants;

import app.code.CodeEntry;

import app.config.ServerConfig;

import app.connection.ClientConstants;

import app.error.ProtocolMappers;

import app.net.AppUtils;

import app.net.NetPatterns;

import app.code.CodeTable;

import trade.order.Position;

import trade.order.OrderOutstanding;

import app.common.AppLog;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

public final class RequestWriter {
    public ByteBuffer buffer;
    /**
     * Message id computed by beginMessage and written into many bodies through putInt(header).
     * Senders that skip beginMessage leave the previous value in place.
     */
    public int header = 0;
    public int protocol;
    /**
     * Set by the protocol-1 senders. When nonzero, it takes priority over streamType in both
     * beginMessage and describe.
     */
    public int category;
    public int streamType;
    public int messageId = 0;
    public int requestType;
    public int subType;
    public int notifyType;
    public int orderType;

    /**
     * The limit starts at 0, so describe reports length 0 until a message is built. resetBuffer
     * must run before any put, because a limit of 0 would make a put overflow.
     */
    public RequestWriter() {
        buffer = ByteBuffer.allocate(1024);

        buffer.order(ByteOrder.LITTLE_ENDIAN);

        ((Buffer) buffer).limit(0);
    }

    /**
     * Builds a log line naming the protocol, then one of two things. With category set, it names
     * the auth step; otherwise it names the stream type plus the first nonzero of subType,
     * requestType, notifyType and orderType. The line ends with the buffer limit, which after
     * finishMessage is the full message size including the prefix.
     */
    public final String describe() {
        final String PREFIX1 = "protocol = ";
        final String PREFIX2 = ", stream type = ";
        final String PREFIX3 = ", order type = ";
        final String PREFIX4 = ", trader request type = ";
        final String PREFIX5 = ", current request type = ";
        final String PREFIX6 = ", auth type = ";
        final String PREFIX7 = ", trader notify type = ";
        final String PREFIX8 = ", length = ";

        String str;

        if (category != 0) {
            String currentStep = ProtocolMappers.packetTypeName(protocol);

            String authStep = ProtocolMappers.authStepName(category);

            str = PREFIX1 + currentStep
                + PREFIX6 + authStep;
        }
        else if (streamType != 0) {
            String currentStep = ProtocolMappers.packetTypeName(protocol);

            String authStep = ProtocolMappers.sdtTypeName(streamType);

            if (subType != 0) {
                String currentRequestName = ProtocolMappers.currentRequestName(subType);

                str = PREFIX1 + currentStep
                    + PREFIX2 + authStep
                    + PREFIX5 + currentRequestName;

            } else {
                if (requestType != 0) {
                    String traderRequestName = ProtocolMappers.traderRequestName(requestType);

                    str = PREFIX1 + currentStep
                        + PREFIX2 + authStep
                        + PREFIX4 + traderRequestName;

                } else {
                    if (notifyType != 0) {
                        String traderNotifyName = ProtocolMappers.traderNotifyName(notifyType);

                        str = PREFIX1 + currentStep
                            + PREFIX2 + authStep
                            + PREFIX7 + traderNotifyName;

                    } else {
                        if (orderType != 0) {
                            String orderTypeName = ProtocolMappers.orderRequestName(orderType);

                            str = PREFIX1 + currentStep
                                + PREFIX2 + authStep
                                + PREFIX3 + orderTypeName;

                        } else {
                            str = PREFIX1 + currentStep
                                + PREFIX2 + authStep;
                        }
                    }
                }
            }
        }
        else {
            str = PREFIX1 + ProtocolMappers.packetTypeName(protocol);
        }

        int bufferLength = buffer.limit();
        str = str + PREFIX8 + bufferLength;
        return str;
    }

    /**
     * Reserves 64 bytes although a double takes 8. ensureCapacity only ever grows the buffer, so
     * reserving extra just makes growth happen earlier.
     */
    public final void putDouble(double value) {
        ensureCapacity(64);
        buffer.putDouble(value);
    }

    public final void putInt(int value) {
        // Reserves 32 bytes for a 4-byte int; the reason is the same as in putDouble.
        ensureCapacity(32);
        buffer.putInt(value);
    }

    /** Writes 0x55, the length in UTF-16 code units, then the UTF-16LE bytes. */
    public final void putString(String str) throws UnsupportedEncodingException {
        byte[] utf16;

        if (str != null) {
            utf16 = str.getBytes("UTF-16LE");
        } else {
            utf16 = null;
        }

        if (utf16 == null || utf16.length == 0) {
            ensureCapacity(40);
            buffer.put((byte) 0x55);
            buffer.putInt(0);
        } else {
            ensureCapacity(utf16.length + 40);

            buffer.put((byte) 0x55);
            // The length counts UTF-16 code units, so a character outside the basic plane counts
            // as 2.
            buffer.putInt(utf16.length / 2);
            buffer.put(utf16);
        }
    }

    /** Grows the buffer in 4096-byte steps when fewer than {@code needed} bytes are left. */
    public final void ensureCapacity(int needed) {
        if (buffer.capacity() - buffer.position() < needed) {
            // Rounds needed up to a multiple of 4096. For example, needed 40 adds 4096 bytes and
            // needed 5000 adds 8192.
            int growth = (int) Math.ceil(needed / 4096.0) * 4096;
            ByteBuffer grown = ByteBuffer.allocate(buffer.capacity() + growth);
            grown.order(ByteOrder.LITTLE_ENDIAN);
            // Only the bytes before position are copied. The new buffer's position ends at the
            // same offset, so writing continues in place, and its limit is the new capacity. The
            // field is reassigned, so any reference held to the old buffer becomes stale.
            grown.put(buffer.array(), 0, buffer.position());
            buffer = grown;
        }
    }

    /**
     * clear resets the position and limit but leaves the bytes. The prefix must come first,
     * because finishMessage subtracts prefixLength and overwrites 4 bytes at offset 2.
     */
    public final void resetBuffer() {
        ((Buffer) buffer).clear();
        buffer.put(BufferConstants.prefix);
    }

    /**
     * Packs routing into one int: toOffset100(protocol) * 1000000 + toCode(category or streamType)
     * * 10000 + id. For example, if toOffset100 returns 2, toCode returns 7 and the id is 5, the
     * header is 2000000 + 70000 + 5 = 2070005.
     */
    public final void beginMessage(final int id) {
        messageId = id;

        if (category != 0) {
            int base = ProtocolMappers.toOffset100(protocol) * 1000000;

            header = CodeTable.toCode(category) * 10000 + base + id;
        } else {
            if (streamType != 0) {
                int base = ProtocolMappers.toOffset100(protocol) * 1000000;

                header = CodeTable.toCode(streamType) * 10000 + base + id;
            } else {
                header = ProtocolMappers.toOffset100(protocol) * 1000000 + id;
            }
        }
    }

    /**
     * flip sets the limit to the end of the written bytes and moves the position back to 0. The
     * absolute putInt then leaves the position at 0, ready for sending.
     */
    public final void finishMessage() {
        ((Buffer) buffer).flip();

        // Payload length (without the prefix) goes into the slot at offset 2
        int length = buffer.limit() - BufferConstants.prefixLength;

        buffer.putInt(2, length);
    }

    /**
     * Handshake sent with protocol 1, category 1 and id 1001. The body ends with a platform string
     * of the form android_<SDK>_<device name>, the app version, a local IPv4 address and a
     * formatted time.
     */
    public final void sendHello() throws UnsupportedEncodingException {
        protocol = 1;
        category = 1;
        beginMessage(1001);
        resetBuffer();
        // A leading 0, then the protocol code and the category code. Most senders here start with
        // this three-int pattern; the protocol-2 ones put the stream type code third.
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(category));
        putInt(101);
        putString(ServerConfig.upperTag);
        putString(AppLog.firstEntry);
        putString(AppLog.secondEntry);
        putInt(0);
        // Device name: system setting, Bluetooth adapter name (before API 31), global setting, then model
        Context context = AppUtils.appContext;
        String deviceName = null;
        // Without an app context, deviceName stays null and becomes "unknown" below. Each later
        // source is tried only while the name is still null or empty, and exceptions are logged
        // before the next source is tried.
        if (context != null) {
            try {
                deviceName = Settings.System.getString(AppUtils.appContext.getContentResolver(), "device_name");
            } catch (Exception e) {
                AppLog.logException(AppUtils.class, e);
            }

            if ((deviceName == null || deviceName.length() == 0) && Build.VERSION.SDK_INT < 31) {
                try {
                    BluetoothAdapter adapter =
                            ((BluetoothManager) AppUtils.appContext
                                    .getSystemService(
                                            "bluetooth")).getAdapter();
                    if (adapter != null) {
                        deviceName = adapter.getName();
                    }
                } catch (Exception e) {
                    AppLog.logException(AppUtils.class, e);
                }
            }
            if (deviceName == null || deviceName.length() == 0) {
                try {
                    deviceName = Settings.Global.getString(AppUtils.appContext
                            .getContentResolver(), "device_name");
                } catch (Exception e) {
                    AppLog.logException(AppUtils.class, e);
                }
            }

            if (deviceName == null || deviceName.length() == 0) {
                deviceName = Build.MODEL;
            }
        }
        ReentrantLock lock = NetPatterns.lock;
        // First non-loopback IPv4 address, or "" if none
        String hostAddress;
        search: {
            try {
                Iterator iterator = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
                while (iterator.hasNext()) {
                    for (InetAddress address : Collections.list(((NetworkInterface) iterator.next()).getInetAddresses())) {
                        if (!address.isLoopbackAddress()) {
                            hostAddress = address.getHostAddress();
                            // Text containing ':' is an IPv6 address and is passed over. The
                            // labeled break leaves with the first IPv4 text, so the assignment of
                            // "" below runs only when none is found or the enumeration throws.
                            if (hostAddress != null && hostAddress.indexOf(':') < 0) {
                                break search;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // no address available
            }
            hostAddress = "";
        }
        String versionName = ClientConstants.versionName;
        // Ensures the platform string never carries an empty or null device name.
        if (deviceName == null || deviceName.length() == 0) {
            deviceName = "unknown";
        }
        String address = hostAddress;
        if (address.length() == 0) {
            address = "0.0.0.0";
        }
        putInt(1);
        String platform = "android_" + Build.VERSION.SDK_INT
                + "_" + deviceName;
        putString(platform);
        putString(versionName);
        putString(address);
        putString(NetPatterns.formatTime(0L));
        finishMessage();
    }

    /**
     * Uses the same protocol, category and id as sendHello, but with a shorter body: tag, third
     * log entry, 101, version and time.
     */
    public final void sendClientInfo() throws UnsupportedEncodingException {
        protocol = 1;
        category = 1;
        beginMessage(1001);
        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(category));
        putString(ServerConfig.upperTag);
        putString(AppLog.thirdEntry);
        putInt(101);
        putString(ClientConstants.versionName);
        putString(NetPatterns.formatTime(0L));
        finishMessage();
    }

    /**
     * Same routing as sendHello; the body carries only the fourth log entry.
     */
    public final void sendAppInfo() throws UnsupportedEncodingException {
        protocol = 1;
        category = 1;
        beginMessage(1001);
        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(category));
        putString(AppLog.fourthEntry);
        finishMessage();
    }

    /**
     * Category 3 with an id chosen by the caller. The header int precedes the three strings.
     */
    public final void sendAuthStep(final int id, final String first, final String second, final String third)
            throws UnsupportedEncodingException {
        protocol = 1;
        category = 3;
        beginMessage(id);
        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(category));
        putInt(header);
        putString(first);
        putString(second);
        putString(third);
        finishMessage();
    }

    /**
     * The body is only the three leading ints, so no string encoding is involved and no
     * UnsupportedEncodingException is declared.
     */
    public final void sendKeepAlive() {
        protocol = 1;
        category = 6;
        beginMessage(1005);
        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(category));
        finishMessage();
    }

    /**
     * Writes nothing when account or accountId is null or empty, and in that case the buffer still
     * holds the previous message. The body uses 0 where the other senders put a type code.
     */
    public final void sendAccount(final AccountInfo account) throws UnsupportedEncodingException {
        if (account != null) {
            String accountId = account.accountId;
            if (accountId != null && accountId.length() != 0) {
                protocol = 2;
                beginMessage(0);
                resetBuffer();
                putInt(0);
                putInt(ProtocolMappers.toOffset100(protocol));
                putInt(0);
                putInt(0);
                putInt(1);
                putString(account.accountId);
                finishMessage();
            }
        }
    }

    /**
     * Request 19 on stream 1. The toShiftedQ1 code serves both as the beginMessage id and as the
     * fourth int.
     */
    public final void sendChangePassword(final String first, final String second) throws UnsupportedEncodingException {
        protocol = 2;
        streamType = 1;
        requestType = 19;
        beginMessage(ProtocolMappers.toShiftedQ1(19));
        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(streamType));
        putInt(ProtocolMappers.toShiftedQ1(requestType));
        putInt(header);
        putString(first);
        putString(second);
        finishMessage();
    }

    /**
     * A non-null order selects orderType 3 and sends its order number and its volume as text. A
     * null order selects orderType 4 and sends an empty code with fixed market and side values.
     * Either way the header is written both before and after the fields.
     */
    public final void sendCancel(final OrderOutstanding order) throws UnsupportedEncodingException {

        protocol = 2;
        streamType = 3;

        if (order != null) {
            orderType = 3;
        } else {
            orderType = 4;
        }
        int before00 = CodeTable.toCode(orderType);
        beginMessage(before00);
        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(streamType));
        putInt(CodeTable.toCode(orderType));
        putInt(header);
        if (order != null) {
            putInt(order.orderNum);
            // String concatenation converts the volume with its default string form.
            String vol = order.volume + "";
            putString(vol);
        } else {
            putString("");
            putInt(ProtocolMappers.toZeroBasedCode(1));
            putInt(ProtocolMappers.toSideChar(1));
        }
        putInt(header);
        finishMessage();
    }

    /**
     * Order type 5. A null position is sent as id -1 with market index 1.
     */
    public final void sendSettlement(final Position order) {
        protocol = 2;
        streamType = 3;
        orderType = 5;
        int before00 = CodeTable.toCode(5);
        beginMessage(before00);
        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(streamType));
        putInt(CodeTable.toCode(orderType));
        putInt(header);
        if (order != null) {
            putInt(order.symbolInfo.nCodeId);
            putInt(ProtocolMappers.toZeroBasedIndex(order.marketType));
        } else {
            putInt(-1);
            putInt(ProtocolMappers.toZeroBasedIndex(1));
        }
        putInt(header);
        finishMessage();
    }

    /**
     * Order type 1. The header is written before and after the fields, and the symbol is always
     * sent as text here.
     */
    public final void sendOrderEntry(final CodeEntry key, final int side, final int priceKind, final String price,
            final String quantity) throws UnsupportedEncodingException {
        protocol = 2;
        streamType = 3;
        // Stays 1 when the mapped kind is 2, which is the one case the branches below leave
        // untouched.
        int kindValue = 1;
        orderType = 1;
        beginMessage(CodeTable.toCode(1));
        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(streamType));
        putInt(CodeTable.toCode(orderType));
        putInt(header);
        putString(key.code.code);
        putInt(ProtocolMappers.toZeroBasedCode(key.code.market));
        putInt(ProtocolMappers.toZeroBasedIndex(key.type));
        putInt(ProtocolMappers.toSideChar(side));
        // Wire values: 1 -> 0, 2 -> 1, 3 -> 10, 4 -> 11, otherwise -1
        int kindCode = CodeTable.toCode(priceKind);
        if (kindCode == 1) {
            kindValue = 0;
        } else if (kindCode != 2) {
            kindValue = kindCode == 3 ? 10 : kindCode == 4 ? 11 : -1;
        }
        putInt(kindValue);
        putString(price);
        putString(quantity);
        putInt(CodeTable.toCode(2) - 1);
        putInt(header);
        finishMessage();
    }

    /**
     * Notify type 2 on stream 2. beginMessage runs, but the header int is not written into this
     * body.
     */
    public final void sendTraderNotify(final String first, final String second, final String third, final int side,
            final String last) throws UnsupportedEncodingException {
        protocol = 2;
        streamType = 2;
        notifyType = 2;
        beginMessage(CodeTable.toCode(2));
        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(streamType));
        putInt(CodeTable.toCode(notifyType));
        putString(first);
        putString(second);
        putString(third);
        putInt(ProtocolMappers.toSideChar(side));
        putString(last);
        finishMessage();
    }

    /**
     * The investing event apply (request 29, INVESTING_EVENT_APPLY); the body is one int.
     */
    public final void sendInvestingEventApply(final int level) {
        protocol = 2;
        streamType = 1;
        requestType = 29;
        beginMessage(ProtocolMappers.toShiftedQ1(29));
        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(streamType));
        putInt(ProtocolMappers.toShiftedQ1(requestType));
        putInt(header);
        // The level is sent as given, with no mapping.
        putInt(level);
        finishMessage();
    }

    /**
     * Request 27: header followed by two strings.
     */
    public final void sendClientEventApply(final String first, final String second) throws UnsupportedEncodingException {
        protocol = 2;
        streamType = 1;
        requestType = 27;
        beginMessage(ProtocolMappers.toShiftedQ1(27));
        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(streamType));
        putInt(ProtocolMappers.toShiftedQ1(requestType));
        putInt(header);
        putString(first);
        putString(second);
        finishMessage();
    }

    /**
     * Request 26. The body ends at the header, with no arguments.
     */
    public final void sendClientEventInfo() {
        protocol = 2;
        streamType = 1;
        requestType = 26;
        beginMessage(ProtocolMappers.toShiftedQ1(26));
        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(streamType));
        putInt(ProtocolMappers.toShiftedQ1(requestType));
        putInt(header);
        finishMessage();
    }

    /**
     * Stream 7 with subType 7. beginMessage is not called and no header is written; the fourth int
     * is toCode(subType) + 1001, as in the other stream-7 senders. The long goes straight through
     * buffer.putLong after an explicit ensureCapacity, because there is no long helper.
     */
    public final void sendCandleSticks(final CodeEntry key, final long number, final int kind, final int first,
            final int second, final String text, final String extra)
            throws UnsupportedEncodingException {
        protocol = 2;
        streamType = 7;
        subType = 7;
        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(streamType));
        putInt(CodeTable.toCode(subType) + 1001);

        putInt(key.code.nCodeId);
        putInt(ProtocolMappers.toZeroBasedIndex(key.type));
        ensureCapacity(64);
        buffer.putLong(number);
        putInt(CodeTable.toCode(kind));
        putInt(first);
        putInt(second);
        putString(text);
        putString(extra);
        finishMessage();
    }

    /**
     * Unlike its siblings, this writes an extra 1 before the header, then the symbol id and the
     * type index.
     */
    public final void sendEnableOrderVolume(final CodeEntry key) {
        protocol = 2;
        streamType = 1;
        requestType = 17;
        beginMessage(ProtocolMappers.toShiftedQ1(17));
        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(streamType));
        putInt(ProtocolMappers.toShiftedQ1(requestType));
        putInt(1);
        putInt(header);
        putInt(key.code.nCodeId);
        putInt(ProtocolMappers.toZeroBasedIndex(key.type));
        finishMessage();
    }

    /**
     * Request 21. The amount is written as an 8-byte long after the header.
     */
    public final void sendMileageExchange(final long amount) {
        protocol = 2;
        streamType = 1;
        requestType = 21;
        beginMessage(ProtocolMappers.toShiftedQ1(21));
        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(streamType));
        putInt(ProtocolMappers.toShiftedQ1(requestType));
        putInt(header);
        ensureCapacity(64);
        buffer.putLong(amount);
        finishMessage();
    }

    /**
     * Notify type 6 on stream 2. The body is only the three leading ints.
     */
    public final void sendBankingWindowWarning() {
        protocol = 2;
        streamType = 2;
        notifyType = 6;
        int tValue = CodeTable.toCode(6);
        beginMessage(tValue);
        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(streamType));
        putInt(CodeTable.toCode(notifyType));
        finishMessage();
    }

    /**
     * The boolean is sent as int 1 or 0.
     */
    public final void sendEnableOvernight(final boolean enabled) {
        protocol = 2;
        streamType = 1;
        requestType = 22;
        beginMessage(ProtocolMappers.toShiftedQ1(22));
        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(streamType));
        putInt(ProtocolMappers.toShiftedQ1(requestType));
        putInt(header);
        putInt(enabled ? 1 : 0);
        finishMessage();
    }

    /**
     * Request 20. The leverage int follows the header.
     */
    public final void sendChangeLeverage(final int leverage) {
        protocol = 2;
        streamType = 1;
        requestType = 20;
        beginMessage(ProtocolMappers.toShiftedQ1(20));
        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(streamType));
        putInt(ProtocolMappers.toShiftedQ1(requestType));
        putInt(header);
        putInt(leverage);
        finishMessage();
    }

    /**
     * release selects subType 3, otherwise 2. beginMessage is not called and no header is written.
     */
    public final void sendCurrent(final CodeEntry key, boolean release) throws UnsupportedEncodingException {
        protocol = 2;
        streamType = 7;

        if (release) {
            subType = 3;
        } else {
            subType = 2;
        }

        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(streamType));

        putInt(CodeTable.toCode(subType) + 1001);

        // The symbol is sent as text or as its numeric id, depending on the server setting
        if (ServerConfig.flagCc) {
            putString(key.code.code);
        } else {
            putInt(key.code.nCodeId);
        }
        putInt(ProtocolMappers.toZeroBasedIndex(key.type));
        finishMessage();
    }

    /**
     * Same layout as sendCurrent, with subType 1.
     */
    public final void sendCurrentInit(CodeEntry key) throws UnsupportedEncodingException {
        protocol = 2;
        streamType = 7;
        subType = 1;

        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(streamType));

        putInt(CodeTable.toCode(subType) + 1001);

        if (ServerConfig.flagCc) {
            putString(key.code.code);
        } else {
            putInt(key.code.nCodeId);
        }
        putInt(ProtocolMappers.toZeroBasedIndex(key.type));
        finishMessage();
    }

    /**
     * Same layout as sendCurrent, with subType 4.
     */
    public final void sendHogaInit(CodeEntry key) throws UnsupportedEncodingException {
        protocol = 2;
        streamType = 7;
        subType = 4;

        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(streamType));

        putInt(CodeTable.toCode(subType) + 1001);

        if (ServerConfig.flagCc) {
            putString(key.code.code);
        } else {
            putInt(key.code.nCodeId);
        }
        putInt(ProtocolMappers.toZeroBasedIndex(key.type));
        finishMessage();
    }

    /**
     * Request 3, with no header int. text must not be null because its length is read; the other
     * strings may be null and go out as empty. For example, a 600-character text is sent as its
     * first 511 characters.
     */
    public final void sendDeposit(long number, String first, String text, String second, String third, String fourth)
            throws UnsupportedEncodingException {
        protocol = 2;
        streamType = 1;
        requestType = 3;

        beginMessage(ProtocolMappers.toShiftedQ1(3));

        // Texts of 512 chars or more are cut to 511
        String capped = text.length() >= 512 ? text.substring(0, 511) : text;
        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(streamType));
        putInt(ProtocolMappers.toShiftedQ1(requestType));

        ensureCapacity(64);
        buffer.putLong(number);
        putString(first);
        putString(second);
        putString(third);
        putString(fourth);
        putString(capped);
        finishMessage();
    }

    /**
     * Request 4. Same shape as sendDeposit: a long, then five strings with the capped text last.
     */
    public final void sendWithdraw(long number, String text, String second, String third, String fourth)
            throws UnsupportedEncodingException {
        protocol = 2;
        streamType = 1;
        requestType = 4;

        beginMessage(ProtocolMappers.toShiftedQ1(4));

        // Texts of 512 chars or more are cut to 511
        String capped = text.length() >= 512 ? text.substring(0, 511) : text;
        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(streamType));
        putInt(ProtocolMappers.toShiftedQ1(requestType));

        ensureCapacity(64);
        buffer.putLong(number);
        putString(fourth);
        putString(second);
        putString(third);
        putString(fourth);
        putString(capped);
        finishMessage();
    }

    /**
     * Request 6. Both bounds are converted to double, so digits beyond double precision are
     * rounded, and a null bound throws NullPointerException.
     */
    public final void sendEachDayProfit(BigDecimal from, BigDecimal to) {
        protocol = 2;
        streamType = 1;
        requestType = 6;

        beginMessage(ProtocolMappers.toShiftedQ1(6));

        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(streamType));
        putInt(ProtocolMappers.toShiftedQ1(requestType));
        putInt(header);

        putDouble(from.doubleValue());

        putDouble(to.doubleValue());

        finishMessage();
    }

    /**
     * Same layout as sendEachDayProfit, with the kind code appended.
     */
    public final void sendBankingHistory(BigDecimal from, BigDecimal to, int kind) {
        protocol = 2;
        streamType = 1;
        requestType = 8;

        beginMessage(ProtocolMappers.toShiftedQ1(8));

        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(streamType));
        putInt(ProtocolMappers.toShiftedQ1(requestType));
        putInt(header);

        putDouble(from.doubleValue());

        putDouble(to.doubleValue());

        // The kind code follows the two doubles as a mapped int.
        putInt(CodeTable.toCode(kind));

        finishMessage();
    }

    /**
     * Request 24. beginMessage is not called and no header is written. The symbol always goes as
     * text, regardless of ServerConfig.flagCc.
     */
    public final void sendProductReady(CodeEntry key, boolean flag) throws UnsupportedEncodingException {
        protocol = 2;
        streamType = 1;

        requestType = 24;

        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));

        putInt(CodeTable.toCode(streamType));

        putInt(ProtocolMappers.toShiftedQ1(requestType));

        putString(key.code.code);

        putInt(ProtocolMappers.toZeroBasedIndex(key.type));

        putInt(flag ? 1 : 0);

        finishMessage();
    }

    /**
     * release selects sub type 6, otherwise 5. The symbol goes as text or as its id depending on
     * ServerConfig.flagCc.
     */
    public final void sendHoga(CodeEntry key, boolean release) throws UnsupportedEncodingException {
        protocol = 2;
        streamType = 7;

        if (release) {
            subType = 6;
        } else {
            subType = 5;
        }

        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));

        putInt(CodeTable.toCode(streamType));

        // Sub types 5 and 6 map to the fourth int exactly as in the other stream-7 senders.
        putInt(CodeTable.toCode(subType) + 1001);

        if (ServerConfig.flagCc) {
            putString(key.code.code);
        } else {
            putInt(key.code.nCodeId);
        }

        putInt(ProtocolMappers.toZeroBasedIndex(key.type));

        finishMessage();
    }

    /**
     * Category 5, with the header followed by nine strings in argument order.
     */
    public final void sendRegister(String first, String second, String third, String fourth, String fifth,
                                     String sixth, String seventh, String eighth, String ninth)
            throws UnsupportedEncodingException {
        protocol = 1;
        category = 5;
        beginMessage(CodeTable.toCode(5));
        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(category));
        putInt(header);
        putString(first);
        putString(second);
        putString(third);
        putString(fourth);
        putString(fifth);
        putString(sixth);
        putString(seventh);
        putString(eighth);
        putString(ninth);
        finishMessage();
    }

    /**
     * Request 5. The flag is written as 1 or 0 after the two doubles.
     */
    public final void sendOrderHistory(BigDecimal day, boolean flag) {
        protocol = 2;
        streamType = 1;
        requestType = 5;

        beginMessage(ProtocolMappers.toShiftedQ1(5));

        resetBuffer();
        putInt(0);
        putInt(ProtocolMappers.toOffset100(protocol));
        putInt(CodeTable.toCode(streamType));
        putInt(ProtocolMappers.toShiftedQ1(requestType));
        putInt(header);
        // The same day is written twice
        putDouble(day.doubleValue());
        putDouble(day.doubleValue());
        putInt(flag ? 1 : 0);
        finishMessage();
    }
}
