/*
 * Holds named int values as non-final public static fields of an abstract class, so each is read
 * at run time, may be reassigned anywhere, and cannot be used as a switch case label.
 */
package resids;

public abstract class StringIds {
    public static int string7f120037 = 2131886135;
    public static int string7f12003c = 2131886140;
    public static int string7f12003d = 2131886141;
    public static int string7f12003e = 2131886142;
    public static int string7f12003f = 2131886143;
    public static int string7f120040 = 2131886144;
    public static int string7f120041 = 2131886145;
    public static int string7f120042 = 2131886146;
    public static int string7f120043 = 2131886147;
    public static int string7f120044 = 2131886148;
    public static int string7f120045 = 2131886149;
    public static int string7f120046 = 2131886150;
    public static int string7f120047 = 2131886151;
}
