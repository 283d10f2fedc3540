package app.map;

/**
 * Layout resource ids, kept like ViewIds as non-final static ints that must match the build's ids.
 * trackRow is the row inflated by TrackListAdapter, and scheduleFragment is the screen of
 * ScheduleFragment2.
 */
public abstract class LayoutIds2 {

	public static int layout7f0c001c = 0x7f0c001c; // 2131492892
	public static int layout7f0c001f = 0x7f0c001f; // 2131492895
	public static int layout7f0c0030 = 0x7f0c0030; // 2131492912
	public static int layout7f0c0032 = 0x7f0c0032; // 2131492914
	public static int layout7f0c0034 = 0x7f0c0034; // 2131492916
	public static int layout7f0c0037 = 0x7f0c0037; // 2131492919
	public static int layout7f0c0038 = 0x7f0c0038; // 2131492920
	public static int layout7f0c0039 = 0x7f0c0039; // 2131492921
	public static int layout7f0c0041 = 0x7f0c0041; // 2131492929
	public static int layout7f0c0042 = 0x7f0c0042; // 2131492930
	public static int layout7f0c0043 = 0x7f0c0043; // 2131492931
	public static int layout7f0c0079 = 0x7f0c0079; // 2131492985
	public static int layout7f0c007a = 0x7f0c007a; // 2131492986
	public static int layout7f0c007b = 0x7f0c007b; // 2131492987
	public static int layout7f0c007c = 0x7f0c007c; // 2131492988
	public static int trackRow = 0x7f0c007d; // 2131492989
	public static int layout7f0c007f = 0x7f0c007f; // 2131492991
	public static int scheduleFragment = 0x7f0c0083; // 2131492995
	public static int layout7f0c0085 = 0x7f0c0085; // 2131492997

}
