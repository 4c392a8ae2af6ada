package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

/**
 * PANOSE serif style checks for serif style (or latin text type) in given OpenType font.
 * The byte value to check comes from the 2nd byte of PANOSE area in OS/2 table of the font.
 */
public final class PANOSESerifStyle {
  /** Index of serif code byte within PANOSE area of OS/2 table. */
  public static final int ENUM_INDEX = 1;
  
  /** PANOSE serif style code base value - Any. */
  public final static byte ANY_CODE = 0;
  /** PANOSE serif style code base value - No Fit. */
  public final static byte NO_FIT_CODE = 1;
  /** PANOSE serif style code base value - Cove. */
  public final static byte COVE_CODE = 2;
  /** PANOSE serif style code base value - Obtuse Cove. */
  public final static byte OBTUSE_COVE_CODE = 3;
  /** PANOSE serif style code base value - Square Cove. */
  public final static byte SQUARE_COVE_CODE = 4;
  /** PANOSE serif style code base value - Obtuse Square Cove. */
  public final static byte OBTUSE_SQUARE_COVE_CODE = 5;
  /** PANOSE serif style code base value - Square. */
  public final static byte SQUARE_CODE = 6;
  /** PANOSE serif style code base value - Thin. */
  public final static byte THIN_CODE = 7;
  /** PANOSE serif style code base value - Oval. */
  public final static byte OVAL_CODE = 8;
  /** PANOSE serif style code base value - Exaggerated. */
  public final static byte EXAGGERATED_CODE = 9;
  /** PANOSE serif style code base value - Triangle. */
  public final static byte TRIANGLE_CODE = 10;
  /** PANOSE serif style code base value - Normal Sans. */
  public final static byte NORMAL_SANS_CODE = 11;
  /** PANOSE serif style code base value - Obtuse Sans. */
  public final static byte OBTUSE_SANS_CODE = 12;
  /** PANOSE serif style code base value - Perpendicular Sans. */
  public final static byte PERPENDICULAR_SANS_CODE = 13;
  /** PANOSE serif style code base value - Flared. */
  public final static byte FLARED_CODE = 14;
  /** PANOSE serif style code base value - Rounded. */
  public final static byte ROUNDED_CODE = 15;
  
  /** PANOSE serif style value - Any. */
  public final static PANOSESerifStyle ANY = new PANOSESerifStyle(ANY_CODE);
  /** PANOSE serif style value - No Fit. */
  public final static PANOSESerifStyle NO_FIT = new PANOSESerifStyle(NO_FIT_CODE);
  /** PANOSE serif style value - Cove. */
  public final static PANOSESerifStyle COVE = new PANOSESerifStyle(COVE_CODE);
  /** PANOSE serif style value - Obtuse Cove. */
  public final static PANOSESerifStyle OBTUSE_COVE = new PANOSESerifStyle(OBTUSE_COVE_CODE);
  /** PANOSE serif style value - Square Cove. */
  public final static PANOSESerifStyle SQUARE_COVE = new PANOSESerifStyle(SQUARE_COVE_CODE);
  /** PANOSE serif style value - Obtuse Square Cove. */
  public final static PANOSESerifStyle OBTUSE_SQUARE_COVE = new PANOSESerifStyle(OBTUSE_SQUARE_COVE_CODE);
  /** PANOSE serif style value - Square. */
  public final static PANOSESerifStyle SQUARE = new PANOSESerifStyle(SQUARE_CODE);
  /** PANOSE serif style value - Thin. */
  public final static PANOSESerifStyle THIN = new PANOSESerifStyle(THIN_CODE);
  /** PANOSE serif style value - Oval. */
  public final static PANOSESerifStyle OVAL = new PANOSESerifStyle(OVAL_CODE);
  /** PANOSE serif style value - Exaggerated. */
  public final static PANOSESerifStyle EXAGGERATED = new PANOSESerifStyle(EXAGGERATED_CODE);
  /** PANOSE serif style value - Triangle. */
  public final static PANOSESerifStyle TRIANGLE = new PANOSESerifStyle(TRIANGLE_CODE);
  /** PANOSE serif style value - Normal Sans. */
  public final static PANOSESerifStyle NORMAL_SANS = new PANOSESerifStyle(NORMAL_SANS_CODE);
  /** PANOSE serif style value - Obtuse Sans. */
  public final static PANOSESerifStyle OBTUSE_SANS = new PANOSESerifStyle(OBTUSE_SANS_CODE);
  /** PANOSE serif style value - Perpendicular Sans. */
  public final static PANOSESerifStyle PERPENDICULAR_SANS = new PANOSESerifStyle(PERPENDICULAR_SANS_CODE);
  /** PANOSE serif style value - Flared. */
  public final static PANOSESerifStyle FLARED = new PANOSESerifStyle(FLARED_CODE);
  /** PANOSE serif style value - Rounded. */
  public final static PANOSESerifStyle ROUNDED = new PANOSESerifStyle(ROUNDED_CODE);

  /** Code for this serif. */
  public final int code;
  /** Names indexed by code. */
  private final static String[] NAMES = {
    "Any", "NoFit", "Cove", "ObtuseCove", "SquareCove", "ObtuseSquareCove",
    "Square", "Thin", "Oval", "Exaggerated", "Triangle",
    "NormalSans", "ObtuseSans", "PerpendicularSans", "Flared", "Rounded"
  };

  /**
   * Constructor.
   *
   * @param code value of this serif
   */
  private PANOSESerifStyle(byte code) {
    // Instances exist only as the shared constants, so they can be compared by identity.
    this.code = code;
  }

  /**
   * Creates PANOSESerifStyle from given 'code'.
   *
   * @param c the code;
   *
   * @return PANOSESerifStyle
   */
  public static PANOSESerifStyle fromCode(byte c) {
    // Codes 11, 12 and 13 are the sans-serif styles that OS2Table.isSansSerif tests for.
    switch (c) {
      case NO_FIT_CODE:
        return NO_FIT;
      case COVE_CODE:
        return COVE;
      case OBTUSE_COVE_CODE:
        return OBTUSE_COVE;
      case SQUARE_COVE_CODE:
        return SQUARE_COVE;
      case OBTUSE_SQUARE_COVE_CODE:
        return OBTUSE_SQUARE_COVE;
      case SQUARE_CODE:
        return SQUARE;
      case THIN_CODE:
        return THIN;
      case OVAL_CODE:
        return OVAL;
      case EXAGGERATED_CODE:
        return EXAGGERATED;
      case TRIANGLE_CODE:
        return TRIANGLE;
      case NORMAL_SANS_CODE:
        return NORMAL_SANS;
      case OBTUSE_SANS_CODE:
        return OBTUSE_SANS;
      case PERPENDICULAR_SANS_CODE:
        return PERPENDICULAR_SANS;
      case FLARED_CODE:
        return FLARED;
      case ROUNDED_CODE:
        return ROUNDED;
      default:
      // Unknown or negative codes map to ANY, so the result is never null.
      case ANY_CODE:
        return ANY;
    }
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    // The names run in the same order as the codes 0 to 15; any code added must also be added to
    // NAMES.
    return "PANOSESerifStyle: " + NAMES[code];
  }
}
