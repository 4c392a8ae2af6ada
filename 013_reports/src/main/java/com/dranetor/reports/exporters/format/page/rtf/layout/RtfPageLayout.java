/*
 * Holds the paper size and four page margins, all in twips, and renders them as RTF control words.
 * writeTo, paperSizeText and marginText each pick a TextFormatter and FormatArgs, append the
 * values in the order their format string's placeholders expect, and format into a new
 * StringBuffer. samePaperSize, sameMargins, equals and hashCode compare layouts by value over the
 * six measurements, and copyFrom overwrites them in place.
 */
package com.dranetor.reports.exporters.format.page.rtf.layout;

import com.dranetor.reports.common.TextFormatter;

import java.io.IOException;

public final class RtfPageLayout extends RtfElement
{
  /**
   * NOTE: ALL MEASUREMENTS IN RTF ARE IN TWIPS.
   * V-Twips = 1/1440 inch = 1/20 point
   */
  private long paperHeight;
  private long paperWidth;
  private long leftMargin;
  private long rightMargin;
  private long topMargin;
  private long bottomMargin;
  /**
   * May be null; each formatting method then builds its own TextFormatter and FormatArgs instead
   * of taking them from the source.
   */
  private RtfPageSource context;

  //  paperheight then paperwidth then page margin (left, right, top, bottom)
  protected static final String paperAndMarginFormat = "\\paperh%i\\paperw%i\\margl%i\\margr%i\\margt%i\\margb%i";
  /**
   * Placeholders are filled left to right from the appended arguments, so callers must add height
   * before width; for example 8.5 inches of width is 8.5 × 1440 = 12240 twips.
   */
  protected static final String paperSizeFormat = "\\paperh%i\\paperw%i";
  /**
   * Takes four values in the order left, right, top, bottom, which is the order marginText appends
   * them.
   */
  protected static final String marginFormat = "\\margl%i\\margr%i\\margt%i\\margb%i";

  /**
   * Every value is stored exactly as given, in twips.
   */
  public RtfPageLayout (RtfPageSource context,long paperHeight, long paperWidth, long leftMargin, long rightMargin,
                        long topMargin, long bottomMargin)
  {
    this.context = context;
    this.paperHeight = paperHeight;
    this.paperWidth = paperWidth;
    this.leftMargin = leftMargin;
    this.rightMargin = rightMargin;
    this.topMargin = topMargin;
    this.bottomMargin = bottomMargin;
  }

  /**
   * Changing any measurement also changes hashCode, so a layout should not be mutated while it is
   * a key in a hash-based collection.
   */
  public void setPaperHeight (long paperHeight)
  {
    this.paperHeight = paperHeight;
  }

  public void setPaperWidth (long paperWidth)
  {
    this.paperWidth = paperWidth;
  }

  public long getPaperHeight()
  {
    return paperHeight;
  }

  public long getPaperWidth()
  {
    return paperWidth;
  }

  public void setLeftMargin (long leftMargin)
  {
    this.leftMargin = leftMargin;
  }

  public void setRightMargin (long rightMargin)
  {
    this.rightMargin = rightMargin;
  }

  public void setTopMargin (long topMargin)
  {
    this.topMargin = topMargin;
  }

  public void setBottomMargin (long bottomMargin)
  {
    this.bottomMargin = bottomMargin;
  }

  public long getLeftMargin()
  {
    return leftMargin;
  }

  public long getRightMargin()
  {
    return rightMargin;
  }

  public long getTopMargin()
  {
    return topMargin;
  }

  public long getBottomMargin()
  {
    return bottomMargin;
  }

  /**
   * Emits paper size and margins as one control-word run, in the same order as paperSizeText
   * followed by marginText.
   */
  public void writeTo(RtfWriter2 out) throws IOException
  {
    TextFormatter textFormatter = null;
    TextFormatter.FormatArgs formatArgs = null;

    if (null == context)
    {
      textFormatter = new TextFormatter();
      formatArgs = new TextFormatter.FormatArgs();
    }
    else
    {
      textFormatter = context.getContext();
      formatArgs = context.getContextFormat();
    }

    // This order must match the six placeholders of paperAndMarginFormat; swapping two adds would,
    // for example, write the left margin after \paperw.
    formatArgs.arguments()
        .add(paperHeight)
        .add(paperWidth)
        .add(leftMargin)
        .add(rightMargin)
        .add(topMargin)
        .add(bottomMargin);
    StringBuffer buffer = new StringBuffer();
    textFormatter.format(buffer,paperAndMarginFormat,formatArgs);
    out.writeInteger(buffer.toString());
  }

  public String paperSizeText()
  {
    //  Text formatting
    TextFormatter textFormatter = null;
    TextFormatter.FormatArgs formatArgs = null;

    //  either get a static formatter or use the context's
    if (null == context)
    {
      textFormatter = new TextFormatter();
      formatArgs = new TextFormatter.FormatArgs();
    }
    else
    {
      textFormatter = context.getContext();
      formatArgs = context.getContextFormat();
    }

    formatArgs.arguments().add(paperHeight).add(paperWidth);
    StringBuffer buffer = new StringBuffer();
    textFormatter.format(buffer,paperSizeFormat,formatArgs);
    return buffer.toString();
  }

  public String marginText()
  {
    //  Text formatting
    TextFormatter textFormatter = null;
    TextFormatter.FormatArgs formatArgs = null;

    //  either get a static formatter or use the context's
    if (null == context)
    {
      textFormatter = new TextFormatter();
      formatArgs = new TextFormatter.FormatArgs();
    }
    else
    {
      textFormatter = context.getContext();
      formatArgs = context.getContextFormat();
    }

    formatArgs.arguments()
        .add(leftMargin)
        .add(rightMargin)
        .add(topMargin)
        .add(bottomMargin);
    StringBuffer buffer = new StringBuffer();
    textFormatter.format(buffer,marginFormat,formatArgs);
    return buffer.toString();
  }

  /**
   * other must not be null, since its getters are called directly.
   */
  public boolean samePaperSize (RtfPageLayout other)
  {
    return getPaperHeight() == other.getPaperHeight()
           && getPaperWidth() == other.getPaperWidth();
  }

  public boolean sameMargins (RtfPageLayout other)
  {
    return getLeftMargin() == other.getLeftMargin()
           && getRightMargin() == other.getRightMargin()
           && getTopMargin() == other.getTopMargin()
           && getBottomMargin() == other.getBottomMargin();
  }

  public boolean equals (Object obj)
  {
    // instanceof is false for null, so equals(null) returns false rather than throwing.
    if (!(obj instanceof RtfPageLayout))
      return false;

    RtfPageLayout other = (RtfPageLayout) obj;
    return samePaperSize(other)
           && sameMargins(other);
  }

  public int hashCode()
  {
    // Hashes the same six fields that equals compares, so layouts that are equal get equal hash
    // codes.
    return java.util.Arrays.hashCode(new long[] { paperHeight, paperWidth, leftMargin, rightMargin,
                                                  topMargin, bottomMargin });
  }
  /**
   * Copies all six measurements but keeps this object's own context; returns this so calls can be
   * chained.
   */
  public RtfPageLayout copyFrom (RtfPageLayout other)
  {
    this.bottomMargin = other.bottomMargin;
    this.leftMargin = other.leftMargin;
    this.topMargin = other.topMargin;
    this.rightMargin = other.rightMargin;
    this.paperHeight = other.paperHeight;
    this.paperWidth = other.paperWidth;
    return this;
  }
}
