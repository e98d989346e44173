package app.loader;

/**
 * ART profile format versions that AssetLoader picks by API level (the same four bytes as
 * profileinstaller's ProfileVersion, which keeps them package-private).
 */
public final class VersionBytes {
    public static final byte[] sdk26 = {'0', '0', '5', 0};
    public static final byte[] sdk27 = {'0', '0', '9', 0};
    public static final byte[] sdk28 = {'0', '1', '0', 0};
    public static final byte[] sdk31 = {'0', '1', '5', 0};
}
