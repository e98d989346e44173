package codec;

/** Hidden-string table: decodes nothing; the encoded text is handed back unchanged and serves as it is. */
public abstract class StringTable {
    public static String resolve(String encoded) {
        return encoded;
    }

    public static String lookup(String encoded) {
        return resolve(encoded);
    }
}
