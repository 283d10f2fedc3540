package app.map;

/**
 * Android view id values kept as plain ints so adapters and fragments can pass them to
 * findViewById. Each value has to equal the id the resource build gives the view of the same name,
 * or the lookup returns null.
 */
public abstract class ViewIds {

	/**
	 * The trailing number is the same value in decimal, for example 0x7f0900b3 is 2131296435.
	 * Names of the form id7f… carry only their value.
	 */
	public static int id7f0900b3 = 0x7f0900b3; // 2131296435
	public static int id7f09021b = 0x7f09021b; // 2131296795
	public static int id7f0900c0 = 0x7f0900c0; // 2131296448
	public static int id7f09021c = 0x7f09021c; // 2131296796
	public static int id7f0900c1 = 0x7f0900c1; // 2131296449
	public static int id7f09021d = 0x7f09021d; // 2131296797
	public static int id7f0900e4 = 0x7f0900e4; // 2131296484
	public static int id7f09021e = 0x7f09021e; // 2131296798
	public static int id7f0900ef = 0x7f0900ef; // 2131296495
	/**
	 * These fields are static but not final, so they are not compile-time constants. They cannot
	 * label a switch case, and assigning one changes every lookup that reads it.
	 */
	public static int stationSearchId = 0x7f090241; // 2131296833
	/**
	 * ScheduleFragment2 uses this id only when containerId is absent from the current layout.
	 */
	public static int fallbackContainerId = 0x7f090109; // 2131296521
	public static int timeCheckBoxId = 0x7f090242; // 2131296834
	public static int containerId = 0x7f09010a; // 2131296522
	public static int stationSpinnerId = 0x7f090244; // 2131296836
	public static int id7f09010c = 0x7f09010c; // 2131296524
	public static int id7f09025e = 0x7f09025e; // 2131296862
	public static int id7f09010d = 0x7f09010d; // 2131296525
	/**
	 * The time picker, timeCheckBoxId and setTimeButtonId are looked up through the inflated view
	 * and again through r() at click time, so both paths must find the same ids.
	 */
	public static int timePickerId = 0x7f090271; // 2131296881
	public static int id7f09010f = 0x7f09010f; // 2131296527
	public static int id7f090272 = 0x7f090272; // 2131296882
	public static int id7f090137 = 0x7f090137; // 2131296567
	public static int id7f090273 = 0x7f090273; // 2131296883
	public static int id7f090138 = 0x7f090138; // 2131296568
	public static int id7f09027a = 0x7f09027a; // 2131296890
	public static int languageSpinnerId = 0x7f090139; // 2131296569
	/**
	 * titleViewId through urlViewId are the five text fields of a track row in TrackListAdapter.
	 * playIconId and stopIconId may be absent from that layout, because the adapter checks them
	 * for null.
	 */
	public static int albumViewId = 0x7f09028a; // 2131296906
	public static int id7f09013a = 0x7f09013a; // 2131296570
	public static int id7f09028c = 0x7f09028c; // 2131296908
	public static int id7f09013b = 0x7f09013b; // 2131296571
	public static int urlViewId = 0x7f09028d; // 2131296909
	public static int id7f090143 = 0x7f090143; // 2131296579
	public static int id7f09028f = 0x7f09028f; // 2131296911
	public static int id7f09014e = 0x7f09014e; // 2131296590
	public static int id7f090290 = 0x7f090290; // 2131296912
	public static int id7f090168 = 0x7f090168; // 2131296616
	public static int id7f090291 = 0x7f090291; // 2131296913
	public static int id7f090169 = 0x7f090169; // 2131296617
	public static int id7f090292 = 0x7f090292; // 2131296914
	public static int id7f09016b = 0x7f09016b; // 2131296619
	public static int subtitleViewId = 0x7f090293; // 2131296915
	public static int id7f09016c = 0x7f09016c; // 2131296620
	public static int titleViewId = 0x7f090295; // 2131296917
	public static int id7f090171 = 0x7f090171; // 2131296625
	public static int labelViewId = 0x7f090297; // 2131296919
	public static int id7f090190 = 0x7f090190; // 2131296656
	public static int id7f09029e = 0x7f09029e; // 2131296926
	public static int id7f090191 = 0x7f090191; // 2131296657
	public static int id7f0902aa = 0x7f0902aa; // 2131296938
	public static int id7f090192 = 0x7f090192; // 2131296658
	public static int id7f0902b5 = 0x7f0902b5; // 2131296949
	public static int id7f090193 = 0x7f090193; // 2131296659
	public static int playIconId = 0x7f090005; // 2131296261
	public static int id7f090194 = 0x7f090194; // 2131296660
	public static int stopButtonId = 0x7f090008; // 2131296264
	public static int id7f090195 = 0x7f090195; // 2131296661
	public static int id7f09000a = 0x7f09000a; // 2131296266
	public static int id7f090196 = 0x7f090196; // 2131296662
	public static int id7f09000b = 0x7f09000b; // 2131296267
	public static int id7f090197 = 0x7f090197; // 2131296663
	public static int playButtonId = 0x7f09000c; // 2131296268
	public static int id7f090198 = 0x7f090198; // 2131296664
	public static int id7f09000e = 0x7f09000e; // 2131296270
	public static int id7f090199 = 0x7f090199; // 2131296665
	public static int id7f090019 = 0x7f090019; // 2131296281
	public static int id7f09019a = 0x7f09019a; // 2131296666
	public static int id7f09001a = 0x7f09001a; // 2131296282
	public static int id7f0901c5 = 0x7f0901c5; // 2131296709
	public static int stopIconId = 0x7f09001e; // 2131296286
	public static int id7f0901d4 = 0x7f0901d4; // 2131296724
	public static int id7f090071 = 0x7f090071; // 2131296369
	public static int id7f0901d8 = 0x7f0901d8; // 2131296728
	public static int id7f090088 = 0x7f090088; // 2131296392
	public static int id7f0901da = 0x7f0901da; // 2131296730
	public static int id7f090089 = 0x7f090089; // 2131296393
	public static int id7f0901dd = 0x7f0901dd; // 2131296733
	public static int setTimeButtonId = 0x7f09008a; // 2131296394
	public static int id7f0901de = 0x7f0901de; // 2131296734
	public static int id7f09008b = 0x7f09008b; // 2131296395
	public static int id7f0901df = 0x7f0901df; // 2131296735
	public static int id7f09008c = 0x7f09008c; // 2131296396
	public static int id7f0901e0 = 0x7f0901e0; // 2131296736
	public static int id7f09008d = 0x7f09008d; // 2131296397
	public static int id7f0901e1 = 0x7f0901e1; // 2131296737
	public static int id7f09008e = 0x7f09008e; // 2131296398
	public static int id7f0901e3 = 0x7f0901e3; // 2131296739
	public static int id7f090094 = 0x7f090094; // 2131296404
	public static int id7f0901e4 = 0x7f0901e4; // 2131296740
	public static int id7f090095 = 0x7f090095; // 2131296405
	public static int id7f0901e6 = 0x7f0901e6; // 2131296742
	public static int id7f090096 = 0x7f090096; // 2131296406
	public static int id7f0901f3 = 0x7f0901f3; // 2131296755
	public static int id7f090097 = 0x7f090097; // 2131296407
	public static int id7f0901fb = 0x7f0901fb; // 2131296763
	public static int id7f090098 = 0x7f090098; // 2131296408
	public static int id7f090202 = 0x7f090202; // 2131296770
	public static int id7f090099 = 0x7f090099; // 2131296409
	/**
	 * favoriteId and rowId are also optional in the row layout; the adapter null-checks both
	 * before use.
	 */
	public static int favoriteId = 0x7f090203; // 2131296771
	public static int id7f09009a = 0x7f09009a; // 2131296410
	public static int rowId = 0x7f090204; // 2131296772
	public static int id7f09009b = 0x7f09009b; // 2131296411
	public static int id7f09020f = 0x7f09020f; // 2131296783
	public static int id7f0900ac = 0x7f0900ac; // 2131296428
	public static int id7f09021a = 0x7f09021a; // 2131296794

}
