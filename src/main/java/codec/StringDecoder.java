package codec;

/** Hidden-string decoder: decodes nothing; the input is handed back unchanged. */
public abstract class StringDecoder {
    public static String decode(String encoded) {
        return encoded;
    }
}
