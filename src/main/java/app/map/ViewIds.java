/*
 * Holds view ids as public static ints for findViewById and for fragment transaction containers.
 * ScheduleFragment2 uses the station, search, time, language and container ids, and
 * TrackListAdapter uses the row ids from titleViewId to favoriteId. The fields are not final, so
 * they are not compile-time constants: they cannot serve as switch case labels, and any code can
 * reassign them. Each value must match the id the build assigns that name, and a lookup with an id
 * the searched view tree lacks returns null. The trailing comment is the decimal form.
 */
package app.map;

public abstract class ViewIds {

	public static int id7f0900b3 = 0x7f0900b3; // 2131296435
	public static int id7f09021b = 0x7f09021b; // 2131296795
	public static int id7f0900c0 = 0x7f0900c0; // 2131296448
	public static int id7f09021c = 0x7f09021c; // 2131296796
	public static int id7f0900c1 = 0x7f0900c1; // 2131296449
	public static int id7f09021d = 0x7f09021d; // 2131296797
	public static int id7f0900e4 = 0x7f0900e4; // 2131296484
	public static int id7f09021e = 0x7f09021e; // 2131296798
	public static int id7f0900ef = 0x7f0900ef; // 2131296495
	public static int mapButton = 0x7f090f00; // 2131300096
	public static int map = 0x7f090f01; // 2131300097
	public static int map_view = 0x7f090f02; // 2131300098
	public static int close_button = 0x7f090f03; // 2131300099
	/**
	 * A search box that shares the station spinner's adapter. Picking a suggestion selects that
	 * name in the spinner, and onResume empties its text.
	 */
	public static int stationSearchId = 0x7f090241; // 2131296833
	/**
	 * The LogFragment goes here only when the activity has no view with containerId.
	 */
	public static int fallbackContainerId = 0x7f090109; // 2131296521
	/**
	 * When ticked, Set reads the time from the picker. When unticked, Set sends an empty time and
	 * onResume resets the picker to the current UTC time.
	 */
	public static int timeCheckBoxId = 0x7f090242; // 2131296834
	/**
	 * ScheduleFragment2 checks for this view in the activity first and replaces its content with
	 * the LogFragment.
	 */
	public static int containerId = 0x7f09010a; // 2131296522
	/**
	 * Lists station names in name order, and a count of zero makes Set stop with a toast. In
	 * decimal, 0x7f090000 is 2131296256, and adding 0x244 (580) gives 2131296836.
	 */
	public static int stationSpinnerId = 0x7f090244; // 2131296836
	public static int id7f09010c = 0x7f09010c; // 2131296524
	public static int id7f09025e = 0x7f09025e; // 2131296862
	public static int id7f09010d = 0x7f09010d; // 2131296525
	/**
	 * The time picker, timeCheckBoxId and setTimeButtonId are looked up through the inflated view
	 * and again through getActivity() at click time, so both paths must find the same ids.
	 */
	public static int timePickerId = 0x7f090271; // 2131296881
	public static int submitButtonId = 0x7f090d00; // 2131299584
	public static int frequencyEditId = 0x7f090d01; // 2131299585
	public static int commentsText = 0x7f090d02; // 2131299586
	public static int locationNameText = 0x7f090d03; // 2131299587
	public static int frequencySpinner = 0x7f090d04; // 2131299588
	public static int doneButton = 0x7f090d05; // 2131299589
	/**
	 * shareButton, cancelButton and locationButton are different ids from shareButtonId,
	 * cancelButtonId and locationButtonId, so a lookup with the wrong one of a pair finds nothing
	 * or a different view.
	 */
	public static int shareButton = 0x7f090d06; // 2131299590
	public static int cancelButton = 0x7f090d07; // 2131299591
	public static int locationButton = 0x7f090d08; // 2131299592
	public static int recordingLabel = 0x7f090d09; // 2131299593
	public static int recordImage = 0x7f090d0a; // 2131299594
	public static int stopRecordImage = 0x7f090d0b; // 2131299595
	public static int playImage = 0x7f090d0c; // 2131299596
	public static int sinpoSignal = 0x7f090d0d; // 2131299597
	public static int sinpoInterference = 0x7f090d0e; // 2131299598
	public static int sinpoNoise = 0x7f090d0f; // 2131299599
	public static int sinpoPropagation = 0x7f090d10; // 2131299600
	public static int sinpoOverall = 0x7f090d11; // 2131299601
	public static int showAllButtonId = 0x7f090d12; // 2131299602
	public static int rowStationText = 0x7f090d13; // 2131299603
	public static int rowFrequencySpinner = 0x7f090d14; // 2131299604
	public static int rowLogButton = 0x7f090d15; // 2131299605
	public static int rowMapButton = 0x7f090d16; // 2131299606
	public static int rowFavouriteButton = 0x7f090d17; // 2131299607
	public static int rowTuneButton = 0x7f090d18; // 2131299608
	public static int id7f09010f = 0x7f09010f; // 2131296527
	public static int id7f090272 = 0x7f090272; // 2131296882
	public static int id7f090137 = 0x7f090137; // 2131296567
	public static int id7f090273 = 0x7f090273; // 2131296883
	public static int id7f090138 = 0x7f090138; // 2131296568
	public static int id7f09027a = 0x7f09027a; // 2131296890
	/**
	 * Its position indexes ScheduleFragment2's languageCodes: 0 is any language ("999"), 1 is no
	 * preference (""), then the database rows follow.
	 */
	public static int languageSpinnerId = 0x7f090139; // 2131296569
	/**
	 * TrackListAdapter shows the station's language in this view.
	 */
	public static int albumViewId = 0x7f09028a; // 2131296906
	public static int id7f09013a = 0x7f09013a; // 2131296570
	public static int id7f09028c = 0x7f09028c; // 2131296908
	public static int id7f09013b = 0x7f09013b; // 2131296571
	/**
	 * Shows the schedule text. For a playing station with a non-empty status, the text is
	 * underlined and opens that status as a link.
	 */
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
	/**
	 * TrackListAdapter shows the station's country here.
	 */
	public static int subtitleViewId = 0x7f090293; // 2131296915
	public static int id7f09016c = 0x7f09016c; // 2131296620
	/**
	 * TrackListAdapter shows the station's title here.
	 */
	public static int titleViewId = 0x7f090295; // 2131296917
	public static int id7f090171 = 0x7f090171; // 2131296625
	/**
	 * Shows the station's mode, which also decides whether the play button appears.
	 */
	public static int labelViewId = 0x7f090297; // 2131296919
	public static int id7f090190 = 0x7f090190; // 2131296656
	public static int id7f09029e = 0x7f09029e; // 2131296926
	public static int id7f090191 = 0x7f090191; // 2131296657
	public static int id7f0902aa = 0x7f0902aa; // 2131296938
	public static int id7f090192 = 0x7f090192; // 2131296658
	public static int id7f0902b5 = 0x7f0902b5; // 2131296949
	public static int id7f090193 = 0x7f090193; // 2131296659
	/**
	 * TrackListAdapter hides this view and removes its listener on every bind; it is null-checked,
	 * so the row layout may omit it.
	 */
	public static int playIconId = 0x7f090005; // 2131296261
	public static int id7f090194 = 0x7f090194; // 2131296660
	/**
	 * Visible only for stations that are not playing; a tap calls showLogDialog with the row
	 * position.
	 */
	public static int stopButtonId = 0x7f090008; // 2131296264
	public static int id7f090195 = 0x7f090195; // 2131296661
	public static int id7f09000a = 0x7f09000a; // 2131296266
	public static int id7f090196 = 0x7f090196; // 2131296662
	public static int id7f09000b = 0x7f09000b; // 2131296267
	public static int id7f090197 = 0x7f090197; // 2131296663
	/**
	 * A tap calls openMarkers with the row position. The button is shown only for stations that
	 * are not playing, whose mode is set and whose schedule has non-empty parentheses.
	 */
	public static int playButtonId = 0x7f09000c; // 2131296268
	public static int id7f090198 = 0x7f090198; // 2131296664
	public static int id7f09000e = 0x7f09000e; // 2131296270
	public static int id7f090199 = 0x7f090199; // 2131296665
	public static int id7f090019 = 0x7f090019; // 2131296281
	public static int id7f09019a = 0x7f09019a; // 2131296666
	public static int id7f09001a = 0x7f09001a; // 2131296282
	public static int id7f0901c5 = 0x7f0901c5; // 2131296709
	/**
	 * Optional. It is shown along with the stop button for stations that are not playing, and
	 * hidden with no listener for playing ones.
	 */
	public static int stopIconId = 0x7f09001e; // 2131296286
	public static int id7f0901d4 = 0x7f0901d4; // 2131296724
	public static int id7f090071 = 0x7f090071; // 2131296369
	public static int id7f0901d8 = 0x7f0901d8; // 2131296728
	public static int id7f090088 = 0x7f090088; // 2131296392
	public static int id7f0901da = 0x7f0901da; // 2131296730
	public static int id7f090089 = 0x7f090089; // 2131296393
	public static int id7f0901dd = 0x7f0901dd; // 2131296733
	/**
	 * Builds the LogFragment arguments from the spinners, the time box and the picker, then swaps
	 * that fragment in.
	 */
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
	 * An optional checkbox, bound only for playing stations with a status: it is set from
	 * isStationEnabled and its changes go to setStationEnabled.
	 */
	public static int favoriteId = 0x7f090203; // 2131296771
	public static int id7f09009a = 0x7f09009a; // 2131296410
	/**
	 * An optional view, made visible only for playing stations with a non-empty status and hidden
	 * otherwise.
	 */
	public static int rowId = 0x7f090204; // 2131296772
	public static int id7f09009b = 0x7f09009b; // 2131296411
	public static int id7f09020f = 0x7f09020f; // 2131296783
	public static int id7f0900ac = 0x7f0900ac; // 2131296428
	public static int bannerText = 0x7f090c00; // 2131299328
	public static int updateButton = 0x7f090c01; // 2131299329
	public static int lastUpdateText = 0x7f090c02; // 2131299330
	public static int scheduleVersionText = 0x7f090c03; // 2131299331
	public static int id7f09021a = 0x7f09021a; // 2131296794
	public static int alertSwitchId = 0x7f091000; // 2131300352
	public static int leadTimeSpinnerId = 0x7f091001; // 2131300353
	public static int recordingsListId = 0x7f091002; // 2131300354
	public static int emptyViewId = 0x7f091003; // 2131300355
	public static int titleId = 0x7f091004; // 2131300356
	public static int subtitleId = 0x7f091005; // 2131300357
	public static int playRecordingButtonId = 0x7f091006; // 2131300358
	public static int deleteRecordingButtonId = 0x7f091007; // 2131300359
	public static int menuAFirstButtonId = 0x7f091008; // 2131300360
	public static int menuASecondButtonId = 0x7f091009; // 2131300361
	public static int menuBFirstButtonId = 0x7f09100a; // 2131300362
	public static int menuBSecondButtonId = 0x7f09100b; // 2131300363
	public static int openLogButtonId = 0x7f09100c; // 2131300364
	public static int noteFieldId = 0x7f09100d; // 2131300365
	public static int locationFieldId = 0x7f09100e; // 2131300366
	public static int iconFirstId = 0x7f09100f; // 2131300367
	public static int iconSecondId = 0x7f091010; // 2131300368
	public static int iconThirdId = 0x7f091011; // 2131300369
	public static int ratingSignalId = 0x7f091012; // 2131300370
	public static int ratingReadabilityId = 0x7f091013; // 2131300371
	public static int logStationSpinnerId = 0x7f091014; // 2131300372
	public static int saveButtonId = 0x7f091015; // 2131300373
	public static int shareButtonId = 0x7f091016; // 2131300374
	public static int infoTextId = 0x7f091017; // 2131300375
	public static int cancelButtonId = 0x7f091018; // 2131300376
	public static int locationButtonId = 0x7f091019; // 2131300377
	public static int ratingStrengthId = 0x7f09101a; // 2131300378
	public static int ratingInterferenceId = 0x7f09101b; // 2131300379
	public static int ratingNoiseId = 0x7f09101c; // 2131300380
	public static int toolbarId = 0x7f09101d; // 2131300381

	public static int bandWheelId = 0x7f090e00; // 2131299840
	public static int frequencyWheelId = 0x7f090e01; // 2131299841
	public static int applyButtonId = 0x7f090e02; // 2131299842
	public static int lastUpdatedId = 0x7f090e03; // 2131299843
	public static int wheelTextId = 0x7f090e04; // 2131299844
	public static int logButtonId = 0x7f090e05; // 2131299845
	public static int rangeSpinner = 0x7f090e06; // 2131299846
	/**
	 * A different id from emptyViewId, so the two names cannot stand in for each other.
	 */
	public static int emptyView = 0x7f090e07; // 2131299847
	public static int searchButton = 0x7f090e08; // 2131299848
	public static int stationTitleId = 0x7f090e0b; // 2131299851
	public static int stationDetailId = 0x7f090e0c; // 2131299852
	public static int addLogButtonId = 0x7f090e0d; // 2131299853
	public static int showMapButtonId = 0x7f090e0e; // 2131299854
	public static int removeFavouriteButtonId = 0x7f090e0f; // 2131299855
	public static int logTitleId = 0x7f090e10; // 2131299856
	public static int logDetailId = 0x7f090e11; // 2131299857
	public static int logPlayButtonId = 0x7f090e12; // 2131299858
	public static int logShareButtonId = 0x7f090e13; // 2131299859
	// statusTextId is the now-playing text; premiumItemId/premiumItem2Id are navItem7Id/navItem8Id.
	public static int mainContentId = 0x7f090b00; // 2131299072
	public static int contentId = 0x7f090b01; // 2131299073
	public static int bottomNavId = 0x7f090b02; // 2131299074
	public static int drawerLayoutId = 0x7f090b03; // 2131299075
	public static int navigationViewId = 0x7f090b04; // 2131299076
	public static int navigationRailId = 0x7f090b05; // 2131299077
	public static int bandSpinnerId = 0x7f090b06; // 2131299078
	public static int modeSpinnerId = 0x7f090b07; // 2131299079
	public static int playerPanelId = 0x7f090b08; // 2131299080
	public static int playPauseButtonId = 0x7f090b09; // 2131299081
	public static int stopPlaybackButtonId = 0x7f090b0a; // 2131299082
	public static int nowPlayingTextId = 0x7f090b0b; // 2131299083
	public static int statusTextId = 0x7f090b0b; // 2131299083
	public static int stopContainerId = 0x7f090b0c; // 2131299084
	public static int webViewId = 0x7f090b0d; // 2131299085
	public static int navItem0Id = 0x7f090b10; // 2131299088
	public static int navItem1Id = 0x7f090b11; // 2131299089
	public static int navItem2Id = 0x7f090b12; // 2131299090
	public static int navItem3Id = 0x7f090b13; // 2131299091
	public static int navItem4Id = 0x7f090b14; // 2131299092
	public static int navItem5Id = 0x7f090b15; // 2131299093
	public static int navItem6Id = 0x7f090b16; // 2131299094
	public static int navItem7Id = 0x7f090b17; // 2131299095
	public static int navItem8Id = 0x7f090b18; // 2131299096
	public static int premiumItemId = 0x7f090b17; // 2131299095
	public static int premiumItem2Id = 0x7f090b18; // 2131299096
}
