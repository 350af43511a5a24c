/*
 * Holds fixed integer tables: thirty-six arrays of attribute ids, plus int constants that give the
 * position of single entries inside those arrays. A caller pairs one array with a constant whose
 * name has the same two-digit number, for example styleableIds24 with styleable24Index13, and
 * reads that slot. Every array lists its values in ascending order, and each constant's value
 * equals the number after "Index" in its name. All members are static, so the class keeps no
 * state, and there is no order of calls to follow.
 */
package app.res2;

/**
 * Styleable attribute id arrays, each followed by the indices of single attributes within that array.
 */
public final class ResourceIds {

    /**
     * Reads slot 3 of styleableIds04, which is 2130903173. The constants are compile-time
     * constants, so callers copy the number into their own code, and a change here only takes
     * effect once those callers are recompiled.
     */
    public static final int styleable04Index3 = 3;

    /**
     * styleableIds12 has a single entry, so 0 is its only valid index; it reads 2130903078.
     */
    public static final int styleable12Index0 = 0;

    /**
     * The styleable24 constants run from 0 to 22 and cover all 23 entries of styleableIds24. Index
     * 13 is the first value from the upper range: positions 0 to 12 hold values from 16842754 to
     * 16843375, and position 13 holds 2130903053.
     */
    public static final int styleable24Index14 = 14;

    /**
     * styleableIds33 has 29 entries. Its constants are 0 and 2 through 28, so position 1
     * (16843072) has no constant. Index 13 counts past the two low values and 2130903103,
     * 2130903115, 2130903116 and 2130903133 through 2130903138 and 2130903255 to reach 2130903257.
     */
    public static final int styleable33Index13 = 13;

    public static final int styleable04Index4 = 4;

    public static final int styleable24Index15 = 15;

    public static final int styleable33Index14 = 14;

    public static final int styleable04Index5 = 5;

    /**
     * The styleable13 constants 0, 1 and 2 cover all three entries of styleableIds13: 16843173,
     * 16843551 and 2130903079.
     */
    public static final int styleable13Index0 = 0;

    public static final int styleable24Index16 = 16;

    public static final int styleable33Index15 = 15;

    public static final int styleable13Index1 = 1;

    public static final int styleable24Index17 = 17;

    public static final int styleable33Index16 = 16;

    public static final int styleable13Index2 = 2;

    public static final int styleable24Index18 = 18;

    public static final int styleable33Index17 = 17;

    /**
     * The styleable06 constants 0 to 7 cover all eight entries of styleableIds06, from 16842994 to
     * 2130903295.
     */
    public static final int styleable06Index0 = 0;

    public static final int styleable24Index19 = 19;

    public static final int styleable33Index18 = 18;

    public static final int styleable06Index1 = 1;

    public static final int styleable14Index0 = 0;

    public static final int styleable24Index20 = 20;

    public static final int styleable33Index19 = 19;

    public static final int styleable06Index2 = 2;

    public static final int styleable14Index1 = 1;

    public static final int styleable24Index21 = 21;

    public static final int styleable33Index20 = 20;

    public static final int styleable06Index3 = 3;

    public static final int styleable14Index2 = 2;

    public static final int styleable24Index22 = 22;

    public static final int styleable33Index21 = 21;

    public static final int styleable06Index4 = 4;

    public static final int styleable33Index22 = 22;

    public static final int styleable06Index5 = 5;

    /**
     * Only positions 1, 5, 7 and 8 of styleableIds25 have constants. They read 16843052, 16843056,
     * 2130903276 and 2130903303, and slots 0, 2, 3, 4 and 6 are left without a name.
     */
    public static final int styleable25Index1 = 1;

    public static final int styleable33Index23 = 23;

    public static final int styleable06Index6 = 6;

    public static final int styleable25Index5 = 5;

    public static final int styleable33Index24 = 24;

    public static final int styleable06Index7 = 7;

    public static final int styleable25Index7 = 7;

    public static final int styleable33Index25 = 25;

    public static final int styleable25Index8 = 8;

    public static final int styleable33Index26 = 26;

    /**
     * The styleable07 constants start at 1, so the first entry of styleableIds07, 16843033, has no
     * named index; 1 to 3 read 2130903300, 2130903333 and 2130903334.
     */
    public static final int styleable07Index1 = 1;

    public static final int styleable33Index27 = 27;

    public static final int styleable07Index2 = 2;

    /**
     * The styleable20 constants 0 to 8 cover all nine entries of styleableIds20.
     */
    public static final int styleable20Index0 = 0;

    public static final int styleable26Index0 = 0;

    public static final int styleable33Index28 = 28;

    public static final int styleable07Index3 = 3;

    public static final int styleable20Index1 = 1;

    public static final int styleable26Index2 = 2;

    public static final int styleable20Index2 = 2;

    /**
     * styleableIds34 has five entries, and only the two ends have constants: 0 reads 16842752 and
     * 4 reads 2130903325.
     */
    public static final int styleable34Index0 = 0;

    public static final int styleable08Index0 = 0;

    public static final int styleable20Index3 = 3;

    public static final int styleable34Index4 = 4;

    public static final int styleable08Index1 = 1;

    public static final int styleable20Index4 = 4;

    public static final int styleable28Index0 = 0;

    public static final int styleable08Index2 = 2;

    public static final int styleable20Index5 = 5;

    public static final int styleable28Index1 = 1;

    public static final int styleable35Index0 = 0;

    public static final int styleable08Index3 = 3;

    public static final int styleable20Index6 = 6;

    public static final int styleable35Index1 = 1;

    public static final int styleable20Index7 = 7;

    public static final int styleable35Index2 = 2;

    public static final int styleable09Index0 = 0;

    public static final int styleable20Index8 = 8;

    public static final int styleable30Index0 = 0;

    public static final int styleable09Index1 = 1;

    public static final int styleable30Index1 = 1;

    public static final int styleable36Index0 = 0;

    public static final int styleable09Index2 = 2;

    /**
     * styleableIds21 has four entries, with constants for slots 0 (16842931) and 3 (16843137)
     * only.
     */
    public static final int styleable21Index0 = 0;

    public static final int styleable30Index2 = 2;

    public static final int styleable36Index1 = 1;

    public static final int styleable09Index3 = 3;

    public static final int styleable21Index3 = 3;

    public static final int styleable30Index3 = 3;

    public static final int styleable36Index2 = 2;

    /**
     * styleableIds01 has 29 entries, and its constants pick out 18 of them, with gaps at positions
     * such as 4 to 6, 8 and 11. Index 28 is the last slot and reads 2130903344.
     */
    public static final int styleable01Index0 = 0;

    public static final int styleable09Index4 = 4;

    public static final int styleable30Index4 = 4;

    public static final int styleable01Index1 = 1;

    public static final int styleable09Index5 = 5;

    public static final int styleable22Index0 = 0;

    public static final int styleable01Index2 = 2;

    public static final int styleable09Index6 = 6;

    public static final int styleable22Index1 = 1;

    public static final int styleable01Index3 = 3;

    /**
     * The styleable32 constants are 0 to 5 and 10 to 12; the highest, 12, is the final slot of the
     * 13-entry styleableIds32.
     */
    public static final int styleable32Index0 = 0;

    public static final int styleable01Index7 = 7;

    /**
     * styleableIds10 has eight entries, and only positions 1 to 5 have constants. Its last two
     * values, 2130903161 and 2130903314, also end styleableIds32, where they sit at 11 and 12
     * rather than 6 and 7. An index constant is only valid for the array named in it.
     */
    public static final int styleable10Index1 = 1;

    /**
     * The styleable23 constants 0 to 5 cover all six entries of styleableIds23. Five of those
     * values also appear in styleableIds24 but one slot or more later: 16842766 is at 0 here and
     * at 1 there.
     */
    public static final int styleable23Index0 = 0;

    public static final int styleable32Index1 = 1;

    public static final int styleable01Index9 = 9;

    public static final int styleable10Index2 = 2;

    public static final int styleable23Index1 = 1;

    public static final int styleable32Index2 = 2;

    public static final int styleable01Index10 = 10;

    public static final int styleable10Index3 = 3;

    public static final int styleable23Index2 = 2;

    public static final int styleable32Index3 = 3;

    public static final int styleable01Index12 = 12;

    public static final int styleable10Index4 = 4;

    public static final int styleable23Index3 = 3;

    public static final int styleable32Index4 = 4;

    public static final int styleable01Index13 = 13;

    public static final int styleable10Index5 = 5;

    public static final int styleable23Index4 = 4;

    public static final int styleable32Index5 = 5;

    public static final int styleable01Index14 = 14;

    public static final int styleable23Index5 = 5;

    public static final int styleable32Index10 = 10;

    public static final int styleable01Index15 = 15;

    /**
     * styleableIds11 has 120 entries in 15 rows of eight. Its constants are 0, 1, 79 and 109 to
     * 119; index 79 is row 10, column 8, which is 2130903269.
     */
    public static final int styleable11Index0 = 0;

    public static final int styleable32Index11 = 11;

    public static final int styleable01Index17 = 17;

    public static final int styleable11Index1 = 1;

    public static final int styleable24Index0 = 0;

    public static final int styleable32Index12 = 12;

    public static final int styleable01Index20 = 20;

    public static final int styleable11Index79 = 79;

    public static final int styleable24Index1 = 1;

    public static final int styleable01Index22 = 22;

    /**
     * Index 109 is row 14, column 6 of styleableIds11, which is 2130903353. Indexes 112 to 119
     * fill the last row, and index 119 is the final slot, 2130903364.
     */
    public static final int styleable11Index109 = 109;

    public static final int styleable24Index2 = 2;

    public static final int styleable33Index0 = 0;

    public static final int styleable01Index25 = 25;

    public static final int styleable11Index110 = 110;

    public static final int styleable24Index3 = 3;

    public static final int styleable33Index2 = 2;

    public static final int styleable01Index26 = 26;

    public static final int styleable11Index111 = 111;

    public static final int styleable24Index4 = 4;

    public static final int styleable33Index3 = 3;

    public static final int styleable01Index27 = 27;

    public static final int styleable11Index112 = 112;

    public static final int styleable24Index5 = 5;

    public static final int styleable33Index4 = 4;

    public static final int styleable01Index28 = 28;

    public static final int styleable11Index113 = 113;

    public static final int styleable24Index6 = 6;

    public static final int styleable33Index5 = 5;

    public static final int styleable11Index114 = 114;

    public static final int styleable24Index7 = 7;

    public static final int styleable33Index6 = 6;

    /**
     * styleableIds02 holds one value, 16842931, which is also the first entry of styleableIds16
     * and styleableIds21.
     */
    public static final int styleable02Index0 = 0;

    public static final int styleable11Index115 = 115;

    public static final int styleable24Index8 = 8;

    public static final int styleable33Index7 = 7;

    public static final int styleable11Index116 = 116;

    public static final int styleable24Index9 = 9;

    public static final int styleable33Index8 = 8;

    /**
     * styleableIds03 holds one value, so 0 is its only valid index.
     */
    public static final int styleable03Index0 = 0;

    public static final int styleable11Index117 = 117;

    public static final int styleable24Index10 = 10;

    public static final int styleable33Index9 = 9;

    public static final int styleable11Index118 = 118;

    public static final int styleable24Index11 = 11;

    public static final int styleable33Index10 = 10;

    public static final int styleable04Index0 = 0;

    public static final int styleable11Index119 = 119;

    public static final int styleable24Index12 = 12;

    public static final int styleable33Index11 = 11;

    public static final int styleable04Index2 = 2;

    public static final int styleable24Index13 = 13;

    public static final int styleable33Index12 = 12;

    /**
     * The arrays are public and final, but final fixes only the reference, not the elements.
     * Nothing may write into them, because every index constant assumes each value keeps its slot.
     */
    public static final int[] styleableIds01 = new int[] {
            2130903089, 2130903090, 2130903091, 2130903133, 2130903134, 2130903135, 2130903136, 2130903137,
            2130903138, 2130903141, 2130903145, 2130903146, 2130903157, 2130903173, 2130903174, 2130903175,
            2130903176, 2130903177, 2130903182, 2130903185, 2130903255, 2130903262, 2130903274, 2130903277,
            2130903278, 2130903305, 2130903308, 2130903335, 2130903344
    };

    /**
     * A one-element array, read through styleable02Index0.
     */
    public static final int[] styleableIds02 = new int[] {
            16842931
    };

    /**
     * A one-element array, read through styleable03Index0.
     */
    public static final int[] styleableIds03 = new int[] {
            16843071
    };

    /**
     * Six entries, with constants for every slot but 1 (2130903090). Its first two values also
     * open styleableIds01.
     */
    public static final int[] styleableIds04 = new int[] {
            2130903089, 2130903090, 2130903114, 2130903173, 2130903308, 2130903344
    };

    /**
     * Two entries, with no index constant naming either slot.
     */
    public static final int[] styleableIds05 = new int[] {
            2130903159, 2130903183
    };

    /**
     * The low value 16842994 comes first, ahead of seven values from the upper range; that order
     * follows from the ascending sort.
     */
    public static final int[] styleableIds06 = new int[] {
            16842994, 2130903104, 2130903105, 2130903246, 2130903247, 2130903259, 2130903294, 2130903295
    };

    public static final int[] styleableIds07 = new int[] {
            16843033, 2130903300, 2130903333, 2130903334
    };

    public static final int[] styleableIds08 = new int[] {
            16843074, 2130903330, 2130903331, 2130903332
    };

    /**
     * All seven entries are in the low range, and styleable09Index0 to styleable09Index6 each name
     * one.
     */
    public static final int[] styleableIds09 = new int[] {
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };

    public static final int[] styleableIds10 = new int[] {
            16842804, 2130903084, 2130903085, 2130903086, 2130903087, 2130903088, 2130903161, 2130903314
    };

    /**
     * Entries 0 and 1 are the only low values; positions 2 to 119 hold values from 2130903040 up
     * to 2130903364.
     */
    public static final int[] styleableIds11 = new int[] {
            16842839, 16842926, 2130903040, 2130903041, 2130903042, 2130903043, 2130903044, 2130903045,
            2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903054,
            2130903055, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062,
            2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070,
            2130903073, 2130903074, 2130903075, 2130903076, 2130903077, 2130903083, 2130903097, 2130903098,
            2130903099, 2130903100, 2130903101, 2130903102, 2130903106, 2130903107, 2130903111, 2130903112,
            2130903118, 2130903119, 2130903120, 2130903121, 2130903122, 2130903123, 2130903124, 2130903125,
            2130903126, 2130903127, 2130903139, 2130903143, 2130903144, 2130903147, 2130903149, 2130903152,
            2130903153, 2130903154, 2130903155, 2130903156, 2130903175, 2130903181, 2130903244, 2130903245,
            2130903248, 2130903249, 2130903250, 2130903251, 2130903252, 2130903253, 2130903254, 2130903269,
            2130903270, 2130903271, 2130903273, 2130903275, 2130903281, 2130903282, 2130903283, 2130903284,
            2130903287, 2130903288, 2130903289, 2130903290, 2130903297, 2130903298, 2130903312, 2130903315,
            2130903316, 2130903317, 2130903318, 2130903319, 2130903320, 2130903321, 2130903322, 2130903323,
            2130903324, 2130903345, 2130903346, 2130903347, 2130903348, 2130903353, 2130903355, 2130903356,
            2130903357, 2130903358, 2130903359, 2130903360, 2130903361, 2130903362, 2130903363, 2130903364
    };

    public static final int[] styleableIds12 = new int[] {
            2130903078
    };

    public static final int[] styleableIds13 = new int[] {
            16843173, 16843551, 2130903079
    };

    public static final int[] styleableIds14 = new int[] {
            16843015, 2130903108, 2130903109
    };

    /**
     * Two entries and no index constants.
     */
    public static final int[] styleableIds15 = new int[] {
            2130903186, 2130903302
    };

    /**
     * Seven entries and no index constants; it begins with 16842931, the value that styleableIds02
     * holds alone.
     */
    public static final int[] styleableIds16 = new int[] {
            16842931, 2130903188, 2130903189, 2130903190, 2130903232, 2130903241, 2130903242
    };

    /**
     * Eight entries from the upper range, with no index constants.
     */
    public static final int[] styleableIds17 = new int[] {
            2130903081, 2130903082, 2130903094, 2130903117, 2130903150, 2130903170, 2130903296, 2130903326
    };

    public static final int[] styleableIds18 = new int[] {
            2130903162, 2130903163, 2130903164, 2130903165, 2130903166, 2130903167
    };

    /**
     * Six entries, three in each range, with no index constants.
     */
    public static final int[] styleableIds19 = new int[] {
            16844082, 16844083, 16844095, 2130903160, 2130903168, 2130903169
    };

    public static final int[] styleableIds20 = new int[] {
            16842927, 16842948, 16843046, 16843047, 16843048, 2130903146, 2130903148, 2130903258, 2130903292
    };

    public static final int[] styleableIds21 = new int[] {
            16842931, 16842996, 16842997, 16843137
    };

    public static final int[] styleableIds22 = new int[] {
            16843436, 16843437
    };

    public static final int[] styleableIds23 = new int[] {
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };

    /**
     * Thirteen low values followed by ten upper-range values. Adding or removing an entry would
     * shift every later index constant.
     */
    public static final int[] styleableIds24 = new int[] {
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130903053, 2130903071, 2130903072, 2130903080, 2130903132,
            2130903178, 2130903179, 2130903263, 2130903291, 2130903349
    };

    public static final int[] styleableIds25 = new int[] {
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903276, 2130903303
    };

    /**
     * Three entries; 16843126 also appears in styleableIds30, at position 1.
     */
    public static final int[] styleableIds26 = new int[] {
            16843126, 16843465, 2130903264
    };

    public static final int[] styleableIds27 = new int[] {
            2130903301
    };

    /**
     * Two entries, both named by the styleable28 constants.
     */
    public static final int[] styleableIds28 = new int[] {
            2130903265, 2130903268
    };

    /**
     * Seventeen entries and no index constants; the first value, 16842970, is also slot 1 of
     * styleableIds34.
     */
    public static final int[] styleableIds29 = new int[] {
            16842970, 16843039, 16843296, 16843364, 2130903113, 2130903128, 2130903142, 2130903172,
            2130903180, 2130903187, 2130903279, 2130903280, 2130903285, 2130903286, 2130903304, 2130903309,
            2130903354
    };

    /**
     * Five entries, all named by the styleable30 constants; its last value, 2130903274, also
     * appears in styleableIds01 and styleableIds33.
     */
    public static final int[] styleableIds30 = new int[] {
            16842930, 16843126, 16843131, 16843362, 2130903274
    };

    /**
     * Fourteen entries and no index constants; its third value, 16843074, is also the first entry
     * of styleableIds08.
     */
    public static final int[] styleableIds31 = new int[] {
            16843044, 16843045, 16843074, 2130903293, 2130903299, 2130903310, 2130903311, 2130903313,
            2130903327, 2130903328, 2130903329, 2130903350, 2130903351, 2130903352
    };

    public static final int[] styleableIds32 = new int[] {
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 2130903161, 2130903314
    };

    /**
     * Shares the run 2130903133 to 2130903138 with styleableIds01, where it starts at slot 3
     * rather than slot 5.
     */
    public static final int[] styleableIds33 = new int[] {
            16842927, 16843072, 2130903103, 2130903115, 2130903116, 2130903133, 2130903134, 2130903135,
            2130903136, 2130903137, 2130903138, 2130903255, 2130903256, 2130903257, 2130903260, 2130903261,
            2130903274, 2130903305, 2130903306, 2130903307, 2130903335, 2130903336, 2130903337, 2130903338,
            2130903339, 2130903340, 2130903341, 2130903342, 2130903343
    };

    public static final int[] styleableIds34 = new int[] {
            16842752, 16842970, 2130903266, 2130903267, 2130903325
    };

    /**
     * Three entries, all named by the styleable35 constants.
     */
    public static final int[] styleableIds35 = new int[] {
            16842964, 2130903092, 2130903093
    };

    /**
     * Three low values, all named by the styleable36 constants; 16842960 is also in styleableIds23
     * and styleableIds24.
     */
    public static final int[] styleableIds36 = new int[] {
            16842960, 16842994, 16842995
    };
}
