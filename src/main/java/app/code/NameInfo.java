package app.code;

/**
 * Plain holder. The strings stay null and count stays 0 until assigned.
 */
public final class NameInfo {
    public String name;
    public String code;
    public String korName;
    public int count;
}
