/*
 * Holds the fixed code sets used when writing BIFF records: two Java enums (format version numbers
 * and sheet type bytes) and several final classes that work like enums, each with a private
 * constructor, public int code constants and one shared instance per code. Every class maps both
 * ways: getCode returns the stored int, fromCode turns an int back into the matching shared
 * instance, and toString gives a fixed label. The classes share no state, and each instance is
 * immutable once built. An unknown code given to fromCode fails an assertion when assertions are
 * enabled; otherwise it yields a new instance whose toString is "unknown".
 */
package com.dranetor.reports.exporters.excel.libs.biff;

/**
 * This class implements a number of typesafe enum types commonly used in the BIFF BookFormat.
 *
 */
public class BIFFEnums
{

  //#region BIFFVersion
  public enum BIFFVersion {

    /**
     * Each constant carries its version number as an int, so BIFF5.getNumber() is 5 and
     * BIFF8.getNumber() is 8; compare versions by number or by identity, never by ordinal(), which
     * runs 0, 1, 2.
     */
    BIFF5(5),
    BIFF7(7),
    BIFF8(8);

    /**
     * values() already returns a new array on every call, so the clone adds a second copy; callers
     * may change the returned array without touching the enum.
     */
    public static BIFFVersion[] copyOfValues() {
      return BIFFVersion.values().clone();
    }

    /**
     * The version number that getNumber returns, set once by the constructor.
     */
    private final int number;

    BIFFVersion(int number) {
      this.number = number;
    }

    public int getNumber() {
      return number;
    }

  }
  //#endregion

  //#region SheetType
  public enum SheetType {
    /**
     * The codes are 0, 2 and 6 with gaps between them, so ordinal() does not match the code; use
     * getCode when writing a sheet type to a record.
     */
    Worksheet((byte)0),
    Chart((byte)2),
    VisualBasicModule((byte)6);

    /**
     * Same copy behaviour as BIFFVersion.copyOfValues: the caller owns the returned array.
     */
    public static SheetType[] copyOfValues() {
      return SheetType.values().clone();
    }

    private final byte code;

    /**
     * Takes an int and narrows it to byte, so the byte casts in the constant list are widened and
     * narrowed back unchanged; any value up to 127 round-trips as is, while a larger one would
     * wrap to a negative byte.
     */
    SheetType(int code) {
      this.code = (byte)code;
    }

    /**
     * Returns a signed byte; all three codes are at most 6, so masking with 0xFF while writing
     * gives the same value.
     */
    public byte getCode() {
      return code;
    }
  }
  //#endregion

  /**
   * The BIFF stream type
   *
   * @see #getCode
   */
  public static final class StreamType {

    /**
     * These are compile-time int constants, so fromCode below can use them as switch case labels;
     * they are not consecutive, so they cannot index an array.
     */
    public static final int WORKBOOK_GLOBALS = 0x0005;
    public static final int VB_MODULE = 0x0006;
    public static final int WORKSHEET = 0x0010;
    public static final int CHART = 0x0020;
    public static final int MACRO_SHEET = 0x0040;
    public static final int WORKSPACE = 0x0100;

    /**
     * One shared instance per known code; fromCode returns these same objects, so for any known
     * code fromCode(x) == the matching constant holds.
     */
    public static final StreamType WORKBOOK_GLOBALS_TYPE = new StreamType(WORKBOOK_GLOBALS);
    public static final StreamType VB_MODULE_TYPE = new StreamType(VB_MODULE);
    public static final StreamType WORKSHEET_TYPE = new StreamType(WORKSHEET);
    public static final StreamType CHART_TYPE = new StreamType(CHART);
    public static final StreamType MACRO_SHEET_TYPE = new StreamType(MACRO_SHEET);
    public static final StreamType WORKSPACE_TYPE = new StreamType(WORKSPACE);

    /**
     * The raw stream type value, fixed at construction and returned by getCode.
     */
    private final int code;

    /**
     * Private, so the only way to get a new instance is the default branch of fromCode.
     */
    private StreamType(int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }

    /**
     * Example: fromCode(0x0010) matches the WORKSHEET case and returns WORKSHEET_TYPE itself, the
     * same object as the constant. An unmatched value such as 0x0007 reaches the default branch.
     */
    public final static StreamType fromCode(final int code) {
      switch (code) {
        case WORKBOOK_GLOBALS:
          return WORKBOOK_GLOBALS_TYPE;
        case VB_MODULE:
          return VB_MODULE_TYPE;
        case WORKSHEET:
          return WORKSHEET_TYPE;
        case CHART:
          return CHART_TYPE;
        case MACRO_SHEET:
          return MACRO_SHEET_TYPE;
        case WORKSPACE:
          return WORKSPACE_TYPE;
        default:
          // Throws AssertionError only when the JVM runs with assertions enabled; otherwise
          // control falls through to the next line, which builds a new instance for the unknown
          // code.
          assert false;
          // The class does not override equals, so this instance equals neither a constant nor
          // another instance with the same code; compare such values with getCode().
          return new StreamType(code);
      }
    }

    /**
     * Switches on hex literals, not the named constants, so a new stream code must be added here
     * and above in step; otherwise its label is "unknown".
     */
    @Override
    public final String toString() {
      switch (code) {
        case 0x0005:
          return "WorkbookGlobals";
        case 0x0006:
          return "VBModule";
        case 0x0010:
          return "Worksheet";
        case 0x0020:
          return "Chart";
        case 0x0040:
          return "MacroSheet";
        case 0x0100:
          return "Workspace";
        default:
          return "unknown";
      }
    }

  }


  /**
   * The BIFF font underline style
   *
   * @see #getCode
   */
  public static final class UnderLineStyle {

    /**
     * The codes are not contiguous: 0x21 and 0x22 follow 0x02, so code values cannot index an
     * array of styles.
     */
    public static final int NONE_CODE = 0x00;
    public static final int SINGLE_CODE = 0x01;
    public static final int DOUBLE_CODE = 0x02;
    public static final int SINGLE_ACCOUNTING_CODE = 0x21;
    public static final int DOUBLE_ACCOUNTING_CODE = 0x22;

    /**
     * Shared instances returned by fromCode for the five known codes, so identity comparison works
     * for them.
     */
    public static final UnderLineStyle NONE = new UnderLineStyle(NONE_CODE);
    public static final UnderLineStyle SINGLE = new UnderLineStyle(SINGLE_CODE);
    public static final UnderLineStyle DOUBLE = new UnderLineStyle(DOUBLE_CODE);
    public static final UnderLineStyle SINGLE_ACCOUNTING = new UnderLineStyle(SINGLE_ACCOUNTING_CODE);
    public static final UnderLineStyle DOUBLE_ACCOUNTING = new UnderLineStyle(DOUBLE_ACCOUNTING_CODE);

    /**
     * The underline code exactly as passed to the constructor, returned unchanged by getCode.
     */
    private final int code;

    private UnderLineStyle(int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }

    /**
     * Example: fromCode(0x21) returns SINGLE_ACCOUNTING. fromCode(0x03) matches no case, so it
     * asserts and then returns a fresh instance whose toString is "unknown".
     */
    public final static UnderLineStyle fromCode(final int code) {
      switch (code) {
        case NONE_CODE:
          return NONE;
        case SINGLE_CODE:
          return SINGLE;
        case DOUBLE_CODE:
          return DOUBLE;
        case SINGLE_ACCOUNTING_CODE:
          return SINGLE_ACCOUNTING;
        case DOUBLE_ACCOUNTING_CODE:
          return DOUBLE_ACCOUNTING;
        default:
          assert false;
          // Reached only when assertions are off; the new instance compares unequal to every
          // constant, so callers should check getCode rather than identity.
          return new UnderLineStyle(code);
      }
    }

    /**
     * Uses literals, like StreamType.toString, so every label's case value must match one of the
     * code constants above.
     */
    @Override
    public final String toString() {
      switch (code) {
        case 0x00:
          return "UnderLineStyle_None";
        case 0x01:
          return "UnderLineStyle_Single";
        case 0x02:
          return "UnderLineStyle_Double";
        case 0x21:
          return "UnderLineStyle_SingleAc";
        case 0x22:
          return "UnderLineStyle_DoubleAc";
        default:
          return "unknown";
      }
    }

  }


  /**
   * The BIFF Border Line style
   *
   * @see #getCode
   */
  public static final class BorderLineStyle {

    /**
     * Fourteen codes, running from 0x00 to 0x0D without gaps, so for now a code also equals its
     * position in this list.
     */
    public static final int NONE_CODE                  = 0x00;
    public static final int THIN_CODE                  = 0x01;
    public static final int MEDIUM_CODE                = 0x02;
    public static final int DASHED_CODE                = 0x03;
    public static final int DOTTED_CODE                = 0x04;
    public static final int THICK_CODE                 = 0x05;
    public static final int DOUBLE_CODE                = 0x06;
    public static final int HAIR_CODE                  = 0x07;
    public static final int MEDIUM_DASHED_CODE         = 0x08;
    public static final int DASH_DOT_CODE              = 0x09;
    public static final int MEDIUM_DASH_DOT_CODE       = 0x0A;
    public static final int DASH_DOT_DOT_CODE          = 0x0B;
    public static final int MEDIUM_DASH_DOT_DOT_CODE   = 0x0C;
    public static final int SLANTED_DASH_DOT_CODE      = 0x0D;    

    /**
     * One shared instance per code; fromCode hands back these same objects for all fourteen known
     * codes.
     */
    public static final BorderLineStyle NONE                  = new BorderLineStyle(NONE_CODE);
    public static final BorderLineStyle THIN                  = new BorderLineStyle(THIN_CODE);
    public static final BorderLineStyle MEDIUM                = new BorderLineStyle(MEDIUM_CODE);
    public static final BorderLineStyle DASHED                = new BorderLineStyle(DASHED_CODE);
    public static final BorderLineStyle DOTTED                = new BorderLineStyle(DOTTED_CODE);
    public static final BorderLineStyle THICK                 = new BorderLineStyle(THICK_CODE);
    public static final BorderLineStyle DOUBLE                = new BorderLineStyle(DOUBLE_CODE);
    public static final BorderLineStyle HAIR                  = new BorderLineStyle(HAIR_CODE);
    public static final BorderLineStyle MEDIUM_DASHED         = new BorderLineStyle(MEDIUM_DASHED_CODE);
    public static final BorderLineStyle DASH_DOT              = new BorderLineStyle(DASH_DOT_CODE);
    public static final BorderLineStyle MEDIUM_DASH_DOT       = new BorderLineStyle(MEDIUM_DASH_DOT_CODE);
    public static final BorderLineStyle DASH_DOT_DOT          = new BorderLineStyle(DASH_DOT_DOT_CODE);
    public static final BorderLineStyle MEDIUM_DASH_DOT_DOT   = new BorderLineStyle(MEDIUM_DASH_DOT_DOT_CODE);
    public static final BorderLineStyle SLANTED_DASH_DOT      = new BorderLineStyle(SLANTED_DASH_DOT_CODE);

    /**
     * The border line code, fixed once set; getCode returns it as given.
     */
    private final int code;


    /* Private ctor enumeration */
    private BorderLineStyle(int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }

    /**
     * Example: fromCode(0x0A) returns MEDIUM_DASH_DOT. Any value outside 0x00..0x0D reaches the
     * default branch.
     */
    public final static BorderLineStyle fromCode(final int code) {
      switch (code) {
        case NONE_CODE:
          return NONE;
        case THIN_CODE:
          return THIN;
        case MEDIUM_CODE:
          return MEDIUM;
        case DASHED_CODE:
          return DASHED;
        case DOTTED_CODE:
          return DOTTED;
        case THICK_CODE:
          return THICK;
        case DOUBLE_CODE:
          return DOUBLE;
        case HAIR_CODE:
          return HAIR;
        case MEDIUM_DASHED_CODE:
          return MEDIUM_DASHED;
        case DASH_DOT_CODE:
          return DASH_DOT;
        case MEDIUM_DASH_DOT_CODE:
          return MEDIUM_DASH_DOT;
        case DASH_DOT_DOT_CODE:
          return DASH_DOT_DOT;
        case MEDIUM_DASH_DOT_DOT_CODE:
          return MEDIUM_DASH_DOT_DOT;
        case SLANTED_DASH_DOT_CODE:
          return SLANTED_DASH_DOT;
        default:
          assert false;
          // Only reached with assertions disabled; the returned object is not one of the constants
          // above.
          return new BorderLineStyle(code);
      }
    }

    /**
     * Switches on the named constants, so a label always stays tied to its code when a constant's
     * value changes.
     */
    @Override
    public final String toString() {
      switch (code) {
        case NONE_CODE:
          return "BLS_None";
        case THIN_CODE:
          return "BLS_Thin";
        case MEDIUM_CODE:
          return "BLS_Medium";
        case DASHED_CODE:
          return "BLS_Dashed";
        case DOTTED_CODE:
          return "BLS_Dotted";
        case THICK_CODE:
          return "BLS_Thick";
        case DOUBLE_CODE:
          return "BLS_Double";
        case HAIR_CODE:
          return "BLS_Hair";
        case MEDIUM_DASHED_CODE:
          return "BLS_Medium_Dashed";
        case DASH_DOT_CODE:
          return "BLS_Dash_Dot";
        case MEDIUM_DASH_DOT_CODE:
          return "BLS_Medium_Dash_Dot";
        case DASH_DOT_DOT_CODE:
          return "BLS_Dash_Dot_Dot";
        case MEDIUM_DASH_DOT_DOT_CODE:
          return "BLS_Medium_Dash_Dot_Dot";
        case SLANTED_DASH_DOT_CODE:
          return "BLS_Slanted_Dash_Dot";
        default:
          return "unknown";
      }
    }
  }


  /**
   * The BIFF Horizontal alignment style
   *
   * @see #getCode
   */
  public static final class HorizontalAlignment {

    /**
     * Seven codes, 0x00 to 0x06 in order, for horizontal alignment.
     */
    public static final int GENERAL_CODE              = 0x00;
    public static final int LEFT_CODE                 = 0x01;
    public static final int CENTER_CODE               = 0x02;
    public static final int RIGHT_CODE                = 0x03;
    public static final int FILL_CODE                 = 0x04;
    public static final int JUSTIFY_CODE              = 0x05;
    public static final int CENTER_TO_SELECTION_CODE  = 0x06;

    /**
     * Shared instances returned by fromCode for each known horizontal code.
     */
    public static final HorizontalAlignment GENERAL              = new HorizontalAlignment(GENERAL_CODE);
    public static final HorizontalAlignment LEFT                 = new HorizontalAlignment(LEFT_CODE);
    public static final HorizontalAlignment CENTER               = new HorizontalAlignment(CENTER_CODE);
    public static final HorizontalAlignment RIGHT                = new HorizontalAlignment(RIGHT_CODE);
    public static final HorizontalAlignment FILL                 = new HorizontalAlignment(FILL_CODE);
    public static final HorizontalAlignment JUSTIFY              = new HorizontalAlignment(JUSTIFY_CODE);
    public static final HorizontalAlignment CENTER_TO_SELECTION  = new HorizontalAlignment(CENTER_TO_SELECTION_CODE);

    /**
     * The horizontal alignment code as given to the constructor.
     */
    private final int code;


    /* Private ctor enumeration */
    private HorizontalAlignment(int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }

    /**
     * Example: fromCode(0x06) returns CENTER_TO_SELECTION; fromCode(0x07) goes to the default
     * branch.
     */
    public final static HorizontalAlignment fromCode(final int code) {
      switch (code) {
        case GENERAL_CODE:
          return GENERAL;
        case LEFT_CODE:
          return LEFT;
        case CENTER_CODE:
          return CENTER;
        case RIGHT_CODE:
          return RIGHT;
        case FILL_CODE:
          return FILL;
        case JUSTIFY_CODE:
          return JUSTIFY;
        case CENTER_TO_SELECTION_CODE:
          return CENTER_TO_SELECTION;
        default:
          assert false;
          // Without assertions an unknown code still yields an object, whose toString then gives
          // "unknown".
          return new HorizontalAlignment(code);
      }
    }

    /**
     * Labels are chosen by the named constants, so they follow any change in a code's value.
     */
    @Override
    public final String toString() {
      switch (code) {
        case GENERAL_CODE:
          return "HA_General";
        case LEFT_CODE:
          return "HA_Left";
        case CENTER_CODE:
          return "HA_Center";
        case RIGHT_CODE:
          return "HA_Right";
        case FILL_CODE:
          return "HA_Fill";
        case JUSTIFY_CODE:
          return "HA_Justify";
        case CENTER_TO_SELECTION_CODE:
          return "HA_CenterToSelection";
        default:
          return "unknown";
      }
    }

  }

  /**
   * The BIFF Vertical alignment style
   *
   * @see #getCode
   */
  public static final class VerticalAlignment {

    /**
     * CENTER_CODE here is 0x01, while HorizontalAlignment.CENTER_CODE is 0x02; always qualify
     * these constants by their class.
     */
    public static final int TOP_CODE     = 0x00;
    public static final int CENTER_CODE  = 0x01;
    public static final int BOTTOM_CODE  = 0x02;
    public static final int JUSTIFY_CODE = 0x03;

    /**
     * One shared instance per vertical code; fromCode returns these for 0x00 to 0x03.
     */
    public static final VerticalAlignment TOP     = new VerticalAlignment(TOP_CODE);
    public static final VerticalAlignment CENTER  = new VerticalAlignment(CENTER_CODE);
    public static final VerticalAlignment BOTTOM  = new VerticalAlignment(BOTTOM_CODE);
    public static final VerticalAlignment JUSTIFY = new VerticalAlignment(JUSTIFY_CODE);

    /**
     * The vertical alignment code as given to the constructor.
     */
    private final int code;


    /* Private ctor enumeration */
    private VerticalAlignment(int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }

    /**
     * Example: fromCode(0x02) returns BOTTOM; fromCode(0x04) asserts and then, with assertions
     * off, returns a new instance.
     */
    public final static VerticalAlignment fromCode(final int code) {
      switch (code) {
        case TOP_CODE:
          return TOP;
        case CENTER_CODE:
          return CENTER;
        case BOTTOM_CODE:
          return BOTTOM;
        case JUSTIFY_CODE:
          return JUSTIFY;
        default:
          assert false;
          return new VerticalAlignment(code);
      }
    }

    /**
     * Uses the named constants, so labels track the code values.
     */
    @Override
    public final String toString() {
      switch (code) {
        case TOP_CODE:
          return "VA_Top";
        case CENTER_CODE:
          return "VA_Center";
        case BOTTOM_CODE:
          return "VA_Bottom";
        case JUSTIFY_CODE:
          return "VA_Justify";
        default:
          return "unknown";
      }
    }

  }

  /**
   * The BIFF Cell Fill pattern
   *
   * @see #getCode
   */
  public static final class FillPattern {

    /**
     * Nineteen codes from 0x00 to 0x12 without gaps; the percentage patterns are not in density
     * order (0x02 is 50, 0x03 is 70, 0x04 is 25, then 30, 20, 10), so don't sort patterns by code
     * expecting density.
     */
    public static final int NO_FILL_CODE         = 0x00;
    public static final int PLAIN_CODE           = 0x01;
    public static final int PERCENT_50_CODE      = 0x02;
    public static final int PERCENT_70_CODE      = 0x03;
    public static final int PERCENT_25_CODE      = 0x04;
    public static final int DARK_HORZ_CODE       = 0x05;
    public static final int DARK_VERT_CODE       = 0x06;
    public static final int DARK_DIAG_DOWN_CODE  = 0x07;
    public static final int DARK_DIAG_UP_CODE    = 0x08;
    public static final int SMALL_CHECKER_CODE   = 0x09;
    public static final int LARGE_CHECKER_CODE   = 0x0A;
    public static final int LIGHT_HORZ_CODE      = 0x0B;
    public static final int LIGHT_VERT_CODE      = 0x0C;
    public static final int LIGHT_DIAG_DOWN_CODE = 0x0D;
    public static final int LIGHT_DIAG_UP_CODE   = 0x0E;
    public static final int SMALL_GRID_CODE      = 0x0F;
    public static final int PERCENT_30_CODE      = 0x10;
    public static final int PERCENT_20_CODE      = 0x11;
    public static final int PERCENT_10_CODE      = 0x12;

    /**
     * Shared instances, one per fill code; fromCode returns these same objects.
     */
    public static final FillPattern NO_FILL         = new FillPattern(NO_FILL_CODE);
    public static final FillPattern PLAIN           = new FillPattern(PLAIN_CODE);
    public static final FillPattern PERCENT_50      = new FillPattern(PERCENT_50_CODE);
    public static final FillPattern PERCENT_70      = new FillPattern(PERCENT_70_CODE);
    public static final FillPattern PERCENT_25      = new FillPattern(PERCENT_25_CODE);
    public static final FillPattern DARK_HORZ       = new FillPattern(DARK_HORZ_CODE);
    public static final FillPattern DARK_VERT       = new FillPattern(DARK_VERT_CODE);
    public static final FillPattern DARK_DIAG_DOWN  = new FillPattern(DARK_DIAG_DOWN_CODE);
    public static final FillPattern DARK_DIAG_UP    = new FillPattern(DARK_DIAG_UP_CODE);
    public static final FillPattern SMALL_CHECKER   = new FillPattern(SMALL_CHECKER_CODE);
    public static final FillPattern LARGE_CHECKER   = new FillPattern(LARGE_CHECKER_CODE);
    public static final FillPattern LIGHT_HORZ      = new FillPattern(LIGHT_HORZ_CODE);
    public static final FillPattern LIGHT_VERT      = new FillPattern(LIGHT_VERT_CODE);
    public static final FillPattern LIGHT_DIAG_DOWN = new FillPattern(LIGHT_DIAG_DOWN_CODE);
    public static final FillPattern LIGHT_DIAG_UP   = new FillPattern(LIGHT_DIAG_UP_CODE);
    public static final FillPattern SMALL_GRID      = new FillPattern(SMALL_GRID_CODE);
    public static final FillPattern PERCENT_30      = new FillPattern(PERCENT_30_CODE);
    public static final FillPattern PERCENT_20      = new FillPattern(PERCENT_20_CODE);
    public static final FillPattern PERCENT_10      = new FillPattern(PERCENT_10_CODE);    

    /**
     * The fill pattern code as given to the constructor.
     */
    private final int code;


    /* Private ctor enumeration */
    private FillPattern(int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }

    /**
     * Example: fromCode(0x11) returns PERCENT_20. Any value above 0x12 or below 0 reaches the
     * default branch.
     */
    public static final FillPattern fromCode(final int code) {
      switch (code) {
        case NO_FILL_CODE:
          return NO_FILL;
        case PLAIN_CODE:
          return PLAIN;
        case PERCENT_50_CODE:
          return PERCENT_50;
        case PERCENT_70_CODE:
          return PERCENT_70;
        case PERCENT_25_CODE:
          return PERCENT_25;
        case DARK_HORZ_CODE:
          return DARK_HORZ;
        case DARK_VERT_CODE:
          return DARK_VERT;
        case DARK_DIAG_DOWN_CODE:
          return DARK_DIAG_DOWN;
        case DARK_DIAG_UP_CODE:
          return DARK_DIAG_UP;
        case SMALL_CHECKER_CODE:
          return SMALL_CHECKER;
        case LARGE_CHECKER_CODE:
          return LARGE_CHECKER;
        case LIGHT_HORZ_CODE:
          return LIGHT_HORZ;
        case LIGHT_VERT_CODE:
          return LIGHT_VERT;
        case LIGHT_DIAG_DOWN_CODE:
          return LIGHT_DIAG_DOWN;
        case LIGHT_DIAG_UP_CODE:
          return LIGHT_DIAG_UP;
        case SMALL_GRID_CODE:
          return SMALL_GRID;
        case PERCENT_30_CODE:
          return PERCENT_30;
        case PERCENT_20_CODE:
          return PERCENT_20;
        case PERCENT_10_CODE:
          return PERCENT_10;
        default:
          assert false;
          // With assertions off, an unknown pattern code becomes a new object that is not
          // identical to any constant.
          return new FillPattern(code);
      }
    }

    /**
     * Uses the named constants, so each label follows its code.
     */
    @Override
    public final String toString() {
      switch (code) {
        case NO_FILL_CODE:
          return "FP_NoFill";
        case PLAIN_CODE:
          return "FP_Plain";
        case PERCENT_50_CODE:
          return "FP_50Percent";
        case PERCENT_70_CODE:
          return "FP_70Percent";
        case PERCENT_25_CODE:
          return "FP_25Percent";
        case DARK_HORZ_CODE:
          return "FP_DarkHorz";
        case DARK_VERT_CODE:
          return "FP_DarkVert";
        case DARK_DIAG_DOWN_CODE:
          return "FP_DarkDiagDown";
        case DARK_DIAG_UP_CODE:
          return "FP_DarkDiagUp";
        case SMALL_CHECKER_CODE:
          return "FP_SmlChkrBrd";
        case LARGE_CHECKER_CODE:
          return "FP_LrgChkrBrd";
        case LIGHT_HORZ_CODE:
          return "FP_LightHorz";
        case LIGHT_VERT_CODE:
          return "FP_LightVert";
        case LIGHT_DIAG_DOWN_CODE:
          return "FP_LightDiagDown";
        case LIGHT_DIAG_UP_CODE:
          return "FP_LightDiagUp";
        case SMALL_GRID_CODE:
          return "FP_SmallGrid";
        case PERCENT_30_CODE:
          return "FP_30Percent";
        case PERCENT_20_CODE:
          return "FP_20Percent";
        case PERCENT_10_CODE:
          return "FP_10Percent";
        default:
          return "unknown";
      }
    }
  }


  /**
   * The BIFF Cell Reading order style
   *
   * @see #getCode
   */
  public static final class CellReadingOrder {

    /**
     * The codes step by 0x40 (0x00, 0x40, 0x80), not 0, 1, 2, so passing a small index such as 1
     * to fromCode does not give L2R; it reaches the default branch.
     */
    public static final int CONTEXT_CODE = 0x00;
    public static final int L2R_CODE     = 0x40;
    public static final int R2L_CODE     = 0x80;

    /**
     * Shared instances returned by fromCode for the three known codes.
     */
    public static final CellReadingOrder CONTEXT = new CellReadingOrder(CONTEXT_CODE);
    public static final CellReadingOrder L2R = new CellReadingOrder(L2R_CODE);
    public static final CellReadingOrder R2L = new CellReadingOrder(R2L_CODE);

    /**
     * The reading order code exactly as given; getCode returns it unchanged, for example 0x80 for
     * R2L.
     */
    private final int code;


    /* Private ctor enumeration */
    private CellReadingOrder(int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }

    /**
     * Example: fromCode(0x80) returns R2L, and fromCode(0x40) returns L2R. Any other value asserts
     * and then, with assertions disabled, yields a new instance.
     */
    public final static CellReadingOrder fromCode(final int code) {
      switch (code) {
        case CONTEXT_CODE:
          return CONTEXT;
        case L2R_CODE:
          return L2R;
        case R2L_CODE:
          return R2L;
        default:
          assert false;
          return new CellReadingOrder(code);
      }
    }

    /**
     * Switches on the named constants, so an unknown code prints "unknown" and known codes print
     * their ReadingOrder label.
     */
    @Override
    public final String toString() {
      switch (code) {
        case CONTEXT_CODE:
          return "ReadingOrder_Context";
        case L2R_CODE:
          return "ReadingOrder_L2R";
        case R2L_CODE:
          return "ReadingOrder_R2L";
        default:
          return "unknown";
      }
    }

  }

}
