/*
 * Keeps a table of named int values, one public static field per entry. They sit in an abstract
 * class with no abstract members, which has nothing but these fields. Code reads an entry by its
 * field name.
 */
package resids;

public abstract class AttrIds {
    /**
     * The fields are not final, so they are not compile-time constants. Each read loads the
     * current value at run time, and an assignment anywhere in the program changes it for every
     * reader. None of them can serve as a switch case label.
     */
    public static int attr7f0401be = 2130969022;
    public static int attr7f0401c4 = 2130969028;
    public static int attr7f040267 = 2130969191;
    public static int attr7f04027d = 2130969213;
    public static int attr7f040290 = 2130969232;
    public static int attr7f04031b = 2130969371;
    public static int attr7f04031c = 2130969372;
    public static int attr7f0403d5 = 2130969557;
    public static int attr7f0403ea = 2130969578;
    public static int attr7f0403fa = 2130969594;
    public static int attr7f0403fc = 2130969596;
    public static int attr7f040419 = 2130969625;
    public static int attr7f040452 = 2130969682;
    public static int attr7f040487 = 2130969735;
    public static int attr7f0404fb = 2130969851;
    public static int attr7f04052b = 2130969899;
    public static int attr7f04052c = 2130969900;
    /**
     * Values from here restart below those of the entries above; lookups go by name, so the order
     * of the fields has no effect.
     */
    public static int attr7f040004 = 2130968580;
    public static int attr7f040005 = 2130968581;
    public static int attr7f040007 = 2130968583;
    public static int attr7f04000b = 2130968587;
    public static int attr7f04000c = 2130968588;
    public static int attr7f04001a = 2130968602;
    public static int attr7f04001e = 2130968606;
    public static int attr7f040021 = 2130968609;
    public static int attr7f040022 = 2130968610;
    public static int attr7f04002a = 2130968618;
    public static int attr7f04002b = 2130968619;
    public static int attr7f04002c = 2130968620;
    public static int attr7f04003f = 2130968639;
    public static int attr7f04009b = 2130968731;
    public static int attr7f0400be = 2130968766;
    public static int attr7f0400c9 = 2130968777;
    public static int attr7f040103 = 2130968835;
    public static int attr7f040105 = 2130968837;
    public static int attr7f040109 = 2130968841;
    public static int attr7f04010a = 2130968842;
    public static int attr7f04010b = 2130968843;
    public static int attr7f04010c = 2130968844;
    public static int attr7f040126 = 2130968870;
    public static int attr7f04013f = 2130968895;
    public static int attr7f0401a2 = 2130968994;
    public static int attr7f0401ba = 2130969018;
}
