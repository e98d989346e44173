/*
 * Converts between integer protocol codes and what the app logs or shows. Switches turn numbered
 * codes into constant names for log text, Korean labels, colors and arrow symbols. Converters
 * apply CodeTable.ordinal to their argument and shift the result by -1, by 100 or by
 * ServerConfig.buildNumber. Lookups index the CodeTable.values tables after a bounds check and
 * raise EnumFromIntException on a miss, while small guards throw NullPointerException or
 * ClassCastException. The class has no fields of its own; results of toShiftedQ1 and
 * lookupCode41Offset also depend on the current ServerConfig.buildNumber.
 */
package app.error;

import android.graphics.Color;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.config.ServerConfig;
import app.core.EnumFromIntException;
import app.core.UpdateServerException;
import app.code.CodeTable;
import app.net.StackTraceException;

/**
 * Shared helpers: enum constant names, conversions between wire values and
 * enum constants, display labels and a few small checks.
 */
public abstract class ProtocolMappers {
    
    /**
     * Builds prefix followed by the decimal value, e.g. ("calculated index = ", -1) gives
     * "calculated index = -1", the message form the lookup methods below use.
     */
    public static String concatInt(String prefix, int value) {
        return new StringBuilder(prefix).append(value).toString();
    }
    
    /**
     * StringBuilder.append(Object) goes through String.valueOf, so a null fragment appears as the
     * text "null" between prefix and suffix.
     */
    public static String concatWithObject(String prefix, Fragment obj, String suffix) {
        return new StringBuilder(prefix).append(obj).append(suffix).toString();
    }
    
    /**
     * Throws only when value is zero; any nonzero value, negatives included, returns with no
     * effect. The message comes from NullChecks.nullMessage, and the exception is handed with
     * NullChecks' class name to trimStackTrace before it is thrown.
     */
    public static void throwNullForZero(String message, int value) {
        if (value == 0) {
            NullPointerException e = new NullPointerException(NullChecks.nullMessage(message));
            NullChecks.trimStackTrace(e, NullChecks.class.getName());
            throw e;
        }
    }
    
    /**
     * Returns normally only for a null argument; any non-null Parcelable raises
     * ClassCastException.
     */
    public static void checkNullParcelable(Parcelable obj) {
        if (obj != null) throw new ClassCastException();
    }
    
    /**
     * Same rule as checkNullParcelable for any Object: null passes, anything else throws
     * ClassCastException.
     */
    public static void checkNullObject(Object obj) {
        if (obj != null) throw new ClassCastException();
    }
    
    /**
     * Throws ClassCastException whatever obj is, null included, so a call never returns.
     */
    public static void throwClassCast(Object obj) {
        throw new ClassCastException();
    }
    
    /**
     * The name tables map numbered wire codes to constant names by switch. A code outside the
     * listed range returns the four-letter string "null", not a null reference, e.g.
     * sdtTypeName(5) gives "SDT_UPDATE" and sdtTypeName(0) gives "null".
     */
    public static String sdtTypeName(int value) {
        switch (value) {
            case 1: return "SDT_REQUEST";
            case 2: return "SDT_NOTIFY";
            case 3: return "SDT_ORDER";
            case 4: return "SDT_ORDER_EVENT";
            case 5: return "SDT_UPDATE";
            case 6: return "SDT_THEONE_COMMAND";
            case 7: return "SDT_CURRENT";
            case 8: return "SDT_CURRENT_NOTIFY";
            case 9: return "SDT_COMMON";
            default: return "null";
        }
    }
    
    /**
     * Codes 1 through 8 are named; 0, 9 and negatives fall to the "null" string.
     */
    public static String msgTypeName(int value) {
        switch (value) {
            case 1: return "BDN_MSG_TYPE_NONE";
            case 2: return "BDN_MSG_POPUP";
            case 3: return "BDN_MSG_ERR";
            case 4: return "BDN_MSG_EMERGENCY_ALARM";
            case 5: return "BDN_MSG_REQ_RESULT";
            case 6: return "BDN_MSG_NOTICE";
            case 7: return "BDN_MSG_REQ_ERROR";
            case 8: return "BDN_MSG_TO_DK";
            default: return "null";
        }
    }
    
    /**
     * Covers 1 through 14: the five plain order codes come first, then the manager variants at 6
     * through 12, then the two binary-option codes.
     */
    public static String orderRequestName(int value) {
        switch (value) {
            case 1: return "BDN_ORDER_NEW";
            case 2: return "BDN_ORDER_CORRECTION";
            case 3: return "BDN_ORDER_CANCEL";
            case 4: return "BDN_ORDER_CANCEL_ALL_BY_POSITION";
            case 5: return "BDN_ORDER_SETTLEMENT";
            case 6: return "BDN_MANAGER_ORDER_NEW";
            case 7: return "BDN_MANAGER_ORDER_CORRECTION";
            case 8: return "BDN_MANAGER_ORDER_CANCEL";
            case 9: return "BDN_MANAGER_ORDER_CANCEL_ALL_BY_POSITION";
            case 10: return "BDN_MANAGER_ORDER_SETTLEMENT";
            case 11: return "BDN_MANAGER_ORDER_MANUAL";
            case 12: return "BDN_MANAGER_ORDER_UNDERCOVER";
            case 13: return "BDN_ORDER_BINARY_OPTION";
            case 14: return "BDN_ORDER_CANCEL_BINARY_OPTION";
            default: return "null";
        }
    }
    
    /**
     * Values 1 through 41 each have a name, 41 being the count entry; 42 and above return "null".
     */
    public static String serverNotifyName(int value) {
        switch (value) {
            case 1: return "BDN_SERVER_NOTF_CLIENT_INFO_UPDATED";
            case 2: return "BDN_SERVER_NOTF_REGISTER_RESULT";
            case 3: return "BDN_SERVER_NOTF_SERVER_PARAMS";
            case 4: return "BDN_SERVER_NOTF_CODE";
            case 5: return "BDN_SERVER_NOTF_ORDER_OUTSTANDING";
            case 6: return "BDN_SERVER_NOTF_ORDER_CONTRACTS";
            case 7: return "BDN_SERVER_NOTF_CONTRACTED_ORDER";
            case 8: return "BDN_SERVER_NOTF_PROFIT_UPDATED";
            case 9: return "BDN_SERVER_NOTF_NOTICES";
            case 10: return "BDN_SERVER_NOTF_ORDER_HISTORY";
            case 11: return "BDN_SERVER_NOTF_EACHDAY_PROFIT";
            case 12: return "BDN_SERVER_NOTF_BANKING_HISTORY";
            case 13: return "BDN_SERVER_NOTF_USER_ACTION_LOG";
            case 14: return "BDN_SERVER_NOTF_NEW_NOTICE";
            case 15: return "BDN_SERVER_NOTF_RCMD_EACHDAY_PROFIT";
            case 16: return "BDN_SERVER_NOTF_OPTIONS_TABLE";
            case 17: return "BDN_SERVER_NOTF_ENABLE_ORDER_VOLUME";
            case 18: return "BDN_SERVER_NOTF_ORDER_ACTION_LOG";
            case 19: return "BDN_SERVER_NOTF_MARKET_EYE";
            case 20: return "BDN_SERVER_NOTF_ENABLE_WITHDRAW_AMOUNT";
            case 21: return "BDN_SERVER_NOTF_SCREEN_CAPTURE";
            case 22: return "BDN_SERVER_NOTF_FILE_INFO_LIST";
            case 23: return "BDN_SERVER_NOTF_SEND_FILES_START";
            case 24: return "BDN_SERVER_NOTF_SEND_FILES_TERMINATED";
            case 25: return "BDN_SERVER_NOTF_FILE_TRANSFER_START";
            case 26: return "BDN_SERVER_NOTF_FILE_TRANSFER_PAYLOAD";
            case 27: return "BDN_SERVER_NOTF_FILE_TRANSFER_TERMINATRED";
            case 28: return "BDN_SERVER_NOTF_REMAIN_CONTRACT_VOLUME";
            case 29: return "BDN_SERVER_NOTF_EXCEL_FILES";
            case 30: return "BDN_SERVER_NOTF_FIND_FILES";
            case 31: return "BDN_SERVER_NOTF_CLIENT_CHAT_MSG";
            case 32: return "BDN_SERVER_NOTF_CLIENT_CHAT_CLOSE";
            case 33: return "BDN_SERVER_NOTF_PROCESS_LIST";
            case 34: return "BDN_SERVER_NOTF_MARKET_TIME_INFO";
            case 35: return "BDN_SERVER_NOTF_CLIENT_EVENT_INFO";
            case 36: return "BDN_SERVER_NOTF_RCMD_CLIENT_INFO_LIST";
            case 37: return "BDN_SERVER_NOTF_BINARY_OPTION_ORDER_CONTRACTED";
            case 38: return "BDN_SERVER_NOTF_BINARY_OPTION_PROFIT_UPDATED";
            case 39: return "BDN_SERVER_NOTF_BINARY_OPTION_ORDER_FAILED";
            case 40: return "BDN_SERVER_NOTF_BINARY_OPTION_ORDER_CANCELED";
            case 41: return "BDN_SERVR_NOTIFY_TYPE_COUNT";
            default: return "null";
        }
    }
    
    /**
     * Six named notifications, with the count entry at 7.
     */
    public static String traderNotifyName(int value) {
        switch (value) {
            case 1: return "BDN_TRADER_NOTIFY_ADD_USER_ACTION";
            case 2: return "BDN_TRADER_NOTIFY_ADD_ORDER_ACTION";
            case 3: return "BDN_TRADER_NOTIFY_SCREEN_CAPTURE";
            case 4: return "BDN_TRADER_NOTIFY_PROCESS_HOOKING";
            case 5: return "BDN_TRADER_NOTIFY_REGISTER_LAUNCH";
            case 6: return "BDN_TRADER_NOTIFY_BANKING_WINDOW_WARNING";
            case 7: return "BDN_TRADER_NOTIFY_TYPE_COUNT";
            default: return "null";
        }
    }
    
    /**
     * Codes 1 through 34, with the count entry at 34; any other value returns "null".
     */
    public static String traderRequestName(int value) {
        switch (value) {
            case 1: return "BDN_TRADER_REQ_JANGO";
            case 2: return "BDN_TRADER_REQ_RELEASE_JANGO";
            case 3: return "BDN_TRADER_REQ_DESPOSIT";
            case 4: return "BDN_TRADER_REQ_WITHDRAW";
            case 5: return "BDN_TRADER_REQ_ORDER_HISTORY";
            case 6: return "BDN_TRADER_REQ_EACHDAY_PROFIT";
            case 7: return "BDN_TRADER_REQ_CLIENT_ACTION_LOG";
            case 8: return "BDN_TRADER_REQ_BANKING_HISTORY";
            case 9: return "BDN_TRADER_REQ_RCMD_CLIENT_INFO_LIST";
            case 10: return "BDN_TRADER_REQ_RCMD_CLIENT_EACH_DAY_PROFIT";
            case 11: return "BDN_TRADER_REQ_RCMD_EACH_DAY_PROFIT";
            case 12: return "BDN_TRADER_REQ_RCMD_MEMBERS_ACTION_LOG";
            case 13: return "BDN_TRADER_REQ_RCMD_CLIENT_TOTAL_PROFIT";
            case 14: return "BDN_TRADER_REQ_RCMD_PARTNER_TOTAL_PROFIT";
            case 15: return "BDN_TRADER_REQ_RCMD_CLIENT_ORDER_HISTORY";
            case 16: return "BDN_TRADER_REQ_OPTIONS_TABLE";
            case 17: return "BDN_TRADER_REQ_ENABLE_ORDER_VOLUME";
            case 18: return "BDN_TRADER_REQ_ORDER_ACTION_LOG";
            case 19: return "BDN_TRADER_REQ_CHANGE_PASSWORD";
            case 20: return "BDN_TRADER_REQ_CHANGE_LEVERAGE";
            case 21: return "BDN_TRADER_REQ_MILEAGE_EXCHANGE";
            case 22: return "BDN_TRADER_REQ_CHANGE_ENABLE_OVERNIGHT";
            case 23: return "BDN_TRADER_REQ_CHAT_MSG";
            case 24: return "BDN_TRADER_REQ_PRODUCT_READY";
            case 25: return "BDN_TRADER_REQ_DUMMY";
            case 26: return "BDN_TRADER_REQ_CLIENT_EVENT_INFO";
            case 27: return "BDN_TRADER_REQ_CLIENT_EVENT_APPLY";
            case 28: return "BDN_TRADER_REQ_CLIENT_EVENT_RESULT";
            case 29: return "BDN_TRADER_REQ_INVESTING_EVENT_APPLY";
            case 30: return "BDN_TRADER_REQ_BINARY_OPTION_READY";
            case 31: return "BDN_TRADER_REQ_BINARY_OPTION_ORDER_HISTORY";
            case 32: return "BDN_TRADER_REQ_BINARY_OPTION_EACHDAY_PROFIT";
            case 33: return "BDN_TRADER_REQ_DEPOSIT_ACCOUNT_CHANGE_CONFIRM";
            case 34: return "BDN_TRADER_REQ_COUNT";
            default: return "null";
        }
    }
    
    /**
     * Seven codes; 0 and anything from 8 upward return "null".
     */
    public static String currentRequestName(int value) {
        switch (value) {
            case 1: return "BDN_CURRENT_REQ_CURRENT_INIT";
            case 2: return "BDN_CURRENT_REQ_CURRENT";
            case 3: return "BDN_CURRENT_REQ_CURRENT_RELEASE";
            case 4: return "BDN_CURRENT_REQ_HOGA_INIT";
            case 5: return "BDN_CURRENT_REQ_HOGA";
            case 6: return "BDN_CURRENT_REQ_HOGA_RELEASE";
            case 7: return "BDN_CURRENT_REQ_CANDLE_STICKS";
            default: return "null";
        }
    }
    
    /**
     * Thirteen value-type names for codes 1 through 13.
     */
    public static String gvtTypeName(int value) {
        switch (value) {
            case 1: return "GVT_NONE";
            case 2: return "GVT_STRING";
            case 3: return "GVT_DATETIME";
            case 4: return "GVT_TIME";
            case 5: return "GVT_INT";
            case 6: return "GVT_THOUSAND";
            case 7: return "GVT_INT_CURRENCY";
            case 8: return "GVT_INT64";
            case 9: return "GVT_DOUBLE";
            case 10: return "GVT_DOUBLE_DOT";
            case 11: return "GVT_DOUBLE_CURRENCY";
            case 12: return "GVT_DOUBLE_DOT_32";
            case 13: return "GVT_DECIMAL";
            default: return "null";
        }
    }
    
    /**
     * Unlike most tables here, an unknown result code throws NullPointerException instead of
     * returning "null". Only 1 through 11 are valid, e.g. 2 gives "BDN_LOGIN_SUCCESS" and 12
     * throws.
     */
    public static String bdnLoginResultName(int value) {
        switch (value) {
            case 1: return "BDN_LOGIN_SOCKET_CONNECTION_ERROR";
            case 2: return "BDN_LOGIN_SUCCESS";
            case 3: return "BDN_LOGIN_ID_NOT_EXIST";
            case 4: return "BDN_LOGIN_ASSOCIATE_MEMBER";
            case 5: return "BDN_LOGIN_STATUS_NOT_NORMAL";
            case 6: return "BDN_LOGIN_FAIL_COUNT_LIMIITED";
            case 7: return "BDN_LOGIN_PASSWORD1_INCORRECT";
            case 8: return "BDN_LOGIN_ALREADY_LOGIN";
            case 9: return "BDN_LOGIN_SYSTEM_ERROR";
            case 10: return "BDN_LOGIN_RECONNECT_TO_OTHER_SERVER";
            case 11: return "BDN_LOGIN_FAIL_BY_SERVER";
            default: throw new NullPointerException();
        }
    }
    
    /**
     * Four market names; 0 and 5 upward return "null".
     */
    public static String marketName(int value) {
        switch (value) {
            case 1: return "MARKET_NONE";
            case 2: return "MARKET_DEFAULT";
            case 3: return "MARKET_CME";
            case 4: return "MARKET_EUREX";
            default: return "null";
        }
    }
    
    /**
     * Same three names as posTypeName, but an unmapped value throws NullPointerException where
     * posTypeName returns the "null" string.
     */
    public static String posSideName(int value) {
        switch (value) {
            case 1: return "POS_NONE";
            case 2: return "POS_BUY";
            case 3: return "POS_SELL";
            default: throw new NullPointerException();
        }
    }
    
    /**
     * Codes 1 through 5; anything else returns "null".
     */
    public static String packetTypeName(int value) {
        switch (value) {
            case 1: return "PRTC_AUTHENTICATION";
            case 2: return "PRTC_DATA";
            case 3: return "PRTC_MSG";
            case 4: return "PRTC_HEART_BEAT";
            case 5: return "PRTC_PING_CHECK";
            default: return "null";
        }
    }
    
    /**
     * Six authentication-step names in the order 1 through 6.
     */
    public static String authStepName(int value) {
        switch (value) {
            case 1: return "AUTH_PROGRAM_GUID";
            case 2: return "AUTH_PROGRAM_GUID_COMPLETED";
            case 3: return "AUTH_USERNAME_PASSWORD";
            case 4: return "AUTH_LOGIN_RESULT";
            case 5: return "AUTH_REGISTER";
            case 6: return "AUTH_READY";
            default: return "null";
        }
    }
    
    /**
     * Lists the four states in the same order that applyVisibility's switch handles as ordinals 0,
     * 1, 2 and 3: removal, VISIBLE, GONE, INVISIBLE.
     */
    public static String visibilityStateName(int value) {
        switch (value) {
            case 1: return "REMOVED";
            case 2: return "VISIBLE";
            case 3: return "GONE";
            case 4: return "INVISIBLE";
            default: return "null";
        }
    }
    
    public static String posTypeName(int value) {
        switch (value) {
            case 1: return "POS_NONE";
            case 2: return "POS_BUY";
            case 3: return "POS_SELL";
            default: return "null";
        }
    }
    
    /**
     * Three names; anything outside 1 through 3 returns "null".
     */
    public static String changeTypeName(int value) {
        switch (value) {
            case 1: return "NONE";
            case 2: return "ADDING";
            case 3: return "REMOVING";
            default: return "null";
        }
    }
    
    /**
     * Each converter below works on CodeTable.ordinal(...) of its argument rather than on the
     * argument itself. This one subtracts 1, so an ordinal of 1 becomes 0 and an ordinal of 0
     * becomes -1.
     */
    public static final int toZeroBasedCode(int pos) {
        return CodeTable.ordinal(pos) - 1;
    }
    
    /**
     * Adds the runtime ServerConfig.buildNumber to the ordinal; lookupCode41Offset subtracts the
     * same field before indexing.
     */
    public static final int toShiftedQ1(int code) {
        return CodeTable.ordinal(code) + ServerConfig.buildNumber;
    }
    
    /**
     * Ordinal plus a fixed 100, e.g. an ordinal of 3 yields 103.
     */
    public static final int toOffset100(int state) {
        return CodeTable.ordinal(state) + 100;
    }
    
    /**
     * Same ordinal-minus-one rule as toZeroBasedCode.
     */
    public static final int toZeroBasedIndex(int orderStateIndex) {
        return CodeTable.ordinal(orderStateIndex) - 1;
    }
    
    // 66 and 83 are the character codes of 'B' and 'S'
    public static final int toSideChar(int sideType) {
        // Ordinal 1 gives 'B', 2 gives 'S', and every other ordinal, including 0, gives 0;
        // fromSideChar maps 0, 66 and 83 to 1, 2 and 3.
        switch (CodeTable.ordinal(sideType)) {
            case 1: return 66;
            case 2: return 83;
            default: return 0;
        }
    }
    
    /**
     * Same ordinal-minus-one rule as toZeroBasedCode.
     */
    public static final int toZeroBasedValue(int contractState) {
        return CodeTable.ordinal(contractState) - 1;
    }
    
    /**
     * Shifts 1..5 down to 0..4 as a long, e.g. 3 gives 2L; 0, 6 and every other value throw
     * NullPointerException.
     */
    public static long toLongCode(int state) {
        switch (state) {
            case 1: return 0L;
            case 2: return 1L;
            case 3: return 2L;
            case 4: return 3L;
            case 5: return 4L;
            default: throw new NullPointerException();
        }
    }
    
    /**
     * States 1 and 4 share black, 2 and 3 red, and 5 and 6 blue, as android.graphics.Color ints;
     * anything outside 1..6 throws NullPointerException.
     */
    public static int colorForState(int clientState) {
        switch (clientState) {
            case 1: return Color.BLACK;
            case 2: case 3: return Color.RED;
            case 4: return Color.BLACK;
            case 5: case 6: return Color.BLUE;
            default: throw new NullPointerException();
        }
    }
    
    /**
     * Returns Korean UI labels for codes 1..9, with 7 being the Latin "MIT"; other values throw
     * NullPointerException.
     */
    public static String orderTypeLabel(int orderType) {
        switch (orderType) {
            case 1: return "빠른주문";
            case 2: return "주문";
            case 3: return "버튼";
            case 4: return "개별취소버튼";
            case 5: return "개별청산버튼";
            case 6: return "드래그";
            case 7: return "MIT";
            case 8: return "손실제한";
            case 9: return "이익실현";
            default: throw new NullPointerException();
        }
    }
    
    /**
     * Codes 1 and 4 give an empty string, 2 and 3 upward arrows, and 5 and 6 downward arrows;
     * unmapped codes throw NullPointerException.
     */
    public static String arrowSymbol(int marketDiff) {
        switch (marketDiff) {
            case 1: return "";
            case 2: return "↑";
            case 3: return "▲";
            case 4: return "";
            case 5: return "↓";
            case 6: return "▼";
            default: throw new NullPointerException();
        }
    }
    
    /**
     * Code 1 maps to an empty label and 2 through 5 to Korean labels; any other code throws
     * NullPointerException.
     */
    public static String marketKindLabel(int code) {
        switch (code) {
            case 1: return "";
            case 2: return "지정가";
            case 3: return "시장가";
            case 4: return "동시호가";
            case 5: return "동시호가시장가";
            default: throw new NullPointerException();
        }
    }
    
    /**
     * Code 1 gives an empty label, and 2 and 3 give the Korean strings that parseOrderSide reads
     * back as 2 and 3; other codes throw.
     */
    public static String sideLabel(int posSide) {
        switch (posSide) {
            case 1: return "";
            case 2: return "매수";
            case 3: return "매도";
            default: throw new NullPointerException();
        }
    }
    
    /**
     * Chooses the action from CodeTable.ordinal(code): 1, 2 and 3 set VISIBLE, GONE and INVISIBLE,
     * 0 detaches the view from its parent, and any other ordinal leaves the view untouched.
     */
    public static final void applyVisibility(View view, int code) {
        switch (CodeTable.ordinal(code)) {
            case 1: {
                // Priority 2 is Log.VERBOSE; checking it first skips building the message string
                // when verbose logging for the FragmentManager tag is off.
                if (Log.isLoggable("FragmentManager", 2)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to VISIBLE");
                }
                view.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                if (Log.isLoggable("FragmentManager", 2)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to GONE");
                }
                view.setVisibility(View.GONE);
                break;
            }
            case 3: {
                if (Log.isLoggable("FragmentManager", 2)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to INVISIBLE");
                }
                view.setVisibility(View.INVISIBLE);
                break;
            }
            case 0: {
                ViewParent parent = view.getParent();
                // The cast only runs after the instanceof test, so it cannot throw; a view with no
                // parent, or with a parent that is not a ViewGroup, is left where it is.
                ViewGroup container = (ViewGroup) ((parent instanceof ViewGroup) ? parent : null);
                if (container != null) {
                    if (Log.isLoggable("FragmentManager", 2)) {
                        Log.v("FragmentManager", "SpecialEffectsController: Removing view " + view + " from container " + container);
                    }
                    container.removeView(view);
                }
                break;
            }
        }
    }
    
    // Index lookups into the constant tables; out-of-range values throw.
    public static int lookupCode6(int index) throws EnumFromIntException {
        // Rejects negatives and indexes at or past the table length before the array access. E.g.
        // with a five-entry table, 4 is accepted and 5 raises EnumFromIntException with message
        // "calculated index = 5".
        if (index < 0 || index >= CodeTable.values(6).length) {
            throw new EnumFromIntException(concatInt("calculated index = ", index), index);
        }
        return CodeTable.values(6)[index];
    }
    
    public static int lookupCode6Shifted(int index) throws EnumFromIntException {
        // Inputs are offset by 2001 before the range check, so 2001 selects element 0. The message
        // shows the adjusted index while the exception carries the caller's original value, e.g.
        // 2000 reports "calculated index = -1" with value 2000.
        int adjusted = index - 2001;
        if (adjusted < 0 || adjusted >= CodeTable.values(6).length) {
            throw new EnumFromIntException(concatInt("calculated index = ", adjusted), index);
        }
        return CodeTable.values(6)[adjusted];
    }
    
    public static int lookupCode11Next(int index) throws EnumFromIntException {
        // Shifted up by one, so an input of -1 reads element 0 and the last accepted input is
        // length minus 2.
        int adjusted = index + 1;
        if (adjusted < 0 || adjusted >= CodeTable.values(11).length) {
            throw new EnumFromIntException(concatInt("calculated index = ", adjusted), index);
        }
        return CodeTable.values(11)[adjusted];
    }
    
    /**
     * Unshifted bounds-checked lookup into CodeTable.values(8), same rules as lookupCode6.
     */
    public static int lookupCode8(int index) throws EnumFromIntException {
        if (index < 0 || index >= CodeTable.values(8).length) {
            throw new EnumFromIntException(concatInt("calculated index = ", index), index);
        }
        return CodeTable.values(8)[index];
    }
    
    public static int lookupCode41Offset(int index) throws EnumFromIntException {
        // With buildNumber at b, input b reads element 0 and input b - 1 throws with "calculated
        // index = -1" and value b - 1.
        int adjusted = index - ServerConfig.buildNumber;
        if (adjusted < 0 || adjusted >= CodeTable.values(41).length) {
            throw new EnumFromIntException(concatInt("calculated index = ", adjusted), index);
        }
        return CodeTable.values(41)[index - ServerConfig.buildNumber];
    }
    
    /**
     * Unshifted bounds-checked lookup into CodeTable.values(9).
     */
    public static int lookupCode9(int index) throws EnumFromIntException {
        if (index < 0 || index >= CodeTable.values(9).length) {
            throw new EnumFromIntException(concatInt("calculated index = ", index), index);
        }
        return CodeTable.values(9)[index];
    }
    
    public static int lookupCode7Next(int index) throws EnumFromIntException {
        // Same plus-one shift as lookupCode11Next, applied to CodeTable.values(7).
        int adjusted = index + 1;
        if (adjusted < 0 || adjusted >= CodeTable.values(7).length) {
            throw new EnumFromIntException(concatInt("calculated index = ", adjusted), index);
        }
        return CodeTable.values(7)[adjusted];
    }
    
    /**
     * Unshifted counterpart of lookupCode7Next over the same table, so input n here reads what
     * input n - 1 reads there.
     */
    public static int lookupCode7(int index) throws EnumFromIntException {
        if (index < 0 || index >= CodeTable.values(7).length) {
            throw new EnumFromIntException(concatInt("calculated index = ", index), index);
        }
        return CodeTable.values(7)[index];
    }
    
    public static int lookupCode4Next(int index) throws EnumFromIntException {
        // Plus-one shift over CodeTable.values(4): -1 reads element 0, and inputs below -1 throw.
        int adjusted = index + 1;
        if (adjusted < 0 || adjusted >= CodeTable.values(4).length) {
            throw new EnumFromIntException(concatInt("calculated index = ", adjusted), index);
        }
        return CodeTable.values(4)[adjusted];
    }
    
    /**
     * Maps character codes back to side values: 0 gives 1, 'B' gives 2 and 'S' gives 3. Any other
     * code throws EnumFromIntException with "not found" and the rejected code.
     */
    public static int fromSideChar(int charCode) throws EnumFromIntException {
        switch (charCode) {
            case 0: return 1;
            case 66: return 2;
            case 83: return 3;
            default: throw new EnumFromIntException("not found", charCode);
        }
    }
    
    /**
     * Validation only, nothing is returned: -1, 0, 1, 10 and 11 pass, and every other code throws
     * EnumFromIntException carrying that code.
     */
    public static void checkKnownCode(int code) throws EnumFromIntException {
        switch (code) {
            case -1: break;
            case 0: break;
            case 1: break;
            case 10: break;
            case 11: break;
            default: throw new EnumFromIntException("not found", code);
        }
    }
    
    public static int parseOrderSide(String s) throws UpdateServerException {
        // Null and the empty string both map to 1 without throwing, the code for which sideLabel
        // returns an empty string.
        if (s != null && s.length() != 0) {
            if (s.equals("매수")) return 2;
            if (!s.equals("매도")) {
                // Any other text raises UpdateServerException whose message embeds the frame at
                // index 3 of the current thread's stack trace and the rejected string.
                throw new UpdateServerException("EnumFromIntException occur! ["
                        + StackTraceException.describeElement(Thread.currentThread().getStackTrace()[3])
                        + "], value = " + s + ", not found", 0);
            }
            return 3;
        }
        return 1;
    }
    
    /**
     * Mutates the caller's builder by appending view.toString(), then returns the builder's whole
     * content, including anything already in sb.
     */
    public static String appendViewText(RecyclerView view, StringBuilder sb) {
        sb.append(view.toString());
        return sb.toString();
    }
}
