/*
 * Names the layout resources the code inflates. ScheduleFragment2 inflates scheduleFragment as its
 * whole view, and TrackListAdapter inflates trackRow for each row it has to create. The fields are
 * non-final public static ints, so they are not compile-time constants. Each value must match the
 * id the build assigns that layout, and the trailing comment gives the same value in decimal.
 */
package app.map;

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
	/**
	 * Holds the same value as stationRowLayout, so either name inflates the one row. That row must
	 * contain the TrackListAdapter view ids, such as titleViewId and urlViewId. In decimal,
	 * 0x7f0c0000 is 2131492864, and adding 0x7d (125) gives 2131492989.
	 */
	public static int trackRow = 0x7f0c007d; // 2131492989
	public static int layout7f0c007f = 0x7f0c007f; // 2131492991
	/**
	 * Must contain the station and language spinners, search box, time picker, time box and Set
	 * button, because ScheduleFragment2 looks each one up in the inflated view and uses it without
	 * a null check.
	 */
	public static int scheduleFragment = 0x7f0c0083; // 2131492995
	public static int timePickerLayout = 0x7f0c0d00; // 2131496192
	public static int logDialog = 0x7f0c0d01; // 2131496193
	public static int logListRow = 0x7f0c0d02; // 2131496194
	public static int layout7f0c0085 = 0x7f0c0085; // 2131492997
	public static int fragmentMap = 0x7f0c0f01; // 2131496705
	public static int fragmentUpdate = 0x7f0c0c00; // 2131495936
	// stationRowLayout is the trackRow row under the name LogFragment2 gives it.
	public static int dashboardLayout = 0x7f0c1000; // 2131496960
	public static int recordingItemLayout = 0x7f0c1001; // 2131496961
	public static int menuALayoutId = 0x7f0c1002; // 2131496962
	public static int menuBLayoutId = 0x7f0c1003; // 2131496963
	public static int logFragmentLayout = 0x7f0c1004; // 2131496964
	public static int addToLogDialogLayout = 0x7f0c1005; // 2131496965
	public static int stationRowLayout = 0x7f0c007d; // 2131492989

	// logList is also the listing layout of com.telvevel.shortwave.LogFragment.
	public static int scheduleLayoutId = 0x7f0c0e00; // 2131496448
	public static int wheelItemLayoutId = 0x7f0c0e01; // 2131496449
	public static int fragmentLayout = 0x7f0c0e02; // 2131496450
	public static int stationItemLayout = 0x7f0c0e03; // 2131496451
	public static int logList = 0x7f0c0e04; // 2131496452
	public static int logListItem = 0x7f0c0e05; // 2131496453
	public static int mainLayoutId = 0x7f0c0b00; // 2131495680
	public static int dropdownItemLayoutId = 0x7f0c0b01; // 2131495681
}
