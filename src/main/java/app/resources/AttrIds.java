/*
 * Holds 71 public static int arrays, attrs01 through attrs71, each a group of integer ids, and
 * public static int fields that each record one position in one of those arrays. The link is by
 * name: a field named attrsNNIndexK holds K, so attrs04[attrs04Index10] reads position 10 of
 * attrs04, which is 2130968668. The class declares no methods and is abstract, so it is only used
 * through its static members and is never instantiated. Every value comes from a field or array
 * initializer, and no initializer reads another member, so the interleaved declaration order has
 * no effect on any value.
 */
package app.resources;

/**
 * Attribute id sets, and for each set the position of an attribute within it.
 */
public abstract class AttrIds {
    /**
     * The index fields are declared interleaved across many arrays rather than grouped by array.
     * The number after Index always equals the stored value, and the number after attrs names the
     * array the value is a position in. Only an index and its own array go together:
     * attrs04Index10 and attrs10Index10 (declared further down) both hold 10, but attrs04[10] is
     * 2130968668 while attrs10[10] is 2130968775.
     */
    public static int attrs04Index10 = 10;
    public static int attrs10Index4 = 4;
    public static int attrs19Index1 = 1;
    public static int attrs39Index2 = 2;
    public static int attrs49Index2 = 2;
    public static int attrs51Index13 = 13;
    /**
     * attrs69 has 75 entries, so its valid positions run from 0 to 74, and this field reads
     * attrs69[32], which is 2130969041.
     */
    public static int attrs69Index32 = 32;
    public static int attrs04Index11 = 11;
    public static int attrs10Index5 = 5;
    /**
     * Like every Index0 field here, this one has no initializer, so Java gives it the default int
     * value 0, which is the first position of attrs33.
     */
    public static int attrs33Index0;
    public static int attrs39Index3 = 3;
    public static int attrs49Index3 = 3;
    public static int attrs51Index14 = 14;
    public static int attrs63Index0;
    public static int attrs69Index33 = 33;
    public static int attrs04Index12 = 12;
    public static int attrs10Index6 = 6;
    /**
     * attrs33 has eight entries, but only positions 0, 2, 4 and 7 have a field here. For example,
     * attrs33[2] is 2130968767 and attrs33[4] is 2130969628. Reading positions 1, 3, 5 or 6 needs
     * a literal index.
     */
    public static int attrs33Index2 = 2;
    public static int attrs49Index4 = 4;
    public static int attrs51Index15 = 15;
    public static int attrs63Index1 = 1;
    public static int attrs69Index34 = 34;
    public static int attrs04Index13 = 13;
    public static int attrs10Index7 = 7;
    /**
     * attrs21 holds a single entry, 2130968681, which is also attrs19[0]. Both attrs19Index0 and
     * attrs21Index0 are 0 but remain separate fields, one for each array.
     */
    public static int attrs21Index0;
    public static int attrs33Index4 = 4;
    public static int attrs40Index0;
    public static int attrs49Index5 = 5;
    public static int attrs51Index16 = 16;
    public static int attrs63Index2 = 2;
    public static int attrs69Index35 = 35;
    public static int attrs04Index14 = 14;
    public static int attrs10Index8 = 8;
    public static int attrs33Index7 = 7;
    public static int attrs40Index1 = 1;
    public static int attrs49Index6 = 6;
    public static int attrs51Index17 = 17;
    public static int attrs63Index3 = 3;
    public static int attrs69Index36 = 36;
    public static int attrs04Index15 = 15;
    public static int attrs10Index9 = 9;
    public static int attrs49Index7 = 7;
    public static int attrs51Index18 = 18;
    public static int attrs63Index4 = 4;
    public static int attrs69Index37 = 37;
    public static int attrs04Index16 = 16;
    /**
     * This holds the same number as attrs04Index10 but points into attrs10, where position 10 is
     * 2130968775, not the 2130968668 found at attrs04[10].
     */
    public static int attrs10Index10 = 10;
    public static int attrs34Index1 = 1;
    public static int attrs41Index0;
    public static int attrs49Index8 = 8;
    public static int attrs51Index19 = 19;
    public static int attrs63Index5 = 5;
    public static int attrs69Index38 = 38;
    public static int attrs04Index17 = 17;
    public static int attrs10Index11 = 11;
    public static int attrs24Index0;
    public static int attrs34Index2 = 2;
    public static int attrs41Index1 = 1;
    public static int attrs49Index9 = 9;
    public static int attrs51Index20 = 20;
    public static int attrs63Index6 = 6;
    public static int attrs69Index39 = 39;
    public static int attrs04Index18 = 18;
    public static int attrs10Index12 = 12;
    public static int attrs24Index1 = 1;
    public static int attrs34Index3 = 3;
    public static int attrs49Index10 = 10;
    public static int attrs51Index21 = 21;
    public static int attrs63Index7 = 7;
    public static int attrs69Index40 = 40;
    public static int attrs04Index19 = 19;
    public static int attrs10Index13 = 13;
    public static int attrs24Index2 = 2;
    public static int attrs34Index4 = 4;
    public static int attrs42Index0;
    public static int attrs49Index11 = 11;
    public static int attrs51Index22 = 22;
    public static int attrs63Index8 = 8;
    public static int attrs69Index41 = 41;
    public static int attrs04Index20 = 20;
    public static int attrs10Index14 = 14;
    public static int attrs34Index5 = 5;
    public static int attrs42Index1 = 1;
    public static int attrs49Index12 = 12;
    public static int attrs51Index23 = 23;
    /**
     * attrs63 has ten entries, and fields exist for every position 0 through 9, so this is its
     * last valid index. attrs63[9] is 2130969642.
     */
    public static int attrs63Index9 = 9;
    public static int attrs69Index42 = 42;
    public static int attrs04Index21 = 21;
    public static int attrs10Index15 = 15;
    public static int attrs34Index7 = 7;
    public static int attrs49Index13 = 13;
    public static int attrs51Index24 = 24;
    public static int attrs69Index43 = 43;
    public static int attrs04Index22 = 22;
    public static int attrs10Index16 = 16;
    public static int attrs34Index8 = 8;
    public static int attrs43Index0;
    public static int attrs49Index14 = 14;
    public static int attrs51Index25 = 25;
    public static int attrs64Index0;
    public static int attrs69Index44 = 44;
    public static int attrs04Index23 = 23;
    public static int attrs10Index17 = 17;
    public static int attrs34Index9 = 9;
    public static int attrs43Index1 = 1;
    public static int attrs49Index15 = 15;
    public static int attrs51Index26 = 26;
    public static int attrs69Index45 = 45;
    public static int attrs04Index24 = 24;
    public static int attrs10Index18 = 18;
    public static int attrs34Index10 = 10;
    public static int attrs43Index2 = 2;
    public static int attrs49Index16 = 16;
    public static int attrs51Index27 = 27;
    public static int attrs65Index0;
    public static int attrs69Index46 = 46;
    public static int attrs04Index25 = 25;
    public static int attrs10Index19 = 19;
    public static int attrs43Index3 = 3;
    public static int attrs49Index17 = 17;
    public static int attrs51Index28 = 28;
    public static int attrs69Index47 = 47;
    public static int attrs04Index26 = 26;
    public static int attrs10Index20 = 20;
    public static int attrs30Index0;
    public static int attrs35Index0;
    public static int attrs43Index4 = 4;
    public static int attrs49Index18 = 18;
    public static int attrs51Index29 = 29;
    public static int attrs69Index48 = 48;
    public static int attrs04Index27 = 27;
    public static int attrs10Index21 = 21;
    public static int attrs30Index1 = 1;
    public static int attrs35Index1 = 1;
    public static int attrs43Index5 = 5;
    public static int attrs49Index19 = 19;
    /**
     * attrs51 has no Index30 or Index31 field. Those positions hold 2130969631 and 2130969642, and
     * the fields resume at 32, which reads 2130969699.
     */
    public static int attrs51Index32 = 32;
    public static int attrs69Index49 = 49;
    public static int attrs10Index22 = 22;
    public static int attrs30Index2 = 2;
    public static int attrs35Index2 = 2;
    public static int attrs43Index6 = 6;
    public static int attrs49Index20 = 20;
    public static int attrs51Index33 = 33;
    public static int attrs68Index0;
    public static int attrs69Index50 = 50;
    public static int attrs10Index23 = 23;
    public static int attrs30Index3 = 3;
    public static int attrs35Index3 = 3;
    public static int attrs49Index21 = 21;
    public static int attrs51Index34 = 34;
    public static int attrs69Index51 = 51;
    public static int attrs10Index24 = 24;
    public static int attrs30Index4 = 4;
    public static int attrs35Index4 = 4;
    public static int attrs44Index0;
    public static int attrs49Index22 = 22;
    public static int attrs51Index35 = 35;
    /**
     * This is declared between attrs69Index51 and attrs69Index52, out of numeric order. That
     * placement does not matter, because it takes the default 0 and depends on nothing declared
     * before it.
     */
    public static int attrs69Index0;
    public static int attrs69Index52 = 52;
    public static int attrs10Index25 = 25;
    public static int attrs30Index5 = 5;
    public static int attrs35Index5 = 5;
    public static int attrs44Index1 = 1;
    public static int attrs49Index23 = 23;
    public static int attrs51Index36 = 36;
    public static int attrs69Index1 = 1;
    public static int attrs69Index53 = 53;
    /**
     * attrs08 has 25 entries. Fields cover positions 0 through 22 and 24, and attrs08Index24 reads
     * the last entry, 2130969654.
     */
    public static int attrs08Index0;
    public static int attrs10Index26 = 26;
    public static int attrs30Index6 = 6;
    public static int attrs35Index6 = 6;
    public static int attrs44Index2 = 2;
    public static int attrs51Index37 = 37;
    public static int attrs69Index2 = 2;
    public static int attrs69Index54 = 54;
    public static int attrs08Index1 = 1;
    public static int attrs10Index27 = 27;
    public static int attrs35Index7 = 7;
    public static int attrs44Index3 = 3;
    public static int attrs50Index0;
    public static int attrs69Index3 = 3;
    public static int attrs69Index55 = 55;
    public static int attrs08Index2 = 2;
    public static int attrs10Index28 = 28;
    public static int attrs31Index0;
    public static int attrs35Index8 = 8;
    public static int attrs44Index4 = 4;
    public static int attrs50Index1 = 1;
    public static int attrs52Index0;
    public static int attrs69Index4 = 4;
    public static int attrs69Index56 = 56;
    public static int attrs08Index3 = 3;
    public static int attrs10Index29 = 29;
    public static int attrs31Index1 = 1;
    public static int attrs35Index9 = 9;
    public static int attrs50Index2 = 2;
    public static int attrs69Index5 = 5;
    public static int attrs69Index57 = 57;
    public static int attrs08Index4 = 4;
    public static int attrs10Index30 = 30;
    public static int attrs31Index2 = 2;
    public static int attrs45Index0;
    public static int attrs50Index3 = 3;
    public static int attrs69Index6 = 6;
    public static int attrs69Index58 = 58;
    public static int attrs01Index0;
    public static int attrs08Index5 = 5;
    public static int attrs10Index31 = 31;
    public static int attrs31Index3 = 3;
    public static int attrs36Index0;
    public static int attrs45Index1 = 1;
    public static int attrs50Index4 = 4;
    public static int attrs54Index0;
    public static int attrs69Index7 = 7;
    public static int attrs69Index59 = 59;
    public static int attrs01Index1 = 1;
    public static int attrs08Index6 = 6;
    public static int attrs10Index32 = 32;
    public static int attrs31Index4 = 4;
    public static int attrs36Index1 = 1;
    public static int attrs45Index2 = 2;
    public static int attrs50Index5 = 5;
    public static int attrs69Index8 = 8;
    public static int attrs69Index60 = 60;
    public static int attrs01Index2 = 2;
    public static int attrs08Index7 = 7;
    public static int attrs10Index33 = 33;
    public static int attrs31Index5 = 5;
    public static int attrs36Index2 = 2;
    public static int attrs50Index6 = 6;
    public static int attrs55Index0;
    public static int attrs69Index9 = 9;
    public static int attrs69Index61 = 61;
    public static int attrs01Index3 = 3;
    public static int attrs08Index8 = 8;
    public static int attrs10Index34 = 34;
    public static int attrs31Index6 = 6;
    public static int attrs36Index3 = 3;
    public static int attrs50Index7 = 7;
    public static int attrs69Index10 = 10;
    public static int attrs69Index62 = 62;
    public static int attrs01Index4 = 4;
    public static int attrs08Index9 = 9;
    public static int attrs10Index35 = 35;
    public static int attrs31Index7 = 7;
    public static int attrs36Index4 = 4;
    public static int attrs47Index0;
    public static int attrs50Index8 = 8;
    public static int attrs69Index11 = 11;
    /**
     * The attrs69 fields jump from 62 to 65. Positions 63 and 64 hold 2130969631 and 2130969642
     * and have no field here.
     */
    public static int attrs69Index65 = 65;
    public static int attrs01Index5 = 5;
    public static int attrs08Index10 = 10;
    public static int attrs10Index36 = 36;
    public static int attrs31Index8 = 8;
    public static int attrs36Index5 = 5;
    public static int attrs47Index1 = 1;
    public static int attrs50Index9 = 9;
    public static int attrs69Index12 = 12;
    public static int attrs69Index66 = 66;
    public static int attrs01Index6 = 6;
    public static int attrs08Index11 = 11;
    public static int attrs10Index37 = 37;
    public static int attrs31Index9 = 9;
    public static int attrs36Index6 = 6;
    public static int attrs47Index2 = 2;
    public static int attrs50Index10 = 10;
    public static int attrs58Index0;
    public static int attrs69Index13 = 13;
    public static int attrs69Index67 = 67;
    public static int attrs01Index7 = 7;
    public static int attrs08Index12 = 12;
    /**
     * attrs10Index38 is not declared, so position 38 of attrs10, which holds 2130969642, has no
     * named index. attrs10Index39 reads 2130969660.
     */
    public static int attrs10Index39 = 39;
    public static int attrs31Index10 = 10;
    public static int attrs36Index7 = 7;
    public static int attrs47Index3 = 3;
    public static int attrs50Index11 = 11;
    public static int attrs58Index1 = 1;
    public static int attrs69Index14 = 14;
    public static int attrs69Index68 = 68;
    public static int attrs01Index8 = 8;
    public static int attrs08Index13 = 13;
    public static int attrs10Index40 = 40;
    public static int attrs31Index11 = 11;
    /**
     * attrs36 fields cover 0 through 7, then 11 and 12. Positions 8 to 10 hold 2130969631,
     * 2130969642 and 2130969704 and have no field.
     */
    public static int attrs36Index11 = 11;
    public static int attrs47Index4 = 4;
    public static int attrs50Index12 = 12;
    public static int attrs58Index2 = 2;
    public static int attrs69Index15 = 15;
    public static int attrs69Index69 = 69;
    public static int attrs08Index14 = 14;
    public static int attrs10Index41 = 41;
    public static int attrs31Index12 = 12;
    public static int attrs36Index12 = 12;
    public static int attrs50Index13 = 13;
    public static int attrs58Index3 = 3;
    public static int attrs69Index16 = 16;
    public static int attrs69Index70 = 70;
    public static int attrs08Index15 = 15;
    public static int attrs31Index13 = 13;
    public static int attrs48Index0;
    public static int attrs50Index14 = 14;
    public static int attrs58Index4 = 4;
    public static int attrs69Index17 = 17;
    public static int attrs69Index71 = 71;
    public static int attrs03Index0;
    public static int attrs08Index16 = 16;
    public static int attrs31Index14 = 14;
    public static int attrs37Index0;
    public static int attrs48Index1 = 1;
    /**
     * attrs50 has fields for 0 through 14 and for 17, its last position, which holds 2130969721.
     * Positions 15 and 16 are not named.
     */
    public static int attrs50Index17 = 17;
    public static int attrs58Index5 = 5;
    public static int attrs69Index18 = 18;
    public static int attrs69Index72 = 72;
    public static int attrs03Index1 = 1;
    public static int attrs08Index17 = 17;
    public static int attrs31Index15 = 15;
    public static int attrs37Index1 = 1;
    public static int attrs48Index2 = 2;
    public static int attrs58Index6 = 6;
    public static int attrs69Index19 = 19;
    public static int attrs69Index73 = 73;
    public static int attrs03Index2 = 2;
    public static int attrs08Index18 = 18;
    public static int attrs13Index0;
    public static int attrs31Index16 = 16;
    public static int attrs37Index2 = 2;
    public static int attrs48Index3 = 3;
    /**
     * No attrs51Index0 field is declared, so the attrs51 fields start here. attrs51[1] is
     * 16842964.
     */
    public static int attrs51Index1 = 1;
    public static int attrs58Index7 = 7;
    public static int attrs69Index20 = 20;
    /**
     * This is the highest attrs69 index, matching the array's 75 entries. Any larger value used
     * with attrs69 would throw ArrayIndexOutOfBoundsException.
     */
    public static int attrs69Index74 = 74;
    public static int attrs08Index19 = 19;
    public static int attrs13Index1 = 1;
    public static int attrs31Index17 = 17;
    public static int attrs37Index3 = 3;
    public static int attrs48Index4 = 4;
    public static int attrs51Index2 = 2;
    public static int attrs58Index8 = 8;
    public static int attrs69Index21 = 21;
    public static int attrs04Index0;
    public static int attrs08Index20 = 20;
    /**
     * attrs31 has 22 entries. The fields skip 18, which holds 2130969642, and this one reads
     * attrs31[19], which is 2130969714.
     */
    public static int attrs31Index19 = 19;
    public static int attrs37Index4 = 4;
    public static int attrs48Index5 = 5;
    public static int attrs51Index3 = 3;
    public static int attrs58Index9 = 9;
    public static int attrs69Index22 = 22;
    public static int attrs70Index0;
    public static int attrs04Index1 = 1;
    public static int attrs08Index21 = 21;
    public static int attrs14Index0;
    public static int attrs31Index20 = 20;
    /**
     * attrs37 has no Index5 field, so its value at position 5, 2130968733, has no named index even
     * though the same id is attrs40[0].
     */
    public static int attrs37Index6 = 6;
    public static int attrs48Index6 = 6;
    public static int attrs51Index4 = 4;
    public static int attrs69Index23 = 23;
    public static int attrs70Index1 = 1;
    public static int attrs04Index2 = 2;
    public static int attrs08Index22 = 22;
    public static int attrs14Index1 = 1;
    public static int attrs31Index21 = 21;
    public static int attrs37Index7 = 7;
    public static int attrs48Index7 = 7;
    public static int attrs51Index5 = 5;
    public static int attrs69Index24 = 24;
    public static int attrs70Index2 = 2;
    public static int attrs04Index3 = 3;
    public static int attrs08Index24 = 24;
    public static int attrs14Index2 = 2;
    public static int attrs37Index8 = 8;
    public static int attrs48Index8 = 8;
    public static int attrs51Index6 = 6;
    /**
     * attrs60 has no Index0 or Index1 fields here. Its named positions run from 2 to 6, and
     * attrs60[2] is 16843840.
     */
    public static int attrs60Index2 = 2;
    public static int attrs69Index25 = 25;
    public static int attrs04Index4 = 4;
    public static int attrs32Index0;
    public static int attrs37Index9 = 9;
    public static int attrs48Index9 = 9;
    public static int attrs51Index7 = 7;
    public static int attrs60Index3 = 3;
    public static int attrs69Index26 = 26;
    public static int attrs04Index5 = 5;
    public static int attrs09Index0;
    public static int attrs32Index1 = 1;
    public static int attrs37Index10 = 10;
    public static int attrs48Index10 = 10;
    public static int attrs51Index8 = 8;
    public static int attrs60Index4 = 4;
    public static int attrs69Index27 = 27;
    public static int attrs04Index6 = 6;
    public static int attrs32Index2 = 2;
    public static int attrs48Index11 = 11;
    public static int attrs51Index9 = 9;
    public static int attrs60Index5 = 5;
    public static int attrs69Index28 = 28;
    public static int attrs04Index7 = 7;
    /**
     * attrs10 starts with a value from the smaller numeric band, so attrs10[0] is 16842804.
     */
    public static int attrs10Index0;
    public static int attrs32Index3 = 3;
    public static int attrs51Index10 = 10;
    public static int attrs60Index6 = 6;
    public static int attrs69Index29 = 29;
    public static int attrs04Index8 = 8;
    public static int attrs10Index1 = 1;
    public static int attrs32Index4 = 4;
    public static int attrs39Index0;
    public static int attrs49Index0;
    public static int attrs51Index11 = 11;
    public static int attrs69Index30 = 30;
    public static int attrs04Index9 = 9;
    /**
     * No attrs10Index2 field is declared. Position 2 of attrs10 holds 16842904 and is reached only
     * by a literal index.
     */
    public static int attrs10Index3 = 3;
    public static int attrs19Index0;
    public static int attrs32Index5 = 5;
    public static int attrs39Index1 = 1;
    public static int attrs49Index1 = 1;
    public static int attrs51Index12 = 12;
    public static int attrs69Index31 = 31;
    /**
     * Every array here lists its ids in ascending numeric order, so any ids from the band near
     * 16842000 to 16845000 come before those near 2130968000 to 2130970000. Positions depend on
     * that order: inserting or removing an entry shifts every later entry, and each index field
     * for that array would then read a different id. An id can appear in several arrays at
     * different positions. 2130969029 is attrs01[3], attrs06[2] and attrs51[8].
     */
    public static int[] attrs01 = {16842964, 16843919, 16844096, 2130969029, 2130969058, 2130969358, 2130969359, 2130969360, 2130969711};
    /**
     * No attrsNNIndexK field in this class names a position in attrs02.
     */
    public static int[] attrs02 = {2130969702, 2130969703, 2130969707, 2130969708};
    public static int[] attrs03 = {2130969354, 2130969355, 2130969356};
    /**
     * attrs04 has 28 entries. Fields cover positions 0 through 27, so attrs04Index27 reads the
     * final 2130969959.
     */
    public static int[] attrs04 = {2130968637, 2130968649, 2130968659, 2130968660, 2130968661, 2130968662, 2130968663, 2130968664, 2130968666, 2130968667, 2130968668, 2130968669, 2130968670, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130969196, 2130969197, 2130969278, 2130969449, 2130969453, 2130969535, 2130969537, 2130969958, 2130969959};
    public static int[] attrs05 = {16843065, 2130969181, 2130969220, 2130969223, 2130969228, 2130969463, 2130969655, 2130969657, 2130969911, 2130969914, 2130969931, 2130969968, 2130969974, 2130969976, 2130969977, 2130969978};
    /**
     * 2130969029 sits at position 2 here, not at 3 as in attrs01, so a position taken from one
     * array does not carry over to another.
     */
    public static int[] attrs06 = {2130968616, 2130968657, 2130969029, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969185, 2130969459, 2130969528, 2130969548, 2130969550, 2130969551, 2130969608};
    public static int[] attrs07 = {16843072, 2130968901, 2130969241, 2130969631, 2130969642};
    /**
     * attrs08Index23 is not declared. Position 23 of this array holds 2130969642.
     */
    public static int[] attrs08 = {16843039, 16843040, 16843840, 2130968657, 2130968683, 2130968684, 2130968685, 2130968686, 2130968687, 2130968688, 2130968690, 2130968691, 2130968692, 2130968693, 2130969158, 2130969389, 2130969390, 2130969391, 2130969548, 2130969550, 2130969551, 2130969555, 2130969631, 2130969642, 2130969654};
    public static int[] attrs09 = {2130968750, 2130968751, 2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968759, 2130968760};
    /**
     * attrs10 has 42 entries, with valid positions 0 to 41. Its fields cover all of them except 2
     * and 38.
     */
    public static int[] attrs10 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968769, 2130968770, 2130968774, 2130968775, 2130968778, 2130968779, 2130968780, 2130968782, 2130968783, 2130968784, 2130968785, 2130968786, 2130968787, 2130968788, 2130968793, 2130968794, 2130968795, 2130968797, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816, 2130968817, 2130968818, 2130969046, 2130969182, 2130969200, 2130969205, 2130969610, 2130969631, 2130969642, 2130969660, 2130969831, 2130969846};
    public static int[] attrs11 = {2130968768, 2130968789, 2130968790, 2130968791, 2130969628, 2130969672, 2130969673};
    public static int[] attrs12 = {2130969219, 2130969222, 2130969224, 2130969226, 2130969227};
    /**
     * attrs13 has two entries, and both positions have fields: attrs13[1] is 2130968811.
     */
    public static int[] attrs13 = {2130968808, 2130968811};
    /**
     * The middle entry, 2130969423, is also the only entry of attrs52, at position 0 there but at
     * position 1 here.
     */
    public static int[] attrs14 = {2130968809, 2130969423, 2130969629};
    public static int[] attrs15 = {2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968942, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969088, 2130969153, 2130969452, 2130969617, 2130969619, 2130969712, 2130969723, 2130969725, 2130969881, 2130969883, 2130969884, 2130969891, 2130969892, 2130969895, 2130969898};
    public static int[] attrs16 = {2130969292, 2130969293};
    public static int[] attrs17 = {2130968657, 2130969548, 2130969555};
    public static int[] attrs18 = {2130968823, 2130969029, 2130969081, 2130969082, 2130969182, 2130969660, 2130969664};
    /**
     * attrs19[0] and attrs21[0] are the same id, 2130968681. attrs19Index1 reads 2130968682, which
     * attrs21 does not contain.
     */
    public static int[] attrs19 = {2130968681, 2130968682};
    public static int[] attrs20 = {16842766, 2130968657, 2130968658, 2130968697, 2130969029, 2130969046, 2130969096, 2130969097, 2130969182, 2130969198, 2130969451, 2130969585, 2130969610, 2130969631, 2130969642, 2130969660, 2130969953};
    public static int[] attrs21 = {2130968681};
    public static int[] attrs22 = {2130968657, 2130969387, 2130969389, 2130969390, 2130969391};
    public static int[] attrs23 = {2130969193, 2130969363};
    /**
     * The first two entries come from the smaller band and the last from the larger, as ascending
     * order requires. The fields attrs24Index0 to attrs24Index2 cover all three positions.
     */
    public static int[] attrs24 = {16843017, 16843264, 2130969155};
    public static int[] attrs25 = {2130969387, 2130969389, 2130969390, 2130969391, 2130969548, 2130969550, 2130969551, 2130969553, 2130969555};
    public static int[] attrs26 = {2130969218, 2130969225, 2130969927, 2130969929, 2130969930};
    public static int[] attrs27 = {2130968909, 2130968910, 2130968925, 2130969223, 2130969227};
    public static int[] attrs28 = {2130968650, 2130968651, 2130968652, 2130968653, 2130968657};
    public static int[] attrs29 = {2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397};
    public static int[] attrs30 = {16843296, 16843916, 2130969021, 2130969667, 2130969668, 2130969669, 2130969670};
    /**
     * attrs31 starts with 16842964, the same id as attrs01[0] and attrs51[1].
     */
    public static int[] attrs31 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968657, 2130968658, 2130968952, 2130969029, 2130969199, 2130969201, 2130969203, 2130969204, 2130969206, 2130969207, 2130969610, 2130969631, 2130969642, 2130969714, 2130969715, 2130969897};
    public static int[] attrs32 = {16842766, 16843027, 2130968730, 2130969230, 2130969631, 2130969642};
    public static int[] attrs33 = {16842766, 16843027, 2130968767, 2130969230, 2130969628, 2130969631, 2130969642, 2130969673};
    public static int[] attrs34 = {16843277, 2130968657, 2130968980, 2130968981, 2130968982, 2130968983, 2130969534, 2130969595, 2130969990, 2130969991, 2130969992};
    public static int[] attrs35 = {16843191, 16843192, 16843193, 16843194, 2130969238, 2130969252, 2130969253, 2130969260, 2130969261, 2130969266};
    public static int[] attrs36 = {16843237, 2130968745, 2130968769, 2130968771, 2130968772, 2130968773, 2130968774, 2130969610, 2130969631, 2130969642, 2130969704, 2130969714, 2130969715};
    public static int[] attrs37 = {16843015, 2130968722, 2130968724, 2130968726, 2130968727, 2130968733, 2130968761, 2130968776, 2130969047, 2130969054, 2130969955};
    public static int[] attrs38 = {2130969705, 2130969706};
    /**
     * attrs39 has five entries, but fields exist only for 0 through 3. The last entry, 2130969280,
     * has no named position.
     */
    public static int[] attrs39 = {2130968997, 2130968999, 2130969000, 2130969002, 2130969280};
    /**
     * Both ids here also appear in attrs37, at positions 5 and 10, and 2130969955 is the only
     * entry of attrs65.
     */
    public static int[] attrs40 = {2130968733, 2130969955};
    /**
     * attrs41 holds exactly the two ids 2130969631 and 2130969642. They appear together in many
     * other arrays, always next to each other, because no id lies between them in ascending order.
     */
    public static int[] attrs41 = {2130969631, 2130969642};
    public static int[] attrs42 = {2130968979, 2130969713};
    public static int[] attrs43 = {2130969856, 2130969857, 2130969858, 2130969859, 2130969916, 2130969917, 2130969918};
    public static int[] attrs44 = {16843958, 16844144, 16844159, 2130969151, 2130969362};
    /**
     * attrs45 shares 16844159 and 2130969362 with attrs44. Here they sit at positions 1 and 2, and
     * in attrs44 at 2 and 4.
     */
    public static int[] attrs45 = {16842804, 16844159, 2130969362};
    public static int[] attrs46 = {2130968657, 2130968810, 2130969269};
    public static int[] attrs47 = {2130969383, 2130969385, 2130969528, 2130969724, 2130969882};
    public static int[] attrs48 = {16843093, 16843097, 16843173, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969066, 2130969080, 2130969388, 2130969631};
    /**
     * attrs49 has 24 entries, and fields exist for every position 0 through 23.
     */
    public static int[] attrs49 = {2130968614, 2130968657, 2130969029, 2130969194, 2130969195, 2130969202, 2130969236, 2130969237, 2130969239, 2130969242, 2130969244, 2130969245, 2130969249, 2130969250, 2130969251, 2130969263, 2130969264, 2130969265, 2130969266, 2130969273, 2130969274, 2130969277, 2130969456, 2130969458};
    public static int[] attrs50 = {2130968822, 2130968934, 2130969058, 2130969065, 2130969067, 2130969068, 2130969174, 2130969175, 2130969247, 2130969259, 2130969460, 2130969548, 2130969553, 2130969555, 2130969620, 2130969631, 2130969642, 2130969721};
    /**
     * attrs51 has 38 entries, so its valid positions are 0 to 37. attrs51Index37 reads the last
     * id, 2130969906.
     */
    public static int[] attrs51 = {16842931, 16842964, 16842973, 16843039, 2130968700, 2130968999, 2130969000, 2130969019, 2130969029, 2130969043, 2130969174, 2130969237, 2130969240, 2130969243, 2130969244, 2130969245, 2130969246, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969262, 2130969264, 2130969266, 2130969267, 2130969458, 2130969631, 2130969642, 2130969699, 2130969717, 2130969718, 2130969719, 2130969720, 2130969906};
    public static int[] attrs52 = {2130969423};
    public static int[] attrs53 = {2130969464, 2130969957};
    public static int[] attrs54 = {2130969231};
    public static int[] attrs55 = {2130968689};
    public static int[] attrs56 = {16842804, 16843087, 16843088, 2130968657, 2130968985, 2130968987, 2130969029, 2130969154, 2130969183, 2130969528, 2130969714, 2130969715, 2130969828, 2130969880};
    public static int[] attrs57 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968627, 2130968628, 2130968640, 2130968647, 2130968657, 2130968812, 2130968900, 2130968986, 2130969159, 2130969174, 2130969183, 2130969208, 2130969285, 2130969591, 2130969592, 2130969621, 2130969622, 2130969623, 2130969722, 2130969732, 2130969954, 2130969966};
    /**
     * attrs58 has ten entries, all named by attrs58Index0 through attrs58Index9. The values skip
     * 2130968952, so position 5 holds 2130968953.
     */
    public static int[] attrs58 = {2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957};
    public static int[] attrs59 = {2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940, 2130968941, 2130969631, 2130969642, 2130969714, 2130969715};
    public static int[] attrs60 = {16843039, 16843040, 16843840, 2130968657, 2130968683, 2130968946, 2130969631, 2130969642};
    public static int[] attrs61 = {16842766, 16842788, 16842948, 16843078, 16843486, 16843487, 2130969172, 2130969173, 2130969272, 2130969275, 2130969465, 2130969853, 2130969854, 2130969855, 2130969860, 2130969861, 2130969862, 2130969866, 2130969867, 2130969868, 2130969869, 2130969870, 2130969874, 2130969875, 2130969876, 2130969877, 2130969911, 2130969912, 2130969913, 2130969915, 2130969919, 2130969920, 2130969921, 2130969922, 2130969923, 2130969924, 2130969925, 2130969926, 2130969928, 2130969930};
    public static int[] attrs62 = {2130969676, 2130969677, 2130969678};
    public static int[] attrs63 = {16843039, 2130968612, 2130968630, 2130968654, 2130968657, 2130968658, 2130969029, 2130969447, 2130969631, 2130969642};
    public static int[] attrs64 = {2130969979};
    /**
     * The single id 2130969955 is attrs65[0], attrs40[1] and attrs37[10].
     */
    public static int[] attrs65 = {2130969955};
    public static int[] attrs66 = {16842754, 16842994, 16843087};
    public static int[] attrs67 = {2130969737, 2130969738, 2130969739, 2130969740, 2130969741, 2130969742, 2130969743, 2130969744, 2130969745, 2130969746, 2130969747, 2130969748, 2130969749, 2130969750, 2130969751, 2130969752, 2130969753, 2130969754, 2130969755, 2130969756, 2130969757, 2130969758, 2130969760, 2130969761, 2130969763, 2130969764, 2130969765};
    public static int[] attrs68 = {2130969836};
    /**
     * attrs69 is the longest array, with 75 entries. Seven come from the smaller band, at
     * positions 0 to 6, and the rest from the larger band.
     */
    public static int[] attrs69 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968705, 2130968706, 2130968707, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715, 2130968958, 2130968959, 2130968960, 2130968961, 2130968962, 2130968963, 2130968966, 2130968967, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969048, 2130969049, 2130969050, 2130969051, 2130969052, 2130969053, 2130969055, 2130969056, 2130969064, 2130969177, 2130969178, 2130969179, 2130969180, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969559, 2130969560, 2130969561, 2130969562, 2130969563, 2130969572, 2130969573, 2130969574, 2130969581, 2130969582, 2130969583, 2130969631, 2130969642, 2130969692, 2130969693, 2130969694, 2130969695, 2130969696, 2130969697, 2130969698, 2130969729, 2130969730, 2130969731};
    /**
     * attrs70 has three entries, and attrs70Index0 to attrs70Index2 name each of them.
     */
    public static int[] attrs70 = {16842804, 2130969044, 2130969045};
    /**
     * The final array holds nine ids, and no index field in this class names a position in it.
     */
    public static int[] attrs71 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968657, 2130969659};
}
