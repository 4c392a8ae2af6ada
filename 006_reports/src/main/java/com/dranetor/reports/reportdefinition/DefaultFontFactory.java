package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.FontManager;

import java.util.Locale;

/** Utility class that constructs the default report font.
 */
public final class DefaultFontFactory
{
  public static final int INDEX_0 = 0;
  public static final int INDEX_1 = 1;
  public static final int INDEX_2 = 2;
  public static final int INDEX_3 = 3;
  public static final int INDEX_4 = 4;
  public static final int INDEX_5 = 5;


  /**
   * Create the default font through <code>options</code>.
   *
   * @param options used to create the font.
   * @param locale currently not used.
   * @param index currently not used.
   */
  public static LogicalFont createDefaultFont( FontManager options, Locale locale, int index )
  {
    // Locale and index are ignored, so every call, for INDEX_0 through INDEX_5 alike, requests the
    // same font from options.
    return
      options.getLogicalFont(
        "Times New Roman",
        LogicalFont.Family.ROMAN,
        LogicalFont.Pitch.DEFAULT,
        200,
        false,
        false,
        false,
        400
      );
  }

}
