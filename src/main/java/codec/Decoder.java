package codec;

/** Token decoder: decodes nothing; the encoded text is handed back unchanged. */
public abstract class Decoder {
    public static String decode(String encoded) throws Exception {
        return encoded;
    }
}
