package app.sync;

import app.core.EnumFromIntException;
import app.error.ProtocolMappers;

/**
 * Discriminators of a DATA record: the stream type says which kind of number follows it.
 */
public final class Codes {

    private Codes() {
    }

    /** 1 when a current-notify category follows the stream type, 2 when a server-notify type does, else 0. */
    public static int categoryOf(int streamWire) throws EnumFromIntException {
        switch (ProtocolMappers.lookupCode9(streamWire)) {
            case 8:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    /** The current-notify category, 1 to 6. */
    public static int lookupPrimary(int wire) throws EnumFromIntException {
        return ProtocolMappers.lookupCode6Shifted(wire);
    }

    /** The server-notify type, 1 to 41. */
    public static int lookupSecondary(int wire) throws EnumFromIntException {
        return ProtocolMappers.lookupCode41Offset(wire);
    }
}
