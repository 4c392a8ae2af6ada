package com.torvevia.priterio.paragrapher;

import com.dranetor.Utilities.DrawString;
import com.dranetor.Utilities.Twips;

import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

    /** After formatting, the paragraph contains multiple PFormattedLine objects
     *  that can be drawn in sequence to form it.
     *
     */
public final class                  PFormattedParagraph
  {
  private final boolean             leftToRight;
  private final PLogicalParagraphAlignment
                                    logicalAlignment;
  private int                       totalWidth;
  private int                       firstLineLeadingMargin, leadingMargin, trailingMargin;
  /**
   * OFF means multiple spacing and ON means exact spacing, so the two has...Spacing getters are
   * always complements.
   */
  private ToggleState               spacingMode;
  private double                    lineSpacingMultiplier;
  /**
   * Only meaningful in exact mode; switching to multiple spacing keeps the old value.
   */
  private int                       lineSpacing; // Twips
  private List                      lines;
  private List                      tabStops; // PTabStop

//
// Methods - constructor
//
/** Construct a PFormattedParagraph.
 */
public                              PFormattedParagraph ( final boolean leftToRight,
                                                          final PLogicalParagraphAlignment logicalAlignment )
  {
  this.leftToRight = leftToRight;

  this.logicalAlignment = logicalAlignment;
  spacingMode = ToggleState.OFF;
  // Defaults to single spacing, multiplier 1.
  lineSpacingMultiplier = 1;
  lines = new ArrayList();
  tabStops = new ArrayList(); // PTabStop
  }                                                   //...PFormattedParagraph()


//
// Methods - workers
//
/** Get whether the paragraph goes left-to-right or right-to-left. All lines in
 *  the paragraph will likewise be so formatted.
 */
public boolean                      isLeftToRight ()
  { return leftToRight; }


/** Get the paragraph alignment, logical.
 */
public PLogicalParagraphAlignment   getLogicalParagraphAlignment ()
  { return logicalAlignment; }


/** Get the paragraph alignment, in the context of whether this is a
 *  left-to-right or right-to-left line. This is used in formatting the lines
 *  of the paragraph.
 */
AlignmentMode                       getAlignment ()
  { return logicalAlignment.toLineAlignment(leftToRight); }


/** Get the total width of the paragraph (in Twips).
 */
public int                          getTotalWidth ()
  { return totalWidth; }


/** Set the total width of the paragraph. All lines will be
 *  set to the same length.
 */
public void                         setTotalWidth ( int totalWidth )
  {
  // Existing lines are updated here; lines added later get the width from addLine.
  this.totalWidth = totalWidth;

  Iterator i = lines.iterator();
  while (i.hasNext())
    {
    PFormattedLine line = (PFormattedLine)i.next();
    line.setTotalWidth(this.totalWidth);
    }
  }                                                       //...setTotalWidth()


/** Get the leading margin of the first line of the paragraph. Lines thereafter
 *  have the leading margin specified by getLeadingMargin.
 */
public int                          getFirstLineLeadingMargin ()
  { return firstLineLeadingMargin; }


/** Get the leading margin of all lines except the first.
 */
public int                          getLeadingMargin ()
  { return leadingMargin; }


/** Get the trailing margin.
 */
public int                          getTrailingMargin ()
  { return trailingMargin; }


/** Set the leading and trailing margins.
 */
public void                         setMargins ( int firstLineIndent,
                                                 int leadingMargin,
                                                 int trailingMargin )
  {
  // This stores the indent itself; each PFormattedLine adds it to the leading margin on its first
  // line only.
  this.firstLineLeadingMargin = firstLineIndent;
  this.leadingMargin = leadingMargin;
  this.trailingMargin = trailingMargin;

  Iterator i = lines.iterator();
  while (i.hasNext())
    {
    PFormattedLine line = (PFormattedLine)i.next();
    line.setMargins(this.firstLineLeadingMargin, this.leadingMargin,
                    this.trailingMargin);
    }
  }                                                       //...setMargins()


/** Get whether the paragraph uses multiple line spacing, defined by its
 *  multiplier.
 */
public boolean                      hasMultipleLineSpacing ()
  { return spacingMode != ToggleState.ON; }


/** Get whether the paragraph uses exact line spacing, specified in Twips.
 */
public boolean                      hasExactLineSpacing ()
  { return spacingMode == ToggleState.ON; }


/** Get the line spacing multiplier.
 */
public double                       getLineSpacingMultiplier ()
  { return lineSpacingMultiplier; }


/** Get the line spacing in Twips, but only if hasExactLineSpacing()
 */
public int                          getLineSpacing ()
  { return lineSpacing; }


/** Specify multiple line spacing.
 */
public void                         setMultipleLineSpacing ( double factor )
  {
  spacingMode = ToggleState.OFF;
  lineSpacingMultiplier = factor;
  }                                                 //...setMultipleLineSpacing


/** Specify exact line spacing.
 */
public void                         setExactLineSpacing ( int twips )
  {
  spacingMode = ToggleState.ON;
  lineSpacing = twips;
  }                                                 //...setExactLineSpacing


//
// Methods, lines
//
/** Add a PFormattedLine to the paragraph.
 *  @param line The PFormattedLine to add.
 */
public void                         addLine ( final PFormattedLine line )
  {
  // The line takes direction, width and margins at add time, so the order of addLine and the
  // setters does not matter.
  lines.add(line);

  line.setLeftToRight(leftToRight);
  line.setTotalWidth(totalWidth);
  line.setMargins(firstLineLeadingMargin, leadingMargin, trailingMargin);
  }                                                          //...addLine()


/** Find the number of PFormattedLine objects within the paragraph.
 */
public int                          getNLines ()
  { return lines.size(); }


/** Find the PFormattedLine corresponding to a specified index.
 */
public PFormattedLine               getNthLine ( final int index )
  { return (PFormattedLine)lines.get(index); }


//
// Methods, tab stops
//
/** Add a PTabStop to the paragraph.
 */
public void                         addTabStop ( final PTabStop stop )
  {
  tabStops.add(stop);
  stop.setLeftToRight(leftToRight);
  }                                                       //...addTabStop()


/** Get the width of the tab from the given position to the next tab stop,
 *  adjusted for the alignment of that tab stop and the width of the tab unit.
 *  The result is never negative.
 */
public int                          getTabWidth ( final Graphics2D g2dTwips,
                                                  final Twips twips,
                                                  int contentWidth,
                                                  final PFormattedTabUnit tabUnit,
                                                  int minimumWidth )
  {
  int pos = 0;

  // Used when no tab stop lies beyond the content: leading for left-to-right, trailing for
  // right-to-left.
  PLogicalTabAlignment logicalTabAlignment = ( leftToRight ) ?
      PLogicalTabAlignment.leading : PLogicalTabAlignment.trailing;

  // Find the nearest tab stop beyond the given position.
  Iterator i = tabStops.iterator();
  while (i.hasNext())
    {
    PTabStop stop = (PTabStop)i.next();
    int szTmp = stop.getXOffset();
    // A stop exactly at contentWidth is not beyond it and is skipped; pos == 0 means no stop has
    // been found yet.
    if (szTmp > contentWidth)
      {
      // Keeps the nearest stop, the smallest offset beyond the content, along with its alignment.
      if (pos == 0 || pos > szTmp)
        {
        pos = szTmp;
        logicalTabAlignment = stop.getLogicalTabAlignment();
        }
      }
    }

  if (pos == 0)
    {
    // No tab stop found: default tab stops every half-inch (360 Twips).
    int defaultTabStopInterval = 360;
    // Moves to the next multiple strictly beyond the content. Example: contentWidth 500 gives 720,
    // and 720 gives 1080.
    pos = ((contentWidth + defaultTabStopInterval)/defaultTabStopInterval)*defaultTabStopInterval;
    }

  // The real tab position must correspond to the logical alignment if at all
  // possible.
  pos -= contentWidth;
  // pos is now the gap from the content end to the stop. Centred example: stop 1440, content 1000,
  // minimum 200 gives 440 - 100 = 340.
  if (logicalTabAlignment == PLogicalTabAlignment.centred)
    {
    // Centre on the given position.
    pos -= minimumWidth/2;
    }
  else if (logicalTabAlignment == PLogicalTabAlignment.trailing)
    {
    // The tab unit must end at the tab stop.
    pos -= minimumWidth;
    }
  else if (logicalTabAlignment == PLogicalTabAlignment.decimal)
    {
    // We need to find the decimal point in the tab unit and calculate the
    // x-offset of its left-hand side.
    int nElements = tabUnit.getNTextElements();
    // Walks elements in visual order; only the first '.' found counts. With no '.', the whole
    // unit's width is subtracted, as for a trailing stop.
    for (int j = 0; j < nElements; j++)
      {
      PTextElement element = tabUnit.getNthVisualTextElement(j);

      // Is there a decimal point in this element?
      String content = element.getText();
      int decPtNdx = content.indexOf('.');
      if (decPtNdx >= 0)
        {

        // Yes. We can now calculate the distance to the left of the correct point.
        Font font = element.getFont().getFont(twips);
        // The element's font must be set before measuring, and it stays set on g2dTwips
        // afterwards.
        g2dTwips.setFont(font);

        int textWidthToPoint = element.getTextWidth(g2dTwips, twips, decPtNdx);
        pos -= textWidthToPoint;

        // We can finish.
        break;

        }

      // No decimal point here; skip the whole element.
      pos -= element.getTextWidth(g2dTwips, twips);
      }
    } //...tab position

  // decimal tab stops can go negative
  if (pos < 0)
    {
    // Don't return a negative width.
    pos = 0;
    }

  // Never negative; a unit too wide for its stop gets a zero-width tab.
  return pos;
  }                 //...getTabWidth()


//
// Methods, drawing
//
/** (Package only.) Attach the DrawString object to all text in the paragraph.
 */
void                                drawLines ( final Graphics2D g2dTwips,
                                                final DrawString ds )
  {
  Iterator i = lines.iterator();
  while (i.hasNext())
    {
    PFormattedLine line = (PFormattedLine)i.next();
    // Only attaches the DrawString to each line's text; no drawing happens here.
    line.drawContent(g2dTwips, ds);
    }
  }                                                 //...drawLines()

  }                 //...class PFormattedParagraph
