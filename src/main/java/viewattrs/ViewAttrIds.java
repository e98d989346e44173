/*
 * Declares two constant int arrays of attribute ids; the class has no other members.
 */
package viewattrs;

public abstract class ViewAttrIds {
    public static final int[] cardAttrs = {2130969226, 2130969668};
    public static final int[] toolbarAttrs = {16842931, 2130969239, 2130969240, 2130969241, 2130969290, 2130969300,
            2130969301};
}
