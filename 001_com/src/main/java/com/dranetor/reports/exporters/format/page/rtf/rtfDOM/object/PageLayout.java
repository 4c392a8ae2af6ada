package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object;

import com.jalrolor.reports.common.JavaPrintf;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IPrintfSource;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IRTFWriter;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFWritableBase;

import java.io.IOException;

/**
 * Paper size and margins, all in twips, written as RTF document formatting control words.
 */
public final class PageLayout extends RTFWritableBase
{
  /**
   * NOTE: ALL MEASUREMENTS IN RTF ARE IN TWIPS.
   * V-Twips = 1/1440 inch = 1/20 point
   */
  private long pageHeight;
  private long pageWidth;
  private long marginLeft;
  private long marginRight;
  private long marginTop;
  private long marginBottom;
  private boolean landscape;
  private IPrintfSource context;

  //  paperheight then paperwidth then page margin (left, right, top, bottom)
  protected static final String paperAndMarginFormat = "\\paperh%i\\paperw%i\\margl%i\\margr%i\\margt%i\\margb%i";
  /**
   * Used by getSizeCommand and getMarginsCommand to emit the size and the margins separately.
   */
  protected static final String paperSizeFormat = "\\paperh%i\\paperw%i";
  protected static final String marginFormat = "\\margl%i\\margr%i\\margt%i\\margb%i";

  public PageLayout(IPrintfSource context, long pageWidth, long pageHeight, long marginLeft, long marginRight,
                    long marginTop, long marginBottom)
  {
    this.context = context;
    this.pageWidth = pageWidth;
    this.pageHeight = pageHeight;
    this.marginLeft = marginLeft;
    this.marginRight = marginRight;
    this.marginTop = marginTop;
    this.marginBottom = marginBottom;
  }

  public void setPageHeight(long pageHeight) { this.pageHeight = pageHeight; }
  public void setPageWidth(long pageWidth) { this.pageWidth = pageWidth; }
  public long getPageHeight() { return pageHeight; }
  public long getPageWidth() { return pageWidth; }

  public void setMarginLeft(long marginLeft) { this.marginLeft = marginLeft; }
  public void setMarginRight(long marginRight) { this.marginRight = marginRight; }
  public void setMarginTop(long marginTop) { this.marginTop = marginTop; }
  public void setMarginBottom(long marginBottom) { this.marginBottom = marginBottom; }
  public long getMarginLeft() { return marginLeft; }
  public long getMarginRight() { return marginRight; }
  public long getMarginTop() { return marginTop; }
  public long getMarginBottom() { return marginBottom; }

  /** Landscape pages add \landscape to the document formatting written by writeTo. */
  public void setLandscape(boolean landscape) { this.landscape = landscape; }
  public boolean isLandscape() { return landscape; }

  /**
   * Without a printf source a fresh formatter and argument list are used for each call; otherwise
   * the source's shared ones are used, and the argument list is cleared first.
   */
  private String format(String format, long[] values)
  {
    JavaPrintf printf;
    JavaPrintf.JavaPrintfParameters params;
    if (null == context)
    {
      printf = new JavaPrintf();
      params = new JavaPrintf.JavaPrintfParameters();
    }
    else
    {
      printf = context.getJavaPrintf();
      params = context.getJavaPrintfParameters().clear();
    }
    // The add order must match the placeholder order in the format.
    for (long value : values)
    {
      params.add(value);
    }
    StringBuilder buffer = new StringBuilder();
    printf.formatInto(buffer, format, params);
    return buffer.toString();
  }

  @Override
  public void writeTo(IRTFWriter out) throws IOException
  {
    out.writeControlWord(format(paperAndMarginFormat, new long[] {
        pageHeight, pageWidth, marginLeft, marginRight, marginTop, marginBottom }));
    if (landscape)
    {
      out.writeControlWord("\\landscape");
    }
  }

  public String getSizeCommand()
  {
    return format(paperSizeFormat, new long[] { pageHeight, pageWidth });
  }

  public String getMarginsCommand()
  {
    return format(marginFormat, new long[] { marginLeft, marginRight, marginTop, marginBottom });
  }

  /**
   * Compares exact twip values; other must not be null.
   */
  public boolean sameSizeAs(PageLayout other)
  {
    return getPageHeight() == other.getPageHeight()
           && getPageWidth() == other.getPageWidth();
  }

  public boolean sameMarginsAs(PageLayout other)
  {
    return getMarginLeft() == other.getMarginLeft()
           && getMarginRight() == other.getMarginRight()
           && getMarginTop() == other.getMarginTop()
           && getMarginBottom() == other.getMarginBottom();
  }

  /**
   * Layouts are equal when paper size and all four margins match. The printf source is not compared.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof PageLayout))
      return false;

    PageLayout other = (PageLayout) obj;
    return sameSizeAs(other)
           && sameMarginsAs(other);
  }

  @Override
  public int hashCode()
  {
    return (int) (pageHeight ^ (pageWidth << 1) ^ (marginLeft << 2) ^ (marginTop << 3));
  }

  /**
   * Copies size and margins only; this object's printf source is kept. Returns this so calls can be
   * chained.
   */
  public PageLayout copyFrom(PageLayout other)
  {
    this.marginBottom = other.marginBottom;
    this.marginLeft = other.marginLeft;
    this.marginTop = other.marginTop;
    this.marginRight = other.marginRight;
    this.pageHeight = other.pageHeight;
    this.pageWidth = other.pageWidth;
    return this;
  }
}
