package app.account;

/** The account RequestWriter.sendAccount selects. */
public final class AccountInfo {
    public String accountId;
}
