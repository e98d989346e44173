package app.connection;

/** Static connection parameters: the selected server entry and the tokens as given (not decoded). */
public abstract class ConnectionStates {
    /** Host of the selected server entry. */
    public static String codeLabel;
    /** Trading (main) port of the selected server entry. */
    public static int codePrecision;
    /** Auth port of the selected server entry. */
    public static int codeStepValue;
    /** Session port of the selected server entry. */
    public static int codeMaxValue;
    public static String primaryToken;
    public static String secondaryToken;
    public static String serviceName;
    public static String serverName;
}
