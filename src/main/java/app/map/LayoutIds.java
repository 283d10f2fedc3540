package app.map;

/**
 * Resource identifiers held as plain, non-final ints, so any code may reassign them. Apart from
 * fragment_map they name string arrays: layoutFirst and layoutSecond the SDR labels and URLs,
 * layoutThird the mode values, layoutFifth and layoutSixth the alert lead-time labels and minutes.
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
