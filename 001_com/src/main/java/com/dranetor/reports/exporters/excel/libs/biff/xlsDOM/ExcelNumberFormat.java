package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import com.dranetor.reports.reportdefinition.INumericFormat;
import com.priterio.sdk.enums.CurrencySymbolType;

import java.util.Locale;

/** Creates a formatted number to suits the Excel plugin. */
public class ExcelNumberFormat
    extends ExcelCellContentFormat<INumericFormat>
{
  private INumericFormat format;
  private String cachedPattern;
  
  /** Creates a new instance of this object. */
  public ExcelNumberFormat(Locale locale)
  {
    super(locale);
  }

  @Override
  void reset()
  {
    format = null;
    cachedPattern = null;
  }
  
  private boolean isNoCurrency()
  {
    // Both conditions must hold: leading zeros are used and there is no currency symbol.
    return format.isUseLeadingZero() && format.getCurrencySymbolType() == CurrencySymbolType.none;
  }
  
  @Override
  public String formatValue(INumericFormat format)
  {
    this.format = format;
    String positive = positiveSection();
    String negative = negativeSection();
    String zero = zeroSection();
    // With a single section, Excel adds a minus to negatives itself, so a negative section that
    // only adds "-" is dropped.
    if (zero.length() == 0 && !this.format.isSuppressZero() && negative.equals("-" + positive)) //$NON-NLS-1$
      negative = ""; //$NON-NLS-1$
    
    final StringBuilder buffer = new StringBuilder(32);
    buffer.append(positive).append(';').append(negative).append(';').append(zero);
    // Remove empty sections and a leading separator.
    int pos;
    // This collapses ";;" to ";" and strips a leading ";"; "0;;" becomes "0;", and the loop below
    // then trims it to "0".
    while (-1 != (pos = buffer.indexOf(";;")) || 0 == (pos = buffer.indexOf(";"))) //$NON-NLS-1$
      buffer.deleteCharAt(pos);
    // Remove the trailing separators, unless there is no currency.
    if (!isNoCurrency())
      while (buffer.length() - 1 == (pos = buffer.lastIndexOf(";"))) //$NON-NLS-1$
        buffer.deleteCharAt(pos);
    return buffer.toString();
  }

  /** @return the number pattern without signs and currency symbols. */
  private String buildNumberPattern()
  {
    // Both sections of one call share this pattern; reset clears it before the next value.
    if (null != cachedPattern)
      return cachedPattern;
    // Which formatting character to use depending on what to display.
    final StringBuilder buffer = new StringBuilder(16);
    if (format.isUseThousandSeparator())
    {
      // Add the thousand separator if needed.
      if (format.isSuppressTrailingZeros())
        buffer.append("#,##0"); //$NON-NLS-1$
      else
        buffer.append("#,###"); //$NON-NLS-1$
    }
    else
    {
      if (format.isSuppressTrailingZeros())
        buffer.append('0');
      else
        buffer.append('#');
    }
    // Write the decimal pattern.
    final int decimal_places = format.getDecimalPlaces();
    if (decimal_places > 0)
    {
      buffer.append('.');
      // Places beyond the rounding limit are quoted literals that always print as 0; 4 places
      // rounded to 2 give 0.00"00".
      final int max_decimal_places = format.getRoundingType().toNDecimals();
      if (max_decimal_places < decimal_places)
      {
        // Write the decimalPlace digit characters for the decimal portion of the number, up to limit.
        int i = 0;
        for (; i < max_decimal_places; ++i)
          buffer.append('0');
        if (i < decimal_places)
        {
          buffer.append('"');
          for (; i < decimal_places; ++i)
            buffer.append('0');
          buffer.append('"');
        }
      }
      else
      {
        // Write the decimalPlace digit characters for the decimal portion of the number.
        for (int i = 0; i < decimal_places; ++i)
          buffer.append('0');
      }
    }
    cachedPattern = buffer.toString();
    return cachedPattern;
  }

  private String buildCurrencyPrefix()
  {
    if (format.getCurrencySymbolType() == CurrencySymbolType.none)
      return ""; //$NON-NLS-1$
    // Create the currency character pattern, if any.
    final StringBuilder buffer = new StringBuilder(16);
    String symbol = format.getCurrencySymbol();
    if (null != symbol && 0 != symbol.length())
      buffer.append(formatWithLocale(symbol));
    if (format.getCurrencySymbolType() == CurrencySymbolType.fixed)
      buffer.append("* "); //$NON-NLS-1$ // Fill the cell with spaces.
    return buffer.toString();
  }

  private String leadingSign()
  {
    switch (format.getNegativeType())
    {
    case leadingMinus: return "-"; //$NON-NLS-1$
    case bracketed: return "("; //$NON-NLS-1$
    default: return ""; //$NON-NLS-1$
    }
  }

  private String trailingSign()
  {
    switch (format.getNegativeType())
    {
    case trailingMinus: return "-"; //$NON-NLS-1$
    case bracketed: return ")"; //$NON-NLS-1$
    default: return ""; //$NON-NLS-1$
    }
  }

  private String positiveSection()
  {
    String result = buildSection(true);
    if (this.trailingSign().length() > 0)
    {
      // "_)" reserves the width of ")" so positives line up with bracketed or trailing-minus
      // negatives.
      result += "_)"; //$NON-NLS-1$
    }
    return result;
  }

  private String negativeSection()
  {
    return buildSection(false);
  }
  
  
  private String buildSection(final boolean positive)
  {
    String result = ""; //$NON-NLS-1$
    String numberPattern = buildNumberPattern();
    String currency_prefix = buildCurrencyPrefix();
    String sign_before = positive ? "" : leadingSign(); //$NON-NLS-1$
    String sign_after = positive ? "" : trailingSign(); //$NON-NLS-1$
    // Determine the actual numbers format.
    switch (format.getCurrencyPosition())
    {
    // With currency prefix C and bracketed negatives, this gives C(#,##0); the inside variant
    // gives (C#,##0).
    case leadingCurrencyOutsideNegative:
      result = currency_prefix + sign_before + numberPattern + sign_after;
      break;
    case leadingCurrencyInsideNegative:
      result = sign_before + currency_prefix + numberPattern + sign_after;
      break;
    case trailingCurrencyOutsideNegative:
      result = sign_before + numberPattern + sign_after + currency_prefix;
      break;
    case trailingCurrencyInsideNegative:
      result = sign_before + numberPattern + currency_prefix + sign_after;
      break;
    default:
      assert(false);
    }
    return result;
  }
  
  private String zeroSection()
  {
    if (format.isUseThousandSeparator())
    {
      return format.getInfinitySymbol();
    }
    // Without a currency symbol and with leading zeros, a ";" is returned, and the trailing
    // separators are then kept.
    return isNoCurrency() ? ";" : ""; //$NON-NLS-1$ //$NON-NLS-2$
  }
}
