package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

/**
 * PANOSE proportion class of an OpenType font.
 * The byte value to check comes from the 4th byte of PANOSE area in OS/2 table of the font.
 */
public final class PANOSEProportion {
  /** Index of proportion byte within PANOSE area of OS/2 table. */
  public static final int INDEX_COUNT = 3;
  
  /** PANOSE proportion code base value - Any. */
  public final static byte ANY_CODE = 0;
  /** PANOSE proportion code base value - No Fit. */
  public final static byte NO_FIT_CODE = 1;
  /** PANOSE proportion code base value - Old Style. */
  public final static byte OLD_STYLE_CODE = 2;
  /** PANOSE proportion code base value - Modern. */
  public final static byte MODERN_CODE = 3;
  /** PANOSE proportion code base value - Even Width. */
  public final static byte EVEN_WIDTH_CODE = 4;
  /** PANOSE proportion code base value - Extended. */
  public final static byte EXTENDED_CODE = 5;
  /** PANOSE proportion code base value - Condensed. */
  public final static byte CONDENSED_CODE = 6;
  /** PANOSE proportion code base value - Very Extended. */
  public final static byte VERY_EXTENDED_CODE = 7;
  /** PANOSE proportion code base value - Very Condensed. */
  public final static byte VERY_CONDENSED_CODE = 8;
  /** PANOSE proportion code base value - Monospaced. */
  public final static byte MONOSPACED_CODE = 9;
  
  /** PANOSE proportion value - Any. */
  public final static PANOSEProportion ANY = new PANOSEProportion(ANY_CODE);
  /** PANOSE proportion value - No Fit. */
  public final static PANOSEProportion NO_FIT = new PANOSEProportion(NO_FIT_CODE);
  /** PANOSE proportion value - Old Style. */
  public final static PANOSEProportion OLD_STYLE = new PANOSEProportion(OLD_STYLE_CODE);
  /** PANOSE proportion value - Modern. */
  public final static PANOSEProportion MODERN = new PANOSEProportion(MODERN_CODE);
  /** PANOSE proportion value - Even Width. */
  public final static PANOSEProportion EVEN_WIDTH = new PANOSEProportion(EVEN_WIDTH_CODE);
  /** PANOSE proportion value - Extended. */
  public final static PANOSEProportion EXTENDED = new PANOSEProportion(EXTENDED_CODE);
  /** PANOSE proportion value - Condensed. */
  public final static PANOSEProportion CONDENSED = new PANOSEProportion(CONDENSED_CODE);
  /** PANOSE proportion value - Very Extended. */
  public final static PANOSEProportion VERY_EXTENDED = new PANOSEProportion(VERY_EXTENDED_CODE);
  /** PANOSE proportion value - Very Condensed. */
  public final static PANOSEProportion VERY_CONDENSED = new PANOSEProportion(VERY_CONDENSED_CODE);
  /** PANOSE proportion value - Monospaced. */
  public final static PANOSEProportion MONOSPACED = new PANOSEProportion(MONOSPACED_CODE);

  /** Code for this item. */
  public final byte value;
  
  /** Names, indexed by value. */
  private final static String[] NAMES = {
    "Any", "NoFit", "OldStyle", "Modern", "EvenWidth",
    "Extended", "Condensed", "VeryExtended", "VeryCondensed", "Monospaced"
  };

  /**
   * Constructor.
   *
   * @param code value of this proportion
   */
  private PANOSEProportion(byte code) {
    // Instances exist only as the shared constants, so identity comparison between them is
    // reliable.
    this.value = code;
  }

  /**
   * Returns <code>true</code> if this code matches font code.
   *
   * @param fontValue given code stored in font
   *
   * @return <code>true</code> if this code matches font code
   */
  public boolean matches(byte fontValue) {
    return value == fontValue;
  }

  /**
   * Returns the proportion for the given value.
   *
   * @param v the value;
   *
   * @return a proportion
   */
  static PANOSEProportion fromCode(byte v) {
    // The constant codes 0 to 9 are fixed by PANOSE; changing any of them would break the matching
    // in OS2Table.
    switch (v) {
      case NO_FIT_CODE:
        return NO_FIT;
      case OLD_STYLE_CODE:
        return OLD_STYLE;
      case MODERN_CODE:
        return MODERN;
      case EVEN_WIDTH_CODE:
        return EVEN_WIDTH;
      case EXTENDED_CODE:
        return EXTENDED;
      case CONDENSED_CODE:
        return CONDENSED;
      case VERY_EXTENDED_CODE:
        return VERY_EXTENDED;
      case VERY_CONDENSED_CODE:
        return VERY_CONDENSED;
      case MONOSPACED_CODE:
        return MONOSPACED;
      default:
      // Unknown or negative codes fall back to ANY, so this method never returns null.
      case ANY_CODE:
        return ANY;
    }
  }
  
  /** {@inheritDoc} */
  @Override
  public String toString() {
    // The array has exactly ten names, matching the codes 0 to 9, so a value outside that range
    // would throw here.
    return "PANOSEProportion: " + NAMES[value];
  }
}
