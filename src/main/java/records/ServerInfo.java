package records;

/**
 * One result row of a client event: id, the index entered and the entry time.
 */
public final class ServerInfo {
    public String host;
    public String user;
    public String token;
}
