/*
 * Pairs int arrays of attribute ids, styleableN, with int constants styleableNAttrK that give
 * positions inside them, so one id is read as styleableN[styleableNAttrK]. The class holds only
 * static fields and no methods. A constant is meaningful only with its own array, because the same
 * id can sit at different positions in different arrays and several arrays share ids. Not every
 * position has a constant, so the highest K named for an array does not tell its length.
 */
package app.ids;

/**
 * Attribute id sets of styleables and the positions of single attributes within them.
 */
public final class ResourceIds {

    /**
     * Each styleableNAttrK is a position K inside the array styleableN, not an attribute id. For
     * example, styleable1Attr3 = 3 picks the fourth id in styleable1.
     */
    public static final int styleable1Attr0 = 0;
    /**
     * These are compile-time constants, so Java copies their values into every class that uses
     * them; changing one means recompiling those classes as well as this one.
     */
    public static final int styleable1Attr1 = 1;
    public static final int styleable1Attr2 = 2;
    public static final int styleable1Attr3 = 3;
    public static final int styleable1Attr4 = 4;
    public static final int styleable1Attr5 = 5;
    public static final int styleable1Attr6 = 6;
    /**
     * styleable1 holds eight ids, so Attr0 through Attr7 name every position in it.
     */
    public static final int styleable1Attr7 = 7;

    /**
     * styleable2 holds two ids, and both positions have a constant.
     */
    public static final int styleable2Attr0 = 0;
    public static final int styleable2Attr1 = 1;

    /**
     * styleable3 holds nine ids, but only positions 1, 2, 4, 6, 7 and 8 have a constant; positions
     * 0, 3 and 5 can be reached only by a literal index. For example, Attr1 = 1 picks 2130968971.
     */
    public static final int styleable3Attr1 = 1;
    public static final int styleable3Attr2 = 2;
    public static final int styleable3Attr4 = 4;
    public static final int styleable3Attr6 = 6;
    public static final int styleable3Attr7 = 7;
    public static final int styleable3Attr8 = 8;

    /**
     * styleable4 has a single id, so 0 is its only valid index; the same holds for the other
     * one-id arrays styleable14, 17, 30, 31, 34 and 36.
     */
    public static final int styleable4Attr0 = 0;

    /**
     * styleable5 holds eighteen ids, and its constants run from 0 to 16, so position 17, the last
     * id 2130969325, has no name.
     */
    public static final int styleable5Attr0 = 0;
    public static final int styleable5Attr1 = 1;
    public static final int styleable5Attr2 = 2;
    public static final int styleable5Attr3 = 3;
    public static final int styleable5Attr4 = 4;
    public static final int styleable5Attr5 = 5;
    public static final int styleable5Attr6 = 6;
    public static final int styleable5Attr7 = 7;
    public static final int styleable5Attr8 = 8;
    public static final int styleable5Attr9 = 9;
    public static final int styleable5Attr10 = 10;
    public static final int styleable5Attr11 = 11;
    public static final int styleable5Attr12 = 12;
    public static final int styleable5Attr13 = 13;
    public static final int styleable5Attr14 = 14;
    public static final int styleable5Attr15 = 15;
    public static final int styleable5Attr16 = 16;

    /**
     * styleable6 holds 42 ids. Its constants cover 0 to 37 and 39 to 41 but skip 38, so Attr39 =
     * 39 still picks the fortieth id, 2130969331.
     */
    public static final int styleable6Attr0 = 0;
    public static final int styleable6Attr1 = 1;
    public static final int styleable6Attr2 = 2;
    public static final int styleable6Attr3 = 3;
    public static final int styleable6Attr4 = 4;
    public static final int styleable6Attr5 = 5;
    public static final int styleable6Attr6 = 6;
    public static final int styleable6Attr7 = 7;
    public static final int styleable6Attr8 = 8;
    public static final int styleable6Attr9 = 9;
    public static final int styleable6Attr10 = 10;
    public static final int styleable6Attr11 = 11;
    public static final int styleable6Attr12 = 12;
    public static final int styleable6Attr13 = 13;
    public static final int styleable6Attr14 = 14;
    public static final int styleable6Attr15 = 15;
    public static final int styleable6Attr16 = 16;
    public static final int styleable6Attr17 = 17;
    public static final int styleable6Attr18 = 18;
    public static final int styleable6Attr19 = 19;
    public static final int styleable6Attr20 = 20;
    public static final int styleable6Attr21 = 21;
    public static final int styleable6Attr22 = 22;
    public static final int styleable6Attr23 = 23;
    public static final int styleable6Attr24 = 24;
    public static final int styleable6Attr25 = 25;
    public static final int styleable6Attr26 = 26;
    public static final int styleable6Attr27 = 27;
    public static final int styleable6Attr28 = 28;
    public static final int styleable6Attr29 = 29;
    public static final int styleable6Attr30 = 30;
    public static final int styleable6Attr31 = 31;
    public static final int styleable6Attr32 = 32;
    public static final int styleable6Attr33 = 33;
    public static final int styleable6Attr34 = 34;
    public static final int styleable6Attr35 = 35;
    public static final int styleable6Attr36 = 36;
    public static final int styleable6Attr37 = 37;
    /**
     * Position 38, id 2130969325, has no constant, and the numbering resumes at 39 without
     * shifting.
     */
    public static final int styleable6Attr39 = 39;
    public static final int styleable6Attr40 = 40;
    public static final int styleable6Attr41 = 41;

    /**
     * styleable7 holds seven ids, and Attr0 to Attr6 cover all of them.
     */
    public static final int styleable7Attr0 = 0;
    public static final int styleable7Attr1 = 1;
    public static final int styleable7Attr2 = 2;
    public static final int styleable7Attr3 = 3;
    public static final int styleable7Attr4 = 4;
    public static final int styleable7Attr5 = 5;
    public static final int styleable7Attr6 = 6;

    /**
     * styleable8, styleable9 and styleable10 are fully covered, with three, two and three ids.
     */
    public static final int styleable8Attr0 = 0;
    public static final int styleable8Attr1 = 1;
    public static final int styleable8Attr2 = 2;

    public static final int styleable9Attr0 = 0;
    public static final int styleable9Attr1 = 1;

    public static final int styleable10Attr0 = 0;
    public static final int styleable10Attr1 = 1;
    public static final int styleable10Attr2 = 2;

    /**
     * styleable11 holds six ids. Position 1, id 2130968878, has no constant, so Attr2 = 2 picks
     * the third id, 2130968908.
     */
    public static final int styleable11Attr0 = 0;
    public static final int styleable11Attr2 = 2;
    public static final int styleable11Attr3 = 3;
    public static final int styleable11Attr4 = 4;
    public static final int styleable11Attr5 = 5;

    /**
     * styleable12 holds two ids, and its first, 2130968652, is also the only id of styleable14.
     */
    public static final int styleable12Attr0 = 0;
    public static final int styleable12Attr1 = 1;

    /**
     * styleable13 holds seventeen ids. Positions 13 and 14 have no constant, so the next named
     * index after Attr12 is Attr15 = 15, which picks 2130969331.
     */
    public static final int styleable13Attr0 = 0;
    public static final int styleable13Attr1 = 1;
    public static final int styleable13Attr2 = 2;
    public static final int styleable13Attr3 = 3;
    public static final int styleable13Attr4 = 4;
    public static final int styleable13Attr5 = 5;
    public static final int styleable13Attr6 = 6;
    public static final int styleable13Attr7 = 7;
    public static final int styleable13Attr8 = 8;
    public static final int styleable13Attr9 = 9;
    public static final int styleable13Attr10 = 10;
    public static final int styleable13Attr11 = 11;
    public static final int styleable13Attr12 = 12;
    public static final int styleable13Attr15 = 15;
    public static final int styleable13Attr16 = 16;

    public static final int styleable14Attr0 = 0;

    /**
     * styleable15 and styleable16 are fully covered, with two and three ids.
     */
    public static final int styleable15Attr0 = 0;
    public static final int styleable15Attr1 = 1;

    public static final int styleable16Attr0 = 0;
    public static final int styleable16Attr1 = 1;
    public static final int styleable16Attr2 = 2;

    public static final int styleable17Attr0 = 0;

    /**
     * styleable18 holds 21 ids. Positions 17 and 18 have no constant, so Attr19 picks 2130969366
     * and Attr20 picks the last id, 2130969367.
     */
    public static final int styleable18Attr0 = 0;
    public static final int styleable18Attr1 = 1;
    public static final int styleable18Attr2 = 2;
    public static final int styleable18Attr3 = 3;
    public static final int styleable18Attr4 = 4;
    public static final int styleable18Attr5 = 5;
    public static final int styleable18Attr6 = 6;
    public static final int styleable18Attr7 = 7;
    public static final int styleable18Attr8 = 8;
    public static final int styleable18Attr9 = 9;
    public static final int styleable18Attr10 = 10;
    public static final int styleable18Attr11 = 11;
    public static final int styleable18Attr12 = 12;
    public static final int styleable18Attr13 = 13;
    public static final int styleable18Attr14 = 14;
    public static final int styleable18Attr15 = 15;
    public static final int styleable18Attr16 = 16;
    public static final int styleable18Attr19 = 19;
    public static final int styleable18Attr20 = 20;

    /**
     * styleable19 holds three ids, and each has a constant.
     */
    public static final int styleable19Attr0 = 0;
    public static final int styleable19Attr1 = 1;
    public static final int styleable19Attr2 = 2;

    /**
     * styleable20 holds ten ids, and positions 0 and 5 have no constant. For example, Attr6 = 6
     * picks 2130969296.
     */
    public static final int styleable20Attr1 = 1;
    public static final int styleable20Attr2 = 2;
    public static final int styleable20Attr3 = 3;
    public static final int styleable20Attr4 = 4;
    public static final int styleable20Attr6 = 6;
    public static final int styleable20Attr7 = 7;
    public static final int styleable20Attr8 = 8;
    public static final int styleable20Attr9 = 9;

    /**
     * styleable21 holds ten ids, and Attr0 to Attr9 cover every position.
     */
    public static final int styleable21Attr0 = 0;
    public static final int styleable21Attr1 = 1;
    public static final int styleable21Attr2 = 2;
    public static final int styleable21Attr3 = 3;
    public static final int styleable21Attr4 = 4;
    public static final int styleable21Attr5 = 5;
    public static final int styleable21Attr6 = 6;
    public static final int styleable21Attr7 = 7;
    public static final int styleable21Attr8 = 8;
    public static final int styleable21Attr9 = 9;

    /**
     * styleable22 and styleable23 hold the same two ids.
     */
    public static final int styleable22Attr0 = 0;
    public static final int styleable22Attr1 = 1;

    public static final int styleable23Attr0 = 0;
    public static final int styleable23Attr1 = 1;

    /**
     * styleable24 holds exactly the two ids that close styleable5, here at positions 0 and 1.
     */
    public static final int styleable24Attr0 = 0;
    public static final int styleable24Attr1 = 1;

    /**
     * styleable25 and styleable26 each hold three ids and differ only at position 0, so their
     * Attr1 and Attr2 pick the same ids.
     */
    public static final int styleable25Attr0 = 0;
    public static final int styleable25Attr1 = 1;
    public static final int styleable25Attr2 = 2;

    public static final int styleable26Attr0 = 0;
    public static final int styleable26Attr1 = 1;
    public static final int styleable26Attr2 = 2;

    /**
     * styleable27 and styleable28 are fully covered, with two and three ids.
     */
    public static final int styleable27Attr0 = 0;
    public static final int styleable27Attr1 = 1;

    public static final int styleable28Attr0 = 0;
    public static final int styleable28Attr1 = 1;
    public static final int styleable28Attr2 = 2;

    /**
     * styleable29 holds eleven ids, all named from 0 to 10.
     */
    public static final int styleable29Attr0 = 0;
    public static final int styleable29Attr1 = 1;
    public static final int styleable29Attr2 = 2;
    public static final int styleable29Attr3 = 3;
    public static final int styleable29Attr4 = 4;
    public static final int styleable29Attr5 = 5;
    public static final int styleable29Attr6 = 6;
    public static final int styleable29Attr7 = 7;
    public static final int styleable29Attr8 = 8;
    public static final int styleable29Attr9 = 9;
    public static final int styleable29Attr10 = 10;

    /**
     * The single id of styleable30, 2130969166, is also position 1 of styleable10.
     */
    public static final int styleable30Attr0 = 0;

    public static final int styleable31Attr0 = 0;

    /**
     * styleable32 holds ten ids, all named from 0 to 9.
     */
    public static final int styleable32Attr0 = 0;
    public static final int styleable32Attr1 = 1;
    public static final int styleable32Attr2 = 2;
    public static final int styleable32Attr3 = 3;
    public static final int styleable32Attr4 = 4;
    public static final int styleable32Attr5 = 5;
    public static final int styleable32Attr6 = 6;
    public static final int styleable32Attr7 = 7;
    public static final int styleable32Attr8 = 8;
    public static final int styleable32Attr9 = 9;

    /**
     * styleable33 holds eight ids, all named from 0 to 7.
     */
    public static final int styleable33Attr0 = 0;
    public static final int styleable33Attr1 = 1;
    public static final int styleable33Attr2 = 2;
    public static final int styleable33Attr3 = 3;
    public static final int styleable33Attr4 = 4;
    public static final int styleable33Attr5 = 5;
    public static final int styleable33Attr6 = 6;
    public static final int styleable33Attr7 = 7;

    public static final int styleable34Attr0 = 0;

    /**
     * styleable35 holds sixteen ids. Positions 11, 13 and 15 have no constant, so its highest
     * named index is Attr14 rather than the last position.
     */
    public static final int styleable35Attr0 = 0;
    public static final int styleable35Attr1 = 1;
    public static final int styleable35Attr2 = 2;
    public static final int styleable35Attr3 = 3;
    public static final int styleable35Attr4 = 4;
    public static final int styleable35Attr5 = 5;
    public static final int styleable35Attr6 = 6;
    public static final int styleable35Attr7 = 7;
    public static final int styleable35Attr8 = 8;
    public static final int styleable35Attr9 = 9;
    public static final int styleable35Attr10 = 10;
    public static final int styleable35Attr12 = 12;
    public static final int styleable35Attr14 = 14;

    public static final int styleable36Attr0 = 0;

    /**
     * styleable37 is the largest array, with 65 ids. Positions 55 and 56 have no constant, so the
     * next named index after Attr54 is Attr57.
     */
    public static final int styleable37Attr0 = 0;
    public static final int styleable37Attr1 = 1;
    public static final int styleable37Attr2 = 2;
    public static final int styleable37Attr3 = 3;
    public static final int styleable37Attr4 = 4;
    public static final int styleable37Attr5 = 5;
    public static final int styleable37Attr6 = 6;
    public static final int styleable37Attr7 = 7;
    public static final int styleable37Attr8 = 8;
    public static final int styleable37Attr9 = 9;
    public static final int styleable37Attr10 = 10;
    public static final int styleable37Attr11 = 11;
    public static final int styleable37Attr12 = 12;
    public static final int styleable37Attr13 = 13;
    public static final int styleable37Attr14 = 14;
    public static final int styleable37Attr15 = 15;
    public static final int styleable37Attr16 = 16;
    public static final int styleable37Attr17 = 17;
    public static final int styleable37Attr18 = 18;
    public static final int styleable37Attr19 = 19;
    public static final int styleable37Attr20 = 20;
    public static final int styleable37Attr21 = 21;
    public static final int styleable37Attr22 = 22;
    public static final int styleable37Attr23 = 23;
    public static final int styleable37Attr24 = 24;
    public static final int styleable37Attr25 = 25;
    public static final int styleable37Attr26 = 26;
    public static final int styleable37Attr27 = 27;
    public static final int styleable37Attr28 = 28;
    public static final int styleable37Attr29 = 29;
    public static final int styleable37Attr30 = 30;
    public static final int styleable37Attr31 = 31;
    public static final int styleable37Attr32 = 32;
    public static final int styleable37Attr33 = 33;
    public static final int styleable37Attr34 = 34;
    public static final int styleable37Attr35 = 35;
    public static final int styleable37Attr36 = 36;
    public static final int styleable37Attr37 = 37;
    public static final int styleable37Attr38 = 38;
    public static final int styleable37Attr39 = 39;
    public static final int styleable37Attr40 = 40;
    public static final int styleable37Attr41 = 41;
    public static final int styleable37Attr42 = 42;
    public static final int styleable37Attr43 = 43;
    public static final int styleable37Attr44 = 44;
    public static final int styleable37Attr45 = 45;
    public static final int styleable37Attr46 = 46;
    public static final int styleable37Attr47 = 47;
    public static final int styleable37Attr48 = 48;
    public static final int styleable37Attr49 = 49;
    public static final int styleable37Attr50 = 50;
    public static final int styleable37Attr51 = 51;
    public static final int styleable37Attr52 = 52;
    public static final int styleable37Attr53 = 53;
    public static final int styleable37Attr54 = 54;
    /**
     * Numbering resumes at 57 without shifting, matching the array index of 2130969352.
     */
    public static final int styleable37Attr57 = 57;
    public static final int styleable37Attr58 = 58;
    public static final int styleable37Attr59 = 59;
    public static final int styleable37Attr60 = 60;
    public static final int styleable37Attr61 = 61;
    public static final int styleable37Attr62 = 62;
    public static final int styleable37Attr63 = 63;
    public static final int styleable37Attr64 = 64;

    /**
     * styleable38 holds three ids, all named from 0 to 2.
     */
    public static final int styleable38Attr0 = 0;
    public static final int styleable38Attr1 = 1;
    public static final int styleable38Attr2 = 2;

    /**
     * Every array below is in ascending numeric order, so each AttrK constant names the position
     * of its id.
     */
    public static final int[] styleable1 = {16842964, 16843919, 16844096, 2130968878, 2130968899, 2130969103,
            2130969104, 2130969364};
    /**
     * final fixes only the array reference. An element written through it changes what every
     * reader sees and breaks the order the position constants depend on.
     */
    public static final int[] styleable2 = {2130969101, 2130969102};
    public static final int[] styleable3 = {16843065, 2130968971, 2130968998, 2130969203, 2130969327, 2130969329,
            2130969488, 2130969491, 2130969493};
    public static final int[] styleable4 = {2130969010};
    /**
     * 2130969322 and 2130969325 close this array at positions 16 and 17. They also sit at 37 and
     * 38 of styleable6, 13 and 14 of styleable13, 17 and 18 of styleable18, and 55 and 56 of
     * styleable37.
     */
    public static final int[] styleable5 = {16843039, 16843840, 2130968643, 2130968654, 2130968655, 2130968656,
            2130968657, 2130968658, 2130968660, 2130968661, 2130968662, 2130968961, 2130969255, 2130969257,
            2130969258, 2130969261, 2130969322, 2130969325};
    /**
     * With 42 entries, the highest valid index is 41, which styleable6Attr41 names; any index of
     * 42 or more throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] styleable6 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237,
            2130968707, 2130968708, 2130968711, 2130968712, 2130968714, 2130968715, 2130968716, 2130968718,
            2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130968724, 2130968729, 2130968730,
            2130968731, 2130968733, 2130968746, 2130968747, 2130968748, 2130968749, 2130968750, 2130968751,
            2130968752, 2130968890, 2130968972, 2130968984, 2130968988, 2130969306, 2130969322, 2130969325,
            2130969331, 2130969439, 2130969443};
    public static final int[] styleable7 = {2130968706, 2130968725, 2130968726, 2130968727, 2130969320, 2130969337,
            2130969338};
    public static final int[] styleable8 = {2130968999, 2130969001, 2130969002};
    public static final int[] styleable9 = {2130968742, 2130968745};
    public static final int[] styleable10 = {2130968743, 2130969166, 2130969321};
    public static final int[] styleable11 = {2130968756, 2130968878, 2130968908, 2130968972, 2130969331,
            2130969335};
    public static final int[] styleable12 = {2130968652, 2130968653};
    /**
     * Seventeen entries. The first id, 16842766, also opens styleable37.
     */
    public static final int[] styleable13 = {16842766, 2130968643, 2130968644, 2130968663, 2130968878, 2130968890,
            2130968916, 2130968917, 2130968972, 2130968982, 2130969176, 2130969290, 2130969306, 2130969322,
            2130969325, 2130969331, 2130969505};
    public static final int[] styleable14 = {2130968652};
    public static final int[] styleable15 = {2130969024, 2130969107};
    public static final int[] styleable16 = {16843017, 16843264, 2130968958};
    public static final int[] styleable17 = {16843296};
    /**
     * 21 entries. Position 0, 16842964, is also position 0 of styleable1.
     */
    public static final int[] styleable18 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237,
            2130968643, 2130968644, 2130968814, 2130968878, 2130968983, 2130968985, 2130968986, 2130968987,
            2130968989, 2130968990, 2130969306, 2130969322, 2130969325, 2130969366, 2130969367};
    public static final int[] styleable19 = {2130968705, 2130969320, 2130969338};
    public static final int[] styleable20 = {16843277, 2130968838, 2130968839, 2130968840, 2130968841, 2130969242,
            2130969296, 2130969528, 2130969529, 2130969530};
    /**
     * The first four ids here equal positions 1 to 4 of styleable18, so styleable21Attr0 and
     * styleable18Attr1 pick the same id.
     */
    public static final int[] styleable21 = {16843191, 16843192, 16843193, 16843194, 2130969008, 2130969017,
            2130969018, 2130969025, 2130969026, 2130969030};
    /**
     * Same contents as styleable23.
     */
    public static final int[] styleable22 = {2130968693, 2130969506};
    public static final int[] styleable23 = {2130968693, 2130969506};
    public static final int[] styleable24 = {2130969322, 2130969325};
    public static final int[] styleable25 = {16843958, 16844159, 2130969106};
    /**
     * It shares 16844159 and 2130969106 with styleable25 at positions 1 and 2, and only position 0
     * differs.
     */
    public static final int[] styleable26 = {16842804, 16844159, 2130969106};
    public static final int[] styleable27 = {2130968744, 2130969032};
    public static final int[] styleable28 = {2130969237, 2130969371, 2130969465};
    public static final int[] styleable29 = {2130968643, 2130968878, 2130969007, 2130969012, 2130969013,
            2130969016, 2130969028, 2130969029, 2130969030, 2130969036, 2130969199};
    public static final int[] styleable30 = {2130969166};
    public static final int[] styleable31 = {2130968659};
    public static final int[] styleable32 = {2130968809, 2130968810, 2130968811, 2130968812, 2130968813,
            2130968815, 2130968816, 2130968817, 2130968818, 2130968819};
    public static final int[] styleable33 = {16843039, 2130968608, 2130968620, 2130968640, 2130968643, 2130968644,
            2130968878, 2130969172};
    /**
     * The single id 2130969506 is also position 1 of styleable22 and of styleable23.
     */
    public static final int[] styleable34 = {2130969506};
    /**
     * Sixteen entries. 16842901 and 16842904 sit at positions 0 and 3 here but at positions 1 and
     * 2 of styleable6.
     */
    public static final int[] styleable35 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
            16843106, 16843107, 16843108, 16843692, 16844165, 2130968945, 2130968954, 2130969414, 2130969442};
    public static final int[] styleable36 = {2130969440};
    /**
     * 65 entries, so the highest valid index is 64, named by styleable37Attr64.
     */
    public static final int[] styleable37 = {16842766, 16842906, 16843039, 16843071, 16843088, 2130968669,
            2130968670, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677,
            2130968678, 2130968679, 2130968820, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825,
            2130968882, 2130968883, 2130968884, 2130968885, 2130968886, 2130968887, 2130968891, 2130968892,
            2130968893, 2130968894, 2130968895, 2130968896, 2130968897, 2130968900, 2130968967, 2130968968,
            2130968969, 2130968970, 2130968975, 2130968976, 2130968977, 2130968978, 2130969265, 2130969266,
            2130969267, 2130969268, 2130969269, 2130969278, 2130969279, 2130969280, 2130969286, 2130969287,
            2130969288, 2130969322, 2130969325, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356,
            2130969375, 2130969376, 2130969377};
    /**
     * Its first id, 16842804, also opens styleable6 and styleable26.
     */
    public static final int[] styleable38 = {16842804, 2130968888, 2130968889};
}
