package records;

/**
 * One deposit or withdrawal of the banking history, six texts as the server sends them.
 */
public final class BankingRecord {
    public String date;
    public String type;
    public String amount;
    public String bank;
    public String account;
    public String state;
}
