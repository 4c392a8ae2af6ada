package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import java.awt.Font;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

/**
 * Represents a text run for PDF document.
 */
public class PdfTextRun
{

  /**
   * Indicates if the width of the run is computed from the per-character widths.
   */
  private boolean customWidthsEnabled;

  /**
   * Per-character widths used when custom widths are enabled.
   */
  private double[] charWidths;

  /**
   * Index within text object so that when we output text
   * it goes in the correct location.
   */
  private int index;

  /**
   * Represents if this text run is meant to be rendered.
   */
  private boolean active;

  /**
   * A label that can be attached to the text run.
   */
  private String label;

  /**
   * The actual text
   */
  private String text;

  /**
   * Contains number of metrics about the text such as
   * baseline offsets, underline thickness, etc.
   */
  private LineMetrics lineMetrics;

  /**
   * The text font
   */
  private PdfFont font;

  /**
   * Reference to the text run builder that constructed this
   * object.
   */
  private PdfFontManager owner;

  /**
   * Scale factor to use when measuring with the PDF font so we measure from the AWTFont the
   * user wants.
   */
  private double scale;

  /**
   * Allows users of PDF text run objects to mark a text
   * run as selected.
   */
  private boolean selected;

  /**
   * Allows users of PDF text run objects to mark how much
   * character spacing should be applied during rendering of
   * this text run. Default is 0.
   */
  private double spacing;

  /**
   * Allows text run to be marked as "pending". The meaning of pending is application specific.
   */
  private boolean pending;

  /**
   * Allows a text run to be marked as hidden. Again, the meaning of hidden is application specific.
   */
  private boolean hidden;

  /**
   * Get the width of a text run. When custom widths are enabled and set, the sum of the character
   * widths scaled to the font size is returned; otherwise the width of getBounds() is returned.
   *
   * @return The width of the text run in points.
   */
  public double getWidth()
  {
    double scaledResult = 0;

    // The per-character widths are used only when the flag is set and an array is present;
    // otherwise the width comes from the font bounds.
    if( customWidthsEnabled && charWidths != null )
    {
      // The widths are summed first and scaled once at the end; for widths 2, 3 and 5 with a scale
      // of 1.5 the result is 10 * 1.5 = 15.
      for( int c = 0; c < charWidths.length; c++ )
      {
        scaledResult += charWidths[c];
      }

      scaledResult = scaledResult * scale;
    }
    else
    {
      // The bounds are measured from the font again on every call.
      scaledResult = getBounds().getWidth();
    }

    return scaledResult;
  }


  /**
   * Returns true if active. Should be used by the rendering code to screen text that
   * shouldn't be rendered.
   *
   * @return Return true if the active flag has been set to true and false otherwise.
   */
  public boolean isActive()
  {
    return active;
  }

  /**
   * Set the active stated of the text run.
   */
  public void setActive( boolean b )
  {
    active = b;
  }

  /**
   * Get the index within the containing text object that corresponds with this set of glyphs.
   *
   * @return The index.
   */
  public int getIndex()
  {
    return index;
  }

  /**
   * Set the index within the text run that corresponds to this set of glyphs.
   *
   * @param i The index.
   */
  public void setIndex( int i )
  {
    index = i;
  }

  /**
   * The array itself is returned, so a caller that changes its elements changes the widths used by
   * getWidth().
   */
  public double[] getCharWidths()
  {
    return charWidths;
  }

  public void setCharWidths( double[] charWidths )
  {
    this.charWidths = charWidths;
  }

  public boolean isCustomWidthsEnabled()
  {
    return customWidthsEnabled;
  }

  public void setCustomWidthsEnabled( boolean customWidthsEnabled )
  {
    this.customWidthsEnabled = customWidthsEnabled;
  }


  /**
   * Constructor for PdfTextRun
   */
  protected PdfTextRun( String label,
                        String text,
                        LineMetrics lineMetrics,
                        PdfFont font,
                        Font awtFont,
                        PdfFontManager ptrb )
  {
    this.label = label;
    this.text = text;
    this.lineMetrics = lineMetrics;
    // The font must be assigned before the scale is computed, because the scale divides by
    // this.font's size; a 12 pt AWT font over a 10 pt PDF font gives a scale of 1.2.
    this.font = font;
    this.owner = ptrb;

    // calculate scaling factor for this PDF font
    scale = awtFont.getSize2D() / this.font.getFontSize();

    // intialize
    selected = false;
    // pending and hidden are not set here, so they start at the Java default of false.
    spacing = 0;
    this.index = 0;
    this.active = true;

    this.customWidthsEnabled = false;
    this.charWidths = null;
  }

/**
 * Reinitializes the text run with new contents.
 */
  void initialize( String label,
                        String text,
                        LineMetrics lineMetrics,
                        PdfFont font,
                        Font awtFont,
                        PdfFontManager ptrb )
  {
    this.label = label;
    this.text = text;
    this.lineMetrics = lineMetrics;
    // The font must be assigned before the scale below, which reads this.font; pending and hidden
    // are not touched, so they keep their values from the previous use of this run.
    this.font = font;
    this.owner = ptrb;

    // calculate scaling factor for this PDF font
    scale = awtFont.getSize2D() / this.font.getFontSize();

    // intialize
    selected = false;
    spacing = 0;
    this.index = 0;
    this.active = true;

    this.customWidthsEnabled = false;
    this.charWidths = null;
  }
  /**
   * Clears the contents of the text run and then returns it to the text run builder for recycling.
   * Once this method is called, the text run can't be used.
   */
  public void reset()
  {
    // The owner is read before the field is nulled, because the run is handed back through it
    // below. A second reset() fails at recycle, because owner is already null.
    PdfFontManager tmp = owner;
    this.label = null;
    this.text = null;
    this.lineMetrics = null;
    this.font = null;
    this.owner = null;
    this.scale = 0.0;
    tmp.release( this );

    // These fields are reset after recycle() returns, so they hold their defaults once reset()
    // completes.
    this.index = 0;
    this.active = true;
    this.customWidthsEnabled = false;
    this.charWidths = null;
  }

  /**
   * Get the font used by this run.
   */
  public PdfFont getFont()
  {
    return font;
  }

  /**
   * Get the label assigned to this run.
   *
   * @return The label.
   */
  public String getLabel()
  {
    return label;
  }

  /**
   * Get the text drawn by this run: the codes of its font (the label the run was built with).
   */
  public String getText()
  {
    return label;
  }

  /**
   * Get the text the run's codes stand for, which it is measured with.
   */
  public String getOriginalText()
  {
    return text;
  }

  /**
   * Returns the suggested position of the text underline relative to the baseline.
   *
   * @see LineMetrics
   * @see LineMetrics#getUnderlineThickness
   */
  public double getUnderlineOffset()
  {
    // This and the other metric getters below read lineMetrics, which is null after clear() or
    // reset().
    return lineMetrics.getUnderlineOffset();
  }

  public double getUnderlineThickness()
  {
    return lineMetrics.getUnderlineThickness();
  }

  public double getStrikethroughOffset()
  {
    return lineMetrics.getStrikethroughOffset();
  }

  public double getStrikethroughThickness()
  {
    return lineMetrics.getStrikethroughThickness();
  }

  public float[] getBaselineOffsets()
  {
    return lineMetrics.getBaselineOffsets();
  }

  public boolean isPending()
  {
    return this.pending;
  }

  public void setPending( boolean value )
  {
    this.pending = value;
  }

  public boolean isHidden()
  {
    return this.hidden;
  }

  /**
   * Returns the bounds of this text run.
   *
   * @return A rectangle containing the bounds of the text run scaled to the font size the user originally requested.
   */
  public Rectangle2D getBounds()
  {
    // All four values are scaled, including the origin. A rectangle at x 2 and width 50 with a
    // scale of 1.2 becomes x 2.4 and width 60.
    Rectangle2D bounds = font.getStringBounds( text );
    bounds.setRect( bounds.getMinX() * scale,
                    bounds.getMinY() * scale,
                    bounds.getWidth() * scale,
                    bounds.getHeight() * scale );

    return bounds;
  }

  /**
   * Clears the text, font and the pending, hidden and selected flags.
   */
  public void clear()
  {
    // owner, scale, index and spacing are kept; only reset() returns the run to its builder.
    font = null;
    label = null;
    text = null;
    lineMetrics = null;
    pending = false;
    hidden = false;
    selected = false;
  }

  public void setHidden( boolean hidden )
  {
    this.hidden = hidden;
  }

  /**
   * Returns the bounds of the substring within the text run.
   *
   * @return A rectangle containing the bounds of the substring scaled to the font size the user originally requested.
   */
  public Rectangle2D getSubstringBounds( int begin, int end )
  {
    // begin and end follow String.substring: an empty range measures an empty string, and an
    // out-of-range index throws IndexOutOfBoundsException.
    Rectangle2D bounds = font.getStringBounds( text.substring( begin, end ) );
    bounds.setRect( bounds.getMinX() * scale,
                    bounds.getMinY() * scale,
                    bounds.getWidth() * scale,
                    bounds.getHeight() * scale );
    return bounds;
  }

  public void setSelected( boolean selected )
  {
    this.selected = selected;
  }

  /**
   * Returns true if the text run is selected. This is an application specific state.
   */
  public boolean isSelected()
  {
    return selected;
  }

  /**
   * Get the amount of character spacing applied to this run. Character spacing is the extra space
   * between a character and its successor.
   *
   * @return How much space is to be applied.
   */
  public double getSpacing()
  {
    return spacing;
  }

  /**
   * Set the amount of character spacing applied to this run. Character spacing is the extra space
   * between a character and its successor.
   *
   * @param value The amount of space to apply.
   */
  public void setSpacing( double value )
  {
    this.spacing = value;
  }

  // Layout of the run as the font manager found it: emulated styles, direction and the glyph
  // widths of its text.
  private boolean drawBold;
  private boolean drawItalic;
  private boolean vertical;
  private boolean horizontal = true;
  private boolean rightToLeft;
  private int orientation;
  private double verticalAdvance;
  private double[] glyphWidth;

  /** Bold is emulated when the font has no bold face of its own. */
  public void setDrawBold( boolean value )
  {
    this.drawBold = value;
  }

  public boolean drawBold()
  {
    return this.drawBold;
  }

  /** Italic is emulated (slanted) when the font has no italic face of its own. */
  public void setDrawItalic( boolean value )
  {
    this.drawItalic = value;
  }

  public boolean drawItalic()
  {
    return this.drawItalic;
  }

  public void setVertical( boolean value )
  {
    this.vertical = value;
  }

  public boolean isVertical()
  {
    return this.vertical;
  }

  /** Whether the glyphs of a vertical run stand upright (horizontal) or are turned. */
  public void setHorizontal( boolean value )
  {
    this.horizontal = value;
  }

  public boolean isHorizontal()
  {
    return this.horizontal;
  }

  /** True for right-to-left text. */
  public void setReadingOrder( boolean rightToLeft )
  {
    this.rightToLeft = rightToLeft;
  }

  public boolean getReadingOrder()
  {
    return this.rightToLeft;
  }

  public void setOrientation( int degrees )
  {
    this.orientation = degrees;
  }

  public int getOrientation()
  {
    return this.orientation;
  }

  /** The advance of the run's text along a vertical line. */
  public void setVerticalAdvance( double value )
  {
    this.verticalAdvance = value;
  }

  public double getVerticalAdvance()
  {
    return this.verticalAdvance;
  }

  /** The widths of the run's glyphs. */
  public void setGlyphWidth( double[] widths )
  {
    this.glyphWidth = widths;
  }

  public double[] getGlyphWidth()
  {
    return this.glyphWidth;
  }


   /**
   * Get the same width for each character in the run.
   *
   * @param charWidth Width to apply to each character in the run.
   * @return The widths of each character in the run.
   */
  public double[] uniformWidths( int charWidth )
  {
    double[] widths = null;

    // how many characters we have
    int strLen = this.text.length();

    // Unlike measureCharWidths(), these widths are not multiplied by the scale. Empty text gives
    // an empty array.
    widths = new double[strLen];
    for( int i = 0; i < strLen; i++ )
    {
      widths[i] = charWidth;
    }

    return widths;
  }

    /**
   * Get the widths of each character in the run scaled to the font size, each with the given
   * character spacing added.
   *
   * @param characterSpacing Spacing added after each character, in points.
   * @return The widths of each character in the run plus the spacing.
   */
  public double[] getAdvancesWithSpacing( double characterSpacing )
  {
    double[] widths = measureCharWidths();
    for( int i = 0; i < widths.length; i++ )
    {
      widths[i] += characterSpacing;
    }
    return widths;
  }

  /**
   * Get the bidirectional embedding level of the run: 1 for right-to-left text, 0 otherwise.
   */
  public int getBidiLevel()
  {
    return this.rightToLeft ? 1 : 0;
  }

    /**
   * Get the widths of each character in the run scaled to the font size.
   *
   * @return The scaled widths of each character in the run.
   */
  public double[] measureCharWidths()
  {
    double[] widths = null;

    // how many characters we have
    int strLen = this.text.length();

    // calculate the scaled width of each glyph
    widths = new double[strLen];
    for( int i = 0; i < strLen; i++ )
    {
      // Each UTF-16 unit is measured on its own, so the sum of these widths need not equal the
      // width of the whole string from getBounds().
      widths[i] = font.getStringBounds( text.substring( i, i + 1 ) ).getWidth() * scale;
    }

    return widths;
  }

}
