/*
 * Names the string resources the code passes to getString. ScheduleFragment2 adds anyLanguage and
 * noPreference as the first two language spinner entries, and TrackListAdapter shows
 * noActivityFound in a toast. Fields are read by name, so their order here carries no meaning, and
 * no two of them share a value, unlike the paired names in ViewIds and LayoutIds2. A value that
 * matches no resource surfaces only at run time, when getString throws
 * Resources.NotFoundException.
 */
package app.map;

/**
 * String resource ids, kept as non-final static ints like ViewIds and passed to getString.
 * Each value has to match the id the build gives the name. The comment is the decimal form, so
 * 0x7f120139 is 2131886393.
 */
public abstract class StringIds {

	public static int string7f12001b = 0x7f12001b; // 2131886107
	/**
	 * Shown when a schedule link is handled neither by openSearch nor by any activity for
	 * ACTION_VIEW.
	 */
	public static int noActivityFound = 0x7f120139; // 2131886393
	public static int string7f12001c = 0x7f12001c; // 2131886108
	public static int string7f12013a = 0x7f12013a; // 2131886394
	public static int string7f12001d = 0x7f12001d; // 2131886109
	public static int string7f12013b = 0x7f12013b; // 2131886395
	public static int string7f12001e = 0x7f12001e; // 2131886110
	public static int string7f12013c = 0x7f12013c; // 2131886396
	public static int string7f12001f = 0x7f12001f; // 2131886111
	public static int string7f12013d = 0x7f12013d; // 2131886397
	public static int string7f120020 = 0x7f120020; // 2131886112
	public static int string7f120142 = 0x7f120142; // 2131886402
	public static int string7f120021 = 0x7f120021; // 2131886113
	public static int string7f12014e = 0x7f12014e; // 2131886414
	public static int string7f120022 = 0x7f120022; // 2131886114
	public static int string7f120157 = 0x7f120157; // 2131886423
	public static int string7f120023 = 0x7f120023; // 2131886115
	public static int string7f120024 = 0x7f120024; // 2131886116
	public static int string7f120025 = 0x7f120025; // 2131886117
	public static int string7f120026 = 0x7f120026; // 2131886118
	public static int string7f120027 = 0x7f120027; // 2131886119
	public static int string7f120028 = 0x7f120028; // 2131886120
	public static int string7f120029 = 0x7f120029; // 2131886121
	public static int string7f12002a = 0x7f12002a; // 2131886122
	public static int string7f12002b = 0x7f12002b; // 2131886123
	public static int string7f12002c = 0x7f12002c; // 2131886124
	public static int string7f12002d = 0x7f12002d; // 2131886125
	public static int string7f12002e = 0x7f12002e; // 2131886126
	public static int string7f12002f = 0x7f12002f; // 2131886127
	public static int string7f120030 = 0x7f120030; // 2131886128
	public static int string7f120031 = 0x7f120031; // 2131886129
	public static int string7f120032 = 0x7f120032; // 2131886130
	public static int string7f120033 = 0x7f120033; // 2131886131
	public static int string7f120034 = 0x7f120034; // 2131886132
	/**
	 * 0x7f120000 is 0x7f12 × 65536 = 32530 × 65536 = 2131886080. Each other value adds its low hex
	 * digits, so 0x54 = 84 gives 2131886164 for anyLanguage.
	 */
	public static int string7f120000 = 0x7f120000; // 2131886080
	public static int string7f120035 = 0x7f120035; // 2131886133
	public static int string7f120001 = 0x7f120001; // 2131886081
	public static int string7f120052 = 0x7f120052; // 2131886162
	public static int string7f120002 = 0x7f120002; // 2131886082
	/**
	 * Language spinner entry 0. ScheduleFragment2 pairs it with code "999" at the same index of
	 * languageCodes, so picking it sends "999" as the language argument.
	 */
	public static int anyLanguage = 0x7f120054; // 2131886164
	public static int string7f120003 = 0x7f120003; // 2131886083
	public static int string7f120055 = 0x7f120055; // 2131886165
	public static int string7f120004 = 0x7f120004; // 2131886084
	public static int string7f12007b = 0x7f12007b; // 2131886203
	public static int string7f120005 = 0x7f120005; // 2131886085
	public static int string7f12007d = 0x7f12007d; // 2131886205
	public static int string7f120006 = 0x7f120006; // 2131886086
	public static int string7f120098 = 0x7f120098; // 2131886232
	public static int string7f120007 = 0x7f120007; // 2131886087
	public static int string7f12009f = 0x7f12009f; // 2131886239
	public static int string7f120008 = 0x7f120008; // 2131886088
	public static int string7f12010f = 0x7f12010f; // 2131886351
	public static int string7f120009 = 0x7f120009; // 2131886089
	public static int string7f120110 = 0x7f120110; // 2131886352
	public static int string7f12000a = 0x7f12000a; // 2131886090
	public static int string7f120112 = 0x7f120112; // 2131886354
	public static int string7f12000b = 0x7f12000b; // 2131886091
	/**
	 * Language spinner entry 1, paired with the empty code, so picking it sends "" as the language
	 * argument.
	 */
	public static int noPreference = 0x7f120113; // 2131886355
	public static int loadingMessage = 0x7f120d00; // 2131889408
	public static int loadingTitle = 0x7f120d01; // 2131889409
	public static int inLanguage = 0x7f120d02; // 2131889410
	public static int string7f12000c = 0x7f12000c; // 2131886092
	public static int string7f12011b = 0x7f12011b; // 2131886363
	public static int string7f12000d = 0x7f12000d; // 2131886093
	public static int string7f12011c = 0x7f12011c; // 2131886364
	public static int string7f12000e = 0x7f12000e; // 2131886094
	public static int string7f12011d = 0x7f12011d; // 2131886365
	public static int string7f12000f = 0x7f12000f; // 2131886095
	public static int string7f12011e = 0x7f12011e; // 2131886366
	public static int string7f120010 = 0x7f120010; // 2131886096
	public static int string7f12011f = 0x7f12011f; // 2131886367
	public static int string7f120011 = 0x7f120011; // 2131886097
	public static int string7f120120 = 0x7f120120; // 2131886368
	public static int string7f120012 = 0x7f120012; // 2131886098
	public static int string7f120125 = 0x7f120125; // 2131886373
	public static int string7f120013 = 0x7f120013; // 2131886099
	public static int string7f120128 = 0x7f120128; // 2131886376
	public static int string7f120014 = 0x7f120014; // 2131886100
	public static int string7f12012a = 0x7f12012a; // 2131886378
	public static int string7f120015 = 0x7f120015; // 2131886101
	public static int string7f12012b = 0x7f12012b; // 2131886379
	public static int string7f120016 = 0x7f120016; // 2131886102
	public static int string7f120130 = 0x7f120130; // 2131886384
	public static int string7f120017 = 0x7f120017; // 2131886103
	public static int string7f120135 = 0x7f120135; // 2131886389
	public static int string7f120018 = 0x7f120018; // 2131886104
	public static int string7f120136 = 0x7f120136; // 2131886390
	public static int string7f120019 = 0x7f120019; // 2131886105
	public static int string7f120137 = 0x7f120137; // 2131886391
	public static int lastUpdatePrefix = 0x7f120c00; // 2131889152
	public static int scheduleVersionUnknown = 0x7f120c01; // 2131889153
	public static int scheduleVersionFormat = 0x7f120c02; // 2131889154
	public static int updateMessage = 0x7f120c03; // 2131889155
	public static int updateTitle = 0x7f120c04; // 2131889156
	public static int updateFailed = 0x7f120c05; // 2131889157
	public static int progressPrefix = 0x7f120c06; // 2131889158
	public static int progressSuffix = 0x7f120c07; // 2131889159
	public static int premiumRequired = 0x7f121000; // 2131890176
	public static int alertRemoved = 0x7f121001; // 2131890177
	public static int noAudioApp = 0x7f121002; // 2131890178
	public static int noRecordingTitle = 0x7f121003; // 2131890179
	public static int unnamedStation = 0x7f121004; // 2131890180
	public static int subtitleFormat = 0x7f121005; // 2131890181
	public static int noStationTitle = 0x7f121006; // 2131890182
	public static int stationTitle = 0x7f121007; // 2131890183
	public static int alertMessage = 0x7f121008; // 2131890184
	public static int progressMessage = 0x7f121009; // 2131890185
	public static int progressTitle = 0x7f12100a; // 2131890186
	public static int unknownValue = 0x7f12100b; // 2131890187
	public static int defaultStationName = 0x7f12100c; // 2131890188
	public static int frequencyLabel = 0x7f12100d; // 2131890189

	public static int localLanguageLabel = 0x7f120e00; // 2131889664
	public static int lastUpdatedSuffixId = 0x7f120e01; // 2131889665
	public static int appName = 0x7f120b00; // 2131888896
	public static int drawerOpenStringId = 0x7f120b01; // 2131888897
	public static int drawerCloseStringId = 0x7f120b02; // 2131888898
	public static int noFrequencySelected = 0x7f120b03; // 2131888899
}
