package app.code;

import java.util.ArrayList;

/**
 * A list that carries metadata fields. List operations neither read nor update them.
 */
public final class CodeList extends ArrayList {

    public String label;
    public String description;
    public long timestamp;
    public int startIndex;
    public int endIndex;
    public CodeEntry group;
}
