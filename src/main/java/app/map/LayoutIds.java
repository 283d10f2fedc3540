package app.map;

/**
 * Raw layout identifiers held as plain, non-final ints, so any code may reassign them.
 */
public abstract class LayoutIds {

    public static int layoutFirst =  2130903040;

    public static int layoutSecond = 2130903041;

    public static int layoutThird = 2130903043;

    public static int layoutFourth = 2130903044;

    public static int layoutFifth = 2130903045;

    public static int layoutSixth = 2130903046;
    public static int fragment_map = 2131496704;
    public static int logRanges = 2130906624;
}
