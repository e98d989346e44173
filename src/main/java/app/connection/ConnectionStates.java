package app.connection;

/** Static connection parameters: the selected server entry and the tokens as given (not decoded). */
public abstract class ConnectionStates {
    /** Host of the selected server entry. */
    public static String host;
    /** Trading (main) port of the selected server entry. */
    public static int tradingPort;
    /** Auth port of the selected server entry. */
    public static int authPort;
    /** Session port of the selected server entry. */
    public static int sessionPort;
    public static String primaryToken;
    public static String secondaryToken;
    public static String serviceName;
    public static String serverName;
}
