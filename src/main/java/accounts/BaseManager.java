/*
 * Holds the logged-in account's state and fills it from one binary record. read takes every field
 * in a single fixed order: strings through readString, date-times through readDateTime, and
 * numbers straight from the reader's buffer. Each field's place in the record is therefore set by
 * the order of its statement. The buffer must sit at the record's first field, and read leaves it
 * just past connectionState. read never touches the banking fields below connectionState, so they
 * keep their values across repeated reads.
 */
package accounts;

import app.core.EnumFromIntException;
import app.io.BinaryReader;

import java.io.UnsupportedEncodingException;
import java.time.LocalDateTime;

/**
 * The account state of the logged-in user (ConnectionManager's base). read parses the account
 * record of the login reply and of NOTIFY 1 (layout in stubs/README.md).
 */
public class BaseManager {
    public String accountNumber;
    public String accountName;
    public int accountType;
    public String userId;
    public String userName;
    public String branchCode;
    public int grade;
    public String optionAccount;
    public String optionName;
    public int status;
    public int optionStatus;
    public LocalDateTime loginTime;
    public LocalDateTime serverTime;
    public String sessionKey;
    public int marketState;
    public int permissions;
    public String remark;
    public int userType;
    /**
     * Starts as "" so it is non-null before the first read, which replaces it with whatever
     * readString returns.
     */
    public String accountTier = "";
    public String bankName;
    public String ownerName;
    public long balance;
    public int leverage;
    public int leverageSelectable;
    public long mileage;
    public int overnightDeposit;
    public long profit;
    public long elapsedTime;
    public int connectionState;

    /** Deposit account last told to the user (compared with ENV_BANK_ACCOUNT). */
    public String bankAccount;
    /** Banking window activation: answered by the server / asked for once. */
    public boolean activated;
    public boolean activationSent;
    /** A deposit or withdrawal request waits for its answer. */
    public boolean requestPending;

    public BaseManager() {
    }

    /**
     * Moving, adding or dropping one statement shifts every later field, so the order must match
     * the record exactly. A getInt or getLong past the buffer's limit throws
     * BufferUnderflowException, and the fields read before it stay overwritten.
     */
    public void read(BinaryReader reader) throws EnumFromIntException {
        try {
            accountNumber = reader.readString();
            accountName = reader.readString();
            // Each getInt takes four bytes and each getLong eight, in the buffer's own byte order.
            accountType = reader.buffer.getInt();
            userId = reader.readString();
            userName = reader.readString();
            branchCode = reader.readString();
            grade = reader.buffer.getInt();
            optionAccount = reader.readString();
            optionName = reader.readString();
            status = reader.buffer.getInt();
            optionStatus = reader.buffer.getInt();
            loginTime = reader.readDateTime();
            serverTime = reader.readDateTime();
            sessionKey = reader.readString();
            marketState = reader.buffer.getInt();
            permissions = reader.buffer.getInt();
            remark = reader.readString();
            userType = reader.buffer.getInt();
            accountTier = reader.readString();
            bankName = reader.readString();
            ownerName = reader.readString();
            balance = reader.buffer.getLong();
            leverage = reader.buffer.getInt();
            leverageSelectable = reader.buffer.getInt();
            mileage = reader.buffer.getLong();
            overnightDeposit = reader.buffer.getInt();
            profit = reader.buffer.getLong();
            elapsedTime = reader.buffer.getLong();
            connectionState = reader.buffer.getInt();
        } catch (UnsupportedEncodingException e) {
            // Turns the checked encoding failure into an unchecked one, so callers only have to
            // declare EnumFromIntException.
            throw new IllegalArgumentException(e);
        }
    }
}
