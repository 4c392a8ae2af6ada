package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import com.dranetor.reports.exporters.excel.resources.ExcelExporterStrings;
import com.dranetor.reports.reportdefinition.IBooleanFormat;

import java.util.Locale;

/** Excel format for boolean values in cells, with various styles (yes or no, 1 or 0, etc.) according to the CR options. */
public class ExcelBooleanFormat
    extends ExcelCellContentFormat<IBooleanFormat>
{
  private final String oneOrZeroText;
  private final String tOrFText;
  private final String trueOrFalseText;
  private final String yesOrNoText;
  private final String yOrNText;

  /** Creates an Excel format for boolean values using the given locale to translate the symbols if needed. */
  public ExcelBooleanFormat(final Locale locale)
  {
    super(locale);
    // The five localized patterns are read once here, so formatValue only picks one per output
    // type and never looks up resources again.
    oneOrZeroText = ExcelExporterStrings.getString(locale, "BooleanFormatOneOrZero");
    tOrFText = ExcelExporterStrings.getString(locale, "BooleanFormatTorF");
    trueOrFalseText = ExcelExporterStrings.getString(locale, "BooleanFormatTrueOrFalse");
    yesOrNoText = ExcelExporterStrings.getString(locale, "BooleanFormatYesOrNo");
    yOrNText = ExcelExporterStrings.getString(locale, "BooleanFormatYorN");
  }
  
  /** @return the localized pattern matching the output type of the given boolean format. */
  @Override
  String formatValue(IBooleanFormat format)
  {
    switch (format.getOutputType())
    {
    case oneOrZero:
      return oneOrZeroText;
    case tOrF:
      return tOrFText;
    case trueOrFalse:
      return trueOrFalseText;
    case yesOrNo:
      return yesOrNoText;
    case yOrN:
      return yOrNText;
    }           
    // An unlisted output type yields an empty pattern rather than null, so format still caches it
    // and does not fall back to the secondary section.
    return "";
  }

  /**
   * There is nothing to clear: this format keeps no per-call state, only the texts fixed in the
   * constructor.
   */
  @Override
  void reset()
  {
  }
}
