/*
 * Maps BIFF record type codes to shared, immutable BIFFRecordType instances and back to readable
 * names. Each type has an int constant that can serve as a switch label, plus a matching instance
 * built from the same literal. forCode turns a raw code into that shared instance, and toString
 * turns an instance's code into its name. Because a known code always resolves to the same object,
 * callers can compare types with ==. A code outside the table reaches CrystalAssert.ASSERT(false);
 * if that call returns, the result is a fresh instance that toString reports as "unknown".
 */
package com.dranetor.reports.exporters.excel.libs.biff;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Instances can only be created inside this class, so every instance is either one of the public
 * constants below or one made by the unknown-code path of forCode. Identity comparison is reliable
 * only for the constants.
 */
public final class BIFFRecordType
{
    /**
     * The code is stored as given with no range or table check; forCode is the place that decides
     * whether a code is known.
     */
    private BIFFRecordType(int typeCode)
    {
        this.typeCode = typeCode;
    }

    /**
     * Returns exactly the int passed at construction: for example, BOF.getTypeCode() is 0x809
     * (2057), and an instance made from the unknown code 7 returns 7.
     */
    public int getTypeCode()
    {
        return typeCode;
    }

    /**
     * Looks the code up by int value, so hex and decimal spellings of the same number are
     * equivalent. For instance, forCode(0x809) and forCode(2057) both return the shared BOF
     * object, and forCode(6) returns FORMULA.
     */
    public static final BIFFRecordType forCode(int code)
    {
        // Case labels must be compile-time constants, which is why each type has a separate _CODE
        // int. Two types given the same value would be rejected by the compiler as duplicate case
        // labels, so codes stay distinct.
        switch (code) {
            case BLANK_CODE:
                return BIFFRecordType.BLANK;

            case BOF_CODE:
                return BIFFRecordType.BOF;

            case BOTTOMMARGIN_CODE:
                return BIFFRecordType.BOTTOMMARGIN;

            case BOUNDSHEET_CODE:
                return BIFFRecordType.BOUNDSHEET;

            case COLINFO_CODE:
                return BIFFRecordType.COLINFO;

            case CONTINUE_CODE:
                return BIFFRecordType.CONTINUE;

            case DBCELL_CODE:
                return BIFFRecordType.DBCELL;

            case DEFAULTROWHEIGHT_CODE:
                return BIFFRecordType.DEFAULTROWHEIGHT;

            case DEFCOLWIDTH_CODE:
                return BIFFRecordType.DEFCOLWIDTH;

            case DSF_CODE:
                return BIFFRecordType.DSF;

            case DIMENSIONS_CODE:
                return BIFFRecordType.DIMENSIONS;

            case EOF_CODE:
                return BIFFRecordType.EOF;

            case EXTSST_CODE:
                return BIFFRecordType.EXTSST;

            case FONT_CODE:
                return BIFFRecordType.FONT;

            case FONTX_CODE:
                return BIFFRecordType.FONTX;

            case FORMAT_CODE:
                return BIFFRecordType.FORMAT;

            case FORMULA_CODE:
                return BIFFRecordType.FORMULA;

            case GUTS_CODE:
                return BIFFRecordType.GUTS;

            case HIDEOBJ_CODE:
                return BIFFRecordType.HIDEOBJ;

            case HLINK_CODE:
                return BIFFRecordType.HLINK;

            case HORIZONTALPAGEBREAKS_CODE:
                return BIFFRecordType.HORIZONTALPAGEBREAKS;

            case INDEX_CODE:
                return BIFFRecordType.INDEX;

            case LABELSST_CODE:
                return BIFFRecordType.LABELSST;

            case LEFTMARGIN_CODE:
                return BIFFRecordType.LEFTMARGIN;

            case MERGECELLS_CODE:
                return BIFFRecordType.MERGECELLS;
            case MSODRAWING_CODE:
                return BIFFRecordType.MSODRAWING;
            case MSODRAWINGGROUP_CODE:
                return BIFFRecordType.MSODRAWINGGROUP;
            case MSODRAWINGSELECTION_CODE:
                return BIFFRecordType.MSODRAWINGSELECTION;

            case MULBLANK_CODE:
                return BIFFRecordType.MULBLANK;

            case NUMBER_CODE:
                return BIFFRecordType.NUMBER;

            case OBJ_CODE:
                return BIFFRecordType.OBJ;

            case PALETTE_CODE:
                return BIFFRecordType.PALETTE;

            case PANE_CODE:
                return BIFFRecordType.PANE;

            case REFRESHALL_CODE:
                return BIFFRecordType.REFRESHALL;

            case RIGHTMARGIN_CODE:
                return BIFFRecordType.RIGHTMARGIN;

            case ROW_CODE:
                return BIFFRecordType.ROW;

            case SETUP_CODE:
                return BIFFRecordType.SETUP;

            case SST_CODE:
                return BIFFRecordType.SST;

            case STANDARDWIDTH_CODE:
                return BIFFRecordType.STANDARDWIDTH;

            case STYLE_CODE:
                return BIFFRecordType.STYLE;

            case TOPMARGIN_CODE:
                return BIFFRecordType.TOPMARGIN;

            case WINDOW1_CODE:
                return BIFFRecordType.WINDOW1;

            case WINDOW2_CODE:
                return BIFFRecordType.WINDOW2;

            case WSBOOL_CODE:
                return BIFFRecordType.WSBOOL;

            case XF_CODE:
                return BIFFRecordType.XF;

            // Reached for any code not listed above, such as 7, which sits between FORMULA (6) and
            // EOF (10).
            default:
                CrystalAssert.ASSERT(false);
                // Each call builds a new object, so forCode(7) == forCode(7) is false, and neither
                // result equals any constant by identity. Its getTypeCode still returns 7, and its
                // toString gives "unknown".
                return new BIFFRecordType(code);
        }
    }

    /**
     * Final and set only by the private constructor, so an instance's code never changes after
     * creation.
     */
    private final int typeCode;
    /**
     * Each _CODE value must equal the literal passed to its paired instance. If the two drift
     * apart, forCode would hand back an instance whose getTypeCode differs from the code that was
     * asked for.
     */
    public static final int BLANK_CODE = 0x201;
    public static final BIFFRecordType BLANK = new BIFFRecordType(0x201);
    public static final int BOF_CODE = 0x809;
    public static final BIFFRecordType BOF = new BIFFRecordType(0x809);
    public static final int BOTTOMMARGIN_CODE = 41;
    public static final BIFFRecordType BOTTOMMARGIN = new BIFFRecordType(41);
    public static final int BOUNDSHEET_CODE = 133;
    public static final BIFFRecordType BOUNDSHEET = new BIFFRecordType(133);
    public static final int COLINFO_CODE = 125;
    public static final BIFFRecordType COLINFO = new BIFFRecordType(125);
    public static final int CONTINUE_CODE = 60;
    public static final BIFFRecordType CONTINUE = new BIFFRecordType(60);
    public static final int DBCELL_CODE = 215;
    public static final BIFFRecordType DBCELL = new BIFFRecordType(215);
    public static final int DEFAULTROWHEIGHT_CODE = 549;
    public static final BIFFRecordType DEFAULTROWHEIGHT = new BIFFRecordType(549);
    public static final int DEFCOLWIDTH_CODE = 85;
    public static final BIFFRecordType DEFCOLWIDTH = new BIFFRecordType(85);
    public static final int DIMENSIONS_CODE = 512;
    public static final BIFFRecordType DIMENSIONS = new BIFFRecordType(512);
    public static final int DSF_CODE = 353;
    public static final BIFFRecordType DSF = new BIFFRecordType(353);
    public static final int EOF_CODE = 10;
    public static final BIFFRecordType EOF = new BIFFRecordType(10);
    public static final int EXTSST_CODE = 255;
    public static final BIFFRecordType EXTSST = new BIFFRecordType(255);
    public static final int FONT_CODE = 49;
    public static final BIFFRecordType FONT = new BIFFRecordType(49);
    /**
     * Written in hex, unlike most neighbours; 0x1026 is 4134 in decimal, and matching in forCode
     * and toString depends only on the numeric value.
     */
    public static final int FONTX_CODE = 0x1026;
    public static final BIFFRecordType FONTX = new BIFFRecordType(0x1026);
    public static final int FORMAT_CODE = 1054;
    public static final BIFFRecordType FORMAT = new BIFFRecordType(1054);
    public static final int FORMULA_CODE = 6;
    public static final BIFFRecordType FORMULA = new BIFFRecordType(6);
    public static final int GUTS_CODE = 128;
    public static final BIFFRecordType GUTS = new BIFFRecordType(128);
    public static final int HIDEOBJ_CODE = 141;
    public static final BIFFRecordType HIDEOBJ = new BIFFRecordType(141);
    public static final int HLINK_CODE = 440;
    public static final BIFFRecordType HLINK = new BIFFRecordType(440);
    public static final int HORIZONTALPAGEBREAKS_CODE = 27;
    public static final BIFFRecordType HORIZONTALPAGEBREAKS = new BIFFRecordType(27);
    public static final int INDEX_CODE = 523;
    public static final BIFFRecordType INDEX = new BIFFRecordType(523);
    public static final int LABELSST_CODE = 253;
    public static final BIFFRecordType LABELSST = new BIFFRecordType(253);
    public static final int LEFTMARGIN_CODE = 38;
    public static final BIFFRecordType LEFTMARGIN = new BIFFRecordType(38);
    public static final int MERGECELLS_CODE = 229;
    public static final BIFFRecordType MERGECELLS = new BIFFRecordType(229);
    public static final int MSODRAWING_CODE = 236;
    public static final BIFFRecordType MSODRAWING = new BIFFRecordType(236);

    /**
     * MSODRAWING, MSODRAWINGGROUP and MSODRAWINGSELECTION use the adjacent codes 236, 235 and 237,
     * and each has its own case in both switches.
     */
    public static final int MSODRAWINGGROUP_CODE = 235;
    public static final BIFFRecordType MSODRAWINGGROUP = new BIFFRecordType(235);

    public static final int MSODRAWINGSELECTION_CODE = 237;
    public static final BIFFRecordType MSODRAWINGSELECTION = new BIFFRecordType(237);


    public static final int MULBLANK_CODE = 190;
    public static final BIFFRecordType MULBLANK = new BIFFRecordType(190);
    public static final int NUMBER_CODE = 515;
    public static final BIFFRecordType NUMBER = new BIFFRecordType(515);
    public static final int OBJ_CODE = 93;
    public static final BIFFRecordType OBJ = new BIFFRecordType(93);
    public static final int PALETTE_CODE = 146;
    public static final BIFFRecordType PALETTE = new BIFFRecordType(146);
    public static final int PANE_CODE = 65;
    public static final BIFFRecordType PANE = new BIFFRecordType(65);
    public static final int REFRESHALL_CODE = 439;
    public static final BIFFRecordType REFRESHALL = new BIFFRecordType(439);
    public static final int RIGHTMARGIN_CODE = 39;
    public static final BIFFRecordType RIGHTMARGIN = new BIFFRecordType(39);
    public static final int ROW_CODE = 520;
    public static final BIFFRecordType ROW = new BIFFRecordType(520);
    public static final int SETUP_CODE = 161;
    public static final BIFFRecordType SETUP = new BIFFRecordType(161);
    public static final int SST_CODE = 252;
    public static final BIFFRecordType SST = new BIFFRecordType(252);
    public static final int STANDARDWIDTH_CODE = 153;
    public static final BIFFRecordType STANDARDWIDTH = new BIFFRecordType(153);
    public static final int STYLE_CODE = 659;
    public static final BIFFRecordType STYLE = new BIFFRecordType(659);
    public static final int TOPMARGIN_CODE = 40;
    public static final BIFFRecordType TOPMARGIN = new BIFFRecordType(40);
    public static final int WINDOW1_CODE = 61;
    public static final BIFFRecordType WINDOW1 = new BIFFRecordType(61);
    public static final int WINDOW2_CODE = 574;
    public static final BIFFRecordType WINDOW2 = new BIFFRecordType(574);
    public static final int WSBOOL_CODE = 129;
    public static final BIFFRecordType WSBOOL = new BIFFRecordType(129);
    /**
     * Adding a type takes three matching edits: a _CODE constant with its instance here, a case in
     * forCode and a case in toString. A missing forCode case sends the code down the assert path,
     * and a missing toString case prints "unknown".
     */
    public static final int XF_CODE = 224;
    public static final BIFFRecordType XF = new BIFFRecordType(224);

    /**
     * Returns the constant's name for a known code. The cases are listed in a slightly different
     * order from forCode (MULBLANK before the MSODRAWING group), which has no effect on a switch.
     */
    @Override
    public final String toString() {
        // Switches on the stored int rather than on object identity, so the result depends only on
        // getTypeCode. For example, BOF yields "BOF" and a fresh instance made for code 7 yields
        // "unknown".
        switch (this.typeCode)
        {
            case BLANK_CODE:
                return "BLANK";

            case BOF_CODE:
                return "BOF";

            case BOTTOMMARGIN_CODE:
                return "BOTTOMMARGIN";

            case BOUNDSHEET_CODE:
                return "BOUNDSHEET";

            case COLINFO_CODE:
                return "COLINFO";

            case CONTINUE_CODE:
                return "CONTINUE";

            case DBCELL_CODE:
                return "DBCELL";

            case DEFAULTROWHEIGHT_CODE:
                return "DEFAULTROWHEIGHT";

            case DEFCOLWIDTH_CODE:
                return "DEFCOLWIDTH";

            case DSF_CODE:
                return "DSF";

            case DIMENSIONS_CODE:
                return "DIMENSIONS";

            case EOF_CODE:
                return "EOF";

            case EXTSST_CODE:
                return "EXTSST";

            case FONT_CODE:
                return "FONT";

            case FONTX_CODE:
                return "FONTX";

            case FORMAT_CODE:
                return "FORMAT";

            case FORMULA_CODE:
                return "FORMULA";

            case GUTS_CODE:
                return "GUTS";

            case HIDEOBJ_CODE:
                return "HIDEOBJ";

            case HLINK_CODE:
                return "HLINK";

            case HORIZONTALPAGEBREAKS_CODE:
                return "HORIZONTALPAGEBREAKS";

            case INDEX_CODE:
                return "INDEX";

            case LABELSST_CODE:
                return "LABELSST";

            case LEFTMARGIN_CODE:
                return "LEFTMARGIN";

            case MERGECELLS_CODE:
                return "MERGECELLS";

            case MULBLANK_CODE:
                return "MULBLANK";

            case MSODRAWING_CODE:
                return "MSODRAWING";

            case MSODRAWINGGROUP_CODE:
                return "MSODRAWINGGROUP";

            case MSODRAWINGSELECTION_CODE:
                return "MSODRAWINGSELECTION";

            case NUMBER_CODE:
                return "NUMBER";

            case OBJ_CODE:
                return "OBJ";

            case PALETTE_CODE:
                return "PALETTE";

            case PANE_CODE:
                return "PANE";

            case REFRESHALL_CODE:
                return "REFRESHALL";

            case RIGHTMARGIN_CODE:
                return "RIGHTMARGIN";

            case ROW_CODE:
                return "ROW";

            case SETUP_CODE:
                return "SETUP";

            case SST_CODE:
                return "SST";

            case STANDARDWIDTH_CODE:
                return "STANDARDWIDTH";

            case STYLE_CODE:
                return "STYLE";

            case TOPMARGIN_CODE:
                return "TOPMARGIN";

            case WINDOW1_CODE:
                return "WINDOW1";

            case WINDOW2_CODE:
                return "WINDOW2";

            case WSBOOL_CODE:
                return "WSBOOL";

            case XF_CODE:
                return "XF";

            // Only instances from the unknown-code path of forCode can reach this branch, since
            // every public constant has a case above.
            default:
                return "unknown";
        }
    }
}
