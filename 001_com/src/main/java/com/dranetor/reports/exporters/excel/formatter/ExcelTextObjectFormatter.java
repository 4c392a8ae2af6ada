/*
 * Builds a cell's text and its font changes for text-like objects. appendText adds text; the first
 * font goes into cellFormat, and each later change of font is recorded as a run starting at the
 * current text length. toBiffString turns the result into a plain string or, when runs exist, a
 * rich string whose run fonts are resolved against the workbook. reset clears the text, the runs
 * and lastFont along with the base state.
 */
package com.dranetor.reports.exporters.excel.formatter;

import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFCellFormat;
import com.dranetor.reports.exporters.excel.libs.biff.sst.BIFFRichString;
import com.dranetor.reports.exporters.excel.libs.biff.sst.BIFFString;
import com.dranetor.reports.reportdefinition.IFontInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class ExcelTextObjectFormatter extends ExcelObjectFormatterBase
{
  /**
   * Used by computeCharCount: a character takes 1.75 times its nominal width, and the result is
   * capped at 15.
   */
  protected static final double charWidthFactor = 1.75D;
  protected static final int maxCharWidthUnits = 15;
  protected static final int defaultColumnWidth = 105;
  protected final StringBuilder text;
  protected final List<FontInfoIndexPair> fontRuns;
  protected IFontInfo lastFont;

  protected ExcelTextObjectFormatter(ExcelExportFormatterBase formatter, ILoggerService loggerService, Locale locale)
  {
    super(formatter, loggerService, locale);
    this.text = new StringBuilder(256);
    this.fontRuns = new ArrayList<>();
    this.lastFont = null;
  }

  @Override
  public void reset()
  {
    super.reset();
    this.fontRuns.clear();
    this.lastFont = null;
    this.text.delete(0, this.text.length());
  }

  protected BIFFString toBiffString()
  {
    BIFFString biffString;
    if (this.fontRuns.size() > 0)
    {
      BIFFRichString.FormatRunInfo[] runInfos = new BIFFRichString.FormatRunInfo[this.fontRuns.size()];
      int k = 0;
      BIFFCellFormat runFormat = new BIFFCellFormat();
      for (FontInfoIndexPair fontRun : this.fontRuns)
      {
        applyFont(runFormat, fontRun.font);
        // Each run font is resolved through a fresh format, and the run stores the resolved index
        // plus one.
        short fontIndex = this.formatter.workbook.resolveCellFormat(runFormat);
        runInfos[k] = new BIFFRichString.FormatRunInfo();
        runInfos[k].fontIndex = ((short)(fontIndex + 1));
        runInfos[k].charIndex = ((short)fontRun.index);
        k++;
      }
      biffString = new BIFFRichString(this.text.toString(), runInfos);
    }
    else
    {
      biffString = new BIFFString(this.text.toString());
    }
    return biffString;
  }

  protected void appendText(IFontInfo font, String str)
  {
    // The first font goes into the cell format, later font changes become format runs
    if (null == this.lastFont)
    {
      this.lastFont = font;
      applyFont(this.cellFormat, this.lastFont);
    }
    else if ((null != font) && (!isSameFont(font, this.lastFont)))
    {
      this.lastFont = font;
      this.fontRuns.add(new FontInfoIndexPair(font, this.text.length()));
    }
    this.text.append(str);
  }

  protected boolean isSameFont(IFontInfo font, IFontInfo otherFont)
  {
    boolean same = false;
    // Compares name, size, effects, strikeout, underline and colour; a null name or colour on the
    // first font would throw.
    if (font == otherFont)
      same = true;
    else if ((font.getFontName().equals(otherFont.getFontName())) && (font.getFontSize() == otherFont.getFontSize()) && (font.getEffects() == otherFont.getEffects()) && (font.getFontStrikeOut() == otherFont.getFontStrikeOut()) && (font.getFontUnderline() == otherFont.getFontUnderline()) && (font.getColour().equals(otherFont.getColour())))
    {
      same = true;
    }
    return same;
  }

  /**
   * Returns 0 when either argument is 0. Otherwise the truncated width of one character divides
   * the width; for example, width 100 with charWidth 4 gives 100 / 7 = 14, and any count above 15
   * is capped at 15.
   */
  protected byte computeCharCount(int width, int charWidth)
  {
    int result = 0;
    if ((0 != width) && (0 != charWidth))
    {
      int count = width / (int)(charWidth * charWidthFactor);
      result = count > 15 ? 15 : count;
    }
    return (byte)(result & 0xFF);
  }

  /**
   * Pairs a font with the character offset in text where that font starts.
   */
  protected class FontInfoIndexPair
  {
    IFontInfo font = null;
    int index = 0;

    FontInfoIndexPair()
    {
    }

    FontInfoIndexPair(IFontInfo font, int index)
    {
      this.font = font;
      this.index = index;
    }
  }
}
