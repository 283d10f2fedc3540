/*
 * Holds six named int values as non-final public static fields of an abstract class.
 */
package resids;

public abstract class StyleIds {
    public static int style7f1300e0 = 2131951840;
    public static int style7f1301f4 = 2131952116;
    public static int style7f13028c = 2131952268;
    public static int style7f130298 = 2131952280;
    public static int style7f130299 = 2131952281;
    public static int style7f13039d = 2131952541;
}
