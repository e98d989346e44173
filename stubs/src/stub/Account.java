/*
 * Stands in for the trading server, which can't be had (see stubs/README.md).
 * One customer account as the stand-in keeps it in memory, and its record on the wire (BaseManager.read order).
 */
package stub;

import java.time.LocalDateTime;
import java.util.Map;

final class Account {
    String id;
    String password;
    /** Server entry letter ('A', 'B', ...) the account belongs to. */
    char server = 'A';
    /** 0 = normal; anything else refuses the login with STATUS_NOT_NORMAL. */
    int status;
    String userName = "";
    String accountNumber = "";
    String accountName = "";
    int accountType;
    String branchCode = "";
    int grade;
    String optionAccount = "";
    String optionName = "";
    int optionStatus;
    int marketState;
    int permissions;
    String remark = "";
    int userType;
    String accountTier = "";
    String bankName = "";
    String ownerName = "";
    long balance;
    int leverage = 1;
    int leverageSelectable;
    long mileage;
    int overnightDeposit;
    long profit;
    long elapsedTime;
    int connectionState;

    /** Orders, positions, fills, banking requests. */
    final Ledger ledger = new Ledger();

    /** Wrong passwords in a row; reset by a right one. */
    int failCount;

    /** The trader-request values (19 password, 20 leverage, ...) received from this account, oldest first. */
    final java.util.List<Integer> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    static Account fromRow(Map<String, String> r) {
        Account a = new Account();
        a.id = Table.text(r, "id");
        a.password = Table.text(r, "password");
        String server = Table.text(r, "server");
        a.server = server.isEmpty() ? 'A' : Character.toUpperCase(server.charAt(0));
        a.status = Table.integer(r, "status", 0);
        a.userName = Table.text(r, "userName");
        a.accountNumber = Table.text(r, "accountNumber");
        a.accountName = Table.text(r, "accountName");
        a.accountType = Table.integer(r, "accountType", 0);
        a.branchCode = Table.text(r, "branchCode");
        a.grade = Table.integer(r, "grade", 0);
        a.optionAccount = Table.text(r, "optionAccount");
        a.optionName = Table.text(r, "optionName");
        a.optionStatus = Table.integer(r, "optionStatus", 0);
        a.marketState = Table.integer(r, "marketState", 0);
        a.permissions = Table.integer(r, "permissions", 0);
        a.remark = Table.text(r, "remark");
        a.userType = Table.integer(r, "userType", 0);
        a.accountTier = Table.text(r, "accountTier");
        a.bankName = Table.text(r, "bankName");
        a.ownerName = Table.text(r, "ownerName");
        a.balance = Table.number(r, "balance", 0);
        a.leverage = Table.integer(r, "leverage", 1);
        a.leverageSelectable = Table.integer(r, "leverageSelectable", 0);
        a.mileage = Table.number(r, "mileage", 0);
        a.overnightDeposit = Table.integer(r, "overnightDeposit", 0);
        a.profit = Table.number(r, "profit", 0);
        a.elapsedTime = Table.number(r, "elapsedTime", 0);
        a.connectionState = Table.integer(r, "connectionState", 0);
        return a;
    }

    /** The account record, field by field in the order of stubs/README.md ("Account record"). */
    void write(Wire.Out o, LocalDateTime loginTime, LocalDateTime now, String sessionKey) {
        o.s(accountNumber).s(accountName).i(accountType).s(id).s(userName)
                .s(branchCode).i(grade).s(optionAccount).s(optionName).i(status)
                .i(optionStatus).date(loginTime).date(now).s(sessionKey).i(marketState)
                .i(permissions).s(remark).i(userType).s(accountTier).s(bankName)
                .s(ownerName).l(balance).i(leverage).i(leverageSelectable)
                .l(mileage).i(overnightDeposit).l(profit).l(elapsedTime).i(connectionState);
    }
}
