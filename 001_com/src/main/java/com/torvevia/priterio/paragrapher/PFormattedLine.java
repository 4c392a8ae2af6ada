package com.torvevia.priterio.paragrapher;

import com.dranetor.Utilities.DrawString;
import com.dranetor.Utilities.Twips;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

    /** Once initialised, a PFormattedLine contains all the information required
     *  to draw a line of a paragraph.
     *
     */
public final class                  PFormattedLine
  {
  /**
   * Fixed at construction because setMargins applies the first-line indent based on it.
   */
  private final boolean             firstOfParagraph, lastOfParagraph;
  /**
   * Stays false until setLeftToRight is called; addTabUnit uses the current value.
   */
  private boolean                   leftToRight;
  private int                       totalWidth;
  private int                       leadingMargin, trailingMargin;
  private int                       textExtent;
  /**
   * The baseline is measured from the top of the line's allocated area.
   */
  private int                       baseline, ascent, descent; // Twips
  /**
   * Every tab unit is kept in step with this line's direction, width and margins, both when added
   * and whenever one of these is set.
   */
  private List                      tabUnits;

//
// Methods (constructor)
//
/** Construct a PFormattedLine.
 */
public                              PFormattedLine ( final boolean first,
                                                     final boolean last )
  {
  tabUnits = new ArrayList();

  firstOfParagraph = first;
  lastOfParagraph = last;
  }                                                      //...PFormattedLine()


/** Get whether this is the first line of the paragraph.
 */
public boolean                      isFirstLineOfParagraph ()
  { return firstOfParagraph; }


/** Get whether this is the last line of the paragraph.
 */
public boolean                      isLastLineOfParagraph ()
  { return lastOfParagraph; }


//
// Methods
//
/** (Package only.) Set whether this line goes left-to-right or right-to-left.
 *  All tab units on the line will be configured accordingly.
 */
void                                setLeftToRight ( boolean leftToRight )
  {
  this.leftToRight = leftToRight;
  Iterator i = tabUnits.iterator();
  while (i.hasNext())
    {
    PFormattedTabUnit tu = (PFormattedTabUnit)i.next();
    tu.setRightToLeft(this.leftToRight);
    }
  }                                                     //...setLeftToRight()


/** Get the total width of the line (in Twips).
 */
public int                          getTotalWidth ()
  { return totalWidth; }


/** (Package only.) Set the total width of the line.
 */
void                                setTotalWidth ( int totalWidth )
  {
  this.totalWidth = totalWidth;

  Iterator i = tabUnits.iterator();
  while (i.hasNext())
    {
    PFormattedTabUnit tu = (PFormattedTabUnit)i.next();
    // Each tab unit gets the full line width, not a share of it.
    tu.setWidth(this.totalWidth);
    }
  }                                                       //...setTotalWidth()


/** Get the leading margin. On the first line of the paragraph this includes
 *  the first-line indent.
 */
public int                          getLeadingMargin ()
  { return leadingMargin; }


/** Get the trailing margin.
 */
public int                          getTrailingMargin ()
  { return trailingMargin; }


/** (Package only.) Set the leading and trailing margins.
 */
void                                setMargins ( int firstLineIndent,
                                                 int leadingMargin,
                                                 int trailingMargin )
  {
  this.leadingMargin = leadingMargin;
  this.trailingMargin = trailingMargin;

  // The indent is applied only on the first line and may be negative. Example: margin 720 with
  // indent 360 gives 1080 on the first line and 720 on the others.
  if (firstOfParagraph)
    this.leadingMargin += firstLineIndent;

  Iterator i = tabUnits.iterator();
  while (i.hasNext())
    {
    PFormattedTabUnit tu = (PFormattedTabUnit)i.next();
    tu.setPadding(this.leadingMargin, this.trailingMargin);
    }
  }                                                       //...setMargins()


//
// Methods, tab units
//
/** Get the largest tab position of the tab units on this line.
 */
int                                 getMaxTabUnitWidth ( Graphics2D g2dTwips,
                                                         Twips twips )
  {
  // Starts at 0, so a line with no tab units, or only non-positive positions, yields 0.
  int max = 0;
  Iterator i = tabUnits.iterator();
  while (i.hasNext())
    {
    PFormattedTabUnit tu = (PFormattedTabUnit)i.next();
    int tabPos = tu.getTabPosition(g2dTwips, twips);
    if (tabPos > max)
      max = tabPos;
    }

  return max;
  }                                              //...getMaxTabUnitWidth()


//
// Methods, y-values
//
/** Get the height of the text within the space allocated for the line (i.e.
 *  neglecting line spacing).
 */
public int                          getTextExtent ()
  { return textExtent; }


/** Set the text extent of the tab units forming the line.
 */
public void                         setTextExtent ( int textExtent )
  { this.textExtent = textExtent; }


/** Get the distance from the top of the area allocated for the line to the text
 *  baseline.
 */
public int                          getBaseline ()
  { return baseline; }


/** Get the ascent of the line above the baseline.
 */
public int                          getAscent ()
  { return ascent; }


/** Get the descent of the line below the baseline.
 */
public int                          getDescent ()
  { return descent; }


/** Set the baseline, ascent and descent.
 */
public void                         setYMetrics ( int baseline,
                                                  int ascent,
                                                  int descent )
  {
  this.baseline = baseline;
  this.ascent = ascent;
  this.descent = descent;
  }                                                        //...setYMetrics()


//
// Methods, tab units
//
/** Add a PFormattedTabUnit to the line.
 *  @param unit The PFormattedTabUnit to add.
 */
public void                         addTabUnit ( final PFormattedTabUnit unit )
  {
  tabUnits.add(unit);

  // The new unit takes the line's current settings, so addTabUnit may come before or after the
  // setters.
  unit.setRightToLeft(leftToRight);
  unit.setWidth(totalWidth);
  unit.setPadding(leadingMargin, trailingMargin);
  }                                                       //...addTabUnit()


/** Find the number of tab units within the line.
 */
public int                          getNTabUnits ()
  { return tabUnits.size(); }


/** Find the tab unit for the specified index.
 */
public PFormattedTabUnit            getNthTabUnit ( final int index )
  { return (PFormattedTabUnit)tabUnits.get(index); }


//
// Methods, drawing
//
/** (Package only.) Attach the DrawString object to all text in the line.
 */
void                                drawContent ( final Graphics2D g2dTwips,
                                                  final DrawString ds )
  {
  Iterator i = tabUnits.iterator();
  while (i.hasNext())
    {
    PFormattedTabUnit tu = (PFormattedTabUnit)i.next();
    // This only attaches the DrawString; no drawing happens here.
    tu.attachDrawString(g2dTwips, ds);
    }
  }                                                      //...drawContent()

  }                                                   //...class PFormattedLine
